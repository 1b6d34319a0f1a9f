/*
 * Holds a publisher's id, name, icon, description, offset and followed flag. parse fills them from
 * JSON and getters read them back. Afterwards, only name, followed and offset can be changed. The
 * fixed serialVersionUID keeps serialized copies matching this class.
 */
package com.cmcm.osvideo.loader.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 发布者
 */
public class Publisher implements Serializable {
    private static final long serialVersionUID = 9096991183402321875L;

    private String id = null;
    private String name = null;
    private String icon = null;
    private String desc = null;
    private String offset = null;
    private boolean followed = false;


    public static Publisher parse(JSONObject json) {
        // A null object gives null rather than an empty Publisher, so callers must check the
        // result.
        if (json == null) {
            return null;
        }
        Publisher p = new Publisher();
        // optString returns an empty string for absent keys, so after parse the string fields are
        // never null even though their defaults are.
        p.id = json.optString("id");
        p.name = json.optString("name");
        p.icon = json.optString("icon");
        p.desc = json.optString("desc");
        p.offset = json.optString("offset");
        p.followed = json.optBoolean("followed");
        return p;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

}
