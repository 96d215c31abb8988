/*
 * Shows nine on/off switches for lock-screen parts: camera, battery, battery percent, signal,
 * operator name, Wi-Fi, clock, date and unlock text. Each switch is tied to a preference key with
 * a default, and no item click listener is set here, so toggling is left to SettingsItemAdapter.
 * The only action handled in this class is returning to LockScreenSettings when onItemSelected
 * gets the app-name label.
 */
package com.app.free.studio.settings;

import android.os.Bundle;
import android.widget.ListView;

import com.app.free.studio.customer.SettingsItemAdapter;
import com.app.free.studio.firefly.locker.R;

import java.util.ArrayList;

public class DisplaySettings extends SettingsActivity {
	
	private ListView listView;
	private SettingsItemAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackLabel(getString(R.string.app_name));
	    super.onCreate(savedInstanceState);   
	    setScreenTitle(getString(R.string.display));
	    listView = (ListView) findViewById(R.id.list);
	    ArrayList<SettingsItemAdapter.ListItem> list = new ArrayList<SettingsItemAdapter.ListItem>();
	    // Each ItemSwitch pairs a preference key with the value used when nothing is stored; every
	    // switch in this list defaults to on.
	    list.add(new SettingsItemAdapter.ListItem(new SettingsItemAdapter.ItemSwitch("key_enable_camera", true),
	    		SettingsItemAdapter.ItemStyle.ROUND_CORNER_BOTTOM, R.string.screenlocker_camera, -1));
	    list.add(new SettingsItemAdapter.ListItem(new SettingsItemAdapter.ItemSwitch("key_battery_display", true),
	    		SettingsItemAdapter.ItemStyle.ROUND_CORNER_TOP, R.string.battery, -1));
	    list.add(new SettingsItemAdapter.ListItem(new SettingsItemAdapter.ItemSwitch("key_battery_percent", true),
	    		SettingsItemAdapter.ItemStyle.ROUND_CORNER_TOP, R.string.battery_percent, -1));
	    list.add(new SettingsItemAdapter.ListItem(new SettingsItemAdapter.ItemSwitch("key_signal_display", true),
	    		SettingsItemAdapter.ItemStyle.ROUND_CORNER_TOP, R.string.signal, -1));
	    list.add(new SettingsItemAdapter.ListItem(new SettingsItemAdapter.ItemSwitch("key_operator_display", true),
	    		SettingsItemAdapter.ItemStyle.ROUND_CORNER_TOP, R.string.operator_name, -1));
	    list.add(new SettingsItemAdapter.ListItem(new SettingsItemAdapter.ItemSwitch("key_wifi_display", true),
	    		SettingsItemAdapter.ItemStyle.ROUND_CORNER_TOP, R.string.wifi_display, -1));
	    list.add(new SettingsItemAdapter.ListItem(new SettingsItemAdapter.ItemSwitch("key_clock_display", true),
	    		SettingsItemAdapter.ItemStyle.ROUND_CORNER_TOP, R.string.clock, -1));
	    list.add(new SettingsItemAdapter.ListItem(new SettingsItemAdapter.ItemSwitch("key_date_display", true),
	    		SettingsItemAdapter.ItemStyle.ROUND_CORNER_TOP, R.string.date, -1));
	    list.add(new SettingsItemAdapter.ListItem(new SettingsItemAdapter.ItemSwitch("key_unlock_text_display", true),
	    		SettingsItemAdapter.ItemStyle.ROUND_CORNER_TOP, R.string.lock_text, -1));
	    // Only the adapter is attached, with no item click listener, unlike the other settings
	    // screens that pick a value from the list.
	    adapter = new SettingsItemAdapter(list, this);
	    listView.setAdapter(adapter);
	}

	@Override
	public final void onItemSelected(String title) {
		// Any title other than the app name is ignored.
		if (getString(R.string.app_name).equals(title)) {
			openScreen(LockScreenSettings.class);
		}
	}
}
