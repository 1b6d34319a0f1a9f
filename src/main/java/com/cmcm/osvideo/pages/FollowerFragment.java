/*
 * Shows a paged list of publishers fetched through FollowCache.fetchFollowers or fetchFollowing,
 * chosen by the is_follower argument. It has a loading view, a try-again view, and refresh and
 * load-more callbacks. onActivityCreated and the try-again button start a first load, and the list
 * callbacks load further pages. Every request goes through loadPublishers with responseCallback as
 * the listener. responseCallback keeps the loading view up for a minimum time after
 * lastRequestTime, then replaces or extends publishers and notifies FollowerAdapter, which reads
 * the list straight from this fragment.
 */
package com.cmcm.osvideo.pages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.R;
import com.cmcm.osvideo.cmlogin.CmLoginControl;
import com.cmcm.osvideo.cmlogin.LoginAccount;
import com.cmcm.osvideo.loader.FollowCache;
import com.cmcm.osvideo.loader.ORequest;
import com.cmcm.osvideo.loader.ResponseListener;
import com.cmcm.osvideo.loader.bean.Publisher;
import com.cmcm.osvideo.utilities.ThreadUtils;
import com.cmcm.recyclelibrary.RefreshRecyclerView;
import com.cmcm.recyclelibrary.callback.OnLoadListener;
import com.cmcm.recyclelibrary.manager.RecyclerManager;
import com.cmcm.recyclelibrary.manager.RecyclerMode;
import com.cmcm.recyclelibrary.widget.ProgressLoadingLayout;

import java.util.ArrayList;
import java.util.List;

public final class FollowerFragment extends Fragment {
    /**
     * Read from the is_follower argument. true selects fetchFollowers and the follow_me title;
     * false selects fetchFollowing and the followed title.
     */
    private boolean isFollower = false;
    /**
     * Start time of the latest initial or try-again load, and the point the response delay is
     * measured from. Refresh and load-more do not reset it.
     */
    long lastRequestTime = 0L;
    /**
     * When null, the target of the fetch is the logged-in user's id, or the fixed "userId" string
     * when nobody is logged in.
     */
    private String publisherId = null;

    RefreshRecyclerView listView = null;
    FollowerAdapter adapter = null;

    /**
     * Read directly by FollowerAdapter. An initial or pull-new response may replace this reference
     * with the response list.
     */
    List<Publisher> publishers = new ArrayList<Publisher>();
    boolean followPending = false;
    /**
     * Reported to the list widget through isLoading(). It is set by onRefresh and onLoadMore and
     * cleared on both the success and the error path.
     */
    boolean isLoadingMore = false;

