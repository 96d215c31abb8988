/*
 * Drives the SlideText sweep with one ObjectAnimator on intervalX that repeats without end. start
 * builds the animator lazily and reuses it, and the listener clears it when the animation ends.
 * stop cancels the animator and resets the text; reset drops the animator so the next start builds
 * a new one.
 */
package com.app.free.studio.ui;

import android.annotation.SuppressLint;
import android.os.Build;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public final class SlideTextAnimator {

	private ObjectAnimator animator;
	private int repeatCount = ValueAnimator.INFINITE;
	private long duration = 1500l;
	private long startDelay = 300l;

	public final void start(final SlideText text) {
		// A second start while the animation runs is ignored.
		if (animator != null && animator.isRunning())
			return;

		if (animator == null) {
			text.setAnimating(true);
			// Runs from 0 to the text width, so with the doubled shift the band travels two
			// widths. The width is measured only when the animator is built.
			animator = ObjectAnimator.ofFloat(text, "intervalX", 0.0F,
					text.getPaint()
							.measureText(text.getText().toString()));
			animator.setRepeatCount(repeatCount);
			animator.setDuration(duration);
			animator.setStartDelay(startDelay);
			Animator.AnimatorListener listener = new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				@SuppressLint("NewApi")
				public void onAnimationEnd(Animator animation) {
					text.setAnimating(false);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						text.postInvalidate();
					} else {
						text.postInvalidateOnAnimation();
					}
					// With infinite repeats the animation ends only through cancel. Clearing the
					// field here makes the next start build a fresh animator.
					animator = null;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			};
			animator.addListener(listener);
		}
		text.setAnimating(true);
		animator.start();
	}

	public final void stop(final SlideText text) {
		if (animator != null) {
			animator.cancel();
			if (text != null) {
				text.setAnimating(false);
				text.setIntervalX(0f);
			}
		}
	}
	
	public final void reset() {
		// Passing null leaves the text untouched before the animator is dropped.
		stop(null);
		animator = null;
	}
}
