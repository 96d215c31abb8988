/*
 * Lets the user scale the PIN keypad with a seek bar and previews the change live on the keypad
 * buttons, the prompt text and the step indicators. The bar runs 0 to 50 and maps to a scale of
 * 0.5 to 1.0, which applyScale applies from cached original sizes. Pressing back stores the scale
 * under key_pin_size and leaves. The class also carries the same PIN entry and password handling
 * as PasswordVerify, driven by requestCode in onClick, but here the keypad buttons get no listener
 * and the cancel view is hidden.
 */
package com.app.free.studio.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.libs.SystemHelper;
import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.ArrayList;

public class PinSizeSettings extends SettingsActivity implements View.OnClickListener, Animation.AnimationListener {

	private static final int[] pinButtonIds = { R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3,
			R.id.pin_btn4, R.id.pin_btn5, R.id.pin_btn6, R.id.pin_btn7, R.id.pin_btn8, R.id.pin_btn9 };

	private final int[] shortStepIds = { R.id.pin_step_1, R.id.pin_step_2, R.id.pin_step_3, R.id.pin_step_4 };

	private final int[] longStepIds = { R.id.pin_step_1, R.id.pin_step_2, R.id.pin_step_3, R.id.pin_step_4,
			R.id.pin_step_5, R.id.pin_step_6 };

	private TextView promptView;

	private TextView cancelView;

	private TextView sizeTitle;

	private SeekBar pinSizeBar;

	private int[] stepIds;

	/**
	 * -1 when the intent has no requestCode extra; leaving then goes to LockScreenSettings,
	 * otherwise to SecuritySettings.
	 */
	private int requestCode = -1;

	private String firstPassword = "";

	private StringBuffer input = new StringBuffer();

	private ArrayList<ImageView> stepViews = new ArrayList<ImageView>();

	private int enteredCount;

