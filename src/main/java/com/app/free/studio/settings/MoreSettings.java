/*
 * Shows the "More" settings list with three rows: lock-screen time, screen timeout and uninstall.
 * Taps go to a sub-screen or to an uninstall confirmation. The timeout index depends on
 * device-admin status: whenever admin is inactive, it is forced to 0 and written back, both at
 * creation and on resume. Row values are labels looked up by stored index in string-array
 * resources, and onResume refreshes them after a sub-screen has changed a preference. onItemClick
 * records the tapped position and hands the row's title to chooseItem; onItemSelected
 * picks the destination from a text and that recorded position.
 */
package com.app.free.studio.settings;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsItemAdapter;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.DevicePolicy;
import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.ArrayList;

public class MoreSettings extends SettingsActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView listView;

	private SettingsItemAdapter adapter;

	/**
	 * Index into the screen_time_out string array shown on row 1; kept at 0 whenever device admin
	 * is inactive.
	 */
	private int timeOutIndex;

	private DevicePolicyManager devicePolicyManager;

	private ComponentName adminComponent;

	/**
	 * Cached isAdminActive result; re-read in onResume only when the timeout preference has
	 * changed.
	 */
	private boolean mAdminActive;

	/**
	 * Row last tapped, set in onItemClick and read by onItemSelected: 0 opens LockScreenTime, any
	 * other row ScreenTimeOut.
	 */
	private int clickedPosition;

	/**
	 * Index into the lock_screen_time string array shown on row 0.
	 */
	private int lockScreenIndex;

	private Handler handler = new Handler();

	private Dialog uninstallDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackLabel(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		setScreenTitle(getString(R.string.more));
		
		devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		adminComponent = new ComponentName(this, DevicePolicy.class);

		mAdminActive = devicePolicyManager.isAdminActive(adminComponent);

		timeOutIndex = LockScreenUtils.getScreenTimeOutIndex(this);
		// Without an active admin the timeout cannot stay above the first choice, so a stored
		// value such as 3 is reset to 0 and persisted before the rows are built.
		if (!mAdminActive && timeOutIndex > 0) {
			timeOutIndex = 0;
			LockScreenUtils.putIntPref(this, "key_screen_time_out", timeOutIndex);
		}

		lockScreenIndex = LockScreenUtils.getLockScreenTimeIndex(this);

		String[] values = getResources().getStringArray(R.array.lock_screen_time);
		String[] timeValues = getResources().getStringArray(R.array.screen_time_out);

		listView = (ListView) findViewById(R.id.list);

		// Row order matters: onResume reads rows 0 and 1 by position, and onItemSelected treats
		// position 0 as the lock-screen row. Both stored indexes must fall inside their arrays or
		// the lookups throw.
		ArrayList<SettingsItemAdapter.ListItem> itemList = new ArrayList<SettingsItemAdapter.ListItem>();
		itemList.add(new SettingsItemAdapter.ListItem(null, SettingsItemAdapter.ItemStyle.ROUND_CORNER_TOP, R.string.lock_screen, values[lockScreenIndex]));
		itemList.add(new SettingsItemAdapter.ListItem(null, SettingsItemAdapter.ItemStyle.RECT, R.string.screen_time_out, timeValues[timeOutIndex]));
		itemList.add(new SettingsItemAdapter.ListItem(null, SettingsItemAdapter.ItemStyle.ROUND_CORNER_BOTTOM, R.string.uninstall_title, -1));

		adapter = new SettingsItemAdapter(itemList, this);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		int newScreenTimeout = LockScreenUtils.getScreenTimeOutIndex(this);
		int newLockScreenTimeIndex = LockScreenUtils.getLockScreenTimeIndex(this);
		// Only one row is refreshed per call: a changed timeout takes precedence, and the
		// lock-screen row is updated only when the timeout index is unchanged.
		if (timeOutIndex != newScreenTimeout || lockScreenIndex != newLockScreenTimeIndex) {
			if (timeOutIndex != newScreenTimeout) {
				String[] timeValues = getResources().getStringArray(R.array.screen_time_out);
				// Admin status is read again because it may have changed while another screen was
				// shown; if inactive, the row shows the first timeout choice and 0 is saved,
				// whatever the new preference was.
				mAdminActive = devicePolicyManager.isAdminActive(adminComponent);
				SettingsItemAdapter.ListItem listItem = (SettingsItemAdapter.ListItem) adapter.getItem(1);
				if (mAdminActive) {
					listItem.valueText = timeValues[newScreenTimeout];
					timeOutIndex = newScreenTimeout;
				} else {
					listItem.valueText = timeValues[0];
					timeOutIndex = 0;
					LockScreenUtils.putIntPref(this, "key_screen_time_out", timeOutIndex);
				}
			} else {
				String[] lockScreenValues = getResources().getStringArray(R.array.lock_screen_time);
				SettingsItemAdapter.ListItem listItem = (SettingsItemAdapter.ListItem) adapter.getItem(0);
				listItem.valueText = lockScreenValues[newLockScreenTimeIndex];
				lockScreenIndex = newLockScreenTimeIndex;
			}
			// The row objects are changed in place, so the list has to be told to redraw them.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		clickedPosition = position;
		// The tapped row's title is what gets passed on.
		TextView textView = (TextView) view.findViewById(R.id.textValue);
		chooseItem(textView.getText().toString());
	}

	@Override
	public final void onItemSelected(String text) {
		// A text equal to the app name returns to LockScreenSettings; the uninstall title opens
		// the confirmation; any other text opens the sub-screen for the recorded row.
		if (getString(R.string.app_name).equals(text)) {
			openScreen(LockScreenSettings.class);
		} else if(getString(R.string.uninstall_title).equals(text)){
			showUninstallDialog();
		} else {
			LockScreenUtils.startActivityWithTransition(MoreSettings.this,
					clickedPosition == 0 ? LockScreenTime.class : ScreenTimeOut.class, false);
		}
	}

	private synchronized void showUninstallDialog() {
		try {
			// A new dialog is built on every call and replaces the previous reference. It is not
			// cancelable, so only the OK and Cancel views, both routed to onClick, close it; if
			// building fails the stack trace is printed and no dialog is shown.
			uninstallDialog = new Dialog(this, R.style.IPhoneDialog);

			View view = getLayoutInflater().inflate(R.layout.customer_dialog, null);
			view.findViewById(R.id.edit_text).setVisibility(View.GONE);
			view.findViewById(R.id.message).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.message)).setText(R.string.uninstall_text);
			((TextView) view.findViewById(R.id.title)).setText(R.string.uninstall_title);
			((TextView) view.findViewById(R.id.ok)).setText(android.R.string.ok);
			((TextView) view.findViewById(R.id.cancel)).setText(android.R.string.cancel);
			view.findViewById(R.id.ok).setOnClickListener(this);
			view.findViewById(R.id.cancel).setOnClickListener(this);
			uninstallDialog.getWindow().setWindowAnimations(R.style.IPhoneAlertDialogWindowAnim);
			uninstallDialog.setCancelable(false);

			uninstallDialog.setContentView(view);
			uninstallDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Either button closes the dialog first; only OK goes on.
		uninstallDialog.dismiss();
		switch (v.getId()) {
		case R.id.ok:
			// Android does not let a package that is an active device administrator be
			// uninstalled, so the admin is removed before the system uninstall screen is launched
			// with this app's package URI.
			if (devicePolicyManager.isAdminActive(adminComponent)) {
				devicePolicyManager.removeActiveAdmin(adminComponent);
			}

			Uri packageUri = Uri.parse("package:" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
