package com.cmcm.osvideo.loader;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.facebook.share.model.AppInviteContent;
import com.cmcm.osvideo.loader.bean.UserProfile;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

/**
 * Comment list request. Parameters travel in a signed body that is rebuilt each time l() runs, so
 * every call carries a fresh st and sg.
 */
final class CommentListRequest extends ORequest<List<UserProfile>> {
    @Override
    public final byte[] l() {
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
        return super.l();
    }

    /**
     * Returns the bytes of a fresh l() call, so st and sg may differ from an earlier call.
     */
    @Override
    public final byte[] i() {
        return l();
    }

    /**
     * Construct
     * */
    public CommentListRequest(boolean isHot) {
        // isHot picks /comment/hot, otherwise /comment/get. The URL ends in "?", and ORequest.c()
        // may append "&" extras after it.
        super(-1,  new StringBuilder("https://comment.video.example")
                .append(isHot ? "/comment/hot?" : "/comment/get?").toString(), null);
    }


    @Override
    protected final com.android.volley.i<List<UserProfile>> a(AppInviteContent.Builder builder) {
        com.android.volley.i response;
        // Only builder.a values from 200 to 299 are parsed; any other value becomes an error
        // naming it. Example: 404 gives "Error while request, statusCode 404".
        if (builder.a >= 200 && builder.a <= 299) {
            String jsonString = new String(builder.b);
            if (TextUtils.isEmpty(jsonString)) {
                response = com.android.volley.i.a(new VolleyError(
                        "Error parsing result, jsonString is empty"));
                return response;
            }
            CommentResponse rsp = CommentResponse.parse(jsonString);
            // A parse failure or any code other than 0 becomes an error whose message carries the
            // code, or "null" when parsing failed.
            if ((rsp != null) && (rsp.code == 0)) {
                response = com.android.volley.i.a(rsp.comments, null);
            } else {
                response = com.android.volley.i.a(new VolleyError("Server code != 0 " + 
                        (rsp == null ? "null" : rsp.code)));
                return response;
            }
        } else {
            response = com.android.volley.i.a(new VolleyError("Error while request, statusCode " + builder.a));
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