	private boolean finished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pin_size_settings);

		// With cancel hidden, leaving goes through back, which also saves the size.
		findViewById(R.id.cancel).setVisibility(View.GONE);
		findViewById(R.id.pin_keypad).setBackgroundColor(Color.argb(153, 0, 0, 0));

		if (getIntent().hasExtra("requestCode")) {
			requestCode = getIntent().getIntExtra("requestCode", 1);
		}

		promptView = (TextView) findViewById(R.id.enter_passcode);
		cancelView = (TextView) findViewById(R.id.cancel);
		findViewById(R.id.cancel).setOnClickListener(this);

		for (int i = 0; i < pinButtonIds.length; i++) {
			// keypad buttons get no click listener on this screen
		}
		String password = LockScreenUtils.getStringPref(this, "key_password", "");
		// The number of indicators follows only the stored password length here: 6 gives six
		// indicators, any other length four.
		stepIds = password.length() == 6 ? longStepIds : shortStepIds;
		int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.pin_setup_size);
		for (int i = 0; i < stepIds.length; i++) {
			ImageView imageView = (ImageView) findViewById(stepIds[i]);
			if (stepIds.length == 6) {
				imageView.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams params = imageView.getLayoutParams();
				params.height = dimensionPixelSize;
				params.width = dimensionPixelSize;
				imageView.setLayoutParams(params);
			}
			stepViews.add(imageView);
		}

		sizeTitle = (TextView) findViewById(R.id.pin_size_title);
		pinSizeBar = (SeekBar) findViewById(R.id.seekBar);
		pinSizeBar.setVisibility(View.VISIBLE);
		pinSizeBar.setMax(50);
		// Inverse of the listener's mapping: a stored scale of 1 gives progress 50, and 0.75 gives
		// 25.
		pinSizeBar.setProgress((int) Math.round((LockScreenUtils.getFloatPref(this, "key_pin_size", 1) - 0.5) * 100));

		applyScale(LockScreenUtils.getFloatPref(this, "key_pin_size", 1));

		pinSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0 gives 0.5, 25 gives 0.75, 50 gives 1.0.
				float scale = (progress + 50) / 100f;
				applyScale(scale);
			}
		});

		int index = LockScreenUtils.getIntPref(this, "key_set_theme", 1);
		if(index != 1){
			findViewById(R.id.bg_id).setBackgroundResource(IosWallpaper.WALLPAPER_IDS[index]);
		}
	}

	/**
	 * Original sizes captured on the first applyScale call, 0 meaning not yet captured; scaling
	 * from the originals keeps each scale absolute instead of compounding on the last one.
	 */
	private float buttonTextSize = 0f;
	private float promptTextSize = 0f;
	private int stepSize = 0;

	private void applyScale(float scale) {
		// Shows the raw float, e.g. 0.75.
		sizeTitle.setText(scale + "");
		int defaultSize = getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size);
		// E.g. a 120 px default at scale 0.75 gives 90 px buttons.
		int newSize = (int) (defaultSize * scale);
		if (buttonTextSize == 0f) {
			buttonTextSize = ((Button) findViewById(pinButtonIds[0])).getTextSize();
		}
		// The cached original text size is turned into sp, multiplied by the scale and is
		// applied in sp units.
		float spTextSize = SystemHelper.pxToSp(this, buttonTextSize) * scale;
		for (int i = 0; i < pinButtonIds.length; i++) {
			Button button = (Button) findViewById(pinButtonIds[i]);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, spTextSize);
			ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
			layoutParams.height = newSize;
			layoutParams.width = newSize;
			button.setLayoutParams(layoutParams);
		}
		if (promptTextSize == 0) {
			promptTextSize = promptView.getTextSize();
		}
		promptView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SystemHelper.pxToSp(this, promptTextSize) * scale);

		// For six indicators the size comes from pin_setup_size, as in onCreate. For four it is
		// the first indicator's width, which is 0 before layout, so the call from onCreate leaves
		// the indicators unscaled and later calls retry until a width is known.
		if (stepSize == 0) {
			if (stepIds.length == 6) {
				stepSize = getResources().getDimensionPixelSize(R.dimen.pin_setup_size);
			} else {
				stepSize = stepViews.get(0).getWidth();
			}
		}
		
		if (stepSize != 0) {
			for (int i = 0; i < stepViews.size(); i++) {
				ImageView iv = stepViews.get(i);
				ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
				// Indicators stay square, e.g. 40 px at scale 0.5 gives 20 px.
				layoutParams.width = (int) (stepSize * scale);
				layoutParams.height = (int) (stepSize * scale);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel:
				// Once digits are entered, cancel acts as delete and removes the last digit and
				// its indicator; with none entered it leaves the screen.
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
					input.append(((Button) v).getText());
					stepViews.get(enteredCount).setImageResource(R.drawable.pin_step_on);
					++enteredCount;
				}

				// Once every indicator is lit, the request code decides: 1 sets a new password in
				// two passes, 2 clears it after a match and finishes with RESULT_OK, 3 sets one
				// when none is stored or clears it on a match, and any other value opens
				// SecuritySettings on a match.
				if (enteredCount >= stepIds.length) {
					switch (requestCode) {
						case 1:
							verifyNewPassword();
							break;
						case 2:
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
							if ("".equals(LockScreenUtils.getStringPref(this, "key_password", ""))) { // no
								// password
								verifyNewPassword();
							} else {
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
		// Turns the bar back into a scale with the listener's mapping, so progress 30 stores 0.8.
		LockScreenUtils
				.putFloatPref(this, "key_pin_size", (pinSizeBar.getProgress() + 50) / 100f);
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
		// The first pass stores the entry and asks for it again; the second saves it only on a
		// match, otherwise firstPassword is kept for another try.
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
		// Clearing writes an empty value, which case 3 of onClick reads as no password.
		LockScreenUtils.putStringPref(this, "key_password", saveNewPassword ? firstPassword
				: "");
	}

	private void scheduleReset() {
		// resetTask runs 100 ms later on resetHandler, leaving the last indicator lit until then.
		resetHandler.postDelayed(resetTask, 100);
	}

	private boolean isPasswordCorrect(String password) {
		String correctPwd = LockScreenUtils.getStringPref(this, "key_password", "");
		return correctPwd.equals(password);
	}

	private void goNext() {
		// finished makes onAnimationEnd navigate to the same target.
		finished = true;
		LockScreenUtils.startActivityWithTransition(PinSizeSettings.this,
				requestCode == -1 ? LockScreenSettings.class : SecuritySettings.class, true);
	}

	private Handler resetHandler = new Handler();

	private Runnable resetTask = new Runnable() {

		@Override
		public void run() {
			// Only the digits and indicators are cleared; firstPassword and the prompt text stay
			// as they are.
			enteredCount = 0;
			input.delete(0, input.length());
			for (ImageView imageView : stepViews) {
				imageView.setImageResource(R.drawable.pin_step_off);
			}
		}
	};
}
