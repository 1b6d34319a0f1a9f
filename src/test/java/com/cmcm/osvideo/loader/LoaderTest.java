/*
 * Tests the loader below the UI: each request is built with RequestBuilder or a loader helper,
 * given a Got listener and dispatched, and await then idles the main looper until the expected
 * number of callbacks has arrived. ContentServer answers over HTTP on other threads, so results
 * land only as the main looper is idled. DiskCache entries and the static memory copies in
 * FollowCache and LikeCache persist across tests; setUp clears the keys the tests touch and nulls
 * both memory copies. Several tests then reload from disk by nulling a memory copy after
 * idleDiskQueue has let queued writes finish.
 */
package com.cmcm.osvideo.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.cmcm.osvideo.loader.ORequest.RequestType;
import com.cmcm.osvideo.loader.bean.AuthorProfile;
import com.cmcm.osvideo.loader.bean.OAlbum;
import com.cmcm.osvideo.loader.bean.OAlbumCover;
import com.cmcm.osvideo.loader.bean.OAlbumData;
import com.cmcm.osvideo.loader.bean.OVideo;
import com.cmcm.osvideo.loader.bean.OVideoData;
import com.cmcm.osvideo.loader.bean.Publisher;
import com.cmcm.osvideo.loader.bean.UserProfile;
import com.cmcm.osvideo.stubs.ContentServer;
import com.cmcm.osvideo.utilities.ThreadUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The loader's jobs through RequestBuilder, RequestDispatcher, FollowCache and CommentLoader against
 * the content server stand-in, and the cache rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LoaderTest {
    /**
     * The disk cache key of the home feed: no id, with the scenario string the home feed requests
     * below use.
     */
    private static final String HOME = RequestBuilder.cacheKey(null, "0x001d0101");

    /**
     * The base address ContentServer.start returns; thumbnails are checked against it, and one
     * test points the loader back at it after stopping the server.
     */
    private String server;

    @Before
    public void setUp() {
        server = ContentServer.start();
        // The caches are process-wide; each test starts from an empty disk and memory copy.
        for (String key : new String[] {HOME, RequestBuilder.cacheKey("a1", "0x00ff0404"), DiskCache.KEY_LIKE_CACHE, DiskCache.KEY_FOLLOW_CACHE}) {
            DiskCache.getInstance().remove(key);
        }
        // Nulled so each cache loads again from the just-cleared disk on first use instead of
        // keeping another test's entries.
        FollowCache.followIds = null;
        LikeCache.likedVideos = null;
    }

    @After
    public void tearDown() {
        ContentServer.stop();
    }

    @Test
    public void homeFeedFirstPageThenNextPage() {
        // Expects one callback with a first page of ten rows; the top row's id, publisher name and
        // thumbnail prefix show the JSON was parsed and image paths were made absolute against the
        // server.
        Got<OVideoData> first = dispatch(RequestBuilder.createFreshVideoRequest(RequestType.TYPE_INIT, "", "0x001d0101"), 1);
        List<?> page = first.values.get(0).getVideoList();
        assertEquals(10, page.size());
        OVideo top = (OVideo) page.get(0);
        assertEquals("Qa7mT2xLp0c", top.getVideoId());
        assertEquals("Harbor Lights", top.getPublisher().getName());
        assertTrue(top.getThumbnail().startsWith(server + "/img/"));

        OVideo last = (OVideo) page.get(9);
        // The last row's offset is the cursor for the next page; the server has four more rows
        // after it, and 10 + 4 = 14 is what the cached feed must then hold.
        Got<OVideoData> more = dispatch(RequestBuilder.createFreshVideoRequest(RequestType.TYPE_PULL_MORE, last.getOffset(), "0x001d0101"), 1);
        List<?> next = more.values.get(0).getVideoList();
        assertEquals(4, next.size());
        assertEquals("v11", ((OVideo) next.get(0)).getContentId());
        // The next page is appended to the cached feed.
        assertEquals(14, ((OVideoData) DiskCache.getInstance().read(HOME)).getVideoList().size());
    }

    @Test
    public void albumListThenOneAlbumWithItsCover() {
        Got<OAlbumData> list = dispatch(RequestBuilder.createAlbumListRequest(RequestType.TYPE_INIT, "", "0x00000401"), 1);
        assertEquals("Discovery", list.values.get(0).getUPack());
        assertEquals(3, list.values.get(0).getData().size());
        OAlbum album = (OAlbum) list.values.get(0).getData().get(0);

        // Always goes to the network; the four items start with an OAlbumCover carrying the
        // album's title, and the videos after it point back to the album through their refer id.
        Got<OVideoData> one = dispatch(RequestBuilder.createAlbumRequest(RequestType.TYPE_ALWAYS_REQUEST_NET_WORK, album.getContentId(), "0x00ff0404"), 1);
        List<?> items = one.values.get(0).getVideoList();
        assertEquals(4, items.size());
        assertEquals(album.getTitle(), ((OAlbumCover) items.get(0)).getTitle());
        assertEquals(album.getContentId(), ((OVideo) items.get(1)).getReferId());
    }

    @Test
    public void followThenFollowingList() {
        Got<ApiResponse> follow = new Got<>();
        // One success callback and no error; FollowCache must know p2 at once, before the
        // following list is fetched.
        FollowCache.followPublisher("u9", "sid9", false, "p2", follow);
        await(follow, 1);
        assertEquals(1, follow.values.size());
        assertTrue(FollowCache.isFollowing("p2"));

        Got<List<Publisher>> following = new Got<>();
        // The list of whom u9 follows holds only p2, named Trail Notes, and it comes back marked
        // as followed.
        FollowCache.fetchFollowing("1", "u9", "sid9", "u9", "", following);
        await(following, 1);
        List<Publisher> publishers = following.values.get(0);
        assertEquals(1, publishers.size());
        assertEquals("Trail Notes", publishers.get(0).getName());
        assertTrue(publishers.get(0).isFollowed());
    }

    @Test
    public void publisherInfo() {
        Got<AuthorProfile> info = new Got<>();
        CommentResponse.loadPublisherInfo("u9", "sid9", "p1", info);
        await(info, 1);
        assertEquals(2, info.values.get(0).getFollowerCount());
        assertEquals(0, info.values.get(0).getFollowingCount());
    }

    @Test
    public void commentListNewestFirstThenOlderPage() {
        Got<List<UserProfile>> recent = new Got<>();
        // Asks for one comment with no cursor, which gives the newest; its id and send time then
        // serve as the cursor for the page after it.
        CommentLoader.loadComments(recent, "us", "v01", 1, null, null, false);
        await(recent, 1);
        UserProfile newest = recent.values.get(0).get(0);
        assertEquals("Playing this on repeat", newest.getContent());

        Got<List<UserProfile>> older = new Got<>();
        // With the newest comment as cursor only one older comment on v01 is left, although ten
        // were asked for.
        CommentLoader.loadComments(older, "us", "v01", 10, newest.getCommentId(), "" + newest.getSendTime(), false);
        await(older, 1);
        assertEquals(1, older.values.get(0).size());
        assertEquals("That last chord!", older.values.get(0).get(0).getContent());
    }

    @Test
    public void postedCommentComesBackFirst() {
        Got<UserProfile> sent = new Got<>();
        // Once the post is answered, the list of v03 has two comments and the new one is first,
        // matched by the id the post returned.
        CommentLoader.sendComment(sent, "us", "u9", "v03", "Salt & pepper?", null, "42");
        await(sent, 1);
        assertEquals("Salt & pepper?", sent.values.get(0).getContent());

        Got<List<UserProfile>> list = new Got<>();
        CommentLoader.loadComments(list, "us", "v03", 10, null, null, false);
        await(list, 1);
        assertEquals(2, list.values.get(0).size());
        assertEquals(sent.values.get(0).getCommentId(), list.values.get(0).get(0).getCommentId());
    }

    @Test
    public void likedCommentCountsAndShowsLiked() {
        Got<Boolean> like = new Got<>();
        // Liking c3 answers true; reloading the list then shows c3 first with three likes and
        // marked as liked.
        CommentLoader.likeComment(like, "us", "c3", "v03", true);
        await(like, 1);
        assertTrue(like.values.get(0));

        Got<List<UserProfile>> list = new Got<>();
        CommentLoader.loadComments(list, "us", "v03", 10, null, null, false);
        await(list, 1);
        UserProfile c3 = list.values.get(0).get(0);
        assertEquals(3, c3.getLikeCount());
        assertTrue(c3.isHaveLiked());
    }

    @Test
    public void validDiskCacheIsServedAndStaleOneFetchedAgain() {
        // stime is in seconds; with a ttl of 3600 a copy stamped now is still valid, so the
        // dispatcher returns the single cached row without asking the server.
        DiskCache.getInstance().write(HOME, cachedFeed(System.currentTimeMillis() / 1000));
        Got<OVideoData> fresh = dispatch(RequestBuilder.createFreshVideoRequest(RequestType.TYPE_INIT, "", "0x001d0101"), 1);
        assertEquals("cached", ((OVideo) fresh.values.get(0).getVideoList().get(0)).getContentId());

        // Stamped 7200 seconds ago, twice the 3600 ttl, so the copy is stale: the request goes to
        // the server and returns its ten rows.
        DiskCache.getInstance().write(HOME, cachedFeed(System.currentTimeMillis() / 1000 - 7200));
        Got<OVideoData> stale = dispatch(RequestBuilder.createFreshVideoRequest(RequestType.TYPE_INIT, "", "0x001d0101"), 1);
        assertEquals(10, stale.values.get(0).getVideoList().size());
        // A full first page replaces the stale copy.
        assertEquals("v01", ((OVideo) ((OVideoData) DiskCache.getInstance().read(HOME)).getVideoList().get(0)).getContentId());
    }

    @Test
    public void serverErrorReachesOnErrorUnlessAFirstLoadHasACachedCopy() {
        // An album id the server does not know reaches onError, still as exactly one callback.
        Got<OVideoData> unknown = dispatch(RequestBuilder.createAlbumRequest(RequestType.TYPE_ALWAYS_REQUEST_NET_WORK, "nope", "0x00ff0404"), 1);
        assertNotNull(unknown.error);

        DiskCache.getInstance().write(HOME, cachedFeed(System.currentTimeMillis() / 1000 - 7200));
        ContentServer.stop();
        // Still pointed at the stopped server, so the request fails to connect.
        System.setProperty(ORequest.HOST_PROPERTY, server);
        Got<OVideoData> down = dispatch(RequestBuilder.createFreshVideoRequest(RequestType.TYPE_INIT, "", "0x001d0101"), 1);
        // Although the copy is stale, a failed first load falls back to it and delivers it as a
        // success.
        assertEquals("cached", ((OVideo) down.values.get(0).getVideoList().get(0)).getContentId());
        System.clearProperty(ORequest.HOST_PROPERTY);
    }

    @Test
    public void unlikeAfterTheLikeWasSavedIsKept() {
        OVideo video = new OVideo();
        video.setContentId("v05");
        LikeCache.addLike(video);
        // Runs the queued save before removeLike, so removeLike meets an unloaded memory copy.
        idleDiskQueue();
        // The save dropped the memory copy, so removeLike has to load it before removing.
        LikeCache.removeLike(video);
        idleDiskQueue();
        // Dropping the memory copy makes isLiked read what was saved, so the check is on the disk,
        // not on memory.
        LikeCache.likedVideos = null;
        assertFalse(LikeCache.isLiked(video));
    }

    @Test
    public void clearingAnUnloadedFollowCacheDropsTheSavedIds() {
        // Written straight to disk while FollowCache's memory copy is still null from setUp.
        DiskCache.getInstance().write(DiskCache.KEY_FOLLOW_CACHE, new ArrayList<>(Collections.singletonList("p1")));
        // As after a sync or a logout that comes before anything loaded the cache.
        FollowCache.clearFollows();
        idleDiskQueue();
        FollowCache.followIds = null;
        // Nulled again after the write queue ran, so isFollowing reloads from disk and would find
        // p1 if the clear had only touched memory.
        assertFalse(FollowCache.isFollowing("p1"));
    }

    @Test
    public void commentRepliesWithOnlyAnErrorCodeAreErrors() {
        // A reply with only a code parses with that code, and the request layer counts a reply
        // whose code is a string as a failure.
        assertEquals(7, CommentResponse.parse("{\"code\":7}").code);
        assertFalse(new CommentRequest().parseNetworkResponse(new NetworkResponse("{\"code\":\"7\"}".getBytes())).isSuccess());
    }

    @Test
    public void statusRequestKeepsItsMethodAndErrorListener() {
        VolleyError[] got = new VolleyError[1];
        // Nothing is sent; the test only checks that deliverError reaches the listener given to
        // the constructor and that the method is kept.
        StatusRequest request = new StatusRequest(Request.Method.GET, server + "/videoly/pbfollow", e -> got[0] = e);
        VolleyError error = new VolleyError("down");
        request.deliverError(error);
        assertEquals(error, got[0]);
        assertEquals(Request.Method.GET, request.getMethod());
    }

    @Test
    public void videoIdStopsAtTheNextParameter() throws Exception {
        // The video id is the v parameter up to the next &, so the &t=30 part is left out.
        OVideo video = OVideo.parse(new JSONObject("{\"originalurl\":\"https://www.youtube.com/watch?v=Qa7mT2xLp0c&t=30\","
                + "\"publisher_info\":{\"id\":\"p1\"}}"), null);
        assertEquals("Qa7mT2xLp0c", video.getVideoId());
    }

    @Test
    public void failedFirstLoadWithACachedCopyAndNoListenerIsDropped() {
        // stime 0 makes this copy long expired; neither request below has a listener set, so the
        // error path and its fallback must cope without one.
        DiskCache.getInstance().write(HOME, cachedFeed(0));
        DiskCache.getInstance().write(RequestBuilder.cacheKey(null, "0x00000402"), new OAlbumData());
        // No asserts: the test passes only if these deliveries and the main looper work they post
        // run without throwing.
        RequestBuilder.createFreshVideoRequest(RequestType.TYPE_INIT, "", "0x001d0101").deliverError(new VolleyError("down"));
        RequestBuilder.createAlbumListRequest(RequestType.TYPE_INIT, "", "0x00000402").deliverError(new VolleyError("down"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One row with content id cached, so a test can tell a cached answer from a server one; stime
     * is in seconds and the ttl is 3600.
     */
    private static OVideoData cachedFeed(long stime) {
        OVideo video = new OVideo();
        video.setContentId("cached");
        OVideoData data = new OVideoData();
        data.getVideoList().add(video);
        data.setCount(1);
        data.setSTime(stime);
        data.setTtl(3600);
        return data;
    }

    private static <T> Got<T> dispatch(ORequest<T> request, int calls) {
        Got<T> got = new Got<>();
        // The listener is set before dispatch so no answer can arrive without it.
        request.setListener(got);
        RequestDispatcher.dispatch(request);
        await(got, calls);
        return got;
    }

    /**
     * The loader thread, Volley's threads and the stand-in run on their own; their answers reach
     * the listener through the main looper, which only runs when idled here.
     */
    private static void await(Got<?> got, int calls) {
        // Ten seconds of real time; the loop stops early once enough callbacks have come.
        long end = System.currentTimeMillis() + 10000;
        while (got.calls < calls && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Exact count: fewer means a timeout, and more than asked means a request was answered
        // twice before the loop ended.
        assertEquals(calls, got.calls);
    }

    private static void idleDiskQueue() {
        // Runs what is queued on the looper of ThreadUtils handler 1; the tests call this after
        // cache changes so the writes posted there are done before they inspect the disk.
        shadowOf(ThreadUtils.getHandler(1).getLooper()).idle();
    }

    /** Records what a request hands its listener. */
    private static final class Got<T> implements ResponseListener<T> {
        /**
         * Each success adds its response here in arrival order; only the last error is kept.
         */
        final List<T> values = new ArrayList<>();
        VolleyError error;
        /**
         * Counts successes and errors alike; await compares this number with the calls it expects.
         */
        int calls;

        @Override
        public void onSuccess(ORequest request, T response) {
            values.add(response);
            calls++;
        }

        @Override
        public void onError(ORequest request, VolleyError error) {
            this.error = error;
            calls++;
        }
    }
}
