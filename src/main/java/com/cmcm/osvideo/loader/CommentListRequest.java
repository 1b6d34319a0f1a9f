package com.cmcm.osvideo.loader;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cmcm.osvideo.loader.bean.UserProfile;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

/**
 * Comment list request. Parameters travel in a signed body that is rebuilt each time getBody()
 * runs, so every call carries a fresh st and sg.
 */
final class CommentListRequest extends ORequest<List<UserProfile>> {
    @Override
    public final byte[] getBody() throws AuthFailureError {
        HashMap<String, String> params = CommentLoader.buildBaseParams(country);
        params.put("resid", resId);
        params.put("limit", "" + limit);
        // Empty paging values are left out of both the body and the signature.
        if (!TextUtils.isEmpty(lastCid)) {
            params.put("last_cid", lastCid);
        }
        if (!TextUtils.isEmpty(lastSt)) {
            params.put("last_st", lastSt);
        }
        String body = CommentLoader.buildQuery(params);
        if (body != null) {
            try {
                return body.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Reached only if UTF-8 encoding fails.
        return super.getBody();
    }

    /**
     * Returns the bytes of a fresh getBody() call, so st and sg may differ from an earlier call.
     */
    @Override
    public final byte[] getPostBody() throws AuthFailureError {
        return getBody();
    }

    /**
     * Construct
     * */
    public CommentListRequest(boolean isHot) {
        // isHot picks /comment/hot, otherwise /comment/get. The URL ends in "?", and
        // ORequest.getUrl() may append "&" extras after it.
        super(Method.DEPRECATED_GET_OR_POST,  new StringBuilder("https://comment.video.example")
                .append(isHot ? "/comment/hot?" : "/comment/get?").toString(), null);
    }


    @Override
    protected final Response<List<UserProfile>> parseNetworkResponse(NetworkResponse networkResponse) {
        Response<List<UserProfile>> response;
        // Only status codes from 200 to 299 are parsed; any other value becomes an error
        // naming it. Example: 404 gives "Error while request, statusCode 404".
        if (networkResponse.statusCode >= 200 && networkResponse.statusCode <= 299) {
            String jsonString = new String(networkResponse.data);
            if (TextUtils.isEmpty(jsonString)) {
                response = Response.error(new VolleyError(
                        "Error parsing result, jsonString is empty"));
                return response;
            }
            CommentResponse rsp = CommentResponse.parse(jsonString);
            // A parse failure or any code other than 0 becomes an error whose message carries the
            // code, or "null" when parsing failed.
            if ((rsp != null) && (rsp.code == 0)) {
                response = Response.success(rsp.comments, null);
            } else {
                response = Response.error(new VolleyError("Server code != 0 " + 
                        (rsp == null ? "null" : rsp.code)));
                return response;
            }
        } else {
            response = Response.error(new VolleyError("Error while request, statusCode " + networkResponse.statusCode));
        }
        return response;
    }

    /**
     * Sets comment request params
     */
    public final void setParams ( String country , String resId , int limit , 
                                  String lastCid, String lastSt) {
        this.country = country;
        this.resId = resId;
        this.limit = limit;
        this.lastCid = lastCid;
        this.lastSt = lastSt;
    }

    /**
     * 区域
     * */
    private String country;

    private String resId;

    private int limit;

    private String lastCid;

    private String lastSt;

}
