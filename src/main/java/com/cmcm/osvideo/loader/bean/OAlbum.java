/*
 * Holds one album entry from a server list and builds it from JSON. parse copies each field with
 * optString, optInt or optLong, so absent keys become empty strings or zero rather than failures;
 * it also fills the image list and stamps receiveTime with the current time in seconds. The stick
 * fields and receiveTime work together: isStickValid compares the time since receipt with
 * stickttl, and isForceInsert is the opposite of isNeedStick. The ReportItem methods expose the
 * ids and types used for impression reporting, and the watched flag is kept only in memory.
 */
package com.cmcm.osvideo.loader.bean;

import com.cmcm.osvideo.report.ReportItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OAlbum implements ReportItem, ForceInsertable, Serializable {

    private static final long serialVersionUID = -5738440247738219645L;

    private String contentId; // ID
    private String ctype; // content type
    private String title; // title
    private long pubtime;
    private String display; // show mode
    private String action;
    private int stick = 0; // 1 when the album must be stuck at a position
    private long stickttl; // how long the stick stays valid, in seconds
    private int stickloc = 0; // stick position
    private String cpack;
    private String titlebg; // title background
    private String borderimg; // border image
    private String tag; // label for album
    private String clicktype; // click type
    private String clickparam; // click parameters

    private String offset = null;
    private String dtitle = null; // label
    private String flag = null; // label
    private String summary = null; // summary
    private String url = null; // url

    /**
     * Set by parse rather than read from JSON, so it marks when this client built the object.
     * isStickValid measures the stick lifetime from here.
     */
    private long receiveTime = 0; // receive timestamp, in seconds

    private boolean isRecommend = false; // marks albums recommended inside a video list

    /**
     * parse appends to this list in place, so it must be non-null before parse runs; setImageList
     * replaces it outright.
     */
    private List<String> imageList = new ArrayList<String>();
    private int videoCount = 0; // number of videos in the album

    /**
     * Transient, so a deserialized album always starts as not yet reported.
     */
    private transient boolean watched = false; // whether report impression

    /**
     * Returns null only when reading an image entry throws JSONException; every other field uses
     * an opt getter and cannot fail. Example: {"stick":1,"stickttl":600} with no images yields an
     * album with empty strings in its text fields, an empty image list and stick 1.
     */
    public static OAlbum parse(JSONObject object) {
        final String CONTENT_ID = "contentid";
        final String CTYPE = "ctype";
        final String TITLE = "title";
        final String PUBTIME = "pubtime";
        final String DISPLAY = "display";
        final String ACTION = "action";
        final String STICK = "stick";
        final String STICK_TTL = "stickttl";
        final String STICK_LOC = "stickloc";
        final String CPACK = "cpack";
        final String TITLEBG = "titlebg";
        final String BORDERIMG = "borderimg";
        final String TAG = "tag";
        final String CLICK_TYPE = "clicktype";
        final String CLICK_PARAM = "clickparam";

        final String OFFSET = "offset";
        final String DTITLE = "dtitle";
        final String FLAG = "flag";
        final String SUMMARY = "summary";
        final String URL = "url";

        final String ITEMS_COUNT = "items_cnt"; // count for sub videos
        final String IMAGES = "images";

        OAlbum result = null;

        try {
            result = new OAlbum();
            result.setContentId(object.optString(CONTENT_ID));
            result.setCtype(object.optString(CTYPE));
            result.setTitle(object.optString(TITLE));
            result.setPubtime(object.optLong(PUBTIME));
            result.setDisplay(object.optString(DISPLAY));
            result.setAction(object.optString(ACTION));
            result.setStick(object.optInt(STICK));
            result.setStickttl(object.optLong(STICK_TTL));
            result.setStickloc(object.optInt(STICK_LOC));
            result.setCPack(object.optString(CPACK));
            result.setTitlebg(object.optString(TITLEBG));
            result.setBorderimg(object.optString(BORDERIMG));
            result.setTag(object.optString(TAG));
            result.setClicktype(object.optString(CLICK_TYPE));
            result.setClickparam(object.optString(CLICK_PARAM));

            result.setOffset(object.optString(OFFSET));
            result.setDtitle(object.optString(DTITLE));
            result.setFlag(object.optString(FLAG));
            result.setSummary(object.optString(SUMMARY));
            result.setUrl(object.optString(URL));
            result.setVideoCount(object.optInt(ITEMS_COUNT));

            // A missing or non-array images key leaves the list empty.
            JSONArray imgArray = object.optJSONArray(IMAGES);
            if (imgArray != null) {
                List<String> images = result.getImageList();
                for (int i = 0; i < imgArray.length(); ++i) {
                    images.add(imgArray.getString(i));
                }
            }

            // Stored in seconds to match stickttl in isStickValid.
            long nowTime = System.currentTimeMillis() / 1000;
            result.setReceiveTime(nowTime);
        } catch (JSONException je) {
            result = null;
        }

        return result;
    }

    /**
     * Set to true by OVideoData.parse when the album arrives inside a video list; OAlbum.parse
     * itself leaves it false.
     */
    public boolean isRecommend() {
        return isRecommend;
    }

    public void setRecommend(boolean recommend) {
        isRecommend = recommend;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getPubtime() {
        return pubtime;
    }

    public void setPubtime(long pubtime) {
        this.pubtime = pubtime;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getStick() {
        return stick;
    }

    public void setStick(int stick) {
        this.stick = stick;
    }

    public long getStickttl() {
        return stickttl;
    }

    public void setStickttl(long stickttl) {
        this.stickttl = stickttl;
    }

    public int getStickloc() {
        return stickloc;
    }

    public void setStickloc(int stickloc) {
        this.stickloc = stickloc;
    }

    public String getCPack() {
        return cpack;
    }

    public void setCPack(String cpack) {
        this.cpack = cpack;
    }

    public String getTitlebg() {
        return titlebg;
    }

    public void setTitlebg(String titlebg) {
        this.titlebg = titlebg;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public String getDtitle() {
        return dtitle;
    }

    public void setDtitle(String dtitle) {
        this.dtitle = dtitle;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBorderimg() {
        return borderimg;
    }

    public void setBorderimg(String borderimg) {
        this.borderimg = borderimg;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getClicktype() {
        return clicktype;
    }

    public void setClicktype(String clicktype) {
        this.clicktype = clicktype;
    }

    public String getClickparam() {
        return clickparam;
    }

    public void setClickparam(String clickparam) {
        this.clickparam = clickparam;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long time) {
        receiveTime = time;
    }

    @Override
    public boolean isForceInsert() {
        // An album that must be stuck (stick 1) is not force-inserted. Every other stick value,
        // including the default 0, makes it force-insertable.
        return !isNeedStick();
    }

    public boolean isNeedStick() {
        return stick == 1;
    }

    /**
     * True only while stick is 1 and fewer than stickttl seconds have passed since receiveTime.
     * Example: with receiveTime 1000 and stickttl 600, the stick is valid at 1500 (500 < 600) but
     * not at 1600 (600 is not below 600).
     */
    public boolean isStickValid() {
        long nowTime = System.currentTimeMillis() / 1000;
        return isNeedStick() && ((nowTime - getReceiveTime()) < getStickttl());
    }

    /**
     * Returns the same value as getStickloc.
     */
    public int getStickLock() {
        return stickloc;
    }

    // report
    @Override
    public void setWatched(boolean impressed) {
        watched = impressed;
    }

    @Override
    public boolean watched() {
        return watched;
    }

    @Override
    public String getReferId() {
        // Albums report no referrer, whereas OVideo reports its album id here.
        return null;
    }

    @Override
    public String getReportId() {
        // Reporting identifies the album by contentId, with ctype, display and cpack supplied by
        // the three methods below.
        return getContentId();
    }

    @Override
    public String getReportCType() {
        return getCtype();
    }

    @Override
    public String getReportDisplay() {
        return getDisplay();
    }

    @Override
    public String getReportCPack() {
        return getCPack();
    }

    /**
     * Filled from items_cnt in parse.
     */
    public void setVideoCount(int count) {
        videoCount = count;
    }

    public int getVideoCount() {
        return videoCount;
    }
}
