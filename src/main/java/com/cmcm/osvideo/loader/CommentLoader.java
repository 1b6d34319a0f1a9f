/*
 * Builds and sends the comment requests: listing comments, posting one, and liking or unliking
 * one. Every request starts from buildBaseParams, which holds a timestamp in seconds, aid,
 * country, os, app_version and app. buildQuery then signs the map: it sorts the keys, joins each
 * key with its URL-decoded value, takes the MD5 of that text, adds it as sg, and joins the pairs
 * with "&". Listing and liking are added to the shared RequestManager queue, while posting runs on
 * its own SendCommentThread. The class also keeps a process-wide list of videos guarded by sLock,
 * which addVideo appends to and countVideo scans by contentId.
 */
package com.cmcm.osvideo.loader;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.OApplication;
import com.cmcm.osvideo.loader.bean.OVideo;
import com.cmcm.osvideo.loader.bean.UserProfile;
import com.cmcm.osvideo.utilities.Logger;
import com.cmcm.osvideo.utilities.MD5Util;
import com.cmcm.osvideo.utilities.RegionUtil;
import com.cmcm.osvideo.utilities.RequestManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CommentLoader {
    /**
     * Load comment list
     *
     * @param listener 请求返回监听
     * @param country  区域信息
     * @param resId    资源id
     * @param limit    每页数量
     * @param lastCid  分页用的 last_cid
     * @param lastSt   分页用的 last_st
     * @param isHot    是否加载热门评论
     */
    public static void loadComments(ResponseListener<List<UserProfile>> listener,
                                    String country, String resId,
                                    int limit, String lastCid,
                                    String lastSt, boolean isHot) {

        Logger.log(TAG, String.format("loadComment resId:%s,limit:%s,last_cid:%s,last_st:%s, hot:%s",
                resId, limit, lastCid, lastSt, isHot));

        // Both country and resId must be non-empty, while limit, lastCid and lastSt pass through
        // unchecked. On failure the listener gets onError with a null request and nothing is
        // queued, so listeners must accept a null request. With a null listener the method just
        // returns.
        if (TextUtils.isEmpty(country) || TextUtils.isEmpty(resId)) {
            if (listener != null) {
                //参数为空的情况
                VolleyError e = new VolleyError("IllegalArgumentException");
                listener.onError(null, e);
            }
            return;
        }
        //创建request
        CommentListRequest request = new CommentListRequest(isHot);
        //设置监听
        request.setListener(listener);
        // Only the values are stored here. CommentListRequest builds and signs its body each time
        // the queue calls getBody, so st reflects send time rather than the time of this call, and
        // an empty lastCid or lastSt is left out of the body.
        request.setParams(country, resId, limit, lastCid, lastSt);
        //发出请求
        RequestManager.getInstance(OApplication.getInstance()).add(request);

    }

    /**
     * 发表评论
     *
     * @param listener comment监听
     * @param country  comment 地区
     * @param stoken   评论所属视频的stoken
     * @param resId    资源id
     * @param content  评论内容
     */
    public static void sendComment(ResponseListener<UserProfile> listener,
                                   String country, String stoken, String resId,
                                   String content, String rId, String optParams) {
        Logger.log(TAG, String.format("sendComment stoken:%s,resId:%s,content:%s,rid:%s,time:%s",
                stoken, resId, content, rId, System.currentTimeMillis() + ":" + Math.random()));

        // All four of country, stoken, resId and content must be non-empty. rId and optParams may
        // be empty or null. On failure the listener gets onError with a null request.
        if (TextUtils.isEmpty(country) ||
                TextUtils.isEmpty(stoken) ||
                TextUtils.isEmpty(resId) ||
                TextUtils.isEmpty(content)) {
            if (listener != null) {
                //参数为空的情况
                VolleyError e = new VolleyError("IllegalArgumentException");
                listener.onError(null, e);
            }
            return;
        }

        CommentRequest request = new CommentRequest();
        request.setListener(listener);
        request.setCommentArgs(country, stoken, resId, content, rId, optParams);

        // The send does not go through the RequestManager queue. SendCommentThread performs the
        // POST itself and reports back by posting tasks through ThreadUtils queue 0.
        new SendCommentThread(request, listener).start();
    }


     /**
     * 构造所有评论请求的参数
     *
     * @param country 所在国家
     */
    static HashMap<String, String> buildBaseParams(String country) {
        HashMap<String, String> params = new HashMap<String, String>();

        // The timestamp is in whole seconds, taken by integer division of milliseconds, so 1234567
        // ms becomes "1234". Because it is read at build time, each call produces a different
        // signature.
        params.put("st", "" + System.currentTimeMillis() / 1000);

        String aid = RegionUtil.getAid();
        // A null aid is sent as the literal text "NULL", so the aid key is always present and
        // always covered by the signature.
        if (aid == null) {
            aid = "NULL";
        }
        params.put("aid", aid);
        params.put("country", country);
        params.put("os", "1");
        params.put("app_version", RegionUtil.getAppVersion());
        params.put("app", "video");
        return params;
    }

    /**
     * 签名参数
     */
    private static String signParams(HashMap<String, String> params) {

        //create key list
        Set<String> keySet = params.keySet();
        // The keys are copied and sorted in natural String order, so the signed text does not
        // depend on HashMap iteration order.
        LinkedList<String> keyList = new LinkedList<String>();
        keyList.addAll(keySet);
        Collections.sort(keyList);

        StringBuffer plainTxt = new StringBuffer();
        for (String key : keyList) {
            try {
                // Each value is URL-decoded before it is appended, so the signature covers the
                // plain text even for cn, which buildSendCommentUrl stores encoded. For example,
                // {"b":"x%20y","a":"1"} gives "a1bx y".
                plainTxt.append(key).append(URLDecoder.decode(params.get(key), "UTF-8"));//decode value.

            } catch (UnsupportedEncodingException e) {
                // If decoding fails with an unsupported encoding, the raw value is appended
                // instead.
                plainTxt.append(key).append(params.get(key));
            }
        }
        Logger.log(TAG, "getMD5String：" + plainTxt.toString());


        // The result is the MD5 digest of the concatenated text, in whatever string form
        // MD5Util.getMD5String returns; buildQuery stores it under sg.
        return MD5Util.getMD5String(plainTxt.toString());
    }

    /**
     * 构造发送评论的url
     *
     * @param country 所在国家
     * @param token   资源文件标识
     * @param resid   资源的标识
     * @param comment 评论内容
     * @param rid     如果是对某条评论的回复则有这个字段
     * @param optPara nanotime 参数
     * @return url
     */
    static String buildSendCommentUrl(String country, String token, String resid, String comment, String rid, String optPara) {
        // Despite its name, this returns a signed query string with no scheme or host.
        HashMap<String, String> params = buildBaseParams(country);
        params.put("stoken", token);
        params.put("resid", resid);
        params.put("nanotime", optPara);
        try {
            // The comment text is URL-encoded before signing. signParams decodes it back, so the
            // sign covers the raw text while the query carries the encoded form. If encoding
            // throws, cn is simply absent.
            params.put("cn", URLEncoder.encode(comment, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
        }
        // rid is only added when non-empty; otherwise the key is missing rather than empty.
        if (!TextUtils.isEmpty(rid)) {
            params.put("rid", rid);
        }

        return buildQuery(params);
    }

    /**
     * 构造评论点赞请求的参数
     *
     * @param country 所在国家
     * @param objId   评论id
     * @param resId   资源id
     * @param like    是否点赞
     * @return 查询字符串
     */
    static String buildLikeQuery(String country, String objId, String resId, boolean like) {
        HashMap<String, String> params = buildBaseParams(country);
        params.put("obj_type", "comment");
        params.put("obj_id", objId);
        params.put("resid", resId);
        // like maps to op_type "1" and unlike maps to "2".
        params.put("op_type", like ? "1" : "2");
        return buildQuery(params);
    }

    /**
     * 构造请求的url
     *
     * @param params 参数
     * @return 查询字符串, params 为 null 时为空串
     */
    static String buildQuery(HashMap<String, String> params) {
        // A null map yields an empty string, and no signing is done.
        if (params == null) {
            return "";
        }

        //sign params.
        String sign = signParams(params);
        params.put("sg", sign);

        StringBuffer query = new StringBuffer();
        boolean firstFlag = true;
        // Pairs are emitted in HashMap order, not in the sorted order used for signing. Values are
        // not encoded here; only cn was encoded earlier. For example, {"a":"1","sg":"x"} yields
        // "a=1&sg=x" or "sg=x&a=1".
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (firstFlag) {
                firstFlag = false;
            } else {
                query.append("&");
            }
            query.append(entry.getKey()).append("=").append(entry.getValue());
        }

        return query.toString();
    }

    /**
     * 评论点赞
     *
     * @param listener 请求返回监听
     * @param country  所在国家
     * @param commentId 评论id
     * @param resId    资源id
     * @param like     是否点赞
     */
    public static void likeComment(ResponseListener<Boolean> listener,
                                   String country, String commentId, String resId, boolean like) {

        Logger.log(TAG,
                String.format("likeComment obj_id:%s,resid:%s,like:%s", commentId, resId, like));

        // Same rule as loadComments, and resId is required as well.
        if (TextUtils.isEmpty(country) || TextUtils.isEmpty(commentId) ||
                TextUtils.isEmpty(resId)) {
            //参数为空的情况
            if (listener != null) {
                VolleyError e = new VolleyError("IllegalArgumentException");
                listener.onError(null, e);
            }
            return;
        }

        LikeReportRequest request = new LikeReportRequest();
        request.setListener(listener);
        request.setReportArgs(country, commentId, resId, like);
        // Like loadComments, this request goes onto the shared RequestManager queue.
        RequestManager.getInstance(OApplication.getInstance()).add(request);
    }



    /**
     * 添加视频到列表
     */
    public static void addVideo(OVideo video) {
        // A null video is ignored.
        if (video != null) {
            // The list is created lazily. The second null check inside the lock stops two threads
            // from each creating a list and losing the other's additions.
            if (sVideos == null) {
                synchronized (sLock) {
                    if (sVideos == null) {
                        sVideos = new ArrayList<OVideo>();
                    }
                }
            }
            synchronized (sLock) {
                sVideos.add(video);
            }
        }
    }

    /**
     * 统计列表中与该视频 contentId 相同的条目数
     *
     * @param video 视频
     */
    public static int countVideo(OVideo video) {
        int count = 0;
        // Returns 0 when no video has been added yet.
        if ((sVideos != null) && (sVideos.size() != 0)) {
            synchronized (sLock) {
                for (int i = 0; i < sVideos.size(); i++) {
                    OVideo v = sVideos.get(i);
                    // Entries whose contentId is null are never counted. For example, stored ids
                    // [a, b, a, null] with a video of id a give 2.
                    if (v.getContentId() != null && v.getContentId().equals(video.getContentId())) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * 视频列表数据
     */
    private static List<OVideo> sVideos = null;

    /**
     * sLock guards both the creation of sVideos and every read or write of it.
     */
    private static final Object sLock = new Object();
    private static final String TAG = "CommentLoader";
}
