/*
 * Device-admin receiver that passes every broadcast unchanged to the base admin receiver.
 */
package com.app.free.studio.lockscreen;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public class DevicePolicy extends DeviceAdminReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}
}
