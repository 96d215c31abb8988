/*
 * Base for pager content. Subclasses supply the page count and how views match page objects, and
 * must override instantiateItem and destroyItem, whose defaults throw
 * UnsupportedOperationException. Observers go through the package-private final methods into a
 * DataSetObservable.
 */
package com.app.free.studio.customer;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;

public abstract class PagerAdapter {
	private DataSetObservable observable = new DataSetObservable();

	public abstract int getCount2();

	public abstract boolean isViewFromObject(View view, Object object);

	public Object instantiateItem(View view, int position) {
		throw new UnsupportedOperationException(
				"Required method instantiateItem was not overridden");
	}

	public void destroyItem(View view, int position) {
		throw new UnsupportedOperationException(
				"Required method destroyItem was not overridden");
	}

	final void registerObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	final void unregisterObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}

}
