/*
 * Shows up to six albums from DiscoveryAlbumViewPager's item list as swipeable pages. It reads and
 * writes the pager's shared items, uPack and moduleId. instantiateItem binds each page's cover, a
 * title split over two lines and a video count, and tags the view with its album. onClick reads
 * that tag back to open an AlbumDetailFragment and log the click. destroyItem stores detached
 * views, and instantiateItem reuses the most recent one before inflating a new one. refreshAlbums
 * puts newly loaded albums at the front, drops older entries with the same content id, and when it
 * dropped any, rewrites the cached list.
 */
package com.cmcm.osvideo.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.R;
import com.cmcm.osvideo.loader.DiskCache;
import com.cmcm.osvideo.loader.ORequest;
import com.cmcm.osvideo.loader.bean.OAlbum;
import com.cmcm.osvideo.loader.bean.OAlbumData;
import com.cmcm.osvideo.pages.AlbumDetailFragment;
import com.cmcm.osvideo.report.V3Report;
import com.cmcm.osvideo.userlog.UserBehaviorLogger;
import com.cmcm.osvideo.utilities.ClickGuard;
import com.cmcm.osvideo.utilities.CommonUtils;
import com.cmcm.osvideo.utilities.ScreenUtils;
import com.cmcm.osvideo.utilities.ThreadUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

final class AlbumPagerAdapter extends PagerAdapter
		implements View.OnClickListener {
	private DiscoveryAlbumViewPager pager;
	/**
	 * Views detached by destroyItem, reused last-in first-out by instantiateItem.
	 */
	private List<View> recycledViews = new ArrayList<>();

	AlbumPagerAdapter(DiscoveryAlbumViewPager pager) {
		super();
		this.pager = pager;
	}

	@Override
	public final int getCount() {
		// Caps the page count: 10 items give 6 pages, 3 items give 3.
		return Math.min(pager.items.size(), 6);
	}

	@Override
	public final boolean isViewFromObject(View view, Object obj) {
		return view != null && view == obj;
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		View view;

		if (recycledViews.size() == 0) {
			LayoutInflater inflater = LayoutInflater.from(container.getContext());
			view = inflater.inflate(R.layout.discovery_album_item, container, false);
		} else {
			view = recycledViews.remove(recycledViews.size() - 1);
		}
		// Every page shares this listener; onClick tells pages apart only by the view tag set
		// below.
		view.setOnClickListener(this);
		container.addView(view);

		Object tag = pager.items.get(position);
		// Entries that are not OAlbum get the layout without any binding.
		if (tag instanceof OAlbum) {
			AsyncImageView iv = (AsyncImageView) view.findViewById(R.id.album_item_iv);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);

			OAlbum album = (OAlbum)tag;

			List<String> images = album.getImageList();
			// Uses the first image if there is one; otherwise passes null together with the
			// default drawable.
			iv.loadImage(images != null && !images.isEmpty() ? images.get(0) : null, R.drawable.ic_image_big_default);

			// Index 0 always fills line one; line two is hidden when index 1 is empty.
			String[] split = CommonUtils.splitTextIntoTwoLines(album.getTitle());
			TextView title = (TextView) view.findViewById(R.id.title_line1);
			title.setShadowLayer(ScreenUtils.dpToPx(2), 0, ScreenUtils.dpToPx(1), Color.parseColor("#80000000"));
			title.setText(split[0]);

			title = (TextView) view.findViewById(R.id.title_line2);
			title.setShadowLayer(ScreenUtils.dpToPx(2), 0, ScreenUtils.dpToPx(1), Color.parseColor("#80000000"));
			if (!TextUtils.isEmpty(split[1])) {
				title.setText(split[1]);
				title.setVisibility(View.VISIBLE);
			} else {
				title.setVisibility(View.GONE);
			}

			TextView tv = (TextView)view.findViewById(R.id.total_video);
			tv.setShadowLayer(ScreenUtils.dpToPx(2), 0, ScreenUtils.dpToPx(1), Color.parseColor("#80000000"));

			int count = album.getVideoCount();
			// A count of zero or less hides the label instead of showing "0".
			if (count > 0) {
				tv.setVisibility(View.VISIBLE);
				String text = pager.getResources().getString(R.string.total_video, count);
				tv.setText(text);
			} else {
				tv.setVisibility(View.GONE);
			}

			view.setTag(tag);
		}

		return view;
	}

	/**
	 * Every page is rebuilt on notifyDataSetChanged: refreshAlbums prepends albums, so a page kept
	 * as unchanged would go on showing (and opening) the album that used to sit at its position.
	 */
	@Override
	public final int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object obj) {
		container.removeView((View) obj);
		recycledViews.add((View) obj);
	}

	public final void refreshAlbums(ArrayList<Serializable> list, String uPack, boolean needCache, ORequest req) {
		if (list != null && !list.isEmpty()) {
			boolean duplicated = false;

			if (pager.items != null) {
				for (int i = pager.items.size() - 1; i >= 0; i--) {
					// Both lists are cast to OAlbum, so they must hold only albums. The loop runs
					// from the end so that removing index i does not shift entries it has not
					// visited yet. Example: items [A,B,C] and list [B,D] remove B, then become
					// [B,D,A,C].
					String cid = ((OAlbum) pager.items.get(i)).getContentId();

					if (cid != null) {
						for (int j = 0; j < list.size(); j++) {
							if (cid.equals(((OAlbum) list.get(j)).getContentId())) {
								pager.items.remove(i);
								duplicated = true;
								break;
							}
						}
					}
				}
			}

			pager.items.addAll(0, list);

			// The cache is rewritten only when an old entry was replaced and a request gives the
			// cache key.
			if (duplicated && req != null) {
				final String cacheKey = req.getCacheKey();

				// The task gets its own copy, so later changes to pager.items do not reach the
				// cache.
				final ArrayList snapshot = new ArrayList<>();
				snapshot.addAll(pager.items);
				ThreadUtils.post(1, new Runnable() {
					@Override
					public void run() {
						Object data = DiskCache.getInstance().read(cacheKey);
						if (null == data) {
							data = new OAlbumData();
						}
						// An existing entry of another type is written back unchanged.
						if (data instanceof OAlbumData) {
							((OAlbumData)data).setData(snapshot);
						}
						DiskCache.getInstance().write(cacheKey, data);
					}
				});
			}
		}

		// uPack is updated even when the list is null or empty.
		if (uPack != null) {
			pager.uPack = uPack;
		}
	}

	@Override
	public final void onClick(View v) {
		if (ClickGuard.isFastClick()) {
			return;
		}
		Object tag = v.getTag();
		if (tag instanceof OAlbum) {
			// Opening the detail page needs OSVideoActivity, so other hosts ignore the click.
			if (!(pager.getContext() instanceof OSVideoActivity)) {
				return;
			}

			OAlbum album = (OAlbum)tag;

			AlbumDetailFragment fragment = new AlbumDetailFragment();
			Bundle args = new Bundle();
			args.putString("KEY_UPACK", pager.uPack);
			args.putSerializable("KEY_ALBUM", album);
			fragment.setArguments(args);

			V3Report.reportVideoPlay(
					pager.moduleId,
					pager.uPack,
					album
			);

			((OSVideoActivity) pager.getContext()).showFragment(fragment,
					album.getContentId());

			//埋点
			String location = CommonUtils.getReportLocation(pager.moduleId, null);
			UserBehaviorLogger.onClick(false, "videogb_click_subject", "contentid", album.getContentId(), "location", location);
		}
	}
}
