/*
 * Backs a RecyclerView feed of three record kinds (videos, albums and album covers) held in one
 * shared list, mapping each kind to a view type, a cell layout and a binding. New pages enter
 * through appendItems, which trims force-insert items for one category and drops older duplicate
 * albums for another; when anything was dropped it caches a copy of the whole list in the
 * background. Binding stores each OVideo as a tag on its clickable child views, and the shared
 * click listener sends clicks back to openPublisherPage, toggleLike, openVideoDetail and
 * onFollowClicked, which read those tags. A follow that needs login is kept in pendingAction until
 * runPendingAction is called.
 */
package com.cmcm.osvideo.videolist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.R;
import com.cmcm.osvideo.cmlogin.CmLoginControl;
import com.cmcm.osvideo.pages.PublisherFragment;
import com.cmcm.osvideo.loader.FollowCache;
import com.cmcm.osvideo.loader.LikeCache;
import com.cmcm.osvideo.loader.ORequest;
import com.cmcm.osvideo.loader.bean.ForceInsertable;
import com.cmcm.osvideo.loader.bean.OAlbum;
import com.cmcm.osvideo.loader.bean.OAlbumCover;
import com.cmcm.osvideo.loader.bean.OVideo;
import com.cmcm.osvideo.loader.bean.Publisher;
import com.cmcm.osvideo.player.utils.InfocReporter;
import com.cmcm.osvideo.report.V3Report;
import com.cmcm.osvideo.userlog.UserBehaviorLogger;
import com.cmcm.osvideo.utilities.CommonUtils;
import com.cmcm.osvideo.utilities.NetworkUtils;
import com.cmcm.osvideo.utilities.ScreenUtils;
import com.cmcm.osvideo.utilities.ThreadUtils;
import com.cmcm.osvideo.videolist.holder.AlbumViewHolder;
import com.cmcm.osvideo.videolist.holder.VideoViewHolder;
import com.cmcm.osvideo.view.AsyncImageView;
import com.cmcm.osvideo.view.FollowLayout;
import com.cmcm.osvideo.view.VideoDetailController;
import com.cmcm.osvideo.view.VideoPlayerManager;

import java.io.Serializable;
import java.util.ArrayList;

