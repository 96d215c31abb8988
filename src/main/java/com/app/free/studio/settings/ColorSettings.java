/*
 * Lets the user pick a color for each of eight lock-screen text elements. Each row shows the color
 * stored in its int preference, defaulting to white, or gray for the unlock text. Tapping a row
 * remembers its position and color, then passes the row's label to chooseItem. onItemSelected
 * either opens LockScreenSettings for the app-name label or opens a color picker seeded with the
 * remembered color. The picker's change listener and its OK button both call saveColor, which
 * writes the remembered position's preference key and refreshes the list.
 */
package com.app.free.studio.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsItemAdapter;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.ArrayList;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

public class ColorSettings extends SettingsActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ColorPickerDialog.OnColorChangedListener {
	private ListView listView;
	private SettingsItemAdapter adapter;
	private int currentIndex, currentColor;
	private ColorPickerDialog colorDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackLabel(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		setScreenTitle(getString(R.string.customer_color));
		listView = (ListView) findViewById(R.id.list);
		ArrayList<SettingsItemAdapter.ListItem> list = new ArrayList<SettingsItemAdapter.ListItem>();
		// Row order here is the order saveColor's switch maps positions to keys, so adding or
		// reordering rows needs a matching change to its cases. The last constructor argument is
		// the row's color, read from its key with a default.
		list.add(new SettingsItemAdapter.ListItem(
				null,
				SettingsItemAdapter.ItemStyle.ROUND_CORNER_TOP,
				R.string.clock,
				-1,
				0,
				LockScreenUtils.getIntPref(this, "key_clock_color", Color.WHITE)));
		list.add(new SettingsItemAdapter.ListItem(
				null,
				SettingsItemAdapter.ItemStyle.ROUND_CORNER_TOP,
				R.string.date,
				-1,
				0,
				LockScreenUtils.getIntPref(this, "key_date_color", Color.WHITE)));
		list.add(new SettingsItemAdapter.ListItem(
				null,
				SettingsItemAdapter.ItemStyle.ROUND_CORNER_TOP,
				R.string.lock_text,
				-1,
				0,
				LockScreenUtils.getIntPref(this, "key_unlock_text_color", Color.GRAY)));
		// The unlock text row above is the only one whose default is gray instead of white.
		list.add(new SettingsItemAdapter.ListItem(
				null,
				SettingsItemAdapter.ItemStyle.ROUND_CORNER_TOP,
				R.string.operator_name,
				-1,
				0,
				LockScreenUtils.getIntPref(this, "key_operator_text_color", Color.WHITE)));
		list.add(new SettingsItemAdapter.ListItem(
				null,
				SettingsItemAdapter.ItemStyle.ROUND_CORNER_TOP,
				R.string.battery_percent,
				-1,
				0,
				LockScreenUtils.getIntPref(this, "key_battery_color", Color.WHITE)));
		list.add(new SettingsItemAdapter.ListItem(
				null,
				SettingsItemAdapter.ItemStyle.ROUND_CORNER_TOP,
				R.string.pin_num,
				-1,
				0,
				LockScreenUtils.getIntPref(this, "key_pin_num_color", Color.WHITE)));
		list.add(new SettingsItemAdapter.ListItem(
				null,
				SettingsItemAdapter.ItemStyle.ROUND_CORNER_TOP,
				R.string.pin_or_pattern,
				-1,
				0,
				LockScreenUtils.getIntPref(this, "key_pin_pattern_color", Color.WHITE)));
		list.add(new SettingsItemAdapter.ListItem(
				null,
				SettingsItemAdapter.ItemStyle.ROUND_CORNER_TOP,
				R.string.notification,
				-1,
				0,
				LockScreenUtils.getIntPref(this, "key_notification_color", Color.WHITE)));
		adapter = new SettingsItemAdapter(list, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// onItemSelected and saveColor take no position, so the tapped row's position and its
		// current color are kept in fields for them.
		currentIndex = position;
		currentColor = ((SettingsItemAdapter.ListItem) adapter
				.getItem(position)).color;
		// The label shown in the row is what chooseItem receives; onItemSelected compares such a
		// title against the app name.
		TextView textView = (TextView) view.findViewById(R.id.textValue);
		String name = textView.getText().toString();
		chooseItem(name);
	}

	/**
	 * The in-memory row color is updated first, so notifyDataSetChanged shows the new color at
	 * once; then the value is persisted. For example, currentIndex 2 writes the color under
	 * key_unlock_text_color.
	 */
	private void saveColor(int color) {
		((SettingsItemAdapter.ListItem) adapter
				.getItem(currentIndex)).color = color;
		// An index outside 0 to 7 falls to the default case and keeps this starting key, so its
		// color would be written to the clock preference.
		String key = "key_clock_color";
		switch (currentIndex) {
		case 0:
			key = "key_clock_color";
			break;
		case 1:
			key = "key_date_color";
			break;
		case 2:
			key = "key_unlock_text_color";
			break;
		case 3:
			key = "key_operator_text_color";
			break;
		case 4:
			key = "key_battery_color";
			break;
		case 5:
			key = "key_pin_num_color";
			break;
		case 6:
			key = "key_pin_pattern_color";
			break;
		case 7:
			key = "key_notification_color";
			break;
		default:
			break;
		}
		LockScreenUtils.putIntPref(this, key, color);
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onColorChanged(int color) {
		saveColor(color);
	}

	@Override
	public void onClick(View v) {
		// This activity is the click listener for both OK and Cancel. Only OK saves the dialog's
		// current color; both buttons then dismiss the dialog.
		switch (v.getId()) {
		case R.id.ok:
			saveColor(colorDialog.getColor());
			break;
		}
		colorDialog.dismiss();
	}

	@Override
	public final void onItemSelected(String title) {
		if (getString(R.string.app_name).equals(title)) {
			openScreen(LockScreenSettings.class);
		} else {
			// A new dialog is built on each selection, starting from the color of the tapped row;
			// the alpha slider lets the chosen color carry transparency.
			colorDialog = new ColorPickerDialog(this, R.layout.layout_color_choose, currentColor);
			colorDialog.setOnColorChangedListener(this);
			colorDialog.setAlphaSliderVisible(true);
			colorDialog.findViewById(R.id.ok).setOnClickListener(this);
			colorDialog.findViewById(R.id.cancel).setOnClickListener(this);
			if (!colorDialog.isShowing()) {
				colorDialog.show();
			}
		}
	}
}
