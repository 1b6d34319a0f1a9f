/*
 * Builds an author record from a JSON object, keeping only the follower and following counts and a
 * list of video image strings. The other keys it reads are discarded. Only the two counts have
 * getters.
 */
package com.cmcm.osvideo.loader.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AuthorProfile {
    private int followerCount = 0;
    private int followingCount = 0;
    private List<String> videoImages = null;

    public static AuthorProfile parse(final JSONObject source) {
        AuthorProfile ap = new AuthorProfile();
        source.optString("id");
        source.optString("name");
        source.optString("icon");
        source.optInt("commentcount");
        // optInt gives 0 when the key is absent or its value can't be read as a number, so a
        // missing count reads as 0.
        ap.followerCount = source.optInt("follwer_count");
        ap.followingCount = source.optInt("following_count");
        source.optInt("praise_count");
        source.optBoolean("followed");

        // The list is created even when video_images is absent, so it is never null after parse.
        // An entry that getString rejects is skipped and the loop goes on.
        ap.videoImages = new ArrayList<String>();
        JSONArray videoImagesArray = source.optJSONArray("video_images");
        if (videoImagesArray != null) {
            for (int i = 0; i < videoImagesArray.length(); ++i) {
                try {
                    String value = videoImagesArray.getString(i);
                    ap.videoImages.add(value);
                } catch (JSONException exp) {

                }
            }
        }
        return ap;
    }

    public final int getFollowerCount() {
        return followerCount;
    }

    public final int getFollowingCount() {
        return followingCount;
    }
}
