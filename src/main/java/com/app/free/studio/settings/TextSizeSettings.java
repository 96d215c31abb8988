/*
 * Edits three scale factors, for the clock, the date and the lock text, each a float preference
 * defaulting to 1.0 and shown as its row's value. A row tap stores the position in selectedIndex;
 * onItemSelected copies it to pendingIndex and opens a dialog whose seek bar steps 0 to 10 map to
 * scales 0.5 to 1.5, with the title updating live. onClick handles both dialog buttons: OK saves
 * the scale under the row's key and updates the row, and either button closes the dialog. Scales
 * are kept as strings and parsed back when a dialog opens.
 */
package com.app.free.studio.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsItemAdapter;
import com.app.free.studio.customer.SettingsItemAdapter.ItemStyle;
import com.app.free.studio.customer.SettingsItemAdapter.ListItem;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class TextSizeSettings extends SettingsActivity implements
		OnClickListener, OnItemClickListener {

	private SettingsItemAdapter adapter;
	private ListView listView;
	private String clockSize;
	private String dateSize;
	private String lockTextSize;
	/**
	 * Row labels by position; indexes 0, 1 and 2 must match the row order built in onCreate and
	 * the switches below.
	 */
	private String[] labels = new String[3];
	/**
	 * Row being edited while the dialog is open; both the seek bar listener and OK read it.
	 */
	int pendingIndex;
	/**
	 * Null whenever no dialog is open.
	 */
	private Dialog dialog;
	private int selectedIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackLabel(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		setScreenTitle(getString(R.string.text_size));
		// Kept as text, e.g. 1.0f becomes "1.0".
		clockSize = LockScreenUtils.getFloatPref(this, "key_clock_size",
				1.0f) + "";
		dateSize = LockScreenUtils.getFloatPref(this, "key_date_size",
				1.0f) + "";
		lockTextSize = LockScreenUtils.getFloatPref(this,
				"key_unlock_text_size", 1.0f)
				+ "";
		listView = (ListView) findViewById(R.id.list);
		List<ListItem> items = new ArrayList<SettingsItemAdapter.ListItem>();
		labels[0] = getString(R.string.clock);
		labels[1] = getString(R.string.date);
		labels[2] = getString(R.string.lock_text);
		items.add(new ListItem(null, ItemStyle.ROUND_CORNER_TOP,
				R.string.clock, clockSize));
		items.add(new ListItem(null, ItemStyle.RECT, R.string.date,
				dateSize));
		items.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM,
				R.string.lock_text, lockTextSize));
		adapter = new SettingsItemAdapter(items, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedIndex = position;
		TextView titleView = (TextView) view.findViewById(R.id.textValue);
		chooseItem(titleView.getText().toString());
	}

	@Override
	public void onClick(View v) {
		// Cancel skips the save and only reaches the dismiss below.
		if (v.getId() == R.id.ok) {
			if (dialog != null) {
				SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
				// progress 0..10 maps to a scale of 0.5..1.5
				float size = (seekBar.getProgress() + 5) / 10f;
				// Any pendingIndex outside 0 to 2 falls back to the clock key.
				String key = "key_clock_size";
				switch (pendingIndex) {
				case 0:
					key = "key_clock_size";
					clockSize = size + "";
					break;
				case 1:
					key = "key_date_size";
					dateSize = size + "";
					break;
				case 2:
					key = "key_unlock_text_size";
					lockTextSize = size + "";
					break;

				default:
					break;
				}
				// E.g. progress 7 gives 1.2, saved under key_date_size when row 1 is being edited.
				LockScreenUtils.putFloatPref(this, key, size);
				((ListItem) adapter.getItem(pendingIndex)).valueText = size + "";
				adapter.notifyDataSetChanged();
			}
		}
		// Cleared so the next row tap builds a fresh dialog.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Writes "label: value" into textView; a null value means the saved string for that index,
	 * e.g. index 1 with null shows the date label and dateSize.
	 */
	final void updateLabel(TextView textView, int index, String value) {
		String label = labels[index] + ": ";
		if (value == null) {
			switch (index) {
			case 0:
				value = clockSize;
				break;
			case 1:
				value = dateSize;
				break;
			case 2:
				value = lockTextSize;
				break;

			default:
				value = clockSize;
				break;
			}
		}
		textView.setText(label + value);
	}

	@Override
	public final void onItemSelected(String text) {
		if (getString(R.string.app_name).equals(text)) {
			openScreen(LockScreenSettings.class);
		} else {
			final int index = selectedIndex;
			pendingIndex = index;
			dialog = new Dialog(this, R.style.IPhoneDialog);
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.customer_dialog,
					null);
			// The shared dialog layout is reused with only the title, seek bar and buttons
			// visible.
			layout.findViewById(R.id.edit_text).setVisibility(View.GONE);
			layout.findViewById(R.id.message).setVisibility(View.GONE);
			final TextView title = (TextView) layout.findViewById(R.id.title);
			updateLabel(title, index, null);
			SeekBar seekBar = (SeekBar) layout.findViewById(R.id.seekBar);
			seekBar.setVisibility(View.VISIBLE);
			seekBar.setMax(10);
			String size;
			switch (index) {
			case 0:
				size = clockSize;
				break;
			case 1:
				size = dateSize;
				break;
			case 2:
				size = lockTextSize;
				break;
			default:
				size = clockSize;
				break;
			}
			// Inverse of the save mapping: "1.2" gives (1.2 - 0.5) * 10, a float near 7 that
			// Math.round turns into exactly 7.
			seekBar.setProgress(Math.round((Float.valueOf(size) - 0.5f) * 10));
			seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Only the title changes while dragging; nothing is saved until OK.
					float size = (progress + 5) / 10f;
					updateLabel(title, pendingIndex, size + "");
				}
			});
			dialog.setContentView(layout);

			// Both buttons are routed to this activity's onClick.
			layout.findViewById(R.id.ok).setOnClickListener(this);
			layout.findViewById(R.id.cancel).setOnClickListener(this);

			dialog.getWindow().setWindowAnimations(
					R.style.IPhoneAlertDialogWindowAnim);
			dialog.show();
		}
	}
}
