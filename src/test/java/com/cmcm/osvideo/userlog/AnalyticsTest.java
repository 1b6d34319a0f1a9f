package com.cmcm.osvideo.userlog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.cmcm.osvideo.loader.bean.OVideo;
import com.cmcm.osvideo.player.utils.InfocReporter;
import com.cmcm.osvideo.utilities.ThreadUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A user action's analytics event goes from the app's report helpers through UserBehaviorLogger
 * (started with the app) to the analytics SDK, which keeps what it sends.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /** Runs what waits on the analytics queue. */
    public static void idleAnalytics() {
        shadowOf(ThreadUtils.getHandler(3).getLooper()).idle();
    }

    /** The content of the last event of that name the SDK sent, or null. */
    public static String lastSent(String event) {
        List<String[]> sent = com.cmcm.osvideo.userlog.kinfoc.InfocReporter.getInstance().getSentEvents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i)[0].equals(event)) {
                return sent.get(i)[1];
            }
        }
        return null;
    }

    @Test
    public void playedVideoReachesTheSdkWithItsFields() throws Exception {
        OVideo video = OVideo.parse(new JSONObject("{\"contentid\":\"c42\",\"originalurl\":"
                + "\"https://www.youtube.com/watch?v=yt42\",\"categories\":[\"1000080\"],"
                + "\"publisher_info\":{\"id\":\"p1\"}}"), "a7");
        InfocReporter.reportVideoPlay("2", video);
        idleAnalytics();
        assertEquals("catid=1000080&cmsid=c42&videoid=yt42&source=0&location=2&subjectid=a7",
                lastSent("videogb_video_play"));
    }
}
