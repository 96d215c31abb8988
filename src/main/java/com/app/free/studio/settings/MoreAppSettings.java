/*
 * Shows a list titled "more apps" whose rows launch an app by package name through AppLauncher.
 * The list is created empty here. Tapping the title or pressing back opens LockScreenSettings with
 * a transition; back does so after a 100 ms delay.
 */
package com.app.free.studio.settings;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsItemAdapter;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.AppLauncher;
import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.ArrayList;

public class MoreAppSettings extends Activity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private SettingsItemAdapter adapter;
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		((TextView) findViewById(R.id.title)).setText(R.string.more_app);
		findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				LockScreenUtils.startActivityWithTransition(MoreAppSettings.this, LockScreenSettings.class, true);
			}
		});
		listView = (ListView) findViewById(R.id.list);
		// The adapter is given this empty list, so it has no rows at creation.
		ArrayList<SettingsItemAdapter.ListItem> list = new ArrayList<SettingsItemAdapter.ListItem>();
		adapter = new SettingsItemAdapter(list, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped row's packageName is what gets launched.
		AppLauncher.launch(this, ((SettingsItemAdapter.ListItem) adapter.getItem(position)).packageName);
	}

	@Override
	public void onBackPressed() {
		// Back is not passed to super; after 100 ms it opens LockScreenSettings, the same target
		// as tapping the title.
		handler.postDelayed(new Runnable() {
			@Override
			public final void run() {
				LockScreenUtils.startActivityWithTransition(MoreAppSettings.this, LockScreenSettings.class, true);
			}
		}, 100);
	}
}
