/*
 * Info panel laid over the video player: an upper half with the publisher's avatar, name and
 * follow button, and a lower half with title, click count and like, comment and share buttons.
 * bindVideo fills it from an OVideo and the like and follow caches, and onClick sends each tap to
 * the publisher page, a follow request, the detail player, sharing or a like toggle. The
 * constructor registers modeListener on the shared player proxy, which then drives fadeIn, fadeOut
 * and visibility, and detach removes it. Fades swap between show and hide animator pairs on the
 * two halves; their shared listener sets visibility at a show's start and a hide's end.
 */
package com.cmcm.osvideo.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.R;
import com.cmcm.osvideo.cmlogin.CmLoginControl;
import com.cmcm.osvideo.cmlogin.LoginAccount;
import com.cmcm.osvideo.loader.FollowCache;
import com.cmcm.osvideo.loader.LikeCache;
import com.cmcm.osvideo.loader.ORequest;
import com.cmcm.osvideo.loader.ResponseListener;
import com.cmcm.osvideo.loader.bean.OVideo;
import com.cmcm.osvideo.pages.PublisherFragment;
import com.cmcm.osvideo.pages.VideoListFragment;
import com.cmcm.osvideo.player.PlayerSingleton;
import com.cmcm.osvideo.player.manager.PlayerCallback;
import com.cmcm.osvideo.player.manager.VideoModeManager.panelMode;
import com.cmcm.osvideo.player.utils.InfocReporter;
import com.cmcm.osvideo.report.V3Report;
import com.cmcm.osvideo.userlog.UserBehaviorLogger;
import com.cmcm.osvideo.utilities.ClickGuard;
import com.cmcm.osvideo.utilities.CommonUtils;
import com.cmcm.osvideo.utilities.ShareUtils;
import com.cmcm.osvideo.videolist.VideoListView;

public class PlayerLayout extends LinearLayout implements View.OnClickListener {
	private AsyncImageView userImage;
	private TextView userName;
	
	FollowLayout followLayout;
	RelativeLayout youtubeUpView;
	LinearLayout youtubeDownView;
	
	OVideo video;
	String pageKey;
	
	private TextView clickCountView;
	private TextView titleView;
	
	private TextView likesView;
	private TextView commentsView;
	private TextView shareView;
	
	
	/**
	 * Set while a follow request is in flight so further taps start no second request; either
	 * response clears it.
	 */
	boolean followRequesting = false;
	
	/**
	 * itemY and sourceId come from bindVideo and are passed on to the detail player, sharing and
	 * reports.
	 */
	private int itemY;
	private String sourceId;
	
	/**
	 * At most one pair is live: fadeIn discards the hide pair before creating the show pair, and
	 * fadeOut does the reverse.
	 */
	ObjectAnimator showUpAnimator = null;
	ObjectAnimator showDownAnimator = null;
    ObjectAnimator hideUpAnimator = null;
    ObjectAnimator hideDownAnimator = null;
    
    public PlayerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The proxy belongs to the app-wide player singleton; this panel learns of show and hide
		// requests only through modeListener.
		PlayerSingleton.getInstance().getPlayerProxy().setCallback(modeListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The singleton outlives this screen; a newer screen's layout may have registered since.
		PlayerSingleton.getInstance().getPlayerProxy().removeCallback(modeListener);
	}
    
