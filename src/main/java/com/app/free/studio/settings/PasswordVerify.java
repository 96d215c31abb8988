/*
 * Collects a 4- or 6-digit PIN from an on-screen keypad and, depending on the requestCode extra,
 * sets a new password, clears the stored one, or checks it before opening SecuritySettings. Each
 * digit press appends to input and lights the next step indicator; once all indicators are lit,
 * onClick dispatches on requestCode. Intermediate or wrong entries schedule resetTask on resetHandler,
 * which clears input and the indicators 100 ms later. The password lives under key_password
 * through LockScreenUtils; leaving by cancel or back goes to LockScreenSettings when no
 * requestCode was passed and to SecuritySettings otherwise.
 */
package com.app.free.studio.settings;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.ArrayList;

public class PasswordVerify extends SettingsActivity implements View.OnClickListener, Animation.AnimationListener {

    private static final int[] pinButtonIds = { R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3,
            R.id.pin_btn4, R.id.pin_btn5, R.id.pin_btn6, R.id.pin_btn7, R.id.pin_btn8, R.id.pin_btn9 };

    private final int[] shortStepIds = { R.id.pin_step_1, R.id.pin_step_2, R.id.pin_step_3, R.id.pin_step_4 };

    private final int[] longStepIds = { R.id.pin_step_1, R.id.pin_step_2, R.id.pin_step_3, R.id.pin_step_4,
            R.id.pin_step_5, R.id.pin_step_6 };

    private TextView promptView;

    private TextView cancelView;

    private int[] stepIds;

    /**
     * -1 means no requestCode extra; 1 sets a new password, 2 verifies and then clears it, 3 sets
     * one if none is stored or clears it on a match, and any other value verifies before opening
     * SecuritySettings.
     */
    private int requestCode = -1;

    /**
     * First entry while setting a new password; while empty, the next completed entry is taken as
     * the first one.
     */
    private String firstPassword = "";

    private StringBuffer input = new StringBuffer();

    private ArrayList<ImageView> stepViews = new ArrayList<ImageView>();

    /**
     * Digits in input, which equals the number of lit indicators; the digit branch never lets it
     * exceed stepIds.length.
     */
    private int enteredCount;

