package com.cmcm.osvideo.view;

/**
 * Callbacks for refresh, selection by content id, and dismissal.
 */
public interface ViewCallback {
	void onRefresh();
	void onSelect(String contentId);
	void onDismiss();
}
