/*
 * Plays show and hide animations on a view. Scale, fade and spin effects use framework Animation
 * sets, and flip and slide use nineoldandroids Animator sets. Every hiding animation ends through
 * HideAfterAnimation or HideAfterAnimator, which set the view GONE and then call the helper's
 * single shared callback. fadeIn is the only method that shows a view, and it reports nothing on
 * completion.
 */
package com.app.free.studio.libs;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public final class AnimationHelper {

	/**
	 * One slot per helper, read by the listeners only when an animation ends, so replacing it also
	 * affects animations already running.
	 */
	private AnimationCallback callback;

	public void setCallback(AnimationCallback callback) {
		this.callback = callback;
	}

	/**
	 * Codes 0 to 7 select linear, accelerate, decelerate, accelerate-decelerate, bounce,
	 * overshoot, anticipate and anticipate-overshoot. Any other code, such as -1, leaves the
	 * interpolator unchanged. Duration and start offset are set in every case.
	 */
	private static void applyInterpolator(Animation animContainer, int it,
			long d, long offset) {
		switch (it) {
		case 0:
			animContainer.setInterpolator(new LinearInterpolator());
			break;
		case 1:
			animContainer.setInterpolator(new AccelerateInterpolator());
			break;
		case 2:
			animContainer.setInterpolator(new DecelerateInterpolator());
			break;
		case 3:
			animContainer.setInterpolator(new AccelerateDecelerateInterpolator());
			break;
		case 4:
			animContainer.setInterpolator(new BounceInterpolator());
			break;
		case 5:
			animContainer.setInterpolator(new OvershootInterpolator());
			break;
		case 6:
			animContainer.setInterpolator(new AnticipateInterpolator());
			break;
		case 7:
			animContainer.setInterpolator(new AnticipateOvershootInterpolator());
			break;
		default:
			break;
		}
		animContainer.setDuration(d);
		animContainer.setStartOffset(offset);
	}

	/**
	 * Listener for the property-animation hides. The view is hidden only in onAnimationEnd, and
	 * onAnimationCancel does nothing itself.
	 */
	final class HideAfterAnimator implements Animator.AnimatorListener {
		private AnimationHelper owner = AnimationHelper.this;
		private View target;

		public HideAfterAnimator(View targetView) {
			this.target = targetView;
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			target.setVisibility(View.GONE);
			if (owner.callback != null)
				owner.callback.onFinished();
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationStart(Animator animation) {
		}

	}

	/**
	 * Listener for the framework Animation hides, with the same end behaviour.
	 */
	final class HideAfterAnimation implements Animation.AnimationListener {
		private AnimationHelper owner = AnimationHelper.this;
		private View target;

		public HideAfterAnimation(View targetView) {
			this.target = targetView;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			target.setVisibility(View.GONE);
			if (owner.callback != null)
				owner.callback.onFinished();
		}

	}

	public void zoomOut(View target, long duration, int direction) {
		// Shrinks the view to nothing. The pivot is its left edge, at the bottom for a positive
		// direction and at the top otherwise.
		ScaleAnimation sa = new ScaleAnimation(1.0f, 0f, 1.0f, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				direction > 0 ? 1f : 0f);
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0f);
		// AnimationSet(false) lets each child keep its own interpolator, and durations are set on
		// the children rather than the set.
		AnimationSet animSet = new AnimationSet(false);
		animSet.addAnimation(sa);
		animSet.addAnimation(aa);
		sa.setDuration(duration);
		aa.setDuration(duration);
		animSet.setAnimationListener(new HideAfterAnimation(target));
		target.startAnimation(animSet);
	}

	public void flip(View target, long duration, int direction) {
		AnimatorSet as = new AnimatorSet();
		// Turns about the Y axis to 90 degrees for direction 0 and to -90 for any other value,
		// while fading out.
		final ObjectAnimator rah = ObjectAnimator.ofFloat(target, "rotationY",
				new float[] { 0f, direction == 0 ? 90 : -90 });
		final ObjectAnimator alpa = ObjectAnimator.ofFloat(target, "alpha",
				new float[] { 1f, 0f });
		rah.setDuration(duration);
		alpa.setDuration(duration);
		as.setInterpolator(new LinearInterpolator());
		as.playTogether(alpa, rah);
		as.addListener(new HideAfterAnimator(target));
		as.start();
	}

	public void slideOut(View target, long duration, int direction) {
		AnimatorSet as = new AnimatorSet();
		// Moves one view width right for a positive direction and left otherwise. A view not yet
		// laid out has width 0 and only fades.
		final ObjectAnimator moveh = ObjectAnimator.ofFloat(target,
				"translationX", new float[] { 0f,
						direction > 0 ? target.getWidth() : -target.getWidth() });
		final ObjectAnimator alpha = ObjectAnimator.ofFloat(target, "alpha",
				new float[] { 1f, 0f });
		moveh.setDuration(duration);
		alpha.setDuration(duration);
		as.setInterpolator(new LinearInterpolator());
		as.playTogether(alpha, moveh);
		as.addListener(new HideAfterAnimator(target));
		as.start();
	}

	public void collapse(View target) {
		// Flattens vertically about the parent's centre in 500 ms while the fade takes 600 ms, so
		// the view is hidden after 600 ms.
		ScaleAnimation sa = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0f,
				Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT,
				0.5f);
		sa.setDuration(500);
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0f);
		aa.setDuration(600);
		AnimationSet animSet = new AnimationSet(false);
		animSet.addAnimation(sa);
		animSet.addAnimation(aa);
		animSet.setAnimationListener(new HideAfterAnimation(target));
		target.startAnimation(animSet);
	}

	public void fadeIn(View target, long duration, long offset) {
		Animation alpha = new AlphaAnimation(0f, 1f);
		// -1 keeps the default interpolator. The view is made visible before the animation starts
		// so it fades in from transparent.
		applyInterpolator(alpha, -1, duration, offset);
		target.setVisibility(View.VISIBLE);
		target.startAnimation(alpha);
	}

	public void fadeOut(View target, long duration, long offset) {
		Animation alpha = new AlphaAnimation(1f, 0f);
		// Code 0 selects linear.
		applyInterpolator(alpha, 0, duration, offset);
		alpha.setAnimationListener(new HideAfterAnimation(target));
		target.startAnimation(alpha);
	}

	public void scaleUpFade(View target, long duration, long offset) {
		// Grows to 150 percent about the parent's centre while fading. Both children take the
		// duration and offset set on the set below.
		ScaleAnimation sa = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
				Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT,
				0.5f);

		AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
		AnimationSet animSet = new AnimationSet(false);
		animSet.addAnimation(sa);
		animSet.addAnimation(aa);
		applyInterpolator(animSet, -1, duration, offset);
		animSet.setAnimationListener(new HideAfterAnimation(target));
		target.startAnimation(animSet);
	}

	public void spinShrink(View target) {
		// Shrinks to 10 percent about the view's centre and fades over 600 ms, while one turn from
		// 360 to 0 degrees runs from 50 ms to 600 ms.
		ScaleAnimation sa = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		sa.setDuration(600);
		RotateAnimation ra = new RotateAnimation(360, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ra.setDuration(550);
		ra.setStartOffset(50);

		AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
		aa.setDuration(600);
		AnimationSet animSet = new AnimationSet(false);
		animSet.addAnimation(sa);
		animSet.addAnimation(ra);
		animSet.addAnimation(aa);
		animSet.setAnimationListener(new HideAfterAnimation(target));
		target.startAnimation(animSet);
	}

	/**
	 * Called after a hiding animation has set its view GONE.
	 */
	public interface AnimationCallback {
		public void onFinished();
	}
}
