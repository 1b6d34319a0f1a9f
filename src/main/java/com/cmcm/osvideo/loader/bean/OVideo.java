/*
 * Represents one video parsed from server JSON, with its counters, publisher details and the album
 * it belongs to. parse fills fields with opt getters, derives videoId from a YouTube watch URL,
 * and rejects the entry entirely when no Publisher can be built. Some getters compute rather than
 * return stored values: the comment count adds a local count from CommentLoader, the click text is
 * formatted once and cached, and the country falls back to the tail of contentId. The ReportItem
 * methods supply contentId, ctype, display and the parent album id for impression reporting.
 */
package com.cmcm.osvideo.loader.bean;

import android.text.TextUtils;

import com.cmcm.osvideo.loader.CommentLoader;
import com.cmcm.osvideo.report.ReportItem;
import com.cmcm.osvideo.utilities.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个视频信息
 */
public class OVideo implements ReportItem, Serializable {

    private static final long serialVersionUID = 453899832887777397L;

    /**
     * 对应item的点击数
     */
    private int clickCount = 0;

    /**
     * 正文长度
     */
    private int bodySize = 0;

    /**
     * 未使用
     */
    private int action = 0;

    /**
     * 评论计数
     */
    private int commentCount = 0;

    /**
     * 置顶
     */
    private int stick = 0;

    /**
     * 喜欢计数
     */
    private int likeCount = 0;

    /**
     * 时长
     */
    private int duration = 0;

    /**
     * 分享计数
     */
    private int shareCount = 0;

    /**
     * 是否使用第三方广告
     */
    private int thirdAds = 0;

    /**
     * 内容类型
     */
    private String cType = null;

    /**
     * 展示方式
     */
    private String display = null;

    /**
     * 发表时间
     */
    private long pubTime = 0;

    /**
     * 置顶时间
     */
    private long stickttl = 0;

    /**
     * 源地址
     */
    private String originalUrl = null;

    /**
     * 视频id
     */
    private String videoId = null;

    /**
     * 来源
     */
    private String source = null;

    /**
     * 关键字
     */
    private List<String> keywords = new ArrayList<String>();

    /**
     * 内容唯一id
     */
    private String contentId = null;

    /**
     * 作者
     */
    private String author = null;

    /**
     * 标题
     */
    private String title = null;

    /**
     * 连接
     */
    private String url = null;

    /**
     * 摘要
     */
    private String summary = null;

    /**
     * Read from the cpack key, but getReportCPack does not expose it, unlike OAlbum's.
     */
    private String cPack = null;

    private String cPid = null;

    /**
     * 国家
     */
    private String country = null;

    /**
     * 发布者信息
     */
    private Publisher publisher = null;

    /**
     * 缩略图
     */
    private String thumbnail = null;

    /**
     * 当前视频所处在的列表位置
     */
    private int posInVideoList;

    private String offset = null;

    /**
     * 视频分类
     */
    private List<String> categories = new ArrayList<String>();

    /**
     * Cache for getClickCountText, filled on its first call.
     */
    private String clickText;

    /**
     * Transient, so a deserialized video always starts as not yet reported.
     */
    private transient boolean watched = false; // Whether report impression

    /**
     * Set from the albumId argument of parse (OVideoRequest passes null) and returned as the
     * report referrer.
     */
    private String mAlbumId; // Parent's ID

    /**
     * Holds the last count returned by CommentLoader.countVideo; getCommentCount overwrites it on
     * each call.
     */
    private int commentCountLocal = 0;

