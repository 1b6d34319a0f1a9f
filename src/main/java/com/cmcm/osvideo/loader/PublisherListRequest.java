/*
 * Fetches a list of publishers from a caller-supplied URL and parses the JSON reply into Publisher
 * objects. When userId matches the logged-in account, each parsed publisher is also added to
 * FollowCache and the cache is saved. Errors carry the server's msg, a fixed text, or the HTTP
 * status.
 */
package com.cmcm.osvideo.loader;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cmcm.osvideo.cmlogin.CmLoginControl;
import com.cmcm.osvideo.cmlogin.LoginAccount;
import com.cmcm.osvideo.loader.bean.Publisher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PublisherListRequest extends ORequest<List<Publisher>> {

    /**
     * Identifies whose list is requested; when it is null, the FollowCache update is skipped.
     */
    private String userId = null;

    public PublisherListRequest(String url, String userId) {
        super(Method.DEPRECATED_GET_OR_POST, url, null);
        this.userId = userId;
    }

    /**
     * 解析网络请求结果
     */
    @Override
    protected Response<List<Publisher>> parseNetworkResponse(NetworkResponse response) {
        Response<List<Publisher>> result = null;
        if (response.statusCode >= 200 && response.statusCode <= 299) {
            String jsonString = new String(response.data);
            try {
                JSONObject jobj = new JSONObject(jsonString);
                // optInt returns 0 when "ret" is absent or not numeric, so a reply without it
                // counts as success.
                int ret = jobj.optInt("ret");
                if (ret == 0) {
                    List<Publisher> publisher = new ArrayList<>();
                    // A missing or non-array data field is an error, while an empty array gives an
                    // empty successful list.
                    JSONArray arr = jobj.optJSONArray("data");
                    if (arr == null) {
                        return Response.error(new VolleyError("No data"));
                    } else {
                        for (int i = 0; i < arr.length(); i++) {
                            publisher.add(Publisher.parse((JSONObject) arr.get(i)));
                        }

                        LoginAccount info =  CmLoginControl.getInstance().getLoginInfo();
                        // With no login, or a userId other than the logged-in one, the cache is
                        // left untouched.
                        if(info != null && userId != null && userId.equals(info.getUserId())){
                            for(Publisher p : publisher){
                                FollowCache.addFollow(p.getId(), false);
                            }
                            // Saved once after every entry has been added, not once per publisher.
                            FollowCache.saveFollowCache();
                        }

                        return Response.success(publisher, null);
                    }
                } else {
                    result = Response.error(new VolleyError(jobj.optString("msg")));
                }
            } catch (JSONException e) {
                // Any JSONException, including one from arr.get inside the loop, discards the
                // publishers already parsed.
                result = Response.error(new VolleyError("msg"));
            }

        } else {
            result = Response.error(new VolleyError("Error while request, statusCode " + response.statusCode));
        }
        return result;
    }

}
