package com.app.free.studio.customer;

import android.webkit.WebView;

public final class ScrollableWebView extends WebView {

	public final boolean canScrollBy(int direction) {
		boolean remined = false;
		int p = this.computeVerticalScrollOffset();
		int scrollRange = this.computeVerticalScrollRange()
				- this.computeVerticalScrollExtent();
		if(scrollRange == 0 ){
			return false;
		}
		if (direction < 0) {
			remined = p > 0;
		} else {
			 remined = p < scrollRange - 1;
		}
		return remined;
	}

	protected ScrollableWebView() {
		super(null);
	}

}
