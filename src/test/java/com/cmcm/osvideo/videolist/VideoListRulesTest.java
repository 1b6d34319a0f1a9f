/*
 * Builds a VideoListAdapter for a scenario, appends batches of OVideo and OAlbum items made by the
 * helpers below, and compares the items by content id in order. cached drains queue 1, where the
 * adapter writes its copy, and reads DiskCache under the request's key. It records that key, so
 * the After method removes every copy a test wrote.
 */
package com.cmcm.osvideo.videolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.cmcm.osvideo.loader.DiskCache;
import com.cmcm.osvideo.loader.ORequest;
import com.cmcm.osvideo.loader.ORequest.RequestType;
import com.cmcm.osvideo.loader.RequestBuilder;
import com.cmcm.osvideo.loader.bean.OAlbum;
import com.cmcm.osvideo.loader.bean.OAlbumData;
import com.cmcm.osvideo.loader.bean.OVideo;
import com.cmcm.osvideo.loader.bean.OVideoData;
import com.cmcm.osvideo.utilities.ThreadUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The list rules the feeds rest on: a home batch keeps a forced album only at its head, a repeated
 * album replaces its older copy, and either trim is written back over the list's cached copy.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by cached; each key is removed after the test.
     */
    private final List<String> usedKeys = new ArrayList<>();

    @After
    public void dropCachedCopies() {
        for (String key : usedKeys) {
            DiskCache.getInstance().remove(key);
        }
    }

    @Test
    public void homeBatchKeepsOnlyALeadingForcedAlbumAndRewritesTheCache() {
        VideoListAdapter adapter = new VideoListAdapter(context, "0x001d0101");
        ORequest request = RequestBuilder.createFreshVideoRequest(RequestType.TYPE_INIT, "", "0x001d0101");
        // A home batch (true): a1 is kept because it leads; a2 (not at the head) and a3 (stuck)
        // are dropped, leaving a1, v1, v2.
        adapter.appendItems(items(album("a1", 0), video("v1"), album("a2", 0), album("a3", 1), video("v2")),
                "pack", true, request);
        assertEquals(Arrays.asList("a1", "v1", "v2"), ids(adapter.getItems()));

        // A stuck album is no forced item, so it goes even from the head.
        adapter.appendItems(items(album("a4", 1), video("v0")), null, true, request);
        // The second batch goes ahead of the first: v0 and then a1, v1, v2.
        assertEquals(Arrays.asList("v0", "a1", "v1", "v2"), ids(adapter.getItems()));
        // The cached copy holds the same order as the adapter.
        assertEquals(ids(adapter.getItems()), ids(((OVideoData) cached(request)).getVideoList()));
    }

    @Test
    public void repeatedAlbumReplacesItsOlderCopy() {
        VideoListAdapter adapter = new VideoListAdapter(context, "0x00000401");
        ORequest request = RequestBuilder.createAlbumListRequest(RequestType.TYPE_PULL_MORE, "", "0x00000401");
        // Not a home batch (false), so albums are kept wherever they stand.
        adapter.appendItems(items(album("a1", 0), album("a2", 0)), "p", false, request);
        OAlbum again = album("a1", 0);
        adapter.appendItems(items(album("a3", 0), again), "p", false, request);

        // The first a1 is removed and the newer one keeps its place at the end: a2, a3, a1.
        assertEquals(Arrays.asList("a2", "a3", "a1"), ids(adapter.getItems()));
        // The kept item is the newer object itself, not the older one.
        assertSame(again, adapter.getItems().get(2));
        assertEquals(ids(adapter.getItems()), ids(((OAlbumData) cached(request)).getData()));
    }

    /** The cached copy once the background queue has written it. */
    private Object cached(ORequest request) {
        usedKeys.add(request.getCacheKey());
        // Runs the write waiting on queue 1 before the cache is read.
        shadowOf(ThreadUtils.getHandler(1).getLooper()).idle();
        return DiskCache.getInstance().read(request.getCacheKey());
    }

    private static ArrayList<Serializable> items(Serializable... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private static OVideo video(String id) {
        OVideo video = new OVideo();
        video.setContentId(id);
        return video;
    }

    private static OAlbum album(String id, int stick) {
        OAlbum album = new OAlbum();
        album.setContentId(id);
        album.setStick(stick);
        return album;
    }

    private static List<String> ids(List<Serializable> items) {
        List<String> ids = new ArrayList<>();
        for (Serializable item : items) {
            // Any item that is not an OVideo is cast to OAlbum.
            ids.add(item instanceof OVideo ? ((OVideo) item).getContentId() : ((OAlbum) item).getContentId());
        }
        return ids;
    }
}
