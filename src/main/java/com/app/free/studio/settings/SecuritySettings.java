/*
 * Shows the lock type choices and sends a tap either to clearing the stored credentials or to a
 * verify screen. The stored lock type is mapped through getLockTypeForMode to decide which row is
 * marked. Row 0 blanks both credential preferences and returns to LockScreenSettings. Rows 1 to 3
 * open PasswordVerify or PatternVerify with a request code in the extras, and this list then
 * finishes.
 */
package com.app.free.studio.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsItemAdapter;
import com.app.free.studio.customer.SettingsItemAdapter.ItemStyle;
import com.app.free.studio.customer.SettingsItemAdapter.ListItem;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.ArrayList;

public class SecuritySettings extends SettingsActivity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private SettingsItemAdapter adapter;
	
	private int selectedIndex;
	private int clickedIndex;
	
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that tapping the title and pressing Back both act as a back
		// button.
		setBackLabel(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		setScreenTitle(getString(R.string.security_settings_title));
		
		// Holds the stored lock type, not a row position; the marked row is derived from it on the
		// next lines.
		selectedIndex = LockScreenUtils.getLockType(this);
		listView = (ListView) findViewById(R.id.list);
        ArrayList<ListItem> dataList = new ArrayList<ListItem>();

        String[] values = getResources().getStringArray(R.array.security_settings);
        int num = values.length;
        // Row position that receives the visible marker.
        int activeIndex = LockScreenUtils.getLockTypeForMode(this, selectedIndex);
		for(int i=0; i<num; i++){
        	ItemStyle style = ItemStyle.RECT;
        	int visibility = (i==activeIndex) ? View.VISIBLE : View.INVISIBLE;
        	if(i == 0){
        		style = ItemStyle.ROUND_CORNER_TOP;
        	}else if(i == num - 1){
        		style = ItemStyle.ROUND_CORNER_BOTTOM;
        	}
        	dataList.add(new ListItem(null, style, values[i], -1, visibility));
        }
		
	    adapter = new SettingsItemAdapter(dataList, this);
	    listView.setAdapter(adapter);
	    listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		clickedIndex = position;
		chooseItem(((TextView)view.findViewById(R.id.textValue)).getText().toString());
	}

	@Override
	public final void onItemSelected(String item) {
		if(getString(R.string.app_name).equals(item)){
			openScreen(LockScreenSettings.class);
			return;
		}
		
		// Row 0 turns the lock off by writing empty strings to both credential keys; commit writes
		// them synchronously before the next screen starts.
		if(clickedIndex == 0){
			SharedPreferences mPrefs = LockScreenUtils.getPrefs(this);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("key_password", "");
			editor.putString("lock_pattern", "");
			editor.commit();
			LockScreenUtils.startActivityWithTransition(this, LockScreenSettings.class, true);
			return;
		}
		// These defaults apply when clickedIndex falls outside 1 to 3: PasswordVerify with request
		// code 1.
		int requestCode = 1;
		Class<?> activityClass = PasswordVerify.class;
		Intent intent = new Intent();
		switch (clickedIndex) {
		case 1:
			activityClass = PasswordVerify.class;
			break;
			
		case 2:
			activityClass = PasswordVerify.class;
			// Row 2 differs from row 1 only by this extra, whose presence the verify screen can
			// check.
			intent.putExtra("key_password_6", "key_password_6");
			break;
			
		case 3://pattern
			activityClass = PatternVerify.class;
			// The pattern screen uses request code 4, which is sent both as the extra and as the
			// startActivityForResult code.
			requestCode = 4;
			break;
			
		default:
			break;
		}
		
		intent.putExtra("requestCode", requestCode);
		intent.setClass(this, activityClass);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// The verify screen is left on top and this list closes; the request code reaches that
		// screen through the extra.
		finish();
	}
}
