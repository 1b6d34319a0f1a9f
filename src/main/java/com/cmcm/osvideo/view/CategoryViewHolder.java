package com.cmcm.osvideo.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcm.osvideo.R;

/**
 * Holds a category tile's icon and title views, plus the tile root cast to FrameLayout, whose
 * padding and translation CategoryAdapter changes for each position.
 */
final class CategoryViewHolder extends RecyclerView.ViewHolder {
	FrameLayout container = null;
	AsyncImageView icon = null;
	TextView title = null;

	CategoryViewHolder(View itemView) {
		super(itemView);
		this.icon = (AsyncImageView)itemView.findViewById(R.id.category_iv);
		this.title = (TextView)itemView.findViewById(R.id.category_tv);
		this.container = (FrameLayout)itemView;
	}
}
