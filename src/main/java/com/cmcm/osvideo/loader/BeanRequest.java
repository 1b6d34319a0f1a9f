/*
 * Fetches an author profile and turns the JSON reply into an AuthorProfile: a 2xx body is read as
 * a JSON object, a nonzero ret yields an error carrying the server's msg, and otherwise
 * AuthorProfile.parse builds the result.
 */
package com.cmcm.osvideo.loader;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cmcm.osvideo.loader.bean.AuthorProfile;
import com.android.volley.NetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads an AuthorProfile. Nothing here turns caching on.
 */
final class BeanRequest extends ORequest<AuthorProfile> {

    public BeanRequest(String url) {
        super(Method.DEPRECATED_GET_OR_POST, url, null);
    }

    @Override
    protected final Response<AuthorProfile> parseNetworkResponse(NetworkResponse response) {
        Response<AuthorProfile> result;
        // Only status codes from 200 to 299 are parsed; any other value becomes an error that
        // names it.
        if (response.statusCode >= 200 && response.statusCode <= 299) {
            String jsonString = new String(response.data);
            if (TextUtils.isEmpty(jsonString))
                result = Response.error(new VolleyError("Error parsing result, jsonString is empty"));
            else
                try {
                    JSONObject mainJson = new JSONObject(jsonString);
                    // optInt gives 0 when ret is absent, so a reply without ret is treated as a
                    // success.
                    int ret = mainJson.optInt("ret");
                    if (ret != 0) {
                        // optString gives an empty message when msg is missing.
                        result = Response.error(new VolleyError(mainJson.optString("msg")));
                    } else {
                        AuthorProfile ai = AuthorProfile.parse(mainJson);
                        result = ai == null
                                ? Response.error(new VolleyError("data is null"))
                                : Response.success(ai, null);
                    }
                } catch (JSONException e) {
                    // Malformed JSON becomes the error's cause rather than its message.
                    result = Response.error(new VolleyError(e));
                }
        } else
            result = Response.error(new VolleyError("Error while request, statusCode " + response.statusCode));
        return result;
    }
}