    /**
     * Returns null when Publisher.parse yields null, or when reading a keywords, categories or
     * bodyvideos element throws JSONException. Otherwise the video's missing keys read as 0 or
     * empty strings.
     */
    public static OVideo parse(JSONObject jsonObject, String albumId) {
        final String RESULT_TAG = "bodyvideos";
        final String CLICK_COUNT = "clickcount";
        final String COMMENT_COUNT = "commentcount";
        final String LIKE_COUNT = "likecount";
        final String DURATION = "duration";
        final String SHARE_COUNT = "sharecount";
        final String CTYPE = "ctype";
        final String DISPLAY = "display";
        final String PUBTIME = "pubtime";
        final String ORIGINAL_URL = "originalurl";
        final String SOURCE = "source";
        final String KEY_WORDS = "keywords";
        final String CONTENT_ID = "contentid";
        final String AUTHOR = "author";
        final String TITLE = "title";
        final String URL = "url";
        final String CATEGORIES = "categories";
        final String CREATIVE_TYPE = "cpack";
        final String COUNTRY = "cn"; // country
        final String PUBLISHER_INFO = "publisher_info";
        final String THUMBNAIL = "thumbnail";
        final String OFFSET = "offset";

        OVideo result = null;

        try {
            result = new OVideo();
            result.setClickCount(jsonObject.optInt(CLICK_COUNT));
            result.setCommentCount(jsonObject.optInt(COMMENT_COUNT));
            result.setLikeCount(jsonObject.optInt(LIKE_COUNT));
            result.setShareCount(jsonObject.optInt(SHARE_COUNT));
            result.setOriginalUrl(jsonObject.optString(ORIGINAL_URL));

            String videoIdSuffix = result.getOriginalUrl();
            if (videoIdSuffix != null && videoIdSuffix.startsWith("https://www.youtube.com")) {
                int index = videoIdSuffix.lastIndexOf("v=");
                if (index != -1) {
                    index += 2;
                    videoIdSuffix = videoIdSuffix.substring(index);
                    // The id ends where the next query parameter starts.
                    int end = videoIdSuffix.indexOf('&');
                    result.setVideoId(end == -1 ? videoIdSuffix : videoIdSuffix.substring(0, end));
                }
            }

            result.setContentId(jsonObject.optString(CONTENT_ID));
            result.setAuthor(jsonObject.optString(AUTHOR));
            result.setTitle(jsonObject.optString(TITLE));
            result.setUrl(jsonObject.optString(URL));
            result.setCPack(jsonObject.optString(CREATIVE_TYPE));
            result.setCType(jsonObject.optString(CTYPE));
            result.setDisplay(jsonObject.optString(DISPLAY));
            result.setPubTime(jsonObject.optLong(PUBTIME));

            // A video without a publisher is dropped: parse returns null, and OVideoData.parse
            // skips null results.
            Publisher publisher = Publisher.parse(jsonObject.optJSONObject(PUBLISHER_INFO));
            if (publisher != null) {
                result.setPublisher(publisher);
            } else {
                return null;
            }

            result.setCountry(jsonObject.optString(COUNTRY));
            result.setSource(jsonObject.optString(SOURCE));
            result.setOffset(jsonObject.optString(OFFSET));

            // Only the first bodyvideos entry is read, supplying thumbnail and duration. With no
            // entry, thumbnail stays null and duration stays 0.
            JSONArray jsonArray = jsonObject.optJSONArray(RESULT_TAG);
            if (jsonArray != null && jsonArray.length() > 0) {
                result.setThumbnail(jsonArray.getJSONObject(0).optString(THUMBNAIL));
                result.setDuration(jsonArray.getJSONObject(0).optInt(DURATION));
            }

            // Categories and keywords replace the default empty lists only when the key holds an
            // array.
            JSONArray categories_arrays = jsonObject.optJSONArray(CATEGORIES);
            if (categories_arrays != null) {
                List<String> categories = new ArrayList<String>();
                for (int i = 0; i < categories_arrays.length(); ++i) {
                    categories.add(categories_arrays.getString(i));
                }
                result.setCategories(categories);
            }

            JSONArray keywordsArrays = jsonObject.optJSONArray(KEY_WORDS);
            if (keywordsArrays != null) {
                List<String> keywords = new ArrayList<String>();
                for (int i = 0; i < keywordsArrays.length(); ++i) {
                    keywords.add(keywordsArrays.getString(i));
                }
                result.setKeywords(keywords);
            }
            result.setAlbumId(albumId);
        } catch (JSONException je) {
            result = null;
        }
        return result;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    /**
     * Formats once and keeps the string, so a later setClickCount does not change the text
     * returned.
     */
    public String getClickCountText() {
        if (clickText != null) {
            return clickText;
        } else {
            clickText = CommonUtils.formatCount(getClickCount());
            return clickText;
        }
    }

    /**
     * Adds the server's commentCount to a local count that is recomputed from CommentLoader on
     * every call. Any increment from addCommentCountLocal therefore lasts only until the next call
     * here. Example: commentCount 10 with CommentLoader reporting 2 gives 12.
     */
    public int getCommentCount() {
        commentCountLocal = CommentLoader.countVideo(this);
        return commentCount + commentCountLocal;
    }

    public String getCommentCountText() {
        return CommonUtils.formatCount(getCommentCount());
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * plusOne formats the count as if one more like had been added, without storing it; for
     * example, likeCount 99 is formatted as 100.
     */
    public String getLikeCountText(boolean plusOne) {
        int count = likeCount;
        if (plusOne) {
            count += 1;
        }
        return CommonUtils.formatCount(count);
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCPack() {
        return cPack;
    }

    public void setCPack(String cPack) {
        this.cPack = cPack;
    }

    public Publisher getPublisher() {
        return publisher;
    }

    public void setPublisher(Publisher publisher) {
        this.publisher = publisher;
    }

    /**
     * Null unless parse found a v= parameter in a YouTube URL.
     */
    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getCountry() {
        // When country is null or empty and contentId has more than two characters, the last two
        // characters of contentId are returned instead; for example, contentId abcdef gives ef.
        // With a contentId of two characters or fewer, the stored country is returned.
        if (TextUtils.isEmpty(country) && contentId.length() > 2) {
            return contentId.substring(contentId.length() - 2);
        }
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public long getPubTime() {
        return pubTime;
    }

    public void setPubTime(long pubTime) {
        this.pubTime = pubTime;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getPosInVideoList() {
        return posInVideoList;
    }

    public void setPosInVideoList(int posInVideoList) {
        this.posInVideoList = posInVideoList;
    }

    public String getCType() {
        return cType;
    }

    public void setCType(String ctype) {
        this.cType = ctype;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    /**
     * Changes only the field; getCommentCount replaces it with CommentLoader's count before using
     * it.
     */
    public void addCommentCountLocal() {
        commentCountLocal += 1;
    }

    public String getAlbumId() {
        return mAlbumId;
    }

    public void setAlbumId(String albumId) {
        this.mAlbumId = albumId;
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
    public String getReportId() {
        return this.getContentId();
    }

    @Override
    public String getReportCType() {
        return this.getCType();
    }

    @Override
    public String getReportDisplay() {
        return this.getDisplay();
    }

    @Override
    public String getReportCPack() {
        // Videos report no cpack, even though parse stores one.
        return null;
    }

    @Override
    public String getReferId() {
        // The referrer is the parent album id passed to parse.
        return this.getAlbumId();
    }
}
