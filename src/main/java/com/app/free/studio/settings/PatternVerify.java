/*
 * Pattern twin of PasswordVerify. With requestCode 4 a new pattern is drawn twice and stored under
 * lock_pattern (key_password is cleared); without a requestCode the stored pattern is checked before
 * SecuritySettings opens. Cancel or Back goes to LockScreenSettings when no requestCode was passed
 * and to SecuritySettings otherwise.
 */
package com.app.free.studio.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.view.LockPatternView;
import com.app.free.studio.view.PatternHelper;

import java.util.List;

/**
 * Reacts to the Cancel button and to pattern gestures; onItemSelected and onPatternCleared do
 * nothing.
 */
public class PatternVerify extends SettingsActivity implements View.OnClickListener, LockPatternView.OnPatternListener {

    private TextView promptView;

    private LockPatternView patternView;

    /**
     * Stays -1 unless the intent carries requestCode. Only 4 starts the new-pattern flow; any
     * other value checks the stored pattern like -1, but sends Cancel to SecuritySettings.
     */
    private int requestCode = -1;

    /**
     * First drawing while setting a new pattern; while empty, the next drawing is taken as the first.
     */
    private String firstPattern = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pattern_verify);

        promptView = (TextView) findViewById(R.id.enter_passcode);
        promptView.setText(R.string.pattern_draw);
        findViewById(R.id.cancel).setOnClickListener(this);
        patternView = (LockPatternView) findViewById(R.id.lock_pattern_view);
        patternView.setOnPatternListener(this);

        Intent intent = getIntent();
        if (intent.hasExtra("requestCode")) {
            // The default 4 is used only when the extra is present but not an int.
            requestCode = intent.getIntExtra("requestCode", 4);
        }

        // Index 1 keeps the layout's own background. Any other stored index must be a valid
        // position in IosWallpaper.WALLPAPER_IDS.
        int index = LockScreenUtils.getIntPref(this, "key_set_theme", 1);
        if (index != 1) {
            findViewById(R.id.bg_id).setBackgroundResource(IosWallpaper.WALLPAPER_IDS[index]);
        }
    }

    @Override
    public void onClick(View v) {
        goNext();
    }

    @Override
    public void onBackPressed() {
        goNext();
    }

    @Override
    public final void onItemSelected(String text) {
    }

    @Override
    public void onPatternStart() {
        // Cancels a pending reset so it cannot clear the pattern now being drawn.
        resetHandler.removeCallbacks(resetTask);
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        switch (requestCode) {
            case 4:
                verifyNewPattern(pattern);
                break;
            default:
                if (new PatternHelper(this).isCorrect(pattern)) {
                    // A correct pattern goes back to SecuritySettings and closes this screen.
                    LockScreenUtils.startActivityWithTransition(this, SecuritySettings.class, true);
                } else {
                    promptView.setText(R.string.pattern_wrong);
                    scheduleReset();
                }
                break;
        }
    }

    private void verifyNewPattern(List<LockPatternView.Cell> pattern) {
        // A drawing of fewer than 4 cells is rejected without touching firstPattern, so a short
        // second drawing keeps the first one.
        if (pattern.size() < 4) {
            promptView.setText(R.string.pattern_too_short);
        } else if ("".equals(firstPattern)) {
            // Stored as PatternHelper's string form so the second drawing can be compared with
            // equals.
            firstPattern = PatternHelper.patternToString(pattern);
            promptView.setText(R.string.pattern_again);
            // Returns before scheduleReset, so the grid clears at once without the Wrong display.
            patternView.clearPattern();
            return;
        } else if (firstPattern.equals(PatternHelper.patternToString(pattern))) {
            // The PIN is cleared first; getLockType checks it before the pattern, so a leftover
            // PIN would hide the new pattern.
            LockScreenUtils.putStringPref(this, "key_password", "");
            LockScreenUtils.putStringPref(this, "lock_pattern", firstPattern);
            LockScreenUtils.startActivityWithTransition(this, LockScreenSettings.class, true);
            return;
        } else {
            // firstPattern is kept, so the next drawing is compared with the same first drawing.
            promptView.setText(R.string.pattern_mismatch);
        }
        scheduleReset();
    }

    private void scheduleReset() {
        // Shows the drawing as wrong, then clears it 1000 ms later; removing first leaves a single
        // pending reset.
        patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        resetHandler.removeCallbacks(resetTask);
        resetHandler.postDelayed(resetTask, 1000);
    }

    private void goNext() {
        LockScreenUtils.startActivityWithTransition(PatternVerify.this, requestCode == -1 ? LockScreenSettings.class
                : SecuritySettings.class, true);
    }

    /**
     * Created with the activity, so the reset runs on that thread's Looper, the main thread.
     */
    private Handler resetHandler = new Handler();

    private Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };
}
