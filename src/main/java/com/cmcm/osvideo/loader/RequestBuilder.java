/*
 * Builds the server requests for video lists, fresh feeds, album lists, single albums and details.
 * Each static factory fills a new builder with an endpoint, a scenario and fixed action, ctype,
 * display and mode codes. buildUrl then turns those fields into one query string, and cacheKey
 * derives the DiskCache key the request will read and write. The request type does double duty: it
 * sets the act parameter here and picks the cache merge rule inside the request classes.
 */
package com.cmcm.osvideo.loader;

import android.text.TextUtils;

import com.cmcm.osvideo.cmlogin.CmLoginControl;
import com.cmcm.osvideo.cmlogin.LoginAccount;
import com.cmcm.osvideo.pages.HomeFragment;
import com.cmcm.osvideo.utilities.Logger;

public class RequestBuilder {
    private String mPublisherId;
    private String mContentId;
    /**
     * Requests start as initial loads unless a factory overrides the type.
     */
    private ORequest.RequestType mRequestType = ORequest.RequestType.TYPE_INIT;
    private String mEndpoint;
    private String mOffset;
    private String mScenario;
    private String mActionType;
    private String mCType;
    private String mDisplay;
    private String mMode;
    private String mToken;
    private String mDetailId;
    private String mScenarioParam;

    /**
     * The publisher id and token reach the URL only when the publisher id is non-null, and the
     * cache key is built from the publisher id unless the scenario is 0x00fd0d0d.
     */
    public static VideoRequest createVideoListRequest(ORequest.RequestType requestType, String offset, String publisherId, String token, String scenario) {
        RequestBuilder rb = new RequestBuilder();
        rb.mRequestType = requestType;
        rb.mEndpoint = "videolist";
        rb.mScenario = scenario;
        rb.mActionType = "0x0080";
        rb.mCType = "0x0002";
        rb.mDisplay = "0x0080";
        rb.mMode = "1";
        rb.mOffset = offset;
        rb.mPublisherId = publisherId;
        rb.mToken = token;
        // this scenario asks for a different action / ctype / display set
        if ("0x001d0101".equals(scenario)) {
            rb.mActionType = "0x00A0";
            rb.mCType = "0x0022";
            rb.mDisplay = "0x0180";
        }
        return rb.buildRequest();
    }

    /**
     * The data argument goes out as scenario_param and, for scenario 0x00fd0d0d, also becomes the
     * id part of the cache key.
     */
    public static VideoRequest createFreshRequest(ORequest.RequestType requestType, String offset, String data, String scenario) {
        RequestBuilder rb = new RequestBuilder();
        rb.mRequestType = requestType;
        rb.mEndpoint = "fresh";
        rb.mScenario = scenario;
        rb.mActionType = "0x0080";
        rb.mCType = "0x0002";
        rb.mDisplay = "0x0080";
        rb.mMode = "1";
        rb.mOffset = offset;
        rb.mScenarioParam = data;
        return rb.buildRequest();
    }

    public static VideoRequest createFreshVideoRequest(ORequest.RequestType requestType, String offset, String freshType) {
        RequestBuilder rb = new RequestBuilder();
        rb.mRequestType = requestType;
        rb.mEndpoint = "fresh";
        // When the fresh type is 0x001d0101 and HomeFragment.dataLoaded is true, the request is
        // sent under scenario 0x00fe0101, so it also caches under that scenario's key.
        rb.mScenario = "0x001d0101".equals(freshType)
                ? HomeFragment.dataLoaded ? "0x00fe0101" : freshType
                : freshType;
        rb.mActionType = "0x0080";
        rb.mCType = "0x0002";
        rb.mDisplay = "0x0080";
        rb.mMode = "1";
        rb.mOffset = offset;
        // this scenario asks for a different action / ctype / display set
        if ("0x001d0101".equals(freshType)) {
            rb.mActionType = "0x00A0";
            rb.mCType = "0x0022";
            rb.mDisplay = "0x0180";
        }
        return rb.buildRequest();
    }

    public static AlbumRequest createAlbumListRequest(ORequest.RequestType requestType, String offset, String scenario) {
        RequestBuilder rb = new RequestBuilder();
        rb.mRequestType = requestType;
        rb.mEndpoint = "videoalbum_list";
        rb.mScenario = scenario;
        rb.mActionType = "0x20";
        rb.mCType = "0x0020";
        rb.mDisplay = "0x100";
        rb.mMode = "1";
        rb.mOffset = offset;
        String urlParam = rb.buildUrl();
        // No publisher id is set here, so the key depends on the scenario alone; for 0x00000401 it
        // is album_list_data0x00000401.
        String cacheKey = cacheKey(rb.mPublisherId, rb.mScenario);
        if (cacheKey == null)
            Logger.warn(RequestBuilder.class.getSimpleName(), "Request missing file cache " + urlParam);
        Logger.debug(RequestBuilder.class.getSimpleName(), "urlParam: " + urlParam);
        // Album lists skip buildRequest because they need an AlbumRequest rather than a
        // VideoRequest.
        return new AlbumRequest(urlParam, cacheKey, rb.mRequestType);
    }