    /**
     * Shared by all four animators and matched against the current fields: a show makes its half
     * VISIBLE at the start so the rise from alpha 0 is seen, and a hide makes it INVISIBLE only at
     * the end, after alpha reaches 0.
     */
    private Animator.AnimatorListener animatorListener  = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            if ( animator == showUpAnimator ) {
            	youtubeUpView.setVisibility(View.VISIBLE);
            } else if ( animator == showDownAnimator ) {
            	youtubeDownView.setVisibility(View.VISIBLE);
            }
        }
        
        @Override
        public void onAnimationRepeat(Animator animator) {
        }
        
        @Override
        public void onAnimationEnd(Animator animator) {
            // An ended show animator, or a cancelled one, changes nothing here.
            if ( animator == hideUpAnimator ) {
            	youtubeUpView.setVisibility(View.INVISIBLE);
            } else if ( animator == hideDownAnimator ) {
            	youtubeDownView.setVisibility(View.INVISIBLE);
            }
        }
        
        @Override
        public void onAnimationCancel(Animator animator) {
        }
    };
	
    /**
     * Only visibility is checked, not alpha, so the panel counts as visible during a fade out
     * until both hide animators end.
     */
    public final boolean isPanelVisible() {
		return youtubeUpView.getVisibility() == View.VISIBLE
    	&& youtubeDownView.getVisibility() == View.VISIBLE;
       
	}
   
    
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Later methods use these references, so onFinishInflate must have run before bindVideo, a
		// click or a fade.
		userImage = (AsyncImageView) findViewById(R.id.user_image);
		userName = (TextView) findViewById(R.id.user_name);
		userName.setTextColor(getContext().getResources().getColor(R.color.player_text_view));
		followLayout = (FollowLayout) findViewById(R.id.follow_layout);
		
		userImage.setOnClickListener(this);
		userName.setOnClickListener(this);
		followLayout.setOnClickListener(this);
		
		youtubeUpView = (RelativeLayout)findViewById(R.id.youtube_up_view);
		youtubeDownView = (LinearLayout)findViewById(R.id.youtube_down_view);
		
		clickCountView = (TextView)findViewById(R.id.video_click_count_youtube);
		titleView = (TextView)findViewById(R.id.video_title);
		
		likesView = (TextView)findViewById(R.id.video_view_likes);
		commentsView = (TextView)findViewById(R.id.video_view_comments);
		shareView = (TextView)findViewById(R.id.video_view_share);
		
		titleView.setOnClickListener(this);
		likesView.setOnClickListener(this);
		commentsView.setOnClickListener(this);
		shareView.setOnClickListener(this);
	}
	
    /**
     * Every panel fade lasts 500 ms and reports to animatorListener, which is what sets visibility
     * at its start or end.
     */
    private ObjectAnimator createAnimator(View view, String propertyName, float ...values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, propertyName, values);
        animator.setDuration(500);
        animator.addListener(animatorListener);
        return animator;
    }
    
    /**
     * The lower half always takes the value; the upper half changes only for INVISIBLE and only if
     * it is not GONE. So VISIBLE shows just the lower half, GONE removes just the lower half, and
     * INVISIBLE hides both unless the upper half is gone.
     */
    public void setLayoutVisibility(int visibility) {
    	youtubeDownView.setVisibility(visibility);
        if ( visibility == View.INVISIBLE
            && youtubeUpView.getVisibility() != View.GONE ) {
        	youtubeUpView.setVisibility(visibility);
        }
    }
    
    /**
     * Stores the page data used by later clicks, then fills each view; the like icon and count
     * both come from LikeCache so they agree. The video and its publisher must be non-null.
     */
    public final void bindVideo(int itemY, String pageKey, String sourceId, OVideo video) {
    	this.itemY = itemY;
    	this.pageKey = pageKey;
    	this.sourceId = sourceId;
		this.video = video;
		
		this.userImage.loadAvatar(video.getPublisher().getIcon(), R.drawable.me_default_avatar, true);
		this.userName.setText(video.getPublisher().getName());
		this.followLayout.setFollowed(FollowCache.isFollowing(video.getPublisher().getId()));
		
		this.clickCountView.setText(video.getClickCountText());
		this.titleView.setText(video.getTitle());
		
		boolean isLiked = LikeCache.isLiked(video);
		
		this.likesView.setCompoundDrawablesWithIntrinsicBounds(isLiked ? R.drawable.ic_like2 : R.drawable.like_icon, 0, 0, 0);
		this.likesView.setText(video.getLikeCountText(isLiked));
		
		this.commentsView.setText(video.getCommentCountText());
	}


	@Override
	public void onClick(View v) {
		// Taps that ClickGuard reports as too fast are dropped before any branch runs.
		if ( ClickGuard.isFastClick() ) {
		    return;
		}

		switch ( v.getId() ) {
		    case R.id.user_image:
		    case R.id.user_name:
		    	if ( video != null ) {
		    		// In full screen the tap does nothing; otherwise a PublisherFragment gets the
		    		// publisher's id, name and avatar url and is handed to the activity with the
		    		// id.
		    		if ( PlayerSingleton.getInstance().getVideoModeManager().currentMode != panelMode.FULL_SCREEN ) {
		    	
				    	String publisherId = video.getPublisher().getId();
				    	
				    	// The context must be an OSVideoActivity, or this cast throws
				    	// ClassCastException.
				    	OSVideoActivity activity = (OSVideoActivity) getContext();
				    	PublisherFragment page = new PublisherFragment();
				    	Bundle bundle = new Bundle();
						bundle.putString("publisher_id", publisherId);
						bundle.putString("publisher_name", video.getPublisher().getName());
						bundle.putString("publisher_avatar_url", video.getPublisher().getIcon());
						// The avatar already loaded goes along when there is one; the drawable
						// must then be a BitmapDrawable for the cast to hold.
						if (userImage.getDrawable() != null) {
							bundle.putParcelable("publisher_avatar", ((BitmapDrawable)userImage.getDrawable()).getBitmap() );
						}
						page.setArguments( bundle );
						activity.showFragment( page, publisherId );
		    		}
		    	}
		    	
		        break;
		    case R.id.follow_layout:
		    	// A logged-out tap only starts the login prompt; no request is sent.
		    	if ( !CmLoginControl.getInstance().isLoggedIn() ) {
		    		CmLoginControl.getInstance().startLoginPrompt( (Activity) v.getContext(), 0 );
		    		break;
		    	} else {
		    		LoginAccount account = CmLoginControl.getInstance().getLoginInfo();
		    		
		    	      // Without an account or a publisher the tap is ignored.
		    	      if ( account != null
		    	          && video.getPublisher() != null ) {
		    	          
		    	          // The cached follow state is sent with the user id, token and publisher
		    	          // id.
		    	          if ( ! followRequesting ) {
		    	              followRequesting = true;
		    	              FollowCache.followPublisher(account.getUserId(), account.getToken(),
		    	            		  FollowCache.isFollowing(video.getPublisher().getId()),
		    	            		  video.getPublisher().getId(),
		    	            		  new ResponseListener() {
											@Override
											public void onSuccess(ORequest request, Object data) {
												followRequesting = false;
												// The result is read back from FollowCache, so the
												// button shows whatever the cache holds after the
												// response.
												boolean followed = FollowCache.isFollowing(video.getPublisher().getId());
												followLayout.setFollowed( followed );
												
												refreshVideoList();
												// A subscribe report goes out only when the
												// publisher ends up followed.
												if ( followed ) {
													InfocReporter.reportSubscribe(video,
															CommonUtils.getReportLocation(pageKey, null),
															video.getPublisher().getId(), video.getPublisher().getName());
												}
											}
				    	              
											@Override
											public void onError(ORequest request, VolleyError error) {
												// A failure only re-enables the button; the shown
												// follow state stays as it was.
												followRequesting = false;
											
											}
    	              
		    	              });
		    	          }
		    	          
		    	      }
		    	}
		         
		         break;
			case R.id.video_title:
				// Title and comment taps both open the detail player; the report source is "1" for
				// the title and "2" for comments.
				this.showDetail();
				this.reportDetailEnter("1");
				break;
			case R.id.video_view_share:
		        ShareUtils.shareVideo((Activity)this.getContext(), this.pageKey, this.sourceId, this.video, null);
			    break;
			case R.id.video_view_comments:
				this.showDetail();
				this.reportDetailEnter("2");
				break;
			case R.id.video_view_likes:
				// Toggles the like in LikeCache, reports only a new like, and redraws icon and
				// count from the new state, e.g. a liked video becomes unliked and shows
				// like_icon.
				boolean nowLiked = true;
				boolean isLiked = LikeCache.isLiked(video);
				if ( isLiked ) {
					LikeCache.removeLike(video);
				} else {
					LikeCache.addLike(video);
					InfocReporter.reportLike(video, CommonUtils.getReportLocation(pageKey, null));
				}
				nowLiked = !isLiked;
				
				likesView.setCompoundDrawablesWithIntrinsicBounds(nowLiked ? R.drawable.ic_like2 : R.drawable.like_icon, 0, 0, 0);
				likesView.setText(video.getLikeCountText(nowLiked));

				refreshVideoList();
				V3Report.reportVideoPlay(pageKey, sourceId, video);
				break;
		}
	 
	}
	
	/**
	 * Does nothing while the player is full screen or already in detail mode, or when there is no
	 * activity instance.
	 */
	private void showDetail() {
        panelMode state = PlayerSingleton.getInstance().getVideoModeManager().currentMode;
        
        if ( state != panelMode.FULL_SCREEN
        	&& state != panelMode.DETAIL ) {
        	
            if (OSVideoActivity.getInstance() != null) {
            	OSVideoActivity.getInstance().getDetailController().enterDetailPlayer(true, this.itemY, this.pageKey, this.sourceId, video);
        	
            	OSVideoActivity.getInstance().getNavigationBar().animateShow(false);
            }
        }
    }
	
    private void reportDetailEnter( String source ) {
        UserBehaviorLogger.onClick(false, "videogb_detailpage_enter", "source", source );
    }
	
	/**
	 * Show and hide requests become fades, visibility requests go to setLayoutVisibility, and the
	 * visibility query is answered by isPanelVisible.
	 */
	private PlayerCallback modeListener = new PlayerCallback() {
		
		@Override
		public void showInfo() {
			fadeIn();
		}
		
		@Override
		public void setInfoVisibility(int visibility) {
			setLayoutVisibility(visibility);
		}
		
		@Override
		public void hideInfo() {
			fadeOut();
		}
		
		@Override
		public boolean isInfoVisible() {
			return isPanelVisible();
		}
	};
	
    /**
     * Both fades start from a fixed alpha, here 1, not the current one, so a fade out that
     * interrupts a fade in jumps to full opacity first.
     */
    public final void fadeOut() {
        if ( showUpAnimator != null ) {
            showUpAnimator.removeAllUpdateListeners();
            showUpAnimator.removeAllListeners();
            showUpAnimator.cancel();
            showUpAnimator = null;
        }
        
        if ( showDownAnimator != null ) {
            showDownAnimator.removeAllUpdateListeners();
            showDownAnimator.removeAllListeners();
            showDownAnimator.cancel();
            showDownAnimator = null;
        }
        
        hideUpAnimator = createAnimator(youtubeUpView, "alpha", 1, 0);
        hideDownAnimator = createAnimator(youtubeDownView, "alpha", 1, 0);

        hideUpAnimator.start();
        hideDownAnimator.start();
    }
    
    /**
     * Mirrors fadeOut, always starting from alpha 0.
     */
    public final void fadeIn() {
        // Listeners come off before cancel because cancel also delivers onAnimationEnd, which for
        // a hide animator would set its half INVISIBLE just as it fades back in.
        if ( hideUpAnimator != null ) {
            hideUpAnimator.removeAllUpdateListeners();
            hideUpAnimator.removeAllListeners();
            hideUpAnimator.cancel();
            hideUpAnimator = null;
        }
        
        if ( hideDownAnimator != null ) {
            hideDownAnimator.removeAllUpdateListeners();
            hideDownAnimator.removeAllListeners();
            hideDownAnimator.cancel();
            hideDownAnimator = null;
        }
        
        showUpAnimator = createAnimator(youtubeUpView, "alpha", 0, 1);
        showDownAnimator = createAnimator(youtubeDownView, "alpha", 0, 1);

        showUpAnimator.start();
        showDownAnimator.start();
    }
    
    /**
     * Does nothing unless VideoMaskManager reports the mask and info shown; then it re-reads like,
     * follow and comment state for the bound video, which must be set.
     */
    public final void refreshCounts() {
    	if ( VideoMaskManager.getInstance().isMaskAndInfoShown() ) {
    		boolean isLiked = LikeCache.isLiked(video);
    		likesView.setText(video.getLikeCountText(isLiked));
    		likesView.setCompoundDrawablesWithIntrinsicBounds(isLiked ? R.drawable.ic_like2 : R.drawable.like_icon, 0, 0, 0);
    		
    		followLayout.setFollowed(FollowCache.isFollowing(video.getPublisher().getId()));
    		commentsView.setText(video.getCommentCountText());
    	}
    }
    
    /**
     * Refreshes only when the host is an OSVideoActivity whose current fragment is a
     * VideoListFragment with a list view; any other case is a no-op.
     */
    final void refreshVideoList() {
        Context context = getContext();
        
        if ( context instanceof OSVideoActivity ) {
              
            Fragment fragment = ((OSVideoActivity) context).getCurrentFragment();
            if ( fragment instanceof VideoListFragment ) {
            	VideoListView view = ( ( VideoListFragment ) fragment ).getVideoList();
                if ( view != null ) {
                	view.refreshAdapter();
                }
            }
        }
      }
	
}
