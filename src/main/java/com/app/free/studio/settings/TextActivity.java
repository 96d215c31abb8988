/*
 * A transparent activity that briefly moves the keyguard out of its normal mode to run the
 * emergency dialer or a camera app, then restores it. onCreate sets lock mode 8 and starts the
 * target for a result. The result, a close-system-dialogs broadcast, or any failure to start all
 * lead to resetAndFinish, which sets mode 0 and finishes. The broadcast receiver is registered in
 * both branches and unregistered in onDestroy.
 */
package com.app.free.studio.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.MediaStore;

import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.view.LockManagerView;

import java.util.List;

public class TextActivity extends Activity {
	/**
	 * Ends the activity whenever ACTION_CLOSE_SYSTEM_DIALOGS arrives, whatever its reason extra
	 * holds.
	 */
	private BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
		private String reasonKey = "reason";
		private String homeKeyValue = "homekey";

		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(reasonKey);
				homeKeyValue.equals(reason);
				resetAndFinish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so that the window is created translucent.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);
		// The presence of this extra selects the emergency dialer; without it the camera path
		// runs.
		if(getIntent().hasExtra(LockManagerView.emergencyExtraKey)){
			try {
				setKeyguardState(8);
				registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		        Intent intent = new Intent("com.android.phone.EmergencyDialer.DIAL");

			    // Any result for request 12 ends the activity through onActivityResult.
			    startActivityForResult(intent, 12);
			} catch (Exception e) {
				e.printStackTrace();
				resetAndFinish();
			}
		}else{
			Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
			List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
		    // The first matching activity's package is used. If no camera app resolves, the
		    // activity ends through resetAndFinish.
		    if (list != null && list.size() > 0) {
		    	String pkg = list.get(0).activityInfo.packageName;
				setKeyguardState(8);
				launchCameraApp(pkg);
		    } else {
		    	resetAndFinish();
		    }
			registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		resetAndFinish();
	}
	
	@Override
	protected void onDestroy() {
		try{
			// Wrapped because unregistering a receiver that was never registered throws
			// IllegalArgumentException.
			unregisterReceiver(closeDialogReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	/**
	 * Exceptions from KeyguardService are logged and not rethrown, so callers carry on regardless.
	 */
	private static void setKeyguardState(final int state) {
		try {
			KeyguardService.getInstance().setLockMode(state);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	private void launchCameraApp(String pkg) {
		try {
			Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
			// setPackage pins the intent to the chosen app, so the system resolves it to that
			// package alone.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if(pkg != null){
				intent.setPackage(pkg);
			}
			startActivityForResult(intent, 200);
		} catch (Exception e) {
			e.printStackTrace();
			resetAndFinish();
		}
	}
	
	private void resetAndFinish(){
		// Mode 0 is restored before finishing, on every exit path.
		setKeyguardState(0);
		finish();
	}
}
