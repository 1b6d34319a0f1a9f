package com.cmcm.osvideo.loader.bean;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cover of an album (data items of ctype 0x01), shown as the first cell of the album detail
 * list. It sits in the same List<Serializable> as videos, which is written to disk.
 */
public class OAlbumCover implements Serializable {

    private static final long serialVersionUID = 2310596348719824017L;

    private String title;
    private String summary;
    private String firstImg;

    /**
     * Keys follow OAlbum: title, summary and images, of which only the first is kept.
     * Returns null when an entry of "images" is missing or null.
     */
    public static OAlbumCover parse(JSONObject object) {
        OAlbumCover result = new OAlbumCover();
        result.title = object.optString("title");
        result.summary = object.optString("summary");
        JSONArray images = object.optJSONArray("images");
        try {
            if (images != null && images.length() > 0) {
                result.firstImg = images.getString(0);
            }
        } catch (JSONException je) {
            return null;
        }
        return result;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getFirstImg() {
        return firstImg;
    }
}
