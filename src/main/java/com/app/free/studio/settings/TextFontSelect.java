/*
 * Lists the lock screen text elements whose font can be changed and opens TextFontSettings for the
 * chosen one. Each row index maps to a preview string and a preference key, passed as
 * "extra_string" and "extra_key". Rows above 3 also get request code 2 instead of 1. The Typefaces
 * cache is cleared when the screen is destroyed.
 */
package com.app.free.studio.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsItemAdapter;
import com.app.free.studio.customer.SettingsItemAdapter.ItemStyle;
import com.app.free.studio.customer.SettingsItemAdapter.ListItem;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.libs.Typefaces;
import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class TextFontSelect extends SettingsActivity implements AdapterView.OnItemClickListener {
	private SettingsItemAdapter adapter;
	
	private int clickedIndex;
	/**
	 * Cached after the first lookup, so the telephony query and the preference read happen at most
	 * once per activity.
	 */
	private String operatorName = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackLabel(getString(R.string.app_name));
        super.onCreate(savedInstanceState);
        setScreenTitle(getString(R.string.text_font));
        ListView listView = (ListView) findViewById(R.id.list);
        ArrayList<ListItem> dataList = new ArrayList<ListItem>();
        
        // Every row uses ROUND_CORNER_BOTTOM; the row order must match the switch cases in
        // onItemSelected.
        dataList.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, R.string.clock, -1));
        dataList.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, R.string.date, -1));
        dataList.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, R.string.pin_num, -1));
        dataList.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, R.string.battery_percent, -1));
        dataList.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, R.string.lock_text, -1));
        dataList.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, R.string.operator_name, -1));
        dataList.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, R.string.pin_or_pattern, -1));
       
		adapter = new SettingsItemAdapter(dataList, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		clickedIndex = position;
		chooseItem(((TextView)view.findViewById(R.id.textValue)).getText().toString());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Typefaces.clearCache();
	}

	@Override
	public final void onItemSelected(String item) {
		if(getString(R.string.app_name).equals(item)){
			openScreen(LockScreenSettings.class);
			return;
		}
		int requestCode = 1;
		// These defaults apply when clickedIndex matches no case.
		String previewText = "12:58";
		String key = "key_clock_font";
		switch (clickedIndex) {
		case 0:
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			// The preview is the current time. In 24-hour mode it uses LockScreenUtils.timeFormat,
			// otherwise "h:mm", so 14:05 shows as "2:05".
			previewText = DateFormat.format((LockScreenUtils.is24HourFormat(TextFontSelect.this)) ? LockScreenUtils.timeFormat : "h:mm", calendar).toString();
			key = "key_clock_font";
			break;
			
		case 1:
			Calendar dateCalendar = Calendar.getInstance();
			dateCalendar.setTimeInMillis(System.currentTimeMillis());
			// The date preview uses the localized pattern from the date_format resource.
			previewText = DateFormat.format(getString(R.string.date_format), dateCalendar).toString();
			key = "key_date_font";
			break;
			
		case 2:
			previewText = "0  1  2  3  4";
			key = "key_pin_num_font";
			break;
			
		case 3:
			previewText = "80%";
			key = "key_battery_font";
			break;
			
		case 4:
			previewText = "Slide to unlock";
			key = "key_lock_text_font";
			break;
			
		case 5:
            // The network operator name, or a literal fallback when it is null, becomes the
            // default passed to getStringPref for "key_operator_name".
            if(operatorName == null){
            	TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				if(telephonyManager != null){
					operatorName = telephonyManager.getNetworkOperatorName();
				}
				if(operatorName == null){
					operatorName = "AT&T";
				}
				operatorName = LockScreenUtils.getStringPref(this, "key_operator_name", operatorName);
            }
            previewText = operatorName;
			key = "key_operator_font";
			break;
			
		case 6:
			previewText = getString(R.string.cancel);
			key = "key_pin_pattern_font";
			break;
			
		default:
			break;
		}
		// Rows 4 to 6 (lock text, operator name, PIN or pattern) send request code 2, while rows 0
		// to 3 keep 1.
		if(clickedIndex > 3){
			requestCode = 2;
		}
		Intent intent = new Intent();
		intent.putExtra("requestCode", requestCode);
		intent.putExtra("extra_string", previewText);
		intent.putExtra("extra_key", key);
		intent.setClass(this, TextFontSettings.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// This list closes after the font screen starts; it is started with startActivity, so no
		// result comes back here.
		finish();
	}
}
