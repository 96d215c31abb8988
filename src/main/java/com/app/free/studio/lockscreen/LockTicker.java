/*
 * Runs a Runnable about 30 ms later through one shared Handler. The Handler is created when the
 * class loads, so the Runnable, carried as the message object under code 1000, runs on that
 * thread's Looper.
 */
package com.app.free.studio.lockscreen;

import android.os.Handler;
import android.os.Message;

public final class LockTicker {
    private static final Handler handler = new DelayHandler();

    public static void schedule(Runnable r) {
        Message msg = new Message();
        msg.what = 1000;
        msg.obj = r;
        handler.sendMessageDelayed(msg, 30L);
    }

    static final class DelayHandler extends Handler {
        private DelayHandler() {
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    if (msg.obj != null) {
                        ((Runnable) msg.obj).run();
                    }
                default:
            }
        }
    }
}
