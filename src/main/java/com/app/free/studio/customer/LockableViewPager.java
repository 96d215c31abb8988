/*
 * Lets swiping be switched off and logs IllegalArgumentException and
 * ArrayIndexOutOfBoundsException from the superclass's touch handling instead of letting them
 * escape. A lock lifts itself when the gesture ends.
 */
package com.app.free.studio.customer;

import android.content.Context;
import android.view.MotionEvent;

public class LockableViewPager extends CustomerViewPager {
	private boolean swipeEnabled = true;

	public LockableViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// UP or CANCEL turns paging back on before the check below, so the gesture's last
			// event already reaches the superclass and a lock lasts at most one gesture.
			switch (event.getAction()) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				this.swipeEnabled = true;
			}
			// While locked, events are consumed and the pages do not move.
			return swipeEnabled ? super.onTouchEvent(event) : true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return false;
	}

	public final void setPagingEnabled(boolean enabled){
		this.swipeEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			return super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return false;
	}

}
