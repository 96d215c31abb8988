/*
 * Extends a list so that a row can be dragged sideways and dismissed. A touch down on a row
 * records the start point, that row's view and a velocity tracker. A move past the touch slop
 * horizontally, while staying within it vertically, switches to swiping: it cancels the list's own
 * gesture, then slides and fades the row. On release the row is dismissed if it was dragged past
 * half its width or flung fast and mostly sideways. It slides off, its height collapses, the
 * listener (if set) gets the position, and the view's alpha, offset and height are put back.
 * Otherwise it springs back.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class SwipeListView extends ListView {
    // Cached ViewConfiguration and system-wide constant values
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    /**
     * Adapter position of the row under the last touch down; the dismiss animation copies it
     * because the next gesture overwrites it.
     */
    int downPosition;

    // Transient properties
    private float downX;
    private float downY;
    private boolean swiping;
    private VelocityTracker velocityTracker;
    /**
     * Row view under the touch down, found by converting the adapter position to a child index;
     * null when no child matches.
     */
    View swipingView;

    private int downViewWidth;

    LockManagerView.NotificationDismisser swipeListener;

    /**
     * Duration in milliseconds of each animation phase: slide-off, height collapse and
     * spring-back.
     */
    long animationDuration = 150;


    public final void setSwipeListener(LockManagerView.NotificationDismisser dismisser) {
        this.swipeListener = dismisser;
    }

	public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        // Eight times the system minimum fling speed, so slow flicks fall back to the half-width
        // distance rule; a system minimum of 50 px/s becomes 400 px/s.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() << 3;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Keeps the parent from taking over the gesture while a finger is down or moving, and lets
        // it go on up or cancel; any exception is printed and the list still runs its own
        // interception.
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onInterceptTouchEvent(event);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A tracker left over from a gesture that ended without a dismiss decision, such
                // as a cancel or a tap, is recycled before a new one is obtained.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                downX = event.getX();
                downY = event.getY();

                downPosition = pointToPosition((int) downX, (int) downY);

                // A touch outside any row leaves the tracker null, so the MOVE and UP branches
                // bail out and the list handles the gesture alone.
                if (downPosition == ListView.INVALID_POSITION) {
                    return super.onTouchEvent(event);
                }

                // Children are indexed from the first visible row, so position 12 with first
                // visible 10 is child 2.
                swipingView = getChildAt(downPosition - getFirstVisiblePosition());

                if (swipingView != null) {
                    downViewWidth = swipingView.getWidth();
                }

                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                break;
            }

            case MotionEvent.ACTION_MOVE: {

                if (velocityTracker == null || swipingView == null) {
                    break;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;

                // Swiping starts only for a mostly horizontal drag, with both checks using the
                // touch slop; once set, the flag stays on until up or cancel, even if the finger
                // later drifts vertically.
                if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < touchSlop) {
                    swiping = true;

                    // Cancel the list's own handling of this gesture
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    // Tells the list's own handler that the gesture ended, since from here on
                    // moves are consumed and never reach it.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL
                            | (event.getActionIndex()
                            << MotionEvent.ACTION_POINTER_INDEX_SHIFT));

                    super.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();

                }

                if (swiping) {
                    ViewHelper.setTranslationX(swipingView, deltaX);
                    // Opacity falls twice as fast as the offset grows and is clamped to 0..1: with
                    // a 400 px row, a 100 px drag gives alpha 0.5, and 200 px or more gives 0.
                    ViewHelper.setAlpha(swipingView, Math.max(0f, Math.min(1f,
                            1f - 2f * Math.abs(deltaX) / downViewWidth)));

                    // Consuming the move keeps the list from scrolling while the row is dragged.
                    return true;
                }

                break;
            }

            case MotionEvent.ACTION_UP: {

                // A release without an active swipe falls through to the list as a normal tap or
                // scroll end.
                if (velocityTracker == null || swipingView == null || !swiping) {
                    break;
                }

                float deltaX = event.getX() - downX;

                velocityTracker.addMovement(event);
                // Velocities come out in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);

                float velocityX = Math.abs(velocityTracker.getXVelocity());
                float velocityY = Math.abs(velocityTracker.getYVelocity());

                boolean dismiss = false;
                boolean dismissRight = false;

                // Distance is checked first and uses integer half-width, so a 401 px row needs
                // more than 200 px of travel. Otherwise a fling counts only if its speed is within
                // the min/max range and more horizontal than vertical; its direction comes from
                // the signed X velocity.
                if (Math.abs(deltaX) > downViewWidth / 2) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (minFlingVelocity <= velocityX && velocityX <= maxFlingVelocity
                        && velocityY < velocityX) {
                    dismiss = true;
                    dismissRight = velocityTracker.getXVelocity() > 0;
                }

                if (dismiss) {
                    // Copied into finals because the next touch down replaces the fields while
                    // these animations still run.
                    final View dismissView = swipingView;
                    final int dismissPosition = downPosition;
                    // Phase one slides the row a full width off the chosen side while fading it
                    // out.
                    ViewPropertyAnimator.animate(swipingView)
                            .translationX(dismissRight ? downViewWidth : -downViewWidth)
                            .alpha(0)
                            .setDuration(animationDuration)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    final ViewGroup.LayoutParams lp = dismissView
                                            .getLayoutParams();
                                    // Phase two shrinks the row's layout height from its current
                                    // value to zero, so the rows below close the gap.
                                    final int originalHeight = dismissView.getHeight();

                                    ValueAnimator animator = ValueAnimator
                                            .ofInt(originalHeight, 0).setDuration(
                                                    animationDuration);
                                    animator.start();
                                    animator.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // The listener hears the position only after both
                                            // phases finish; the view then gets back full opacity,
                                            // no offset and its original height, so the list can
                                            // show it again.
                                            if (swipeListener != null) {
                                                swipeListener.dismiss(dismissPosition);
                                            }

                                            ViewHelper.setAlpha(dismissView, 1f);
                                            ViewHelper.setTranslationX(dismissView, 0);

                                            lp.height = originalHeight;
                                            dismissView.setLayoutParams(lp);
                                        }
                                    });

                                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                        @Override
                                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                            lp.height = (Integer) valueAnimator
                                                    .getAnimatedValue();
                                            dismissView.setLayoutParams(lp);
                                        }
                                    });
                                }

                            });
                } else {
                    // Not dismissed: animate back to rest, clearing any listener that an earlier
                    // dismiss slide set on this view's animator.
                    ViewPropertyAnimator.animate(swipingView).translationX(0).alpha(1)
                            .setDuration(animationDuration).setListener(null);
                }

                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                swiping = false;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // A cancelled drag springs the row back; the tracker is left for the next touch
                // down to recycle.
                if (swiping && swipingView != null) {
                    ViewPropertyAnimator.animate(swipingView).translationX(0).alpha(1)
                            .setDuration(animationDuration).setListener(null);
                }
                swiping = false;
            }
        }
        // Down, up, cancel and non-swiping moves all reach the list's normal handling too.
        return super.onTouchEvent(event);
    }

}
