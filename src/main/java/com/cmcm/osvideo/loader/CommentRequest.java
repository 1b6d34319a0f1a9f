/*
 * Builds a Volley request that posts a comment and turns the server's JSON reply into a
 * UserProfile. Callers create it, fill its fields through setCommentArgs, then queue it. getBody
 * encodes those fields with CommentLoader.buildSendCommentUrl when the body is read. The retry
 * policy rethrows each error, and getBody counts its own calls, so a later read logs a stack trace
 * and returns the superclass body instead.
 */
package com.cmcm.osvideo.loader;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.cmcm.osvideo.loader.bean.UserProfile;
import com.cmcm.osvideo.utilities.Logger;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

final class CommentRequest extends ORequest<UserProfile> {

    private String country;
    private String stoken;
    private String resId;
    private String content;
    private String rId;
    private String optParams;
    /**
     * Counts getBody calls, including those made through getPostBody; only the first call can
     * return the encoded comment.
     */
    private int retryCount = 0;

    public CommentRequest() {
        super(Method.DEPRECATED_GET_OR_POST, "https://nr-cmt.ksmobile.net/comment/pubx?", null);
        // Replies are not cached, so each queued request reaches the network.
        setShouldCache(false);
        // This policy's retry(VolleyError) rethrows every error it is given; its other methods
        // always return 2500 and 0.
        RetryPolicy sRetryPolicy = new RetryPolicy() {
            public final int getCurrentTimeout() {
                return 2500;
            }

            public final int getCurrentRetryCount() {
                return 0;
            }

            public final void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        };
        setRetryPolicy(sRetryPolicy);
    }

    public void setCommentArgs(String country, String stoken, String resId, String content, String rId, String optParams) {
        this.country = country;
        this.stoken = stoken;
        this.resId = resId;
        this.content = content;
        this.rId = rId;
        this.optParams = optParams;
    }

    /**
     * 解析网络请求结果
     */
    @Override
    protected Response<UserProfile> parseNetworkResponse(NetworkResponse response) {
        Response<UserProfile> result = null;
        // Only 2xx replies are parsed; any other status becomes an error naming it, e.g. 404 gives
        // "Error while request, statusCode 404".
        if (response.statusCode >= 200 && response.statusCode <= 299) {
            // Decoded with the platform default charset.
            String jsonString = new String(response.data);
            if (TextUtils.isEmpty(jsonString)) {
                return Response.error(new VolleyError("Error parsing result, jsonString is empty"));
            }
            try {
                JSONObject jobj = new JSONObject(jsonString);
                String codeString = jobj.optString("code");
                // Only the first element of the data array is used. A code other than "0", a
                // missing or empty data array, or any exception from UserProfile.parse all fall
                // through to the generic error below.
                if ("0".equals(codeString)) {
                    JSONArray arr = jobj.getJSONArray("data");
                    return Response.success(UserProfile.parse(arr.getJSONObject(0)), null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = Response.error(new VolleyError("Server code != 0 or no data"));
        } else {
            result = Response.error(new VolleyError("Error while request, statusCode " + response.statusCode));
        }
        return result;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        String body = CommentLoader.buildSendCommentUrl(country, stoken, resId, content, rId, optParams);
        // The count goes up before the check, so the first call sees 1 and sends the encoded body,
        // while any later call sees 2 or more.
        retryCount += 1;
        if(retryCount > 1){
            Logger.log("CommentLoader", "RequestComment body：" + body +
                    " retry:" + Log.getStackTraceString(new Exception("send comment")));
            return super.getBody();
        }

        Logger.log("CommentLoader", "RequestSendComment body：" + body);
        // If the builder returns null or UTF-8 encoding fails, the superclass body is sent
        // instead.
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
    public byte[] getPostBody() throws AuthFailureError {
        // Goes through getBody, so it advances the same call counter.
        return getBody();
    }
}
