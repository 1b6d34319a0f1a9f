package com.cmcm.osvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcm.osvideo.cmlogin.CmLoginControl;
import com.cmcm.osvideo.pages.DiscoveryFragment;
import com.cmcm.osvideo.pages.FollowedFragment;
import com.cmcm.osvideo.pages.HomeFragment;
import com.cmcm.osvideo.pages.MeInfoFragment;
import com.cmcm.osvideo.pages.VideoListFragment;
import com.cmcm.osvideo.player.PlayerSingleton;
import com.cmcm.osvideo.player.manager.VideoModeManager;
import com.cmcm.osvideo.player.utils.ConfirmDialog;
import com.cmcm.osvideo.player.youtubeplayer.YoutubePlayer;
import com.cmcm.osvideo.service.OSService;
import com.cmcm.osvideo.utilities.NetworkUtils;
import com.cmcm.osvideo.videolist.VideoListView;
import com.cmcm.osvideo.view.BaseActivity;
import com.cmcm.osvideo.view.MotionListener;
import com.cmcm.osvideo.view.OSRootView;
import com.cmcm.osvideo.view.TabLineAnimator;
import com.cmcm.osvideo.view.VideoDetailController;
import com.cmcm.osvideo.view.VideoPlayerManager;

import java.util.Arrays;

/**
 * The main screen: four tabs (Home, Discovery, Followed, Me) over one page container, pages pushed
 * on a {@link FragmentStack}, and the small player and detail overlay driven by one
 * {@link VideoDetailController}.
 */
