package com.cmcm.osvideo.loader;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.loader.bean.UserProfile;
import com.cmcm.osvideo.utilities.Logger;
import com.facebook.share.model.AppInviteContent$Builder;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

final class CommentRequest extends ORequest<UserProfile> {

    private String contentId;
    private String userId;
    private String nickname;
    private String avatar;
    private String sourceId;
    private String token;
    private int retryCount = 0;

    public CommentRequest() {
        super(-1, "https://nr-cmt.ksmobile.net/comment/pubx?", null);
        a(false);
        // This policy's a(VolleyError) rethrows every error it is given; its other methods always
        // return 2500 and 0.
        com.android.volley.m sRetryPolicy = new com.android.volley.m() {
            public final int a() {
                return 2500;
            }

            public final int b() {
                return 0;
            }

            public final void a(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        };
        a(sRetryPolicy);
    }

    public void setCommentArgs(String contentId, String userId, String nickname, String avatar, String sourceId, String token) {
        this.contentId = contentId;
        this.userId = userId;
        this.nickname = nickname;
        this.avatar = avatar;
        this.sourceId = sourceId;
        this.token = token;
    }

    /**
     * 解析网络请求结果
     */
    @Override
    protected com.android.volley.i<UserProfile> parseNetworkResponse(AppInviteContent$Builder response) {
        com.android.volley.i result = null;
        if (response.a >= 200 && response.a <= 299) {
            String jsonString = new String(response.b);
            if (TextUtils.isEmpty(jsonString)) {
                return com.android.volley.i.a(new VolleyError("Error parsing result, jsonString is empty"));
            }
            try {
                JSONObject jobj = new JSONObject(jsonString);
                String codeString = jobj.optString("code");
                if ("0".equals(codeString)) {
                    // Only the first element of "data" is parsed; a missing or empty array throws,
                    // is caught below, and ends like a non-"0" code.
                    JSONArray arr = jobj.getJSONArray("data");
                    return com.android.volley.i.a(UserProfile.parse(arr.getJSONObject(0)), null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = com.android.volley.i.a(null);
        } else {
            result = com.android.volley.i.a(new VolleyError("Error while request, statusCode " + response.a));
        }
        return result;
    }

    @Override
    public byte[] getBody() {
        String body = CommentLoader.buildSendCommentUrl(contentId, userId, nickname, avatar, sourceId, token);
        // getPostBody also calls getBody, so every call counts here. From the second call on, the
        // comment body is not returned: super.getBody() is used and the call stack is logged.
        retryCount += 1;
        if(retryCount > 1){
            Logger.log("CommentLoader", "RequestComment body：" + body +
                    " retry:" + Log.getStackTraceString(new Exception("send comment")));
            return super.getBody();
        }

        Logger.log("CommentLoader", "RequestSendComment body：" + body);
        // The body is sent as UTF-8; a null body or an encoding failure falls back to
        // super.getBody().
        if (body != null) {
            try {
                return body.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return super.getBody();
    }

    @Override
    public byte[] getPostBody() {
        return getBody();
    }
}
