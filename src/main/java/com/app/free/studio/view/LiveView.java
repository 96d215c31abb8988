/*
 * Hosts up to two particle renderers chosen from preferences and redraws them in a loop.
 * setRunning starts or stops a runnable that marks a frame ready, invalidates the view and reposts
 * itself every frameDelay milliseconds. onDraw passes that mark to each renderer and then clears
 * it. Attaching does not start the loop; detaching stops it and releases both renderers.
 */
package com.app.free.studio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.app.free.studio.lockscreen.LockScreenUtils;

@SuppressLint("WrongCall")
public class LiveView extends View {
	private ParticleEffect butterRenderer;
	private ParticleEffect animationRenderer;
	/**
	 * Stays at 20 only when neither renderer exists, in which case the loop never starts.
	 */
	private int frameDelay = 20;
	/**
	 * True only for the first draw after a loop tick, so draws caused by anything else pass false.
	 */
	private boolean frameReady;
	private Paint butterPaint = new Paint();
	private Paint animationPaint = new Paint();
	private Handler handler = new Handler();
	private boolean stopped = false;
	private PaintFlagsDrawFilter drawFilter;

	private Runnable drawRunnable = new Runnable() {
		public void run() {
			try {
				frameReady = true;
				invalidate();
				// The invalidate above still takes effect after a stop; only the repost is
				// skipped.
				if (stopped)
					return;

				handler.postDelayed(this, frameDelay);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public LiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (LockScreenUtils.isNotChinaCarrier(context)
				&& LockScreenUtils.getBooleanPref(context, "key_enable_butter", true)) {
			butterRenderer = new TextRainEffect(context, 6);
		}
		if (LockScreenUtils.getBooleanPref(context, "key_enable_animation", true)) {
			animationRenderer = new TextFadeEffect(context, 20);
		}
		// When both renderers exist, the fade renderer's delay is used.
		if (butterRenderer != null || animationRenderer != null) {
			frameDelay = animationRenderer != null ? animationRenderer.getFrameDelay()
					: butterRenderer.getFrameDelay();
			// Adds antialiasing and bitmap filtering to every draw on the canvas.
			drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			butterPaint.setAntiAlias(true);
			animationPaint.setAntiAlias(true);
		}
	}

	public final void setRunning(boolean running) {
		if (running) {
			this.stopped = false;
			if (butterRenderer != null || animationRenderer != null) {
				// Removing any pending run first keeps repeated calls from starting two loops.
				handler.removeCallbacks(this.drawRunnable);
				handler.postDelayed(this.drawRunnable, this.frameDelay);
			}
		} else {
			this.stopped = true;
			handler.removeCallbacks(this.drawRunnable);
		}
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.stopped = true;
		handler.removeCallbacks(this.drawRunnable);
		if (butterRenderer != null) {
			butterRenderer.release();
		}
		if (animationRenderer != null) {
			animationRenderer.release();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (drawFilter != null) {
			canvas.setDrawFilter(drawFilter);
		}
		if (butterRenderer != null) {
			butterRenderer.drawFrame(canvas, this.frameReady, butterPaint);
		}
		if (animationRenderer != null) {
			animationRenderer.drawFrame(canvas, this.frameReady, animationPaint);
		}
		this.frameReady = false;
		super.onDraw(canvas);
	}
}