public class OSVideoActivity extends BaseActivity implements View.OnClickListener {
    private static OSVideoActivity instance;
    /** The mobile-data warning is shown until the user confirms it once. */
    public static boolean needNetworkTip = true;

    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_discovery, R.id.tab_followed, R.id.tab_me};
    /** Tab roots, created when their tab is first selected. */
    private final Fragment[] tabs = new Fragment[TAB_IDS.length];
    private int currentTab = -1;
    /** The page on top: the last pushed page, otherwise the selected tab's root. */
    private Fragment currentFragment;
    /** The pages under currentFragment; the oldest is the tab root. */
    private final FragmentStack stack = new FragmentStack();
    private OSRootView rootView;
    private VideoDetailController detailController;
    private TabLineAnimator navigationBar;
    private final VideoPlayerManager playerManager = new VideoPlayerManager();
    private final PlayerController playerController = new PlayerController();
    private final PlayerDialog playerDialog = new PlayerDialog();

    public static OSVideoActivity getInstance() {
        return instance;
    }

    /** Only the main screen plays full screen, so its window is the one whose flags change. */
    public static Activity getCurrentActivity() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // List pages read the instance while their views are inflated.
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_os_video);
        rootView = (OSRootView) findViewById(R.id.os_root);
        detailController = new VideoDetailController((FrameLayout) findViewById(R.id.video_detail_container));
        navigationBar = new TabLineAnimator((ViewGroup) findViewById(R.id.tab_bar));
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        selectTab(0);
        // Nothing else starts the background service: it arms its alarm and reports the start.
        startService(new Intent("com.cmcm.osvideo.OSService.ACTION_MAIN").setClass(this, OSService.class));
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == view.getId()) {
                selectTab(i);
            }
        }
    }

    /**
     * Shows the tab's root and drops the pages pushed over the current one. Tapping the current
     * tab again returns to its root, or when already there takes its list to the top.
     */
    private void selectTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (index == currentTab) {
            if (popToRoot(transaction)) {
                transaction.show(currentFragment).commit();
            } else if (currentFragment instanceof VideoListFragment) {
                ((VideoListFragment) currentFragment).getVideoList().scrollToTop();
            }
            return;
        }
        if (currentFragment != null) {
            popToRoot(transaction);
            transaction.hide(currentFragment);
        }
        if (tabs[index] == null) {
            tabs[index] = createTab(index);
            transaction.add(R.id.page_container, tabs[index]);
        } else {
            transaction.show(tabs[index]);
            // Follows made on other tabs fill a followed feed that was empty.
            if (tabs[index] instanceof FollowedFragment) {
                ((FollowedFragment) tabs[index]).refreshIfEmpty();
            }
        }
        transaction.commit();
        currentTab = index;
        currentFragment = tabs[index];
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
    }

    private static Fragment createTab(int index) {
        switch (index) {
            case 0:
                return new HomeFragment();
            case 1:
                return new DiscoveryFragment();
            case 2:
                return new FollowedFragment();
            default:
                return new MeInfoFragment();
        }
    }

    /** Removes every pushed page; returns false when the tab root was already on top. */
    private boolean popToRoot(FragmentTransaction transaction) {
        boolean popped = false;
        Fragment previous;
        while ((previous = stack.popLast()) != null) {
            transaction.remove(currentFragment);
            currentFragment = previous;
            popped = true;
        }
        return popped;
    }

    /** Pushes a page over the current one, which is hidden and so tells its page it left view. */
    public void showFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .hide(currentFragment)
                .add(R.id.page_container, fragment, tag)
                .commit();
        stack.push(currentFragment);
        currentFragment = fragment;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /** The key under which the current list registered with the detail controller, or null. */
    public String getCurrentSceneId() {
        if (currentFragment instanceof VideoListFragment) {
            VideoListView list = ((VideoListFragment) currentFragment).getVideoList();
            return list != null ? list.getStateChangeKey() : null;
        }
        return null;
    }

    public String getCurrentScenario() {
        return currentFragment instanceof BaseFragment ? ((BaseFragment) currentFragment).getCategory() : null;
    }

    /** Back closes the detail or small player first, then the pushed pages, then the screen. */
    @Override
    public void onBackPressed() {
        if (detailController.handleBack(this)) {
            return;
        }
        Fragment previous = stack.popLast();
        if (previous != null) {
            getSupportFragmentManager().beginTransaction().remove(currentFragment).show(previous).commit();
            currentFragment = previous;
            return;
        }
        super.onBackPressed();
    }

    /** Adds a title view to a page's toolbar; see setupToolbarWithTitle. */
    public void setupToolbar(BaseFragment fragment, Toolbar toolbar) {
        TextView title = new TextView(this);
        toolbar.addView(title);
        setupToolbarWithTitle(fragment, toolbar, title);
    }

    /**
     * The page styles its own title. Pushed pages get a back icon; tab roots get none, which the
     * list also reads to choose how its toolbar scrolls.
     */
    public void setupToolbarWithTitle(BaseFragment fragment, Toolbar toolbar, TextView title) {
        fragment.bindTitle(title);
        if (!Arrays.asList(tabs).contains(fragment)) {
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /** Drags that start on the small player are handed to this listener; null clears it. */
    public void setMotionListener(MotionListener listener) {
        rootView.setMoveListener(listener);
    }

    public VideoDetailController getDetailController() {
        return detailController;
    }

    public VideoPlayerManager getPlayerManager() {
        return playerManager;
    }

    public PlayerController getPlayerController() {
        return playerController;
    }

    public PlayerDialog getPlayerDialog() {
        return playerDialog;
    }

    /** The tab bar, hidden while the detail is open. */
    public TabLineAnimator getNavigationBar() {
        return navigationBar;
    }

    /** Finishes what waited for the login: a follow from a row, a comment or follow in the detail. */
    public void onLoginStateChanged() {
        if (currentFragment instanceof VideoListFragment) {
            VideoListView list = ((VideoListFragment) currentFragment).getVideoList();
            if (list != null) {
                list.getAdapter().runPendingAction();
            }
        }
        if (detailController.isInDetailState()) {
            detailController.getDetailView().hideCommentPanel();
        }
        // The followed feed is empty while logged out.
        if (tabs[2] != null && ((FollowedFragment) tabs[2]).getVideoList() != null) {
            ((FollowedFragment) tabs[2]).refreshIfEmpty();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CmLoginControl.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player keeps the screen it was built on; the next main screen builds its own.
        YoutubePlayer.getInstance(this).destroy();
        if (instance == this) {
            instance = null;
        }
    }

    /** What list pages ask of the player. */
    public final class PlayerController {
        /**
         * A hidden page closes its small player. Opening the detail hides the page too, and there
         * the player stays.
         */
        public void onPageHidden(Context context) {
            if (!detailController.isInDetailState()
                    && detailController.getState() != VideoDetailController.VideoDetailState.GONE) {
                detailController.hideAll(context);
            }
        }

        public boolean isFullScreen() {
            return PlayerSingleton.getInstance().getVideoModeManager().currentMode
                    == VideoModeManager.panelMode.FULL_SCREEN;
        }
    }

    /**
     * The player steps back through it: its back button in the detail, and an attach without a
     * network, which also says so in a dialog.
     */
    public final class PlayerDialog {
        public void showNetworkDialog(Context context) {
            if (!NetworkUtils.isNetworkConnected(context)) {
                ConfirmDialog.create(context, context.getString(R.string.net_no_connection), "OK", null).show();
            }
            detailController.handleBack(context);
        }
    }
}
