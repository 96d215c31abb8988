/*
 * Lets the user pick a screen time-out option from a string-array list and keeps the chosen index
 * in the "key_screen_time_out" preference. Any index above 0 needs the DevicePolicy component to
 * be an active device admin. When it is not, onCreate forces index 0, onItemSelected sends the
 * system admin request, and onResume checks activation again on return to either keep the pending
 * choice or fall back to 0. Clicks pass through the base class chooseItem, so onItemClick must
 * record clickedIndex before onItemSelected reads it.
 */
package com.app.free.studio.settings;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsItemAdapter;
import com.app.free.studio.customer.SettingsItemAdapter.ItemStyle;
import com.app.free.studio.customer.SettingsItemAdapter.ListItem;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.DevicePolicy;
import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.ArrayList;

public class ScreenTimeOut extends SettingsActivity implements AdapterView.OnItemClickListener {
	/**
	 * Row that shows the check marker; it is also the value last written to the time-out
	 * preference.
	 */
	private int selectedIndex;
	/**
	 * Position of the last tapped row, stored before chooseItem so that onItemSelected can read it
	 * later, possibly after an ad closes.
	 */
	private int clickedIndex;
	private SettingsItemAdapter adapter;
	private DevicePolicyManager devicePolicyManager;
	private ComponentName adminComponent;
	private ListView listView;
	/**
	 * Cached admin state; after onCreate it is refreshed only in onResume, and only while it is
	 * still false.
	 */
	private boolean adminActive;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Must be set before super.onCreate, because the base class wires the title tap as a back
		// button only when a back label exists.
		setBackLabel(getString(R.string.more));
        super.onCreate(savedInstanceState);
        setScreenTitle(getString(R.string.screen_time_out));
        
		devicePolicyManager = (DevicePolicyManager) getSystemService(Activity.DEVICE_POLICY_SERVICE);
		adminComponent = new ComponentName(this, DevicePolicy.class);
		adminActive = devicePolicyManager.isAdminActive(adminComponent);
		selectedIndex = LockScreenUtils.getScreenTimeOutIndex(this);
		// Without admin rights only option 0 is honored, so a stored index of 2 is reset to 0 and
		// written back.
		if(!adminActive && selectedIndex > 0){
			selectedIndex = 0;
			LockScreenUtils.putIntPref(this, "key_screen_time_out", selectedIndex);
		}
        
        listView = (ListView) findViewById(R.id.list);
        ArrayList<ListItem> dataList = new ArrayList<ListItem>();

        String[] values = getResources().getStringArray(R.array.screen_time_out);
        int size = values.length;
        for(int i=0; i<size; i++){
        	ItemStyle style = ItemStyle.RECT;
        	// Exactly one row shows its marker: the one equal to selectedIndex.
        	int visibility = (i==selectedIndex) ? View.VISIBLE : View.INVISIBLE;
        	// The first row gets top rounded corners, the last row bottom ones, and the rest plain
        	// rectangles; a one-element array gets only the top style.
        	if(i == 0){
        		style = ItemStyle.ROUND_CORNER_TOP;
        	}else if(i == size - 1){
        		style = ItemStyle.ROUND_CORNER_BOTTOM;
        	}
        	dataList.add(new ListItem(null, style, values[i], -1, visibility));
        }
        
        adapter = new SettingsItemAdapter(dataList, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		clickedIndex = position;
		// The row's visible text is passed along so that onItemSelected can tell a real choice
		// apart from the back label.
		chooseItem(((TextView)view.findViewById(R.id.textValue)).getText().toString());
	}

	@Override
	protected void onResume() {
		super.onResume();
        // This matters after an admin request, when the user returns from the system admin screen.
        if(!adminActive){
            adminActive = devicePolicyManager.isAdminActive(adminComponent);
            if(!adminActive){
            	// Admin was refused, so the marker moves back to row 0 and selectedIndex becomes 0
            	// again, in the preference too.
            	if(selectedIndex != 0){//restore
            		((ListItem)adapter.getItem(0)).visibility = View.VISIBLE;
            		((ListItem)adapter.getItem(selectedIndex)).visibility = View.INVISIBLE;
            		adapter.notifyDataSetChanged();
            		selectedIndex = 0;
            		LockScreenUtils.putIntPref(this, "key_screen_time_out", selectedIndex);
            	}
            }else{
        		((ListItem)adapter.getItem(0)).visibility = View.INVISIBLE;
        		((ListItem)adapter.getItem(selectedIndex)).visibility = View.VISIBLE;
        		// Admin was granted, so the pending choice kept in selectedIndex is shown and
        		// saved once more.
        		adapter.notifyDataSetChanged();
        		LockScreenUtils.putIntPref(this, "key_screen_time_out", selectedIndex);
            }
        }
	}
		
	@Override
	public final void onItemSelected(String item) {
		// The back label text means navigating to MoreSettings rather than choosing a time-out.
		if(getString(R.string.more).equals(item)){
			openScreen(MoreSettings.class);
			return;
		}
		// Picking a non-zero option without admin asks the system to activate the admin component;
		// the outcome is read in onResume.
		if(clickedIndex != 0 && !adminActive){
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
            startActivity(intent);
        }
    	if(selectedIndex != clickedIndex){
    	((ListItem)adapter.getItem(clickedIndex)).visibility = View.VISIBLE;
    	((ListItem)adapter.getItem(selectedIndex)).visibility = View.INVISIBLE;
    	}
    	// The choice is saved even before admin is granted; onResume moves the marker and the
    	// saved choice back if activation is refused.
    	selectedIndex = clickedIndex;
    	LockScreenUtils.putIntPref(this, "key_screen_time_out", clickedIndex);
    	// While admin is inactive the screen stays open, so that onResume can react once the
    	// system dialog returns.
    	if(adminActive){
    		adapter.notifyDataSetChanged();
    		LockScreenUtils.startActivityWithTransition(this, MoreSettings.class, true);
    	}
	}
}
