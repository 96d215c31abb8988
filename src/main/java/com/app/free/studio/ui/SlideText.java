/*
 * A TextView with a highlight band that sweeps across its text. An animator sets intervalX, each
 * change triggers a redraw, and onDraw passes the paint, the animating flag and intervalX to
 * SlideGradient before the text is drawn.
 */
package com.app.free.studio.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class SlideText extends TextView {
	private Paint paint;
	private SlideGradient gradient = new SlideGradient();

	private float intervalX;
	private boolean animating;
	private int currentColor;
	private int endColor = 0xFFFFFFFF;

	public SlideText(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = getPaint();
	}

	public float getIntervalX() {
		return intervalX;
	}

	/**
	 * The getter and setter names let an ObjectAnimator on "intervalX" reach this field;
	 * invalidate makes the next onDraw apply the new shift.
	 */
	public void setIntervalX(float intervalX) {
		this.intervalX = intervalX;
		invalidate();
	}

	public final void setAnimating(boolean animating) {
		this.animating = animating;
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		// The resolved color is stored so that applyGradient can use it as the band's outer color.
		currentColor = getCurrentTextColor();
	}

	@Override
	public void setTextColor(ColorStateList colors) {
		super.setTextColor(colors);
		currentColor = getCurrentTextColor();
	}

	@Override
	public void onDraw(Canvas canvas) {
		gradient.updateShader(paint, animating, intervalX);
		super.onDraw(canvas);
	}

	/**
	 * Must run before any draw with animating set, because updateShader uses the gradient built
	 * here.
	 */
	public final void applyGradient() {
		if (paint == null) {
			paint = this.getPaint();
		}
		gradient.setupGradient(this, currentColor, endColor);
	}
}
