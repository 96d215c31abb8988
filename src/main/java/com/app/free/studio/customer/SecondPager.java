/*
 * A LockableViewPager with only the context constructor.
 */
package com.app.free.studio.customer;

import android.content.Context;

public class SecondPager extends LockableViewPager {

	public SecondPager(Context context) {
		super(context);
	}
}
