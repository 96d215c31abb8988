/*
 * Runs the lock screen's unlock step, as either a PIN keypad or a pattern grid depending on the
 * stored lock type. onFinishInflate picks the mode once and configures only that mode's widgets.
 * PIN mode has keypad clicks flow through onClick, which fills the step indicators and compares
 * the typed string with the stored password. Pattern mode has touches forwarded to the
 * LockPatternView, whose callback checks the pattern. In both modes a correct entry posts
 * verifyRunnable, which calls back into the LockManagerView, so setLockManager must be called
 * before the user can finish.
 */
package com.app.free.studio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.free.studio.customer.LockableViewPager;
import com.app.free.studio.customer.SecondPager;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.libs.SystemHelper;
import com.app.free.studio.libs.Typefaces;
import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class PasswordView extends LinearLayout implements View.OnClickListener, Animation.AnimationListener, LockPatternView.OnPatternListener {
    private Context context;

    /**
     * Button at index i shows digitLabels[i] when labels are shuffled, so the digit typed is
     * whatever text the button displays, not its position.
     */
    private final int[] pinButtonIds = new int[]{
            R.id.pin_btn0,
            R.id.pin_btn1,
            R.id.pin_btn2,
            R.id.pin_btn3,
            R.id.pin_btn4,
            R.id.pin_btn5,
            R.id.pin_btn6,
            R.id.pin_btn7,
            R.id.pin_btn8,
            R.id.pin_btn9
    };

    /**
     * Four indicator dots, used only when the stored password has exactly four characters.
     */
    private final int[] shortStepIds = new int[]{
            R.id.pin_step_1,
            R.id.pin_step_2,
            R.id.pin_step_3,
            R.id.pin_step_4
    };

    /**
     * Six indicator dots, used for every password length other than four, including an empty
     * password.
     */
    private final int[] longStepIds = new int[]{
            R.id.pin_step_1,
            R.id.pin_step_2,
            R.id.pin_step_3,
            R.id.pin_step_4,
            R.id.pin_step_5,
            R.id.pin_step_6
    };

    /**
     * Its length is how many characters must be typed before the input is compared with the
     * password.
     */
    private int[] stepIds;

    /**
     * Filled in the same order as stepIds, so index enteredCount - 1 is always the dot for the
     * last typed character.
     */
    private ArrayList<ImageView> stepImages = new ArrayList<ImageView>();

    /**
     * Kept in step with enteredCount: every append or delete changes both, and onAnimationEnd
     * clears both together.
     */
    private StringBuffer input = new StringBuffer();
    private int enteredCount;
    private String password;
    private String[] digitLabels;
    private LinearLayout pinStepGroup;
    private TextView cancelText;
    private Vibrator vibrator;
    private Animation shakeAnimation;
    /**
     * True only in PIN mode when the "key_number" preference is set; it enables the shuffled
     * keypad labels.
     */
    private boolean useNumericPin;
    private LockPatternView patternView;
    private PatternHelper patternHelper;
    /**
     * Read by verifyRunnable; when set, a correct entry opens the camera and then unlocks.
     */
    private boolean forceReset;
    /**
     * Used without null checks by verifyRunnable and the emergency-text click.
     */
    private LockManagerView lockManager;

    public PasswordView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    /**
     * Read by verifyRunnable when forceReset is false; a correct entry then sends a notification
     * intent instead of unlocking.
     */
    private boolean lockOnComplete;

    @Override
    @SuppressLint("NewApi")
    protected void onFinishInflate() {
        super.onFinishInflate();
        int color = LockScreenUtils.getIntPref(context, "key_pin_pattern_color", Color.WHITE);
        TextView tipText = (TextView) findViewById(R.id.enter_passcode);

        // Lock type 1 selects the PIN keypad; any other value selects the pattern grid.
        if (LockScreenUtils.getLockType(context) == 1) {
            useNumericPin = LockScreenUtils.getBooleanPref(context, "key_number", false);
            //shuffle labels if necessary
            if (useNumericPin) {
                // One label per button, so the count matches pinButtonIds.length.
                digitLabels = LockScreenUtils.shuffleDigits(10);
            }

            pinStepGroup = (LinearLayout) findViewById(R.id.pin_step_group);

            cancelText = (TextView) findViewById(R.id.cancel);
            cancelText.setOnClickListener(this);
            cancelText.setTextColor(color);
            tipText.setTextColor(color);

            Typefaces.applyFont(context, "key_pin_pattern_font", cancelText, false);
            Typefaces.applyFont(context, "key_pin_pattern_font", (TextView) findViewById(R.id.enter_passcode), false);

            float scale = LockScreenUtils.getFloatPref(context, "key_pin_size", 1f);

            boolean supportZoom = Integer.valueOf(Build.VERSION.SDK).intValue() >= 11;

            // An empty default has length 0, so it falls through to the six-dot layout.
            password = LockScreenUtils.getStringPref(context, "key_password", "");

            if (password.length() == 4) {
                stepIds = shortStepIds;
            } else {
                stepIds = longStepIds;
            }

            //set up image views for step indicators
            ImageView stepImage;
            ViewGroup.LayoutParams params;
            int defSize = getResources().getDimensionPixelSize(R.dimen.pin_setup_size);
            for (int i = 0; i < stepIds.length; i++) {
                stepImage = (ImageView) findViewById(stepIds[i]);
                // Six-character passwords resize the dots through layout params. Other lengths use
                // view scaling when the SDK level is 11 or higher, and a 15dp base size below
                // that.
                if (password.length() == 6) {
                    params = stepImage.getLayoutParams();
                    params.height = (int) (scale * defSize);
                    params.width = (int) (scale * defSize);
                    stepImage.setLayoutParams(params);
                } else if (supportZoom) {
                    stepImage.setScaleX(scale);
                    stepImage.setScaleY(scale);
                } else {
                    params = stepImage.getLayoutParams();
                    float density = context.getResources().getDisplayMetrics().density;
                    // Worked example: density 2.0 gives 15 * 2.0 + 0.5 = 30.5, truncated to 30 px;
                    // with scale 1.5 the width becomes 45 px, and the height copies it.
                    defSize = (int) (15.0f * density + 0.5f);
                    params.width = (int) (scale * defSize);
                    params.height = params.width;
                }
                stepImage.setVisibility(VISIBLE);
                stepImages.add(stepImage);
            }

            //update pin buttons
            Button btn = null;
            ViewGroup.LayoutParams hl;
            int numColor = LockScreenUtils.getIntPref(context, "key_pin_num_color", Color.WHITE);
            int size = (int) (context.getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size) * scale);
            // The size is taken from button 0 in pixels and then converted to sp, because
            // setTextSize below is called with the SP unit.
            float textSize = ((Button) findViewById(pinButtonIds[0])).getTextSize() * scale;
            textSize = SystemHelper.pxToSp(context, textSize);
            for (int i = 0; i < pinButtonIds.length; i++) {
                btn = (Button) findViewById(pinButtonIds[i]);
                if (useNumericPin) {
                    btn.setText(digitLabels[i]);
                }

                hl = btn.getLayoutParams();
                hl.height = size;
                hl.width = size;
                btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                btn.setOnClickListener(this);
                btn.setTextColor(numColor);
                Typefaces.applyFont(context, "key_pin_num_font", btn, true);
            }
            //set up vibrator if necessary

            if (LockScreenUtils.getBooleanPref(context, "enable_vibtate", true)) {
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            }

            // Each text size is converted from px to sp before scaling, so the SP-unit setter gets
            // a matching value.
            tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, SystemHelper.pxToSp(context, tipText.getTextSize()) * scale);
            cancelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, SystemHelper.pxToSp(context, cancelText.getTextSize()) * scale);

            // The keypad and the pattern grid share one layout, so each mode hides the other's
            // view.
            findViewById(R.id.lock_pattern_view).setVisibility(View.GONE);

            // The emergency link appears only for non-China carriers, on devices with telephony,
            // with "key_eme" enabled; any exception leaves it hidden.
            try {
                if (LockScreenUtils.isNotChinaCarrier(context)) {
                    if (context.getPackageManager().hasSystemFeature(
                            PackageManager.FEATURE_TELEPHONY)
                            && LockScreenUtils.getBooleanPref(context,
                            "key_eme", true)) {
                        TextView eme = (TextView) findViewById(R.id.eme);
                        eme.setVisibility(View.VISIBLE);
                        eme.setTextColor(color);
                        Typefaces.applyFont(context, "key_pin_pattern_font", eme, false);
                        eme.setTextSize(TypedValue.COMPLEX_UNIT_SP, SystemHelper.pxToSp(context, eme.getTextSize()) * scale);
                        eme.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Delegates to the lock manager, which must already be set when
                                // the link is tapped.
                                lockManager.openTextActivity(true);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            findViewById(R.id.lock_pattern_layout).setVisibility(VISIBLE);

            findViewById(R.id.pattern_cancel).setOnClickListener(this);
            // A non-null patternView is how the touch handlers later tell that pattern mode is
            // active.
            patternView = (LockPatternView) findViewById(R.id.lock_pattern_view);
            try {
                int sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK).intValue();
                if (sdkVersion >= 11) {
                    patternView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Hides the keypad.
            findViewById(R.id.pin_keypad).setVisibility(View.GONE);

            patternView.setOnPatternListener(this);
            patternView.setTactileFeedbackEnabled(LockScreenUtils
                    .isVibrateEnabled(context));
            // Holds the stored pattern that onPatternDetected checks against.
            patternHelper = new PatternHelper(context);
            patternView.clearPattern();
            patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            // Stealth mode is turned on when "key_pattern_insivible" is false.
            if (!LockScreenUtils.getBooleanPref(context, "key_pattern_insivible", true)) {
                patternView.setInStealthMode(true);
            }
            ((TextView) findViewById(R.id.pattern_cancel)).setTextColor(color);
            ((TextView) findViewById(R.id.pattern_wrong_text)).setTextColor(color);
            Typefaces.applyFont(context, "key_pin_pattern_font", (TextView) findViewById(R.id.pattern_cancel), false);
            Typefaces.applyFont(context, "key_pin_pattern_font", (TextView) findViewById(R.id.pattern_wrong_text), false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // PIN mode leaves patternView null, so these touch rules apply only in pattern mode.
            if (patternView != null) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // A new touch hides the wrong-pattern text and cancels the pending clear,
                        // so an old wrongRunnable cannot wipe the pattern now being drawn.
                        findViewById(R.id.pattern_wrong_text).setVisibility(INVISIBLE);
                        // Stops the parent pager from taking the drag as a page swipe while the
                        // pattern is drawn; it is released on UP or CANCEL.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        patternView.removeCallbacks(wrongRunnable);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The gesture is never intercepted here; the result comes from the superclass.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean onTouch = false;
        try {
            if (patternView != null) {
                // In pattern mode, touches on this layout are handed straight to the pattern view,
                // so drawing works even outside its bounds. An exception falls back to normal
                // handling.
                onTouch = patternView.onTouchEvent(event);
            } else {
                onTouch = super.onTouchEvent(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onTouch = super.onTouchEvent(event);
        }
        return onTouch;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                // With nothing typed, the cancel text leaves for pager page 1. Otherwise it
                // deletes the last character and switches off its dot.
                if (enteredCount == 0) {
                    ViewParent parent = getParent();
                    if (parent instanceof LockableViewPager) {
                        ((LockableViewPager) parent).setCurrentItem(1);
                    } else if (parent instanceof SecondPager) {
                        ((SecondPager) parent).setCurrentItem(1);
                    }
                } else {
                    input.deleteCharAt(input.length() - 1);
                    stepImages.get(enteredCount - 1).setImageResource(R.drawable.pin_step_off);
                    enteredCount--;
                    if (enteredCount == 0) {
                        // The label flips back from delete to cancel once the input is empty
                        // again.
                        cancelText.setText(R.string.cancel);
                    }
                }
                break;
            case R.id.pattern_cancel:
                // Pattern mode has no partial input, so cancel always returns the pager to page 1.
                ViewParent parent = getParent();
                if (parent instanceof LockableViewPager) {
                    ((LockableViewPager) parent).setCurrentItem(1);
                } else if (parent instanceof SecondPager) {
                    ((SecondPager) parent).setCurrentItem(1);
                }
                break;
            default:
                // Any other click is a digit button. Once the input is full, presses append
                // nothing but still reach the check below.
                if (enteredCount < stepIds.length) {
                    cancelText.setText(R.string.btn_delete_text);
                    Button btn = (Button) view;
                    input.append(btn.getText());
                    enteredCount++;
                }

                // Example: password "1234" gives four dots. Typing 1, 2, 3, 5 makes enteredCount 4
                // and "1235" differs from it, so the dots shake. When the animation ends,
                // onAnimationEnd clears the input.
                if (enteredCount >= stepIds.length) {
                    if (!input.toString().equals(password)) {
                        // The shake is loaded once and reused. While it is still running it is not
                        // restarted, and the full input waits for onAnimationEnd to reset it.
                        if (shakeAnimation == null) {
                            shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.erro_shake_x);
                            shakeAnimation.setAnimationListener(this);
                            pinStepGroup.startAnimation(shakeAnimation);
                        } else if (shakeAnimation.hasEnded()) {
                            pinStepGroup.startAnimation(shakeAnimation);
                        }

                        if (vibrator != null) {
                            vibrator.vibrate(500);
                        }
                    } else {
                        // Removing first means repeated correct checks within 200 ms cause only
                        // one verifyRunnable run.
                        removeCallbacks(verifyRunnable);
                        postDelayed(verifyRunnable, 200);
                    }
                }

                // Marks the dot for the newest character. On a full input this re-marks the last
                // dot.
                if (enteredCount > 0) {
                    stepImages.get(enteredCount - 1).setImageResource(R.drawable.pin_step_on);
                }
                break;
        }
    }

    public final void setForceReset(boolean forceReset) {
        this.forceReset = forceReset;
    }

    public final void setLockOnComplete(boolean lockOnComplete) {
        this.lockOnComplete = lockOnComplete;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Runs only for the shake, the only animation with this listener, and resets the whole PIN
        // entry.
        enteredCount = 0;
        input.delete(0, input.length());
        for (ImageView step : stepImages) {
            step.setImageResource(R.drawable.pin_step_off);
        }
        cancelText.setText(R.string.btn_cancel_text);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public final void setLockManager(LockManagerView lockManager) {
        this.lockManager = lockManager;
    }

    @Override
    public final void onPatternStart() {
    }

    @Override
    public final void onPatternCleared() {
    }

    @Override
    public final void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // A null pattern is ignored.
        if (pattern != null) {

            boolean match = false;
            if (patternHelper.isCorrect(pattern)) {
                match = true;
            }

            if (match) {
                removeCallbacks(verifyRunnable);
                postDelayed(verifyRunnable, 200);
            } else {
                // A wrong pattern stays on screen in Wrong mode for 2000 ms, unless the next touch
                // cancels the clear first.
                findViewById(R.id.pattern_wrong_text).setVisibility(View.VISIBLE);
                patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                patternView.removeCallbacks(wrongRunnable);
                patternView.postDelayed(wrongRunnable, 2000);
            }
        }
    }

    private Runnable verifyRunnable = new Runnable() {
        @Override
        public final void run() {
            // With forceReset, the camera is started and then the device is unlocked. With only
            // lockOnComplete, the notification intent is sent and the method returns before
            // unlocking.
            if (forceReset) {
                lockManager.startCamera(null);
            } else if (lockOnComplete) {
                lockManager.sendNotificationIntent();
                return;
            }

            lockManager.performUnlock();
        }
    };

    private Runnable wrongRunnable = new Runnable() {
        @Override
        public final void run() {
            // Clears the red wrong pattern after the 2000 ms delay.
            patternView.clearPattern();
        }
    };
}