    /**
     * Set by goNext so onAnimationEnd repeats the same navigation.
     */
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passcode_verify);
        findViewById(R.id.pin_keypad).setBackgroundColor(Color.argb(153, 0, 0, 0));

        promptView = (TextView) findViewById(R.id.enter_passcode);
        cancelView = (TextView) findViewById(R.id.cancel);
        findViewById(R.id.cancel).setOnClickListener(this);

        for (int i = 0; i < pinButtonIds.length; i++) {
            ((Button) findViewById(pinButtonIds[i])).setOnClickListener(this);
        }

        boolean isLongPwd = false;

        Intent intent = getIntent();
        if (intent.hasExtra("requestCode")) {
             requestCode = getIntent().getIntExtra("requestCode", 1);
        } else {
        	// The stored password length is only checked when no request code was passed
        	String password = LockScreenUtils.getStringPref(this, "key_password", "");
        	if (password.length() == 6) {
        		isLongPwd = true;
        	} else {
        		isLongPwd = false;
        	}
        }

        if (isLongPwd == false) {
        	// The key_password_6 extra switches to six digits even when the stored length was not
        	// checked or is not 6.
        	isLongPwd = intent.hasExtra("key_password_6");
        }

        stepIds = isLongPwd ? longStepIds : shortStepIds;
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.pin_setup_size);
        // Six-digit mode makes all six indicators visible and sizes them to pin_setup_size;
        // four-digit mode keeps the layout's own sizing.
        for (int i = 0; i < stepIds.length; i++) {
			ImageView imageView = (ImageView) findViewById(stepIds[i]);
			if (isLongPwd) {
				imageView.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams params = imageView.getLayoutParams();
				params.height = dimensionPixelSize;
				params.width = dimensionPixelSize;
				imageView.setLayoutParams(params);
			}
			stepViews.add(imageView);
		}
        
        int index = LockScreenUtils.getIntPref(this, "key_set_theme", 1);
        // Theme index 1 keeps the layout's background; any other index picks the matching entry of
        // IosWallpaper.WALLPAPER_IDS.
        if(index != 1){
        	findViewById(R.id.bg_id).setBackgroundResource(IosWallpaper.WALLPAPER_IDS[index]);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // Cancel doubles as delete: with nothing entered it leaves the screen, otherwise
                // it drops the last digit and turns off its indicator, e.g. with 3 digits entered
                // indicator 3 goes off and 2 remain.
                if (enteredCount == 0) {
                    goNext();
                } else {
                    input.deleteCharAt(input.length() - 1);
                    stepViews.get(enteredCount - 1).setImageResource(R.drawable.pin_step_off);
                    --enteredCount;
                    if (enteredCount == 0) {
                        cancelView.setText(R.string.cancel);
                    }
                }
                break;

            default:
                if (enteredCount < stepIds.length) {
                    cancelView.setText(R.string.btn_delete_text);
                    // The digit comes from the button's label, so the keypad text defines the
                    // password characters.
                    input.append(((Button) v).getText());
                    stepViews.get(enteredCount).setImageResource(R.drawable.pin_step_on);
                    ++enteredCount;
                } else {
                    // A full entry waits for resetTask; a press before it must not dispatch it again.
                    break;
                }

                // Reached once the last indicator is lit, e.g. on the fourth press in four-digit
                // mode.
                if (enteredCount >= stepIds.length) {
                    switch (requestCode) {
                        case 1:
                            verifyNewPassword();
                            break;
                        case 2:
                            // On a match the stored password is overwritten with an empty value
                            // and RESULT_OK goes back to the caller.
                            if (isPasswordCorrect(input.toString())) {
                                savePassword(false);
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                promptView.setText(R.string.password_try_again);
                                scheduleReset();
                            }
                            break;
                        case 3:
                            if ("".equals(LockScreenUtils.getStringPref(this, "key_password", ""))) { // no password
                                verifyNewPassword();
                            } else {
                                // With a password stored, a matching entry clears it; the keypad
                                // is reset either way.
                                if (isPasswordCorrect(input.toString())) {
                                    firstPassword = "";
                                    savePassword(false);
                                }

                                scheduleReset();
                            }
                            break;
                        default:
                            if (isPasswordCorrect(input.toString())) {
                                LockScreenUtils.startActivityWithTransition(this, SecuritySettings.class, true);
                            } else {
                                promptView.setText(R.string.error_password);
                                scheduleReset();
                            }
                            break;
                    }
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        goNext();
    }

    @Override
    public final void onItemSelected(String text) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (finished) {
            LockScreenUtils.startActivityWithTransition(this, requestCode == -1 ? LockScreenSettings.class
                    : SecuritySettings.class, true);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    private void verifyNewPassword() {
        // Two passes: entering 1234 stores it and asks again; entering 1235 shows try again and
        // keeps 1234; entering 1234 once more saves it and opens LockScreenSettings without a
        // reset.
        if ("".equals(firstPassword)) {
            firstPassword = input.toString();
            promptView.setText(R.string.re_enter_your_password);
        } else {
            if (input.toString().equals(firstPassword)) {
                savePassword(true);
                LockScreenUtils.startActivityWithTransition(this, LockScreenSettings.class, true);
                return;
            } else {
                promptView.setText(R.string.password_try_again);
            }
        }
        scheduleReset();
    }

    private void savePassword(boolean saveNewPassword) {
        // false writes an empty value, which case 3 of onClick treats as no password.
        LockScreenUtils.putStringPref(this, "key_password", saveNewPassword ? firstPassword : ""); 
    }

    private void scheduleReset() {
        // Clearing waits 100 ms, so the last indicator is shown lit briefly before resetTask turns
        // them all off.
        resetHandler.postDelayed(resetTask, 100);
    }

    private boolean isPasswordCorrect(String password) {
        // Read on every call, so a value saved earlier on this screen is seen.
        String correctPwd = LockScreenUtils.getStringPref(this, "key_password", "");
        return correctPwd.equals(password);
    }

    private void goNext() {
        finished = true;
        LockScreenUtils.startActivityWithTransition(PasswordVerify.this, requestCode == -1 ? LockScreenSettings.class
                : SecuritySettings.class, true);
    }

    private Handler resetHandler = new Handler();

    private Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            // Only the typed digits and indicators are cleared, and cancel is labelled cancel again;
            // firstPassword and the prompt stay, so the confirmation pass still compares against
            // the first entry.
            enteredCount = 0;
            input.delete(0, input.length());
            cancelView.setText(R.string.cancel);
            for (ImageView imageView : stepViews) {
                imageView.setImageResource(R.drawable.pin_step_off);
            }
        }
    };
}
