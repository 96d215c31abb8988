/*
 * Shows and removes the lock screen as overlay windows added directly to the WindowManager. showLockScreen
 * builds the lock layout on first use and picks its window type and flags from the status-bar
 * preferences and the Native helper; it can also add a fully transparent full-screen window before
 * the lock layout. unlock removes both windows, drops the views so the next show inflates them
 * again, and fires the dismiss callback once. The shown flag, read and written under the object's
 * lock, stops show and hide from adding or removing the same windows twice. The view with id
 * lockview receives this object as its lock callback.
 */
package com.app.free.studio.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.libs.Native;
import com.app.free.studio.settings.TextSettings;
import com.app.free.studio.view.LockManagerView;

public final class KeyguardListener {
    private Native nativeHelper = new Native();
    private View lockView;
    private CloseCallback dismissListener;
    private FrameLayout rootLayout;
    private boolean shown = false;
    private View transparentView;
    private boolean useSystemStatusBar;
    private WindowManager.LayoutParams windowParams;
    private WindowManager windowManager;
    /**
     * Separate parameters for the transparent window: alpha 0 keeps it invisible while it still
     * spans the full screen.
     */
    private WindowManager.LayoutParams transparentParams;

    public KeyguardListener(Context context) {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.windowParams = new WindowManager.LayoutParams();
        this.windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        this.windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.transparentParams = new WindowManager.LayoutParams();
        this.transparentParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        this.transparentParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.transparentParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        this.transparentParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

        int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        this.transparentParams.flags = flags;
        this.transparentParams.alpha = 0.0f;
        this.windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

        String requiredSign = Native.getLegalSign();
        String actualSign = LockScreenUtils.getSignatureHash(context);
        // The window format is preset only when the helper's required signature equals the app's
        // computed signature hash; show later sets the format again on both branches.
        if (requiredSign.equals(actualSign)) {
            this.windowParams.format = -3;
        }
    }

    public final synchronized void showLockScreen(Context context) {
        if (!this.shown) {
            // Build.VERSION.SDK is the API level as a string, parsed here; below 14 the
            // TextSettings activity is started on every show while the lock is hidden.
            if (Integer.valueOf(Build.VERSION.SDK).intValue() < 14) {
                Intent contextIntent = new Intent(context, TextSettings.class);
                contextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(contextIntent);
            }

            String requiredSign;
            String actualSign;
            // Views are built only when none exist; hide sets them to null, so every show after a
            // hide inflates a fresh layout.
            if (this.lockView == null) {
                int i;
                WindowManager.LayoutParams layoutParams;
                boolean useSystemBar = LockScreenUtils.isSystemStatusBarEnabled(context);
                // With the system status bar setting on, the window becomes TYPE_SYSTEM_ALERT with
                // the first flag set. Otherwise it stays TYPE_SYSTEM_ERROR, and the stored
                // preference chooses the second or first flag set.
                if (useSystemBar) {
                    this.windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                    layoutParams = this.windowParams;
                    i = this.nativeHelper.getRFlag1(context);
                } else {
                    // This field is updated only on this branch, so it keeps its earlier value
                    // when the system status bar setting is on.
                    this.useSystemStatusBar = LockScreenUtils.getBooleanPref(context, "key_use_system_status_bar", false);
                    this.windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                    layoutParams = this.windowParams;
                    if (this.useSystemStatusBar) {
                        i = this.nativeHelper.getRFlag2(context);
                    } else {
                        i = this.nativeHelper.getRFlag1(context);
                    }
                }
                layoutParams.flags = i;

                this.rootLayout = new FrameLayout(context);
                this.lockView = View.inflate(context, R.layout.activity_main, null);

                requiredSign = Native.getLegalSign();
                actualSign = LockScreenUtils.getSignatureHash(context);
                if (!requiredSign.equals(actualSign)) {
                    this.windowParams.format = this.nativeHelper.getRFormat(context);
                } else {
                    // The transparent window is created only when the signatures match and neither
                    // status-bar option is on.
                    if (!useSystemBar && !this.useSystemStatusBar) {
                        this.transparentView = View.inflate(context, R.layout.transparent, null);
                    }
                    this.windowParams.format = this.nativeHelper.getRFormat(context);
                }

                ((LockManagerView) this.lockView.findViewById(R.id.lockview)).setLockCallback(this);
                this.rootLayout.addView(this.lockView);
            }

            // The transparent window is added before the lock layout; hide and
            // removeTransparentView remove it through the same reference.
            if (this.transparentView != null) {
                this.windowManager.addView(this.transparentView, this.transparentParams);
            }
            this.windowManager.addView(this.rootLayout, this.windowParams);
        }
        // Set outside the block, so a second show while already shown adds no windows and leaves
        // the flag true.
        this.shown = true;
    }

    public final synchronized void unlock() {
        // Windows are removed only while shown, so a second hide does not remove windows that are
        // no longer attached.
        if (this.windowManager != null && this.shown) {
            if (this.transparentView != null) {
                this.windowManager.removeView(this.transparentView);
            }
            this.windowManager.removeView(this.rootLayout);

            this.lockView = null;
            this.rootLayout = null;
            this.transparentView = null;
        }
        // The flag reset and callback run even when nothing was shown, so hide always notifies a
        // pending dismiss listener once and clears it; an exception from the callback is printed
        // and swallowed.
        this.shown = false;
        try {
            if (this.dismissListener != null) {
                this.dismissListener.onDismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.dismissListener = null;
    }

    /**
     * Removes only the invisible window and keeps the lock layout on screen; a later hide then
     * skips it because the reference is null.
     */
    public final synchronized void removeTransparentView() {
        if (this.windowManager != null && this.shown && this.transparentView != null) {
            this.windowManager.removeView(this.transparentView);
            this.transparentView = null;
        }
    }

    public final synchronized boolean isLockShowing() {
        return this.shown;
    }

    public final synchronized View getLockView() {
        return this.lockView;
    }

    public final synchronized void setDismissListener(CloseCallback callback) {
        this.dismissListener = callback;
    }

    /**
     * Applies the same visibility to whichever of the three views currently exist; null views are
     * skipped.
     */
    public final void setVisibility(int visibility) {
        if (this.rootLayout != null) {
            this.rootLayout.setVisibility(visibility);
        }
        if (this.lockView != null) {
            this.lockView.setVisibility(visibility);
        }
        if (this.transparentView != null) {
            this.transparentView.setVisibility(visibility);
        }
    }

    public interface CloseCallback {
        void onDismiss();
    }
}
