package com.cmcm.osvideo.view;

/**
 * One cell of the Discovery category grid: its picture, its localised name and the tag id that
 * the category feed asks the server for.
 */
final class CategoryItem {
    final int iconResId;
    final int titleResId;
    final String tags;

    CategoryItem(int iconResId, int titleResId, String tags) {
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.tags = tags;
    }
}
