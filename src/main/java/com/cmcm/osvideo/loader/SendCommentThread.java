/*
 * Posts one comment off the Volley queue. It takes the URL and body from CommentRequest, sends
 * them with HttpFetcher.post, and reads the first element of the reply's data array as the new
 * comment. When a listener is set, exactly one of SendCommentSuccessTask or SendCommentNullTask is
 * posted on ThreadUtils queue 0.
 */
package com.cmcm.osvideo.loader;

import com.cmcm.osvideo.loader.bean.UserProfile;
import com.cmcm.osvideo.userlog.impl.HttpFetcher;
import com.cmcm.osvideo.utilities.ThreadUtils;

import org.json.JSONArray;
import org.json.JSONObject;

final class SendCommentThread extends Thread {
    @Override
    public final void run() {
        try {
            String url = request.getUrl();
            byte[] body = request.getBody();
            String strRsp = HttpFetcher.post(url, body);

            if (strRsp != null) {//有回复内容
                JSONObject rsp = new JSONObject(strRsp);
                // A missing code defaults to -1 here and counts as failure.
                if (rsp.optInt("code", -1) == 0) {
                    // getJSONArray and getJSONObject throw when data is missing or empty. The
                    // catch block then turns that into the failure path.
                    JSONArray jaRsp = rsp.getJSONArray("data");
                    UserProfile comment = UserProfile.parse(jaRsp.getJSONObject(0));
                    if (comment != null && listener != null) {
                        ThreadUtils.post(0, new SendCommentSuccessTask(this, comment));
                        // Returning here keeps the failure task from also being posted.
                        return;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (listener != null) {
            ThreadUtils.post(0, new SendCommentNullTask(this));
        }
    }

    SendCommentThread(CommentRequest request, ResponseListener listener) {
        this.request = request;
        this.listener = listener;

    }

    final CommentRequest request;

    final ResponseListener listener;
}
