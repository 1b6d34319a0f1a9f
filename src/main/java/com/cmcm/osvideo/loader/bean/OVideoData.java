/*
 * Wraps a server response that lists mixed items. parse reads the envelope fields, then sorts each
 * element of the data array by its ctype into an OAlbum, an OAlbumCover or an OVideo, adding only
 * non-null results to one Serializable list. ttl defaults to 3600 when absent, and a count of 0 is
 * replaced by the number of items kept.
 */
package com.cmcm.osvideo.loader.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多个视频信息
 */
public class OVideoData implements Serializable {
    /**
     * 合法个数
     */
    private int count = 0;

    /**
     * 重置标志
     */
    private int reset = 0;

    /**
     * 返回状态
     */
    private int ret = 0;

    private long sTime = 0;

    private long ttl = 0;

    private String uPack = null;

    private String msg = null;

    // last update time
    private String lastupdatetime = null;

    private List<Serializable> itemList = new ArrayList<Serializable>();

    private static final long serialVersionUID = 6721633712962883459L;

    public OVideoData() {
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getReset() {
        return reset;
    }

    public void setReset(int reset) {
        this.reset = reset;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public long getSTime() {
        return sTime;
    }

    public void setSTime(long sTime) {
        this.sTime = sTime;
    }

    public long getTtl() {
        return ttl;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    public String getUPack() {
        return uPack;
    }

    public void setUPack(String uPack) {
        this.uPack = uPack;
    }

    public List<Serializable> getVideoList() {
        return itemList;
    }

    public void setVideoList(List<Serializable> videoList) {
        this.itemList = videoList;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getLastupdatetime() {
        return lastupdatetime;
    }

    public void setLastupdatetime(String msg) {
        this.lastupdatetime = msg;
    }

    /**
     * Returns null only for a null string. Invalid JSON, or a data element that is not an object,
     * throws JSONException to the caller.
     */
    public static OVideoData parse(String result, String albumId) throws JSONException {
        if (result == null) {
            return null;
        }

        final String RESULT_TAG = "data";
        final String COUNT = "count";
        final String RESET = "reset";
        final String RET = "ret";
        final String STIME = "stime";
        final String TTL = "ttl";
        final String UPACK = "upack";
        final String CTYPE = "ctype";
        final String LASTUPDATETIME = "lastupdatetime";
        final String MSG = "msg";

        JSONObject jsonObject = new JSONObject(result);

        OVideoData data = new OVideoData();

        data.setCount(jsonObject.optInt(COUNT));
        data.setReset(jsonObject.optInt(RESET));
        data.setRet(jsonObject.optInt(RET));
        data.setSTime(jsonObject.optLong(STIME));
        // The 3600 default applies only when the key is absent or not a number; an explicit 0 is
        // kept.
        data.setTtl(jsonObject.optLong(TTL, 3600));
        data.setUPack(jsonObject.optString(UPACK));
        data.setMsg(jsonObject.optString(MSG));
        data.setLastupdatetime(jsonObject.optString(LASTUPDATETIME));

        JSONArray resultArray = jsonObject.optJSONArray(RESULT_TAG);

        if (resultArray != null) {
            // Long.decode reads both hex and decimal, so a ctype of "0x20" or "32" selects the
            // album branch, and "0x01" or "1" selects OAlbumCover.
            final long albumCtype = Long.decode("0x20");
            final long adtItemCtype = Long.decode("0x01");
            for (int i = 0; i < resultArray.length(); ++i) {
                JSONObject obj = resultArray.getJSONObject(i);
                long ctype = 0;
                // optString gives an empty string for a missing ctype, and Long.decode throws on
                // that too, so ctype stays 0.
                try {
                    ctype = Long.decode(obj.optString(CTYPE));
                } catch (Throwable t) {
                    // not a number: the item is parsed as a plain video
                }
                if (albumCtype == ctype) {
                    OAlbum album = OAlbum.parse(obj);
                    if (album != null) {
                        // Marks albums that arrive inside a video list, unlike those parsed by
                        // OAlbumData.
                        album.setRecommend(true);
                        data.getVideoList().add(album);
                    }
                } else if (adtItemCtype == ctype) {
                    OAlbumCover album = OAlbumCover.parse(obj);
                    if (album != null) {
                        data.getVideoList().add(album);
                    }
                } else {
                    // Each video gets the caller's albumId as its parent for reporting.
                    OVideo video = OVideo.parse(obj, albumId);
                    if (video != null) {
                        data.getVideoList().add(video);
                    }
                }
            }
        }

        // A count of 0 from the server, or an absent count, is replaced by the number of items
        // kept. For example, three elements with one video rejected for lacking a publisher give
        // 2.
        if (data.getCount() == 0) {
            data.setCount(data.getVideoList().size());
        }

        return data;
    }
}
