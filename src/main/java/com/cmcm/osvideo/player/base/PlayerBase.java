/*
 * Base class whose toString always returns the text of an empty JSON object.
 */
package com.cmcm.osvideo.player.base;

import org.json.JSONObject;

/**
 * 基类，提供toString方法的实现形式
 */
public abstract class PlayerBase {

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		return json.toString();
	}
}
