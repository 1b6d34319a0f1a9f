/*
 * Shows a category's videos as a VideoListFragment page. onCreate reads the title and tags from
 * the arguments. onPrepareList hands the tags to the shared videoList after the superclass setup.
 * The title becomes the page title, and the header is always null.
 */
package com.cmcm.osvideo.pages;

import android.os.Bundle;

public final class CategoryFragment extends VideoListFragment {
    private String categoryTitle, categoryTags;

    /**
     * Without a Bundle from getArguments(), title and tags stay null, and null is then passed to
     * setDiscoveryCategory.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Bundle arguments = getArguments();
        if (arguments != null) {
            categoryTitle = arguments.getString("KEY_CATEGORY_TITLE");
            categoryTags = arguments.getString("KEY_CATEGORY_TAGS");
        }
    }

    @Override
    protected final void onPrepareList() {
        super.onPrepareList();
        videoList.setDiscoveryCategory(categoryTags);
    }

    @Override
    public final String getCategory() {
        return "0x00fd0d0d";
    }

    @Override
    public final String getHeader() {
        return null;
    }

    @Override
    public final String getTitle() {
        return categoryTitle;
    }

}
