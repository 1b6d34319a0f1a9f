/*
 * Turns the JSON reply of a comment list into a result code and a list of UserProfile objects,
 * giving null for empty or malformed input. It also builds the publisher-info URL from BASE_URL,
 * the given ids and ORequest.getCommonParams, and queues a BeanRequest for it.
 */
package com.cmcm.osvideo.loader;

import android.text.TextUtils;

import com.cmcm.osvideo.OApplication;
import com.cmcm.osvideo.loader.bean.AuthorProfile;
import com.cmcm.osvideo.loader.bean.UserProfile;
import com.cmcm.osvideo.utilities.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentResponse {
    private CommentResponse() {

    }

    /**
     * 解析字符串
     */
    static CommentResponse parse(String strRsp) {
        // Empty or null input gives null, which CommentListRequest reports as "Server code != 0
        // null".
        if (TextUtils.isEmpty(strRsp)) {
            return null;
        }

        CommentResponse response = new CommentResponse();
        try {
            JSONObject rsp = new JSONObject(strRsp);
            // optInt returns 0 when code is missing, so such a reply reads as code 0.
            response.code = rsp.optInt("code");
            int total = rsp.optInt("cnt");
            // The list is created before data is checked, so a parsed response always has a
            // non-null, possibly empty, list.
            response.comments = new ArrayList<UserProfile>();
            JSONArray jaRsp = rsp.optJSONArray("data");
            // A reply without a data array, such as an error carrying only its code, has no
            // comments.
            if (jaRsp == null) {
                return response;
            }

            for (int i = 0; i < jaRsp.length(); i++) {
                // getJSONObject throws if an element is not an object. That jumps to the catch
                // block, so the whole parse returns null, not a partial list.
                JSONObject obData = jaRsp.getJSONObject(i);
                UserProfile comment = UserProfile.parse(obData);
                response.comments.add(comment);
            }
        } catch (JSONException e) {
            // Any JSON error discards the partly built response.
            return null;
        }

        return response;
    }

    /**
     * 加载发布者信息
     * @param userId 用户id
     * @param token 用户token
     * @param posterId 发布者id
     * @param listener 请求返回监听
     */
    public static void loadPublisherInfo(String userId, String token, String posterId,
                                         ResponseListener<AuthorProfile> listener) {
        // Values are appended without URL encoding. getCommonParams already starts with "&", so it
        // follows publisher_id directly.
        StringBuilder strUrl = new StringBuilder(ORequest.BASE_URL + "publisherinfo")
                .append("?userid=").append(userId)
                .append("&token=").append(token)
                .append("&publisher_id=").append(posterId)
                .append(ORequest.getCommonParams());
        BeanRequest request = new BeanRequest(strUrl.toString());
        request.setListener(listener);
        RequestManager.getInstance(OApplication.getInstance()).add(request);
    }

    /**
     * Stays -1 until parse sets it.
     */
    int code = -1;

    List<UserProfile> comments = null;
}
