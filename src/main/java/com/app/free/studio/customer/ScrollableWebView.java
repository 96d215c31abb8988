/*
 * Adds canScrollBy, a vertical check of whether the page can still scroll up (direction below
 * zero) or down.
 */
package com.app.free.studio.customer;

import android.webkit.WebView;

public final class ScrollableWebView extends WebView {

	public final boolean canScrollBy(int direction) {
		boolean canScroll = false;
		int offset = this.computeVerticalScrollOffset();
		// With range 1000 and extent 400 the result is 600, so down is allowed while offset is
		// below 599 and up while it is above 0.
		int scrollRange = this.computeVerticalScrollRange()
				- this.computeVerticalScrollExtent();
		if(scrollRange == 0 ){
			return false;
		}
		if (direction < 0) {
			canScroll = offset > 0;
		} else {
			 canScroll = offset < scrollRange - 1;
		}
		return canScroll;
	}

	protected ScrollableWebView() {
		super(null);
	}

}
