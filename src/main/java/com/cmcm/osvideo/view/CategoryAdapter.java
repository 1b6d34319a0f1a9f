/*
 * Fills a two-column grid of square tiles from the static DiscoveryView.categories list. Each tile
 * shows "#" plus its title and an icon. Tapping a tile reports the tags and position through
 * DiscoveryView.onCategoryClick, then opens a CategoryFragment that carries the title and tags.
 * The host context must be OSVideoActivity, because the click handler casts to it.
 */
package com.cmcm.osvideo.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.R;
import com.cmcm.osvideo.pages.CategoryFragment;
import com.cmcm.osvideo.utilities.ClickGuard;
import com.cmcm.osvideo.utilities.ScreenUtils;

final class CategoryAdapter extends RecyclerView.Adapter {

	final DiscoveryView view;

	CategoryAdapter(DiscoveryView view) {
		super();
		this.view = view;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
		CategoryViewHolder holder = (CategoryViewHolder) h;

		final CategoryItem item = DiscoveryView.categories.get(position);
		final String title = view.getResources().getString(item.titleResId);
		final int iconRes = item.iconResId;

		holder.title.setText("#" + title);
		holder.icon.setImageResource(iconRes);

		// Positions 0 and 1 form the top row and get no top gap; every later row gets a 2dp gap
		// above it.
		int top = position == 0 || position == 1 ? 0 : ScreenUtils.dpToPx(2);
		// Odd positions are the right column and shift right by half the gap. Position 3 gets both
		// the top gap and the shift.
		int left = position % 2 == 0 ? 0 : ScreenUtils.dpToPx(2) / 2;

		holder.container.setPadding(0, top, 0, 0);
		holder.container.setTranslationX(left);

		// A new listener is set on each bind, so it captures the item, title and position of the
		// current binding.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ClickGuard.isFastClick()) return;

				Bundle args = new Bundle();
				args.putString("KEY_CATEGORY_TITLE", title);
				args.putString("KEY_CATEGORY_TAGS", item.tags);

				CategoryFragment fragment = new CategoryFragment();
				fragment.setArguments(args);

				DiscoveryView.onCategoryClick(item.tags, position);

				((OSVideoActivity)view.getContext()).showFragment(fragment, title);
			}
		});
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.discovery_category_item, parent, false);

		ViewGroup.LayoutParams lps = v.getLayoutParams();
		int screenWidth = ScreenUtils.getScreenWidth();
		int gapWidth = ScreenUtils.dpToPx(2);
		// Half the screen less half the gap. With a 1080px screen and a 6px gap this gives 537px,
		// and the height is set to match for square tiles.
		int colWidth = screenWidth/2 - gapWidth/2;
		lps.height = lps.width = colWidth;

		return new CategoryViewHolder(v);
	}

	@Override
	public final int getItemCount() {
		return DiscoveryView.categories.size();
	}
}
