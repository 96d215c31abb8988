/*
 * Lets a ViewPager run on the package's own PagerAdapter type by wrapping it in AdapterBridge, a
 * support-library PagerAdapter. The bridge forwards page count, view matching, page creation and
 * removal, and data-set observer registration to the wrapped adapter.
 */
package com.app.free.studio.customer;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class CustomerViewPager extends ViewPager {

	public CustomerViewPager(Context context) {
		super(context);
	}

	public void setAdapter(PagerAdapter adapter) {
		// Each call wraps the adapter in a new bridge, so the ViewPager only ever sees the bridge.
		super.setAdapter(new AdapterBridge(adapter));
	}

	/**
	 * The count comes from getCount2. destroyItem passes on only the container and position, not
	 * the page object. Observers are registered on the wrapped adapter, so it is the one that must
	 * send data-set changes.
	 */
	private static final class AdapterBridge extends android.support.v4.view.PagerAdapter {
		private final PagerAdapter adapter;

		AdapterBridge(PagerAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public int getCount() {
			return adapter.getCount2();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return adapter.isViewFromObject(view, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return adapter.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			adapter.destroyItem(container, position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterObserver(observer);
		}
	}
}
