/*
 * Holder for a heading row that puts a TitleItem's text into its title view.
 */
package com.cmcm.osvideo.adapter;

import android.view.View;
import android.widget.TextView;

import com.cmcm.osvideo.R;

public final class TitleViewHolder extends BaseViewHolder {
    private TextView titleView;

    public TitleViewHolder(View convertView) {
        super(convertView);
        this.titleView = (TextView) convertView.findViewById(R.id.title);
    }

    @Override
    public final void bind(FeedItem item) {
        // Other item types leave the previous text in place.
        if (item instanceof TitleItem) {
            this.titleView.setText(((TitleItem) item).title);
        }
    }
}
