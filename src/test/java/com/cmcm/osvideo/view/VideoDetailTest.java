package com.cmcm.osvideo.view;

import static com.cmcm.osvideo.cmlogin.AppRun.idle;
import static com.cmcm.osvideo.cmlogin.AppRun.idleFor;
import static com.cmcm.osvideo.cmlogin.AppRun.logIn;
import static com.cmcm.osvideo.cmlogin.AppRun.rowsOf;
import static com.cmcm.osvideo.cmlogin.AppRun.startLoggedOut;
import static com.cmcm.osvideo.cmlogin.AppRun.startMain;
import static com.cmcm.osvideo.cmlogin.AppRun.tap;
import static com.cmcm.osvideo.cmlogin.AppRun.waitFor;
import static com.cmcm.osvideo.userlog.AnalyticsTest.idleAnalytics;
import static com.cmcm.osvideo.userlog.AnalyticsTest.lastSent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.R;
import com.cmcm.osvideo.StaticState;
import com.cmcm.osvideo.adapter.FeedItem;
import com.cmcm.osvideo.adapter.TitleItem;
import com.cmcm.osvideo.adapter.VideoItem;
import com.cmcm.osvideo.cmlogin.CmLoginControl;
import com.cmcm.osvideo.cmlogin.CmLoginPromptActivity;
import com.cmcm.osvideo.host.youtube.ShadowYouTubeWebView;
import com.cmcm.osvideo.loader.DiskCache;
import com.cmcm.osvideo.loader.LikeCache;
import com.cmcm.osvideo.loader.ORequest;
import com.cmcm.osvideo.loader.RequestBuilder;
import com.cmcm.osvideo.loader.RequestDispatcher;
import com.cmcm.osvideo.loader.bean.OVideo;
import com.cmcm.osvideo.stubs.ContentServer;
import com.cmcm.osvideo.userlog.UserBehaviorLogger;
import com.cmcm.osvideo.utilities.CommonUtils;
import com.cmcm.recyclelibrary.RefreshRecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The video detail page, opened from a home row against the content server stand-in: its header,
 * hot and recent comments with paging, posting (after the login when logged out) and replying,
 * comment likes, the report dialog, and closing it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowYouTubeWebView.class)
public class VideoDetailTest {

    @Before
    public void setUp() throws Exception {
        StaticState.reset();
        ContentServer.start();
        startLoggedOut();
        // The home feed comes from the stand-in, not from a copy an earlier test left.
        DiskCache.getInstance().remove(RequestBuilder.cacheKey(null, "0x001d0101"));
        RequestDispatcher.takePreloadedData();
    }

    @After
    public void tearDown() {
        ContentServer.stop();
    }

    @Test
    public void detailShowsVideoWithHotAndRecentCommentsThenCloses() throws Exception {
        // v01 holds two liked comments; one more liked one makes three, a full hot section.
        String added = post("v01", "Seen them live last year", "u102", null);
        call("/like/report", "obj_id=" + added + "&op_type=1&aid=someone");
        OSVideoActivity main = startMain();
        VideoDetailView detail = openDetail(main, "v01");
        OVideo video = (OVideo) rowOf(main, "v01").findViewById(R.id.video_title).getTag(R.id.video_title);
        assertEquals("Rooftop acoustic set", text(detail, R.id.title));
        assertEquals(CommonUtils.formatRelativeTime(main, video.getPubTime() * 1000L), text(detail, R.id.upload_time));
        assertEquals(video.getLikeCountText(false), text(detail, R.id.like_count));

        // Header, "Top comments" with the three most liked, "Recent comments" with all three.
        waitFor(() -> detail.adapter.getItemCount() == 9 ? true : null);
        assertEquals(detail.getContext().getString(R.string.comment_top), ((TitleItem) detail.getCommentAt(1)).title);
        assertEquals("That last chord!", comment(detail, 2));
        assertEquals(detail.getContext().getString(R.string.comment_recent), ((TitleItem) detail.getCommentAt(5)).title);
        assertTrue(comment(detail, 6) != null && comment(detail, 7) != null && comment(detail, 8) != null);
        RecyclerView rows = rows(detail);
        assertEquals("Harbor Lights", ((TextView) rows.getChildAt(0).findViewById(R.id.user_name)).getText().toString());

        // Like toggles the video's like, kept by LikeCache.
        tap(detail.findViewById(R.id.like_layout));
        assertTrue(LikeCache.isLiked(video));
        assertEquals(R.drawable.ic_like2, drawableOf(detail, R.id.like_img));
        assertEquals(video.getLikeCountText(true), text(detail, R.id.like_count));
        tap(detail.findViewById(R.id.like_layout));
        assertFalse(LikeCache.isLiked(video));

        // Share hands title and link to a chooser.
        tap(detail.findViewById(R.id.share));
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("v=Qa7mT2xLp0c"));

