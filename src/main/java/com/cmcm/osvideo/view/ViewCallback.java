package com.cmcm.osvideo.view;

/**
 * Callbacks for refresh, selection by label, and dismissal.
 */
public interface ViewCallback {
	void onRefresh();
	void onSelect(String label);
	void onDismiss();
}
