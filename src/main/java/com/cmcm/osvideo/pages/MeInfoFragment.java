/*
 * Profile page showing the signed-in user's name, avatar, liked and following counts, an auto-play
 * switch, and links to feedback, about, rating and logout. initView draws the logged-in or
 * logged-out look and binds every click target, while onResume and onHiddenChanged refresh the
 * counts from LikeCache and FollowCache. onResume runs initView on the first resume, and again
 * whenever CmLoginControl reports a login state different from the one last drawn; LogoutCallback
 * relies on this by calling onResume after a logout. When logged in, initView also requests the
 * user's profile, and UserInfoCallback overwrites the following count with the server's figure.
 */
package com.cmcm.osvideo.pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.R;
import com.cmcm.osvideo.cmlogin.CmLoginControl;
import com.cmcm.osvideo.cmlogin.LoginAccount;
import com.cmcm.osvideo.feedback.activity.FeedBackActivity;
import com.cmcm.osvideo.loader.CommentResponse;
import com.cmcm.osvideo.loader.FollowCache;
import com.cmcm.osvideo.loader.LikeCache;
import com.cmcm.osvideo.setting.AboutActivity;
import com.cmcm.osvideo.utilities.ClickGuard;
import com.cmcm.osvideo.utilities.ConfigUtils;
import com.cmcm.osvideo.view.AsyncImageView;
import com.cmcm.osvideo.view.RateUsDialog;
import com.cmcm.osvideo.view.behavior.LogoutDialog;

