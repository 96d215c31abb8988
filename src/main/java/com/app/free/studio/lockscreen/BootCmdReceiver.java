/*
 * Restarts the lock service from broadcasts. After boot, it starts the service with a lock request
 * if the lock screen is enabled. Any other broadcast it receives, such as the repeating alarm that
 * KeyguardService schedules, restarts the service with a recheck request, but only when the
 * service reports it is not running.
 */
package com.app.free.studio.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCmdReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            if (LockScreenUtils.isScreenEnabled(context)) {
                startServiceWithExtra(context, "extra_lock");
            }
        } else if (!KeyguardService.isRunning()) {
            startServiceWithExtra(context, "extra_rechek_lock");
        }
    }

    /**
     * The extra is sent as a flag set to true. KeyguardService checks only whether the extra is
     * present.
     */
    private static void startServiceWithExtra(Context context, String extra) {
        Intent keyGuardIntent = new Intent(context, KeyguardService.class);
        keyGuardIntent.putExtra(extra, true);
        keyGuardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(keyGuardIntent);
    }
}
