/*
 * Shows a square swatch of one solid color held in a bitmap the view owns. setFillColor creates or
 * repaints that bitmap, detaching recycles it, and attaching rebuilds it in the last color.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomerView extends ImageView {
	private float density = 0;
	private int color = Color.WHITE;
	private Bitmap bitmap;

	public CustomerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The fill released at detach is drawn afresh.
		if (bitmap == null && getDrawable() != null)
			setFillColor(color);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (bitmap != null) {
			try {
				if (!bitmap.isRecycled())
					bitmap.recycle();
				bitmap = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void setFillColor(int color) {
		// The early return also requires a bitmap, so a call after detach rebuilds the swatch even
		// when the color is unchanged.
		if (this.color == color && bitmap != null) {
			return;
		}

		this.color = color;
		if (bitmap == null) {
			// The side is 31dp in pixels, truncated: a density of 1.5 gives 46.5, which becomes
			// 46.
			bitmap = Bitmap.createBitmap((int) (31.0F * this.density), (int) (31.0F * this.density),
					Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(this.color);
		} else {
			bitmap.eraseColor(this.color);
		}
		setImageBitmap(bitmap);
	}
}
