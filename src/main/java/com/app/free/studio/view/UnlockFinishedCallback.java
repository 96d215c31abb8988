/*
 * When an unlock animation finishes, posts to the owner's handler a task that calls lockCallback
 * once and then clears it, so a repeated finish does not unlock twice.
 */
package com.app.free.studio.view;

import com.app.free.studio.libs.AnimationHelper;

final class UnlockFinishedCallback implements AnimationHelper.AnimationCallback
{
    final LockManagerView owner;

    UnlockFinishedCallback(LockManagerView lockManagerView)
    {
        owner = lockManagerView;
    }

    @Override
    public final void onFinished()
    {
        owner.handler.post(new Runnable() {
			@Override
			public void run() {
				if (owner.lockCallback != null)
		        {
					owner.lockCallback.unlock();
		            owner.lockCallback = null;
		        }
			}
        });
    }
}