public final class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  Context context;

  ArrayList<Serializable> items;

  String requestId = null;
  String categoryId = null;

  /**
   * Shorter screen side in pixels, read once in the constructor; it sets the width of every cell
   * image, whatever the orientation.
   */
  private int minScreenSide = 0;

  boolean loading;

  boolean hasMore = false;

  /**
   * A pending user action that is waiting user to
   * finish login/authorization. May be null.
   */
  Runnable pendingAction = null;

  /**
   * One listener instance is shared by every clickable view in every video cell; it is given this
   * adapter.
   */
  private View.OnClickListener itemClickListener = new VideoItemClickListener(this);

  /**
   * Get the parent {@link VideoListView}
   */
  private static VideoListView findVideoListView(View view) {
    // Walks up the parent chain until it reaches a VideoListView or runs out of parents, and
    // returns null in the second case.
    View ancestor = (View) view.getParent();
    while (ancestor == null || !(ancestor instanceof VideoListView)) {
      ancestor = (View) ancestor.getParent();
      if (ancestor == null) {
        break;
      }
    }
    return ancestor == null ? null : !(ancestor instanceof VideoListView) ? null : (VideoListView) ancestor;
  }

  public VideoListAdapter(Context ctx, String categoryId) {
    this.context = ctx;
    this.categoryId = categoryId;
    items = new ArrayList<>();

    // Taking the minimum keeps cell sizes the same in portrait and landscape, e.g. 1080 for a
    // 1080x1920 screen.
    minScreenSide = Math.min(ScreenUtils.getScreenWidth(),
        ScreenUtils.getScreenHeight());
  }

  /**
   * Execute the pending action.
   */
  public final void runPendingAction() {
    if (pendingAction != null) {
      // A queued action runs only once the user is logged in; if login did not happen, the action
      // is dropped, so it never runs later.
      if (CmLoginControl.getInstance().isLoggedIn()) {
        pendingAction.run();
      } else {  // not logged-in, discard the task
        pendingAction = null;
      }
    }
  }


  public final void appendItems(ArrayList<Serializable> list, String requestId,
      boolean toHead, ORequest orequest) {
    // Set when any item was removed from either list; only then is the merged list re-cached.
    boolean canceled = false;
    if (list != null && !list.isEmpty()) {
      // For this category, force-insert items are trimmed only when the page goes to the head of
      // the list or the list is still empty.
      if ("0x001d0101".equals(categoryId) && (toHead || items.isEmpty())) {
        canceled = cancelLeadingForceInsert(list);
      }

      // duplicate remover. Valid for album insert.
      // if the incoming item with the same cid as any old item,
      // remove the old item.
      if ("0x00000401".equals(categoryId) && items != null) {
        // Goes backwards so that removing index i does not shift the old items still to be
        // checked. Every item in both lists is cast to OAlbum, so this category must hold only
        // albums. An old album whose content id matches an incoming one is removed, so the
        // incoming copy takes its place. Example: old [A,B,C] and incoming [B,D] leave [A,C], and
        // appending gives [A,C,B,D].
        for (int i = items.size() - 1; i >= 0; i--) {
          Serializable s = items.get(i);
          String itemCid = ((OAlbum) s).getContentId();
          // Old albums without a content id are never treated as duplicates.
          if (itemCid == null) continue;
          for (int j = 0; j < list.size(); j++) {
            String jCid = ((OAlbum) list.get(j)).getContentId();
            if (itemCid.equals(jCid)) {
              items.remove(i);
              canceled = true;
              break;
            }
          }
        }
      }

      // toHead puts the new page in front of the existing items; otherwise it goes after them. In
      // the example above, toHead gives [B,D,A,C].
      int insertLocation = toHead ? 0 : items.size();
      items.addAll(insertLocation, list);

      if (canceled && orequest != null) {
        String reqCache = orequest.getCacheKey();
        // The snapshot is taken on this thread, so the background task does not read the live list
        // while later appends change it.
        ArrayList<Serializable> items_copy = new ArrayList<>();
        items_copy.addAll(items);
        ThreadUtils.execute(1, new CacheItemsTask(reqCache, items_copy));
      }
    }

    // A null request id keeps the previous one, which later reports send with each event.
    if (requestId != null) {
      this.requestId = requestId;
    }

  }

  /**
   * Keeps at most one ForceInsertable item, and only when it is the first incoming item and is
   * flagged as a force insert. Items of other types are never touched. Example: [F(forced), V, G,
   * V] becomes [F, V, V]; if F were not flagged, it would be removed as well. Returns whether
   * anything was removed, and changes the caller's list in place.
   */
  private static boolean cancelLeadingForceInsert(ArrayList<Serializable> incomingItems) {
    boolean canceled = false;
    if (incomingItems != null) {
      // Runs backwards so that each removal leaves the indices still to be checked unchanged.
      for (int i = incomingItems.size() - 1; i >= 0; i--) {
        if (incomingItems.get(i) instanceof ForceInsertable) {
          if (i > 0 || (i == 0 && !((ForceInsertable) incomingItems.get(i)).isForceInsert())) {
            incomingItems.remove(i);
            canceled = true;
          }
        }
      }
    }
    return canceled;
  }

  public final void clearItems() {
    items.clear();
  }

  /**
   * Opens the page of the publisher of the clicked video.
   */
  void openPublisherPage(Context context, View view) {
    // The refresh tip is looked up anywhere above the clicked view, because it sits outside the
    // cell.
    findViewInAncestors(view, R.id.refresh_tip).setVisibility(View.INVISIBLE);
    if (findVideoListView(view) != null) {
      findVideoListView(view).pause();
    }
    // The avatar view is a sibling of the clicked view, and onBindViewHolder tags it with its
    // OVideo, so both the avatar and the user name resolve to the same publisher.
    View userImage = ((View) view.getParent()).findViewById(R.id.user_image);
    OVideo ovideo = (OVideo) userImage.getTag(R.id.user_image);
    String publisherId = ovideo.getPublisher().getId();
    // The context must be an OSVideoActivity, because the fragment is shown through it with the
    // publisher id as its key.
    OSVideoActivity activity = (OSVideoActivity) context;
    PublisherFragment fragment = new PublisherFragment();
    Bundle bundle = new Bundle();
    bundle.putString("publisher_id", publisherId);
    bundle.putString("publisher_name", ovideo.getPublisher().getName());
    // The loaded avatar bitmap is passed only when one is already shown; the icon URL is always
    // sent as well.
    if (((AsyncImageView) userImage).getDrawable() != null) {
      bundle.putParcelable("publisher_avatar",
          ((BitmapDrawable) ((AsyncImageView) userImage).getDrawable()).getBitmap());
    }
    bundle.putString("publisher_avatar_url", ovideo.getPublisher().getIcon());
    fragment.setArguments(bundle);
    activity.showFragment(fragment, publisherId);
  }

  /**
   * Toggles the like state of the video bound to the like view.
   */
  void toggleLike(View view) {
    // The OVideo was tagged onto this view in onBindViewHolder; the liked state is read before it
    // is flipped.
    OVideo ovideo = (OVideo) view.getTag(R.id.video_view_likes);
    boolean liked = LikeCache.isLiked(ovideo);
    TextView likesView = (TextView) view;
    String likesText = likesView.getText().toString();
    try {
      // The count shown is changed by one on screen. Example: "10" becomes "9" when the video was
      // liked, and "11" when it was not. Text that is not a plain integer throws and stays as it
      // is.
      int likeCount = Integer.parseInt(likesText);
      if (liked) {
        likeCount--;
      } else {
        likeCount++;
      }
      likesView.setText(String.valueOf(likeCount));
    } catch (Exception e) {
      // leave the text as is when it is not a plain number
    }
    // The icon reflects the new state: a formerly liked video gets ic_like3, the icon that
    // onBindViewHolder uses for videos that are not liked.
    likesView.setCompoundDrawablesWithIntrinsicBounds(liked ? R.drawable.ic_like3 : R.drawable.ic_like2, 0, 0, 0);
    view.setSelected(!liked);
    // The cache is updated after the view, and a like report is sent only when a like is added,
    // not when one is removed.
    if (liked) {
      LikeCache.removeLike(ovideo);
    } else {
      LikeCache.addLike(ovideo);
      InfocReporter.reportLike(ovideo, CommonUtils.getReportLocation(categoryId, null));
    }
    V3Report.reportVideoPlay(categoryId, requestId, ovideo);
  }

  /**
   * Opens the detail page of the clicked video.
   */
  void openVideoDetail(View view, String source) {
    findViewInAncestors(view, R.id.refresh_tip).setVisibility(View.INVISIBLE);
    // Opening the detail needs the live activity and a network connection; without a network only
    // a toast is shown.
    OSVideoActivity activity = OSVideoActivity.getInstance();
    if (activity != null) {
      if (!NetworkUtils.isNetworkAvailable(activity)) {
        Toast.makeText(activity, R.string.net_no_connection, Toast.LENGTH_SHORT).show();
      } else {
        // The up view is found by searching upward from the clicked view, so clicks on the title,
        // comments or click count all find their cell's view. Its screen Y gives the detail player
        // its starting position.
        View upView = findViewInAncestors(view, R.id.youtube_up_view);
        if (upView != null) {
          VideoDetailController controller = activity.getDetailController();
          VideoPlayerManager playerManager = activity.getPlayerManager();
          if (controller != null && playerManager != null) {
            // Views that can open the detail were tagged with their OVideo under the video_title
            // id in onBindViewHolder.
            OVideo ovideo = (OVideo) view.getTag(R.id.video_title);
            int upViewTop = CommonUtils.getViewScreenY(upView);
            // The shared player is deactivated before the detail opens, and the list's mask is
            // shown after it.
            playerManager.setActive(false);
            controller.enterDetailPlayer(false, upViewTop, categoryId, requestId, ovideo);
            findVideoListView(view).setMaskVisible(true, 0L);
            UserBehaviorLogger.onClick(false, "videogb_detailpage_enter", "source", source);
          }
        }
      }
    }
  }

  /**
   * Updates the follow state of every listed video of the given publisher.
   */
  void updateFollowState(Publisher publisher, boolean followed) {
    // A null publisher or publisher id is ignored. Otherwise every OVideo in the list whose
    // publisher has the same id gets the new follow flag, and the whole list is then notified.
    if (publisher != null && publisher.getId() != null) {
      String publisherId = publisher.getId();
      for (Serializable serializable : items) {
        if (serializable instanceof OVideo) {
          OVideo ovideo = (OVideo) serializable;
          if (ovideo != null && ovideo.getPublisher() != null
              && publisherId.equals(ovideo.getPublisher().getId())) {
            ovideo.getPublisher().setFollowed(followed);
          }
        }
      }
      notifyDataSetChanged();
    }
  }

  void setFollowLayoutState(FollowLayout layout, boolean followed) {
    layout.setFollowed(followed);
  }

  /**
   * Runs the follow action, asking the user to log in first if needed.
   */
  void onFollowClicked(View view) {
    OVideo ovideo = (OVideo) view.getTag(R.id.follow_layout);
    // The follow task is stored before the login check, so that after a login it can still be run
    // through runPendingAction.
    pendingAction = new FollowTask(this, ovideo, view);
    if (!CmLoginControl.getInstance().isLoggedIn()) {
      // The view's context is cast to Activity because the login prompt is started from it.
      CmLoginControl.getInstance().startLoginPrompt((Activity) view.getContext(), 0);
    } else {
      pendingAction.run();
    }
  }

  // ********************* begin of Adapter functions *****************************************

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder = null;
    int screenCropWidth = minScreenSide;
    // Cell images use a fixed width to height ratio of 1.78 on the shorter side, e.g. a 1080 side
    // gives 1080 x 606 after truncation.
    int screenCropHeight = (int) (minScreenSide / 1.78f);
    switch (viewType) {
      case 0:  // cell type 0: video cell
        ViewGroup vVideolistItem = (ViewGroup) LayoutInflater.from(parent.getContext())
            .inflate(R.layout.newslist_item_video, parent, false);
        // In this one category the cell has no up view, and the separator is moved to index 0 so
        // that it draws above the cell instead of below it.
        if (categoryId.equals("0x00fc0e0e")) {
          // Hide the up view and move the separator to the top.
          vVideolistItem.findViewById(R.id.youtube_up_view).setVisibility(View.GONE);
          View separator = vVideolistItem.findViewById(R.id.separator);
          vVideolistItem.removeView(separator);
          vVideolistItem.addView(separator, 0);
        }
        VideoViewHolder videoHolder = new VideoViewHolder(vVideolistItem);
        holder = videoHolder;

        // Adjust image size.
        ViewGroup.LayoutParams layoutParams = videoHolder.videoImage.getLayoutParams();
        layoutParams.width = screenCropWidth;
        layoutParams.height = screenCropHeight;

        // Every clickable part gets the same listener, which works out from the clicked view which
        // action to run.
        videoHolder.itemView.setOnClickListener(itemClickListener);
        videoHolder.userImage.setOnClickListener(itemClickListener);
        videoHolder.userName.setOnClickListener(itemClickListener);
        videoHolder.followLayout.setOnClickListener(itemClickListener);
        videoHolder.videoViewLikes.setOnClickListener(itemClickListener);
        videoHolder.videoViewShare.setOnClickListener(itemClickListener);
        videoHolder.youtubeUpView.setOnClickListener(itemClickListener);
        videoHolder.youtubeDownView.setOnClickListener(itemClickListener);
        videoHolder.videoTitle.setOnClickListener(itemClickListener);
        videoHolder.videoViewComments.setOnClickListener(itemClickListener);
        videoHolder.videoClickCount.setOnClickListener(itemClickListener);
        break;
      // Album and album cover cells size their image container the same way as video cells, and
      // both use AlbumViewHolder.
      case 1:  // cell type 1: album cell
        View vAlbumListItem = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.newslist_item_album, parent, false);
        View vImageContainer = vAlbumListItem.findViewById(R.id.image_container);
        ViewGroup.LayoutParams lp = vImageContainer.getLayoutParams();
        lp.width = screenCropWidth;
        lp.height = screenCropHeight;
        vImageContainer.setLayoutParams(lp);
        holder = new AlbumViewHolder(vAlbumListItem);
        break;
      case 2:  // cell type 2: album cover in album inspector
        View vAlbumListItem2 = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.newslist_item_album_cover, parent, false);
        View vImageContainer2 = vAlbumListItem2.findViewById(R.id.image_container);
        ViewGroup.LayoutParams lp2 = vImageContainer2.getLayoutParams();
        lp2.width = screenCropWidth;
        lp2.height = screenCropHeight;
        vImageContainer2.setLayoutParams(lp2);
        holder = new AlbumViewHolder(vAlbumListItem2);
        break;
    }
    return holder;
  }

  /**
   * Converts the data record object into a simple view type identifier.
   */
  @Override
  public final int getItemViewType(int position) {
    Serializable serializable = items.get(position);
    // The numbers match the switch cases in onCreateViewHolder; any other record type gives -2,
    // which none of those cases builds.
    return serializable instanceof OVideo
        ? 0
        : serializable instanceof OAlbum
        ? 1
        : serializable instanceof OAlbumCover
        ? 2
        : -2;
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // A position outside the current list, for example after items were cleared, binds nothing.
    if (items == null || items.size() <= position) return;
    Serializable serializable = items.get(position);
    if (serializable instanceof OVideo) {
      if (holder instanceof VideoViewHolder) {
        VideoViewHolder videoHolder = (VideoViewHolder) holder;
        OVideo ovideo = (OVideo) serializable;
        // The video records its own list position, which is refreshed on every bind.
        ovideo.setPosInVideoList(position);

        // Load the thumbnail.
        String thumb = ovideo.getThumbnail();
        if (thumb != null) {
          videoHolder.videoImage.loadImageAnimated(thumb, R.drawable.ic_image_big_default, true);
        } else {
          videoHolder.videoImage.setImageResource(R.drawable.ic_image_big_default);
        }

        // Publisher name, duration and avatar are set only when a publisher exists, so a cell
        // reused for a video without one keeps the earlier values.
        if (ovideo.getPublisher() != null) {
          videoHolder.userName.setText(ovideo.getPublisher().getName());
          videoHolder.videoDuration.setText(CommonUtils.formatDuration(ovideo.getDuration()));

          videoHolder.userImage.loadAvatar(ovideo.getPublisher().getIcon(), R.drawable.me_default_avatar, true);
          videoHolder.userImage.setTag(R.id.user_image, ovideo);
        }

        videoHolder.videoTitle.setText(ovideo.getTitle());
        videoHolder.videoTitle.setTag(R.id.video_title, ovideo);
        // The untagged slot of the title holds the whole cell view, next to the OVideo stored
        // under video_title.
        videoHolder.videoTitle.setTag(holder.itemView);

        // Follow state and comment count.
        videoHolder.followLayout.setFollowed(ovideo.getPublisher() != null
            && FollowCache.isFollowing(ovideo.getPublisher().getId()));
        videoHolder.followLayout.setVisibility(View.VISIBLE);
        videoHolder.followLayout.setTag(R.id.follow_layout, ovideo);
        videoHolder.videoViewComments.setText(ovideo.getCommentCountText());
        videoHolder.videoViewComments.setTag(R.id.video_title, ovideo);

        // Like button.
        boolean liked = LikeCache.isLiked(ovideo);
        videoHolder.videoViewLikes.setCompoundDrawablesWithIntrinsicBounds(
            liked ? R.drawable.ic_like2 : R.drawable.ic_like3, 0, 0, 0);
        videoHolder.videoViewLikes.setText(ovideo.getLikeCountText(liked));
        videoHolder.videoViewLikes.setTag(R.id.video_view_likes, ovideo);
        videoHolder.videoViewShare.setTag(R.id.video_view_share, ovideo);

        // Video click count.
        videoHolder.videoClickCount.setText(ovideo.getClickCountText());
        videoHolder.videoClickCount.setTag(R.id.video_title, ovideo);

        // The cell keeps the content id and position so that code holding only the view can find
        // its record.
        holder.itemView.setTag(R.id.tag_video_id, ovideo.getContentId());
        holder.itemView.setTag(R.id.tag_video_pos, Integer.valueOf(position));
      }
    } else if (serializable instanceof OAlbum) {
      OAlbum album = (OAlbum) serializable;
      if (holder instanceof AlbumViewHolder) {
        AlbumViewHolder albumHolder = (AlbumViewHolder) holder;
        // The first image in the album's list is used; when the list is null or empty the empty
        // string is passed and the placeholder is given.
        String imageUrl = album.getImageList() != null &&
            !album.getImageList().isEmpty() ? album.getImageList().get(0) : "";
        albumHolder.icon.loadImageAnimated(imageUrl, R.drawable.ic_image_big_default, true);
        String[] lines = CommonUtils.splitTextIntoTwoLines(album.getTitle());
        albumHolder.titleLine1.setShadowLayer(ScreenUtils.dpToPx(2), 0, ScreenUtils.dpToPx(1), Color.parseColor("#80000000"));
        albumHolder.titleLine1.setText(lines[0]);
        // The second title line is shown only when the split produced text for it, and is hidden
        // otherwise so a single-line title takes no extra space.
        if (!TextUtils.isEmpty(lines[1])) {
          albumHolder.titleLine2.setShadowLayer(ScreenUtils.dpToPx(2), 0, ScreenUtils.dpToPx(1), Color.parseColor("#80000000"));
          albumHolder.titleLine2.setText(lines[1]);
          albumHolder.titleLine2.setVisibility(View.VISIBLE);
        } else {
          albumHolder.titleLine2.setVisibility(View.GONE);
        }

        int videoCount = album.getVideoCount();
        // The video count label is shown only for a positive count.
        if (videoCount > 0) {
          albumHolder.totalVideo.setShadowLayer(ScreenUtils.dpToPx(2), 0, ScreenUtils.dpToPx(1), Color.parseColor("#80000000"));
          albumHolder.totalVideo.setVisibility(View.VISIBLE);
          albumHolder.totalVideo.setText(context.getResources().getString(R.string.total_video, videoCount));
        } else {
          albumHolder.totalVideo.setVisibility(View.GONE);
        }
        holder.itemView.setTag(R.id.tag_video_id, album.getContentId());
        holder.itemView.setTag(R.id.tag_video_pos, Integer.valueOf(position));
      }
    } else if (serializable instanceof OAlbumCover) {
      OAlbumCover albumCover = (OAlbumCover) serializable;
      if (holder instanceof AlbumViewHolder) {
        AlbumViewHolder coverHolder = (AlbumViewHolder) holder;
        coverHolder.icon.loadImageAnimated(albumCover.getFirstImg(), R.drawable.ic_image_big_default, true);
        coverHolder.albumTitle.setText(albumCover.getTitle());
        coverHolder.albumDesc.setVisibility(View.VISIBLE);
        coverHolder.albumDesc.setText(albumCover.getSummary());
      }
    }
  }


  @Override
  public final int getItemCount() {
    return items.size();
  }

  // ********************* end of Adapter functions *****************************************

  public final ArrayList<Serializable> getItems() {
    // Returns the live list itself, so changes made by callers affect the adapter without any
    // notification.
    return items;
  }

  public final OVideo getNextVideo(String videoId) {
    int index = indexOfContentId(videoId);
    // The index -1 check covers a missing id, and the upper bound covers the last item. Example:
    // in a list of 5, index 4 has no next item and gives null. A neighbour that is not an OVideo
    // also gives null.
    if (index < items.size() - 1 && index != -1) {
      Serializable s = items.get(index + 1);
      return s instanceof OVideo ? (OVideo) s : null;
    }
    return null;
  }

  public final OVideo getPreviousVideo(String videoId) {
    int index = indexOfContentId(videoId);
    // Covers both a missing id (-1) and the first item, which has nothing before it.
    if (index <= 0) {
      return null;
    } else {
      Serializable s = items.get(index - 1);
      return s instanceof OVideo ? (OVideo) s : null;
    }
  }

  public final int indexOfContentId(String id) {
    // Only OVideo items are matched; a null or empty id, or an id found only on albums, gives -1.
    if (!TextUtils.isEmpty(id)) {
      for (int i = 0; i < items.size(); i++) {
        if (!(items.get(i) instanceof OVideo)) {
          continue;
        }
        if (id.equals(((OVideo) items.get(i)).getContentId())) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Searches the subtree of the start view first, then the subtree of each ancestor in turn, so it
   * can reach siblings and cousins as well as descendants. It returns null once the parent is no
   * longer a View, as at the root.
   */
  static View findViewInAncestors(View startView, int viewId) {
    if (startView != null) {
      while (true) {
        View v = startView.findViewById(viewId);
        if (v != null) {
          return v;
        }
        // try ancestors
        ViewParent parent = startView.getParent();
        if (parent instanceof View) {
          startView = (View) parent;
        } else {
          break;
        }
      }
    }
    return null;
  }
}