public final class MeInfoFragment extends Fragment implements View.OnClickListener
{
    /**
     * Set after the first initView, so later resumes only redraw on a login change.
     */
    private boolean initialized = false;
    /**
     * Login state that the last initView drew; onResume compares it with CmLoginControl to detect
     * a change.
     */
    private boolean loggedIn = false;
    /**
     * Local copy of the auto-play setting, read from ConfigUtils in initView and flipped on each
     * switch tap.
     */
    private boolean autoPlayEnabled = false;
    private ImageView autoPlayImage;

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState)
    {
        // The layout is only inflated here; it is filled in on the first onResume through
        // initView, which reads getView.
        return inflater.inflate(R.layout.os_fragment_user_info, container, false);
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final void onHiddenChanged(final boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Counts can change while the page is hidden behind another fragment, so they are reread
        // from the caches when it is shown again.
        if (!hidden)
        {
            updateLikedCount();
            updateFollowingCount();
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        updateLikedCount();
        updateFollowingCount();
        // initView sets loggedIn itself, so the first pass needs no separate comparison.
        if (!initialized)
        {
            initView(getView());
            initialized = true;
        }
        else
        {
            // Re-init the view when the login state has changed.
            boolean isLoggedIn = CmLoginControl.getInstance().isLoggedIn();
            if (isLoggedIn != loggedIn)
            {
                loggedIn = isLoggedIn;
                initView(getView());
            }
        }
    }

    @Override
    public final void onClick(final View v)
    {
        // Ignore rapid repeated clicks
        if (ClickGuard.isFastClick())
        {
            return;
        }

        switch (v.getId())
        {
            case R.id.me_name:
            case R.id.me_avatar:
            {
                // Tapping the name or avatar opens the login prompt only when signed out; when
                // signed in it does nothing.
                if (!loggedIn)
                {
                    startLogin();
                }
                break;
            }
            // The liked list opens without a login check, unlike the following list.
            case R.id.me_liked:
            {
                final LikeFragment fragment = new LikeFragment();
                final OSVideoActivity activity = (OSVideoActivity) getActivity();
                activity.showFragment(fragment, "LIKED");
                break;
            }
            case R.id.me_following:
            {
                if (!loggedIn)
                {
                    startLogin();
                    return;
                }

                final long followCount = FollowCache.followCount();
                // An empty following list shows a toast instead of opening an empty page.
                if (followCount == 0)
                {
                    Toast.makeText(getContext(),
                            R.string.follow_no_following,
                            Toast.LENGTH_SHORT).show();
                }
                else
                {
                    final FollowerFragment fragment = new FollowerFragment();
                    final Bundle bundle = new Bundle();
                    bundle.putBoolean("is_follower", false);
                    bundle.putString("publisher_id", null);
                    fragment.setArguments(bundle);
                    final OSVideoActivity activity = (OSVideoActivity) getActivity();
                    activity.showFragment(fragment, "ME_FOLLOWING");
                }
                break;
            }
            case R.id.auto_play_img:
            {
                // The icon and the stored setting both take the new value, so the next initView
                // reads back what the user chose.
                autoPlayEnabled = !autoPlayEnabled;
                autoPlayImage.setImageResource(autoPlayEnabled ?
                        R.drawable.switcher_open :
                        R.drawable.switcher_close);
                ConfigUtils.getInstance().setAutoPlay(autoPlayEnabled);
                break;
            }
            case R.id.me_log_out_layout:
            {
                if (!loggedIn)
                {
                    Toast.makeText(getContext(),
                            R.string.me_info_no_account,
                            Toast.LENGTH_LONG).show();
                }
                else
                {
                    // After logout, `LogoutCallback` calls `onResume` again. That call sees the
                    // changed login state and redraws the page.
                    LogoutDialog dialog = new LogoutDialog(getActivity(), new LogoutCallback(this));
                    dialog.show();
                }
                break;
            }
            case R.id.feed_back:
            {
                Intent feedBackIntent = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(feedBackIntent);
                // The transition is overridden right after startActivity, so the new screen slides
                // in from the right while this one slides out to the left.
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            }
            case R.id.about_tags:
            {
                Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
                startActivity(aboutIntent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            }
            case R.id.rate_us:
            {
                RateUsDialog rateUsDialog = new RateUsDialog(getActivity());
                rateUsDialog.show();
                break;
            }
            default:
            {
                break;
            }
        }
    }

    /**
     * Does nothing while the fragment has no view. Otherwise it shows the locally cached follow
     * count, which UserInfoCallback may later replace with the server's figure.
     */
    private void updateFollowingCount()
    {
        if (getView() != null)
        {
            final TextView followingText = (TextView) getView().findViewById(R.id.me_following_count);
            followingText.setText(String.valueOf(FollowCache.followCount()));
        }
    }

    /**
     * Shows the size of LikeCache's likes collection; does nothing without a view.
     */
    private void updateLikedCount()
    {
        if (getView() != null)
        {
            final TextView likedText = (TextView) getView().findViewById(R.id.me_liked_count);
            likedText.setText(String.valueOf(LikeCache.getLikes().size()));
        }
    }

    /**
     * Can run more than once for the same view, so each pass resets every widget it draws and
     * rebinds every listener.
     */
    public final void initView(final View view)
    {
        autoPlayEnabled = ConfigUtils.getInstance().isAutoPlay();
        autoPlayImage = (ImageView) view.findViewById(R.id.auto_play_img);
        autoPlayImage.setImageResource(autoPlayEnabled ?
                R.drawable.switcher_open :
                R.drawable.switcher_close);
        autoPlayImage.setOnClickListener(this);

        if (CmLoginControl.getInstance().isLoggedIn())
        {
            LoginAccount account = CmLoginControl.getInstance().getLoginInfo();

            // The profile request is skipped when no account details are stored, leaving the
            // cached following count in place.
            if(account != null)
            {
                String uid = account.getUserId();
                // The user id goes in both as the requesting user and as the publisher whose
                // profile is fetched; PublisherFragment passes nulls for the first two.
                CommentResponse.loadPublisherInfo(uid, account.getToken(),
                        uid, new UserInfoCallback(this));
            }
        }
        // Recorded here so the check in `onResume` compares against the state this pass actually
        // drew.
        loggedIn = CmLoginControl.getInstance().isLoggedIn();

        // The widgets are looked up through getView rather than the view argument, so this block
        // is skipped when getView is null.
        if (getView() != null)
        {
            final TextView name = (TextView) getView().findViewById(R.id.me_name);
            final AsyncImageView avatar = (AsyncImageView) getView().findViewById(R.id.me_avatar);
            avatar.setCycleBitmap(true);
            final ImageView likedImg = (ImageView) getView().findViewById(R.id.me_liked_img);
            final ImageView followingImg = (ImageView) getView().findViewById(R.id.me_following_img);
            final TextView logOut = (TextView) getView().findViewById(R.id.me_log_out);

            if (loggedIn)
            {
                LoginAccount account = CmLoginControl.getInstance().getLoginInfo();
                avatar.loadImage(account.getAvatarUrl(), R.drawable.me_default_avatar);
                name.setText(account.getName());
                likedImg.setImageResource(R.drawable.ic_me_liked_red);
                followingImg.setImageResource(R.drawable.ic_me_following_red);
                // Both colors are black: alpha 0xb3 is about 70% opaque when signed in, and 0x4d
                // about 30% when signed out.
                logOut.setTextColor(0xb3000000);
            }
            else
            {
                avatar.setImageResource(R.drawable.ic_me_no_log_facebook);
                name.setText(R.string.me_info_no_account);
                likedImg.setImageResource(R.drawable.ic_me_liked_grey);
                followingImg.setImageResource(R.drawable.ic_me_following_grey);
                logOut.setTextColor(0x4d000000);
            }
        }
        // Click listeners are set on the view argument regardless of getView, so that argument
        // must not be null.
        view.findViewById(R.id.me_name).setOnClickListener(this);
        view.findViewById(R.id.me_avatar).setOnClickListener(this);
        view.findViewById(R.id.me_liked).setOnClickListener(this);
        view.findViewById(R.id.me_following).setOnClickListener(this);
        view.findViewById(R.id.feed_back).setOnClickListener(this);
        view.findViewById(R.id.about_tags).setOnClickListener(this);
        view.findViewById(R.id.rate_us).setOnClickListener(this);
        view.findViewById(R.id.me_log_out_layout).setOnClickListener(this);
    }

    private void startLogin()
    {
        // Request code 10002 is the same one PublisherFragment uses; this fragment does not
        // override onActivityResult, so the result is not handled here.
        CmLoginControl.getInstance().startLoginPrompt(this, 10002);
    }
}
