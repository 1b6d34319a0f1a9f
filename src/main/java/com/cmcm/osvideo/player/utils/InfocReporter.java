/*
 * Sends video analytics events through UserBehaviorLogger and mirrors a summary of each to Logger
 * under the InfocTrace tag. Each report method takes a video, session or player view and reads the
 * category, content id, video id and related values from its OVideo. It passes them as alternating
 * key and value strings. The first onClick argument is true for the play and play-end events and
 * false for the others.
 */
package com.cmcm.osvideo.player.utils;

import android.text.TextUtils;

import com.cmcm.osvideo.loader.bean.OVideo;
import com.cmcm.osvideo.player.base.PlayerView;
import com.cmcm.osvideo.player.session.PlaySession;
import com.cmcm.osvideo.report.ReportItem;
import com.cmcm.osvideo.userlog.UserBehaviorLogger;
import com.cmcm.osvideo.utilities.Logger;

import java.util.List;

/**
 * @Description: InfocHelper统一入口
 */
public final class InfocReporter {
    private static String TAG = "InfocTrace";

    /**
     * @Description 上报视频播放
     */
    public static void reportVideoPlay(String location, ReportItem item) {

        // Items that are not OVideo are ignored, including null, since instanceof is false for
        // null.
        if (item instanceof OVideo) {
            OVideo video=(OVideo)item;
            
            List<String> cats = video.getCategories();
            // The first category is used as catid. With a null or empty list it stays empty here,
            // whereas the other reports send "0".
            String catid = "";
            if (cats != null && !cats.isEmpty())
                catid = cats.get(0);

            // A null or empty album id is sent as "-1". Any other album id, such as "abc", is sent
            // unchanged.
            String subjectId = TextUtils.isEmpty(video.getAlbumId()) ? "-1" : video.getAlbumId();

            // Arguments after the event name alternate key then value. Adding a field therefore
            // means adding a full pair to keep them aligned.
            UserBehaviorLogger.onClick(true, "videogb_video_play", "catid",
                    catid, "cmsid", video.getContentId(), "videoid",
                    video.getVideoId(), "source", "0", "location", location, "subjectid", subjectId);

            Logger.log(TAG, "MODEL_VIDEO_PLAY/"
            		+ "location:" + location
                    + ",videoId:" + video.getVideoId()
                    + ", subjectid:" + subjectId);
        }
    }

    /**
     * @param session 播放会话
     * @param endtime 结束时间
     * @param progress 播放进度
     */
    public static void reportPlayEnd(PlaySession session, int endtime, int progress) {

        // A null session skips the report. A non-null session must carry a non-null video.
        if (session != null) {
            // catid is the first category, or "0" when there are none. duration comes from the
            // video, while endtime and progress are passed on exactly as the caller gave them.
            UserBehaviorLogger.onClick(true, "videogb_video_paly_end", "catid",
                    session.video.getCategories() != null && !session.video.getCategories().isEmpty()
                            ? session.video.getCategories().get(0) : "0", "cmsid", session.video.getContentId(), "videoid",
                    session.video.getVideoId(), "source", "0", "endtime", String.valueOf(endtime), "duration", String.valueOf(session == null?0:session.video.getDuration()), "progress", String.valueOf(progress));

            Logger.log(TAG, "MODEL_VIODEO_PALY_END/"
                    + "endtime:" + endtime
                    + ", videoId:" + session.video.getVideoId());

        }
    }

    /**
     * 视频播放失败
     */
    public static void reportPlayFail(PlaySession session, int errType) {
        // This event sends only content id, video id and error type. errType becomes text through
        // concatenation, so 3 is sent as "3".
        if (session != null) {
            UserBehaviorLogger.onClick(false, "videogb_video_play_fail", 
                    "cmsid", session.video.getContentId(), "videoid",
                    session.video.getVideoId(), "errtype", "" + errType);

            Logger.log(TAG, "MODEL_VIDEO_PLAY_FAIL/"
                    + "errorType:" + errType);
        }
    }

    /**
     * 视频加载
     *
     * @param playerView
     * @param loadingTime 视频加载时间
     */
    public static void reportLoading(PlayerView playerView, int loadingTime) {
        // The session is fetched from the view on each access, so getPlaySession must return a
        // session with a video whenever playerView is non-null.
        if (playerView != null) {
            UserBehaviorLogger.onClick(false, "videogb_video_loading", "cmsid",
                    playerView.getPlaySession().video.getContentId(), "videoid",
                    playerView.getPlaySession().video.getVideoId(), "loadingtime", String.valueOf(loadingTime), "duration", String.valueOf(playerView.getPlaySession().video.getDuration()));

            Logger.log(TAG, "MODEL_VIDEO_LOADING/"
                    + "loadingTime:" + String.valueOf(loadingTime));
        }
    }

    /**
     * 点赞视频
     *
     * @param video 视频
     * @param from  在哪里点赞的
     */
    public static void reportLike(OVideo video, String from) {
        // video must be non-null. catid falls back to "0" when there are no categories, and the
        // same expression is worked out again for the log line.
        UserBehaviorLogger.onClick(false, "videogb_click_like_video", "catid",
                video.getCategories() != null && !video.getCategories().isEmpty()
                        ? video.getCategories().get(0) : "0", "cmsid", video.getContentId(), "videoid",
                video.getVideoId(), "source", "0", "location", from);
        Logger.log(TAG, "MODEL_CLICK_LIKE_VIDEO"
                + "/CATID:" + (video.getCategories() != null && !video.getCategories().isEmpty()
                ? video.getCategories().get(0) : "0")
                + ", CONTENTID:" + video.getContentId()
                + ", VIDEOID:" + video.getVideoId()
                + ", SOURCE：" + "0"
                + ", LOCATION:" + from);
    }

    /**
     * 订阅
     *
     * @param video 视频
     * @param from  来源
     */
    public static void reportSubscribe(OVideo video, String from, String publisherId, String publisherName) {
        // These "-1" defaults are sent when video is null. With a video that has no categories,
        // catid becomes "0" instead.
        String catid = "-1";
        String cmsid = "-1";
        String videoid = "-1";
        if (video != null) {
            catid = video.getCategories() != null && !video.getCategories().isEmpty()
                            ? video.getCategories().get(0)
                            : "0";
            cmsid = video.getContentId();
            videoid = video.getVideoId();
        }
        // publisherId and publisherName are passed through exactly as the caller gave them.
        UserBehaviorLogger.onClick(false, "videogb_click_subscribe", "catid",
                catid, "cmsid", cmsid, "videoid",
                videoid, "source", "0", "location", from, "publisherid", publisherId, "publishername", publisherName);
        Logger.log(TAG, "MODEL_CLICK_SUBSCRIBE"
                + "/CATID:" + catid
                + ", CONTENTID:" + cmsid
                + ", VIDEOID:" + videoid
                + ", SOURCE：" + "0"
                + ", LOCATION:" + from
                + ", publisherId:" + publisherId
                + ", publisherName:" + publisherName);
    }
}