        // Back returns to the small player, and back again closes it, the detail forgetting its
        // comments.
        main.onBackPressed();
        idleFor(1000);
        assertEquals(VideoDetailController.VideoDetailState.SMALL_PLAYER, main.getDetailController().getState());
        main.onBackPressed();
        idle();
        assertEquals(View.GONE, detail.getVisibility());
        assertEquals(1, detail.adapter.getItemCount());
    }

    @Test
    public void recentCommentsLoadTheNextPageAtTheEnd() throws Exception {
        for (int i = 1; i <= 12; i++) {
            post("v02", "Comment " + i, "u101", null);
        }
        VideoDetailView detail = openDetail(startMain(), "v02");
        // The first page: header, title and the ten newest.
        waitFor(() -> detail.adapter.getItemCount() == 12 ? true : null);
        assertEquals("Comment 12", comment(detail, 2));
        assertEquals("Comment 3", comment(detail, 11));

        RecyclerView rows = rows(detail);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        waitFor(() -> detail.adapter.getItemCount() == 14 ? true : null);
        assertEquals("Comment 2", comment(detail, 12));
        assertEquals("Comment 1", comment(detail, 13));
    }

    @Test
    public void loggedOutPostLogsInFirstThenSendsAndRepliesAnswerTheComment() throws Exception {
        OSVideoActivity main = startMain();
        VideoDetailView detail = openDetail(main, "v01");
        waitFor(() -> detail.adapter.getItemCount() == 4 ? true : null);
        EditText edit = detail.findViewById(R.id.comment_edit);
        edit.setText("Great set");
        tap(detail.findViewById(R.id.send));

        // Nothing goes out before the login; once it succeeds, the comment is sent and shown.
        Intent prompt = shadowOf(main).getNextStartedActivity();
        assertEquals(CmLoginPromptActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals(2, comments("v01").length());
        // Sends are at least a second apart (and taps half a second); logging in takes that long.
        Thread.sleep(1000);
        idleFor(600);
        logIn(prompt);
        waitFor(() -> detail.adapter.getItemCount() == 5 ? true : null);
        assertEquals("Great set", comment(detail, 2));
        assertEquals(main.getString(R.string.comment_comment_success), ShadowToast.getTextOfLatestToast());
        JSONObject sent = comments("v01").getJSONObject(0);
        assertEquals("Great set", sent.getString("cn"));
        assertEquals(CmLoginControl.getInstance().getLoginInfo().getUserId(), sent.getString("openid"));

        // Tapping a comment answers it: its author's name leads the text, and it names the comment.
        VideoItem target = (VideoItem) detail.getCommentAt(2);
        rows(detail).findViewHolderForAdapterPosition(2).itemView.performClick();
        String prefix = "@" + target.info.getNickname() + " ";
        assertEquals(prefix, edit.getHint().toString());
        edit.setText("thanks");
        Thread.sleep(1000);
        tap(detail.findViewById(R.id.send));
        waitFor(() -> detail.adapter.getItemCount() == 6 ? true : null);
        assertEquals(prefix + "thanks", comment(detail, 2));
        JSONObject reply = comments("v01").getJSONObject(0);
        assertEquals(prefix + "thanks", reply.getString("cn"));
        assertEquals(target.info.getCommentId(), reply.getString("rid"));
    }

    @Test
    public void likingACommentCountsItAndTellsTheServer() throws Exception {
        VideoDetailView detail = openDetail(startMain(), "v01");
        waitFor(() -> detail.adapter.getItemCount() == 4 ? true : null);
        // Position 2 is the newest comment, Leo's, with one like.
        assertEquals("Playing this on repeat", comment(detail, 2));
        View row = rows(detail).findViewHolderForAdapterPosition(2).itemView;
        assertEquals(R.drawable.ic_like3, drawableOf(row, R.id.like_img));

        row.findViewById(R.id.like_layout).performClick();
        idle();
        row = rows(detail).findViewHolderForAdapterPosition(2).itemView;
        assertEquals(R.drawable.ic_like2, drawableOf(row, R.id.like_img));
        assertEquals("2", text(row, R.id.like_count));
        waitFor(() -> comments("v01").getJSONObject(0).getInt("like_count") == 2 ? true : null);
    }

    @Test
    public void reportSendsTheChosenReason() {
        OSVideoActivity main = startMain();
        VideoDetailView detail = openDetail(main, "v01");
        tap(detail.findViewById(R.id.report));
        ReportDialog dialog = (ReportDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Send does nothing until a reason is chosen.
        dialog.findViewById(R.id.send).performClick();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.item1_layout).performClick();
        dialog.findViewById(R.id.item2_layout).performClick();
        assertEquals(R.drawable.radio_normal, drawableOf(dialog.findViewById(R.id.item1_layout), R.id.item1_img));
        assertEquals(R.drawable.radio_checked, drawableOf(dialog.findViewById(R.id.item2_layout), R.id.item2_img));
        dialog.findViewById(R.id.send).performClick();
        assertFalse(dialog.isShowing());

        idle();
        idleAnalytics();
        UserBehaviorLogger.scheduleReport();
        idleAnalytics();
        String dislike = lastSent("videogb_v3");
        assertTrue(dislike, dislike.startsWith("&action=dislike&") && dislike.contains("&contentid=v01&"));
        assertTrue(dislike, dislike.contains("\"other\":\"Violence\""));
        assertEquals("&cmsid=v01&videoid=Qa7mT2xLp0c", lastSent("videogb_click_report"));
    }

    @Test
    public void nextVideoChosenWhileCommentsLoadGetsItsOwnComments() throws Exception {
        post("v02", "Only on the night train", "u101", null);
        OSVideoActivity main = startMain();
        VideoDetailView detail;
        try (Socket slow = holdServer()) {
            // v01's comments are asked for, and before they come the player's next button moves
            // the detail on to v02.
            detail = openDetail(main, "v01");
            tap(main.findViewById(R.id.youtube_next_button));
            idleFor(100);
            assertEquals("A night train along the coast", text(detail, R.id.title));
        }
        VideoDetailView shown = detail;
        waitFor(() -> shown.adapter.getItemCount() == 3 ? true : null);
        assertEquals("Only on the night train", comment(detail, 2));
        idleFor(1000);
        assertEquals(3, detail.adapter.getItemCount());
    }

    /** Taps the title of the video's home row: the detail opens at once, its loads under way. */
    private static VideoDetailView openDetail(OSVideoActivity main, String contentId) {
        tap(rowOf(main, contentId).findViewById(R.id.video_title));
        return main.getDetailController().getDetailView();
    }

    private static View rowOf(OSVideoActivity main, String contentId) {
        RecyclerView rows = rowsOf(main.getCurrentFragment());
        for (int i = 0; i < rows.getChildCount(); i++) {
            View title = rows.getChildAt(i).findViewById(R.id.video_title);
            if (title != null && contentId.equals(((OVideo) title.getTag(R.id.video_title)).getContentId())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + contentId);
    }

    private static RecyclerView rows(VideoDetailView detail) {
        return ((RefreshRecyclerView) detail.findViewById(R.id.recyclerView)).getRecyclerView();
    }

    /** The text of the comment at that list position, or null for other rows. */
    private static String comment(VideoDetailView detail, int position) {
        FeedItem item = detail.getCommentAt(position);
        return item instanceof VideoItem ? ((VideoItem) item).info.getContent() : null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int drawableOf(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Keeps the stand-in busy until the socket is closed: it serves one request at a time, and
     * this one's body never comes. The app's requests wait behind it.
     */
    private static Socket holdServer() throws Exception {
        URL host = new URL(System.getProperty(ORequest.HOST_PROPERTY));
        Socket socket = new Socket(host.getHost(), host.getPort());
        socket.getOutputStream().write(("POST /comment/get HTTP/1.1\r\nHost: " + host.getHost()
                + "\r\nContent-Length: 10\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        socket.getOutputStream().flush();
        Thread.sleep(100);
        return socket;
    }

    /** A comment someone else posted, as the comment host takes it; returns its id. */
    private static String post(String video, String text, String user, String replyTo) throws Exception {
        String body = "resid=" + video + "&cn=" + text.replace(' ', '+') + "&stoken=" + user
                + (replyTo == null ? "" : "&rid=" + replyTo);
        // Comments are ordered by their time; each one comes a moment after the last.
        Thread.sleep(5);
        return call("/comment/pubx", body).getJSONArray("data").getJSONObject(0).getString("cid");
    }

    /** The video's comments on the comment host, newest first. */
    private static JSONArray comments(String video) throws Exception {
        return call("/comment/get", "resid=" + video + "&limit=50").getJSONArray("data");
    }

    private static JSONObject call(String path, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty(ORequest.HOST_PROPERTY) + path).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
