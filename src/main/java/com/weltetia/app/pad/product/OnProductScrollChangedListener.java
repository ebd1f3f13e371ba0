package com.weltetia.app.pad.product;

/**
 * Receives scroll changes of a product view, new origin first, then previous.
 */
public interface OnProductScrollChangedListener {

	/**
     * Called when the view is scrolling.
     *
     * @param l The current horizontal scroll origin.
     * @param t The current vertical scroll origin.
     * @param oldl Previous horizontal scroll origin.
     * @param oldt Previous vertical scroll origin.
     */
	void onScrollChanged(int l, int t, int oldl, int oldt);
}
