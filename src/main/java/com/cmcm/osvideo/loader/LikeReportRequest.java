/*
 * Sends a like or unlike report for a comment and maps the server's JSON code to a Boolean result.
 * Fields set through setReportArgs are encoded by CommentLoader.buildLikeQuery when the body is
 * read. Only a 2xx reply whose code is "0" yields success.
 */
package com.cmcm.osvideo.loader;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

final class LikeReportRequest extends ORequest<Boolean> {

    private String country;
    private String commentId;
    private String resId;
    private boolean like;

    public LikeReportRequest() {
        super(Method.DEPRECATED_GET_OR_POST, "https://nr-cmt.ksmobile.net/like/report?", null);
    }

    public void setReportArgs(String country, String commentId, String resId, boolean like) {
        this.country = country;
        this.commentId = commentId;
        this.resId = resId;
        this.like = like;
    }

    /**
     * 解析网络请求结果
     */
    @Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
        Response<Boolean> result = null;
        // A non-2xx status gives an error naming the code, and a 2xx reply with an empty body is
        // rejected before JSON parsing.
        if (response.statusCode >= 200 && response.statusCode <= 299) {
            String jsonString = new String(response.data);
            if (TextUtils.isEmpty(jsonString)) {
                return Response.error(new VolleyError("Error parsing result, jsonString is empty"));
            }
            try {
                JSONObject jobj = new JSONObject(jsonString);
                String codeString = jobj.optString("code");
                if ("0".equals(codeString)) {
                    return Response.success(true, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached for a code other than "0" or for unparsable JSON; the error response carries
            // no VolleyError object.
            result = Response.error(null);
        } else {
            result = Response.error(new VolleyError("Error while request, statusCode " + response.statusCode));
        }
        return result;
    }


    @Override
    public byte[] getBody() {
        // Encoded with the platform default charset; the query result is dereferenced directly, so
        // it must not be null.
        return CommentLoader.buildLikeQuery(country, commentId, resId, like).getBytes();
    }

    @Override
    public byte[] getPostBody() {
        return getBody();
    }
}
