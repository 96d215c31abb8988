/*
 * A checkbox drawn as a sliding switch from two bitmaps, keeping its own checked flag in place of
 * the base class state. thumbOffset places the wider track bitmap under the mask, from minOffset
 * (off) to 0 (on). Touches drag the track, and a tap or release starts an animation that steps the
 * offset toward one end. When the offset reaches an end, setChecked runs shortly after; it saves
 * the state under the storage key and tells the listener.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.lockscreen.LockTicker;

public class IosSwitch extends CheckBox {
	private Context context;
	/**
	 * isChecked, toggle and setChecked all read this field, not the state held by CheckBox.
	 */
	private boolean checked = false;
	private Bitmap trackBitmap;
	private Bitmap maskBitmap;
	/**
	 * The value -1 marks the offset as unset until the first measure centers the bitmaps.
	 */
	private float topOffset = -1;
	/**
	 * Negative, because the track is wider than the mask: a 100 px track over a 60 px mask gives
	 * -40.
	 */
	private float minOffset;
	private float restOffset;
	private float thumbOffset;
	private float dragStartX;
	private float downX;
	private float downY;
	private float width;
	private float height;
	private float extraHeight;
	private float animPosition;
	private float animStep;
	private float animDistance;
	private boolean animating;
	private boolean dragPastHalf;
	/**
	 * Stops the save and listener steps from running again when the listener calls setChecked
	 * itself.
	 */
	private boolean notifying;
	private int touchSlop;
	private int pressTimeout;
	private PorterDuffXfermode xfermode;
	private CompoundButton.OnCheckedChangeListener checkedListener;
	/**
	 * Alpha for the drawing layer; setEnabled drops it to 127 when the switch is disabled.
	 */
	private int alpha = 255;
	private RectF bounds;
	private Paint paint;
	private String storageKey;
	private ClickAction clickAction;

	public IosSwitch(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.checkboxStyle);
		this.context = context;
	}

	public IosSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.paint = new Paint();
		this.paint.setColor(0xffffffff);

		//init bitmap
		Resources res = context.getResources();
		// A release counts as a tap only if it comes within this many milliseconds of the press.
		this.pressTimeout = ViewConfiguration.getPressedStateDuration() +
				ViewConfiguration.getTapTimeout();
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		this.trackBitmap = BitmapFactory.decodeResource(res, R.drawable.toggle);
		this.maskBitmap = BitmapFactory.decodeResource(res, R.drawable.toggle_mask);
		this.width = this.maskBitmap.getWidth();
		this.height = this.maskBitmap.getHeight();
		this.minOffset = -(this.trackBitmap.getWidth() - this.width);
		this.restOffset = 0.0F;
		// Starts at the off position, because checked is false at this point.
		this.thumbOffset = this.checked ? 0.0F : this.minOffset;
		float density = this.getResources().getDisplayMetrics().density;
		// Animation speed in pixels per second, rounded: density 2 gives 700.
		this.animDistance = (int) (350.0F * density + 0.5F);
		this.extraHeight = (int) (15.0F * density + 0.5F);
		this.bounds = new RectF(0.0F, 0.0F, this.maskBitmap.getWidth(),
				this.maskBitmap.getHeight() + this.extraHeight);
		// SRC_OUT keeps the track only where the mask drawn just before it is transparent.
		this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
	}

	public IosSwitch(Context context) {
		this(context, null);
		this.context = context;
	}

	public void setEnabled(boolean enabled) {
		this.alpha = enabled ? 255 : 127;
		super.setEnabled(enabled);
	}

	public boolean isChecked() {
		return this.checked;
	}

	public void toggle() {
		this.setChecked(!this.checked);
	}

	public final void setStorageKey(String key) {
		this.storageKey = key;
	}

	private void setCheckedLater(final boolean checked) {
		this.postDelayed(new Runnable() {
			public final void run() {
				setChecked(checked);
			}
		}, 10L);
	}

	public void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			this.thumbOffset = checked ? 0.0F : this.minOffset;
			this.invalidate();
			// The new state and offset are applied even during a notification; only the save and
			// the listener call are skipped.
			if (!this.notifying) {
				this.notifying = true;
				if (storageKey != null) {
					LockScreenUtils.putBooleanPref(context, storageKey, this.checked);
				}
				if (this.checkedListener != null) {
					this.checkedListener.onCheckedChanged(this, this.checked);
				}
				this.notifying = false;
			}
		}
	}

	/**
	 * The listener is kept here and not passed to the base class, so only this class's setChecked
	 * invokes it.
	 */
	@Override
	public void setOnCheckedChangeListener(
			CompoundButton.OnCheckedChangeListener listener) {
		this.checkedListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		float dx = Math.abs(x - this.downX);
		float dy = Math.abs(y - this.downY);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			ViewParent parent = this.getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			this.downX = x;
			this.downY = y;
			// A drag starts from the rest position of the current state, not from a point partway
			// through an animation.
			this.dragStartX = !this.checked ? this.minOffset : 0.0F;
			this.dragPastHalf = this.checked;
			break;
		case MotionEvent.ACTION_MOVE:
			// The offset follows the finger and is clamped to the track's range.
			this.thumbOffset = this.dragStartX + event.getX() - this.downX;
			if (this.thumbOffset <= this.minOffset) {
				this.thumbOffset = this.minOffset;
			}

			if (this.thumbOffset >= 0.0F) {
				this.thumbOffset = 0.0F;
			}

			// Past the midpoint counts as on: with minOffset -40, an offset of -15 is 25 from the
			// off end, which is over 20, so the result is true.
			this.dragPastHalf = this.thumbOffset - this.minOffset > (0.0F - this.minOffset) / 2.0F;
			break;
		case MotionEvent.ACTION_UP:
			long eventTime = event.getEventTime();
			long downTime = event.getDownTime();
			// A short, still press is a tap and toggles; any other release snaps to the side
			// chosen by dragPastHalf.
			if (dy < this.touchSlop && dx < this.touchSlop
					&& eventTime - downTime < this.pressTimeout) {
				if (this.clickAction == null) {
					this.clickAction = new ClickAction();
				}

				// If the post is refused, the click runs at once.
				if (!this.post(this.clickAction)) {
					this.performClick();
				}
			} else {
				this.animateTo(this.dragPastHalf);
			}
			break;
		default:
			break;
		}

		this.invalidate();
		return this.isEnabled();
	}

	/**
	 * The state changes only when the animation reaches an end.
	 */
	public boolean performClick() {
		this.animateTo(!this.checked);
		return true;
	}

	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}

	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}

	protected void onDraw(Canvas canvas) {
		// Drawing into an offscreen layer makes SRC_OUT combine with the mask alone, and lets
		// alpha dim the whole switch.
		canvas.saveLayerAlpha(this.bounds, this.alpha, Canvas.ALL_SAVE_FLAG);
		canvas.drawBitmap(this.maskBitmap, 0.0F, this.topOffset, paint);
		paint.setXfermode(xfermode);
		canvas.drawBitmap(trackBitmap, this.thumbOffset, this.topOffset, paint);
		paint.setXfermode(null);
		// The mask is drawn again so it sits on top of the track.
		canvas.drawBitmap(maskBitmap, 0.0F, this.topOffset, paint);
		canvas.restore();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size comes from the mask bitmap and the extra height; the measure specs are not
		// consulted.
		this.setMeasuredDimension((int) this.width,
				(int) (this.height + this.extraHeight));
		if (this.topOffset == -1.0F) {
			this.topOffset = this.extraHeight / 2.0F;
		}

	}

	private void animateTo(boolean toChecked) {
		this.animating = true;
		// A positive step moves toward 0, the on end.
		this.animStep = toChecked ? this.animDistance : -this.animDistance;
		this.animPosition = this.thumbOffset;
		(new IosSwitch.AnimationTick()).run();
	}

	/**
	 * Each run moves the offset by one 30 ms share of the speed: at 700 px/s that is 21 px. On
	 * reaching an end it clamps the offset, stops, and schedules setChecked 10 ms later. A run
	 * after that finds animating false and does nothing.
	 */
	final class AnimationTick implements Runnable {
		private IosSwitch owner;

		private AnimationTick() {
			this.owner = IosSwitch.this;
		}

		public final void run() {
			if (owner.animating) {
				owner.animPosition += owner.animStep * 30.0F / 1000.0F;
				if (owner.animPosition >= 0.0F) {
					owner.animating = false;
					owner.animPosition = 0.0F;
					owner.setCheckedLater(true);
				} else if (owner.animPosition <= owner.minOffset) {
					owner.animating = false;
					owner.animPosition = owner.minOffset;
					owner.setCheckedLater(false);
				}

				owner.thumbOffset = owner.animPosition;
				owner.invalidate();
				LockTicker.schedule(this);

			}
		}
	}

	final class ClickAction implements Runnable {
		private IosSwitch owner;

		private ClickAction() {
			this.owner = IosSwitch.this;
		}

		public final void run() {
			this.owner.performClick();
		}
	}
}
