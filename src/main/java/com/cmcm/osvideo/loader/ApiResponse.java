/*
 * Turns a server reply into returnCode. The value is the JSON "ret" field, 0 when the field is
 * absent, or -1 when the body is not valid JSON.
 */
package com.cmcm.osvideo.loader;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiResponse {
    int returnCode = 0;

    ApiResponse(StatusRequest request, String response) {
        try {
            JSONObject object = new JSONObject(response);
            returnCode = object.optInt("ret");
            object.optString("msg");
        } catch (JSONException e) {
            returnCode = -1;
            e.getLocalizedMessage();
        }
    }
}