    private ResponseListener<List<Publisher>> responseCallback = new ResponseListener<List<Publisher>>() {
        @Override
        public final void onSuccess(final ORequest request, final List<Publisher> list) {
            if (getView() != null) {
                final View view = getView().findViewById(R.id.oloading_view);
                // keep the loading view on screen for at least 1000ms
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because this may run up to 1000 ms after the response,
                        // when getView() can be null.
                        if (getView() != null) {
                            // Only a response that arrives while the loading view is up swaps it
                            // for the list. Later responses leave visibility alone.
                            if (view.getVisibility() == View.VISIBLE) {
                                view.setVisibility(View.GONE);
                                getView().findViewById(R.id.follower_list_view).setVisibility(View.VISIBLE);
                            }
                            if (adapter != null) {
                                // Initial and pull-new responses replace the data, and a null list
                                // clears it. Any other request type appends.
                                if (request.getRequestType() == ORequest.RequestType.TYPE_INIT || request.getRequestType() == ORequest.RequestType.TYPE_PULL_NEW) {
                                    if (list == null) {
                                        publishers.clear();
                                    } else {
                                        // The response list object itself becomes publishers, so
                                        // later appends go into that same list.
                                        publishers = list;
                                    }
                                } else {
                                    publishers.addAll(list);
                                }

                                adapter.notifyDataSetChanged();
                            }

                            // Cleared, with onLoadComplete called, on every successful response,
                            // including a first load that never set the flag.
                            isLoadingMore = false;
                            listView.onLoadComplete();
                        }
                    }
                };

                // The delay applies only while the loading view is showing. For example, a
                // response 300 ms after lastRequestTime waits max(0, 1000 - 300) = 700 ms more,
                // and one at 1200 ms runs at once.
                if (view.getVisibility() == View.VISIBLE && System.currentTimeMillis() - lastRequestTime < 1000) {
                    ThreadUtils.postDelayed(0, runnable, Math.max(0, 1000 - System.currentTimeMillis() + lastRequestTime));
                } else {
                    runnable.run();
                }
            }
        }

        @Override
        public final void onError(ORequest request, VolleyError error) {
            if (getView() != null) {
                final View view = getView().findViewById(R.id.oloading_view);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            isLoadingMore = false;
                            listView.onLoadComplete();
                            if (view.getVisibility() == View.VISIBLE) {
                                view.setVisibility(View.GONE);
                                // An error shows the try-again view only if the loading view was
                                // up. Errors during refresh or load-more just end the loading
                                // state.
                                getView().findViewById(R.id.ll_try_again).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                };

                if (view.getVisibility() == View.VISIBLE && System.currentTimeMillis() - lastRequestTime < 1000) {
                    ThreadUtils.postDelayed(0, runnable, Math.max(0, 1000 - System.currentTimeMillis() + lastRequestTime));
                } else {
                    runnable.run();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing is_follower key reads as false.
            isFollower = getArguments().getBoolean("is_follower");
            publisherId = getArguments().getString("publisher_id");
        } else {
            isFollower = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.follower_content, container, false);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The list stays invisible until the first successful response swaps it in for the loading
        // view.
        getView().findViewById(R.id.follower_list_view).setVisibility(View.INVISIBLE);

        // Starts the minimum loading time that responseCallback checks.
        lastRequestTime = System.currentTimeMillis();

        getView().findViewById(R.id.ll_try_again).setVisibility(View.GONE);
        getView().findViewById(R.id.oloading_view).setVisibility(View.VISIBLE);

        loadPublishers("1", "");
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Rebinding makes each follow button read FollowCache again, so it picks up follow
            // changes made while the fragment was hidden.
            adapter.notifyDataSetChanged();
        }
    }

    private void loadPublishers(String method, String offset) {
        LoginAccount account = CmLoginControl.getInstance().getLoginInfo();
        String userId = null, token = null;
        // With no login, the fixed strings "userId" and "token" are sent. With no publisherId, the
        // target is that same "userId" string.
        if (account == null) {

            userId = "userId";
            token = "token";
        } else {
            userId = account.getUserId();
            token = account.getToken();
        }

        String targetId;
        if (publisherId == null) {
            targetId = userId;
        } else {
            targetId = publisherId;
        }

        if (isFollower) {
            FollowCache.fetchFollowers(method, userId, token, targetId, offset, responseCallback);
        } else {
            FollowCache.fetchFollowing(method, userId, token, targetId, offset, responseCallback);
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        v.findViewById(R.id.o_title_back).setVisibility(View.VISIBLE);
        v.findViewById(R.id.o_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                getActivity().onBackPressed();
            }
        });
        v.findViewById(R.id.button_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastRequestTime = System.currentTimeMillis();
                // The same reset as in onActivityCreated: hide try-again, show loading, and
                // restart the timer before a fresh load.
                getView().findViewById(R.id.ll_try_again).setVisibility(View.GONE);
                getView().findViewById(R.id.oloading_view).setVisibility(View.VISIBLE);
                loadPublishers("1", "");
            }
        });

        ((TextView) v.findViewById(R.id.o_title)).setText(!isFollower ? R.string.followed
                : R.string.follow_me);

        listView = (RefreshRecyclerView) v.findViewById(R.id.follower_list_view);

        adapter = new FollowerAdapter(this);
        ProgressLoadingLayout loadingLayout = new ProgressLoadingLayout(getContext(), RecyclerMode.BOTTOM);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        RecyclerManager.create(adapter, layoutManager).setMode(RecyclerMode.BOTH)
                .setLoadingLayout(loadingLayout)
                .setLoadListener(new OnLoadListener() {
                    @Override
                    public void onRefresh() {
                        isLoadingMore = true;
                        loadPublishers("3", "");
                    }

                    @Override
                    public void onLoadMore() {
                        isLoadingMore = true;
                        String offset = "";
                        // Load-more continues from the last publisher's offset. With no publishers
                        // the offset is empty, as in a first load.
                        if (publishers != null && !publishers.isEmpty()) {
                            Publisher publisher = publishers.get(publishers.size() - 1);
                            offset = publisher.getOffset();
                        }
                        loadPublishers("2", offset);
                    }

                    @Override
                    public boolean isLoading() {
                        return isLoadingMore;
                    }

                }).attach(listView, getContext());
    }

}
