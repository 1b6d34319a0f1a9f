/*
 * Serializes any object to JSON text through one shared Gson instance.
 */
package com.cmcm.osvideo.player.session;

import com.google.gson.Gson;

public final class GsonUtil {

	private static Gson gson = new Gson();

	public static String toJson(Object object) {
		return gson.toJson(object);
	}
}