    public static VideoRequest createAlbumRequest(ORequest.RequestType requestType, String contentId, String scenario) {
        RequestBuilder rb = new RequestBuilder();
        rb.mRequestType = requestType;
        rb.mEndpoint = "album";
        rb.mScenario = scenario;
        rb.mActionType = "0x00C0";
        rb.mCType = "0x0003";
        rb.mDisplay = "0x0280";
        rb.mMode = "1";
        rb.mContentId = contentId;
        String urlParam = rb.buildUrl();
        // Each album caches under its own content id, which is also handed to the request for
        // parsing.
        String cacheKey = cacheKey(rb.mContentId, rb.mScenario);
        if (cacheKey == null)
            Logger.warn(RequestBuilder.class.getSimpleName(), "Request missing file cache " + urlParam);
        Logger.debug(RequestBuilder.class.getSimpleName(), "urlParam: " + urlParam);
        VideoRequest request = new VideoRequest(urlParam, cacheKey, rb.mRequestType);
        request.setContentId(rb.mContentId);
        return request;
    }

    public static OVideoRequest createDetailRequest(ORequest.RequestType requestType, String detailId, String scenario) {
        RequestBuilder rb = new RequestBuilder();
        rb.mRequestType = requestType;
        rb.mEndpoint = "detail";
        rb.mScenario = scenario;
        rb.mActionType = "0x0080";
        rb.mCType = "0x0002";
        rb.mDisplay = "0x0080";
        rb.mMode = "1";
        rb.mDetailId = detailId;
        String urlParam = rb.buildUrl();
        // buildUrl sends the detail id under the contentid query parameter.
        String cacheKey = cacheKey(rb.mDetailId, rb.mScenario);
        if (cacheKey == null)
            Logger.warn(RequestBuilder.class.getSimpleName(), "Request missing file cache " + urlParam);
        Logger.debug(RequestBuilder.class.getSimpleName(), "urlParam: " + urlParam);
        return new OVideoRequest(urlParam, cacheKey, rb.mRequestType);
    }

    private String buildUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(ORequest.BASE_URL)
                .append(mEndpoint)
                .append("?");
        // server "act" code for the request type
        String act = null;
        // Initial, preload and always-network loads send act 1, pull-more sends 2 and pull-new
        // sends 3.
        switch (mRequestType) {
            case TYPE_PRELOAD:
                act = "1";
                break;
            case TYPE_INIT:
                act = "1";
                break;
            case TYPE_PULL_NEW:
                act = "3";
                break;
            case TYPE_PULL_MORE:
                act = "2";
                break;
            case TYPE_ALWAYS_REQUEST_NET_WORK:
                act = "1";
                break;
        }
        LoginAccount loginAccount = CmLoginControl.getInstance().getLoginInfo();
        // Without a login the literal usrId is sent as the user id.
        String userId = loginAccount == null ? "usrId" : loginAccount.getUserId();
        builder.append("act=")
                .append(act)
                .append("&scenario=")
                .append(mScenario)
                .append("&action=")
                .append(mActionType)
                .append("&ctype=")
                .append(mCType)
                .append("&display=")
                .append(mDisplay)
                .append("&mode=")
                .append(mMode)
                .append("&offset=")
                .append(mOffset)
                .append("&count=")
                .append("10")
                .append("&userid=")
                .append(userId);
        if (mContentId != null)
            builder.append("&contentid=")
                    .append(mContentId);
        if (mDetailId != null)
            builder.append("&contentid=")
                    .append(mDetailId);
        if (mPublisherId != null) {
            builder.append("&publisher_id=").append(mPublisherId);
            builder.append("&token=").append(TextUtils.isEmpty(mToken) ? "token" : mToken);
        }
        if (mScenarioParam != null)
            builder.append("&scenario_param=").append(mScenarioParam);
        // The shared parameters from ORequest always come last.
        builder.append(ORequest.getCommonParams());
        return builder.toString();
    }

    private VideoRequest buildRequest() {
        String urlParam = buildUrl();
        // this scenario caches by its scenario param instead of the publisher id
        String cacheKey = "0x00fd0d0d".equals(mScenario)
                ? cacheKey(mScenarioParam, mScenario)
                : cacheKey(mPublisherId, mScenario);
        if (cacheKey == null)
            Logger.warn(RequestBuilder.class.getSimpleName(), "Request missing file cache " + urlParam);
        return new VideoRequest(urlParam, cacheKey, mRequestType);
    }

    /**
     * Joins a prefix, the id and the scenario with no separator, and a null id adds nothing; for
     * example id 42 with scenario 0x001d0101 gives video_list_data420x001d0101. Scenario
     * 0x00000401 ignores the id, so every album list shares one key.
     */
    public static String cacheKey(String id, String scenario) {
        if ("0x00000401".equals(scenario))
            return "album_list_data" + scenario;
        else
            return "video_list_data" + (id == null ? "" : id) + scenario;
    }
}
