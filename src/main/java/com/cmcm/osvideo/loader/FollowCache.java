/*
 * Keeps the set of publisher ids the logged-in user follows and sends the follower, following and
 * follow/unfollow requests that feed it. followIds is shared across threads under followLock. It
 * is loaded lazily from DiskCache the first time a method needs it, falling back to an empty list.
 * Changes are written back by saveFollowCache, which posts the write to ThreadUtils queue 1.
 * Requests are built as query strings on ORequest.BASE_URL and handed to RequestDispatcher, and
 * followPublisher's callback updates the set before the caller's listener runs. syncFollowList
 * replaces the whole set from the server.
 */
package com.cmcm.osvideo.loader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.cmcm.osvideo.cmlogin.CmLoginControl;
import com.cmcm.osvideo.cmlogin.LoginAccount;
import com.cmcm.osvideo.loader.bean.Publisher;
import com.cmcm.osvideo.utilities.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public final class FollowCache {

    /**
     * Guards every read and change of followIds, including the disk write of it.
     */
    static Object followLock = new Object();
    /**
     * null means the set has not been loaded yet. Once loadFollowCache or clearFollows has run, it
     * is never null again.
     */
    static List<String> followIds = null;


    /**
     * 粉丝列表
     */
    public static void fetchFollowers(String act, String userId, String token, String targetId, String offset, ResponseListener<List<Publisher>> listener) {
        // Requests a page of 20 followers of targetId, starting at offset as given.
        StringBuilder builder = new StringBuilder(ORequest.BASE_URL);
        builder.append("follower?");
        sendFollowRequest(act, builder, userId, token, targetId, 20, offset, false, listener);
    }

    /**
     * 关注列表
     */
    public static void fetchFollowing(String act, String userId, String token, String targetId, String offset, ResponseListener<List<Publisher>> listener) {
        requestFollowing(act, userId, token, targetId, 20, offset, listener);
    }

    private static void requestFollowing(String act, String userId, String token, String targetId, int count, String offset, ResponseListener<List<Publisher>> listener) {
        StringBuilder builder = new StringBuilder(ORequest.BASE_URL);
        builder.append("following?");
        sendFollowRequest(act, builder, userId, token, targetId, count, offset, true, listener);
    }

    /**
     * act selects the request type: "1" is an initial load that may be served from cache, "2"
     * pulls more and "3" pulls newer. Any other value leaves the type PublisherListRequest sets.
     */
    private static void sendFollowRequest(String act, StringBuilder builder, String userId, String token, String targetId, int count, String offset, boolean following, ResponseListener<List<Publisher>> listener) {
        builder.append("act=").append(act);
        builder.append("&userid=").append(userId);
        builder.append("&token=").append(token);
        // targetId, whose list this is, is sent as publisher_id. Only a following list hands
        // targetId to PublisherListRequest, which merges the list into the follow set when it is
        // the logged-in user's: a follower list holds people who follow the user, not publishers
        // the user follows.
        builder.append("&publisher_id=").append(targetId);
        builder.append("&offset=").append(offset);
        builder.append("&count=").append(count);
        builder.append(ORequest.getCommonParams());

        PublisherListRequest request = new PublisherListRequest(builder.toString(), following ? targetId : null);
        if (act.equals("1")) {
            request.setRequestType(ORequest.RequestType.TYPE_INIT);
        } else if (act.equals("2")) {
            request.setRequestType(ORequest.RequestType.TYPE_PULL_MORE);
        } else if (act.equals("3")) {
            request.setRequestType(ORequest.RequestType.TYPE_PULL_NEW);
        }
        request.setListener(listener);
        RequestDispatcher.dispatch(request);
    }

    /**
     * @param userId    当前登录用户的id
     * @param token     用户凭证
     * @param cancel    是否取关
     * @param id        被关注用户的id
     * @param listener  回调
     */
    public static void followPublisher(String userId, String token, final boolean cancel, final String id, final ResponseListener<ApiResponse> listener) {
        // cancel is appended as "true" or "false".
        StringBuilder url = new StringBuilder();
        url.append(ORequest.BASE_URL);
        url.append("pbfollow?userid=");
        url.append(userId);
        url.append("&token=");
        url.append(token);
        url.append("&cancel=");
        url.append(cancel);
        url.append("&publisher_id=");
        url.append(id);
        url.append(ORequest.getCommonParams());
        // StatusRequest turns any reply whose ret is not 0 into onError, so onSuccess here means
        // the server accepted the change.
        StatusRequest request = new StatusRequest(Request.Method.DEPRECATED_GET_OR_POST, url.toString(), null);

        request.setListener(new ResponseListener() {
            @Override
            public void onSuccess(ORequest request, Object object) {
                ApiResponse data = (ApiResponse) object;
                // The local set changes before the caller's listener runs, so isFollowing already
                // reflects the change when onSuccess arrives.
                if (cancel) {
                    if (followIds == null) {
                        // Loads outside the lock. loadFollowCache rechecks under the lock, so
                        // threads racing here read the disk only once.
                        loadFollowCache();
                    }
                    synchronized (followLock) {
                        if (null != followIds) {
                            followIds.remove(id);
                            saveFollowCache();
                        }
                    }
                } else {
                    addFollowId(id);
                }
                listener.onSuccess(request, data);
            }

            @Override
            public void onError(ORequest request, VolleyError error) {
                // On error the local set is left unchanged.
                listener.onError(request, error);
            }
        });

        RequestDispatcher.dispatch(request);
    }

    public static void preloadFollowCache() {
        ThreadUtils.post(1, new Runnable() {
            @Override
            public void run() {
                loadFollowCache();
            }
        });
    }

    /**
     * The write runs later on ThreadUtils queue 1 while holding followLock, so it stores the list
     * as it is then, not as it was at the call. A set that was never loaded is stored as an empty
     * list.
     */
    public static void saveFollowCache() {
        ThreadUtils.post(1, new Runnable() {
            @Override
            public void run() {
                synchronized (followLock) {
                    DiskCache.getInstance().write(DiskCache.KEY_FOLLOW_CACHE, followIds != null ? followIds : new ArrayList<>());
                }
            }
        });
    }

    /**
     * Callers invoke this outside followLock, and the null check inside the lock keeps repeated or
     * concurrent calls to one disk read. The stored object is cast to List<String> without a type
     * check.
     */
    static void loadFollowCache() {
        synchronized (followLock) {
            if (followIds == null) {
                followIds = (List<String>) DiskCache.getInstance().read(DiskCache.KEY_FOLLOW_CACHE);
            }
            if (followIds == null) {
                followIds = new ArrayList<>();
            }
        }
    }

    /**
     * Duplicate ids are ignored. Passing saveCache false lets a batch of adds, as in
     * syncFollowList, share one save at the end.
     */
    static void addFollow(String id, boolean saveCache) {
        if (followIds == null) {
            loadFollowCache();
        }

        synchronized (followLock) {
            if (followIds != null && !followIds.contains(id)) {
                followIds.add(id);
            }
        }

        if (saveCache) {
            saveFollowCache();
        }
    }

    static void addFollowId(String id) {
        addFollow(id, true);
    }

    /**
     * A cache never loaded is set to an empty list, so the saved copy is emptied too.
     */
    public static void clearFollows() {
        synchronized (followLock) {
            if (followIds != null) {
                followIds.clear();
            } else {
                followIds = new ArrayList<>();
            }
            saveFollowCache();
        }
    }

    /**
     * The first use may read the disk on the calling thread.
     */
    public static boolean isFollowing(String id) {
        if (followIds == null) {
            loadFollowCache();
        }
        boolean result = false;
        synchronized (followLock) {
            if (null != followIds) {
                result = followIds.contains(id);
            }
        }
        return result;
    }

    /**
     * Does not load the set, so it returns 0 until something else has loaded it.
     */
    public static int followCount() {
        synchronized (followLock) {
            return followIds == null ? 0 : followIds.size();
        }
    }

    /**
     * Does nothing when no one is logged in. Requests the first 200 publishers the user follows,
     * using the user's own id as targetId. On success the set is cleared, refilled without a save
     * per id, then saved once. A non-null empty reply empties the set, while errors and a null
     * reply leave it as it was.
     */
    public static void syncFollowList() {
        LoginAccount loginInfo = CmLoginControl.getInstance().getLoginInfo();
        if (loginInfo != null) {
            String userId = loginInfo.getUserId();
            requestFollowing("1", userId, loginInfo.getToken(), userId, 200, "", new ResponseListener<List<Publisher>>() {
                @Override
                public void onSuccess(ORequest request, List<Publisher> response) {
                    if (response != null) {
                        clearFollows();
                        for (Publisher p : response) {
                            addFollow(p.getId(), false);
                        }
                        saveFollowCache();
                    }
                }

                @Override
                public void onError(ORequest request, VolleyError error) {
                }
            });

        }
    }
}
