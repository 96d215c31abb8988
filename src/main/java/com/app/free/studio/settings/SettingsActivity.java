/*
 * Base class for the settings list screens. It inflates a shared layout with title, loading and
 * content views, and turns every selection into onItemSelected, the one method that subclasses
 * must implement. Subclasses call setBackLabel before super.onCreate, because it is read during
 * onCreate, and setScreenTitle after it, because it needs titleView. chooseItem either calls
 * onItemSelected at once or, when an interstitial is loaded, shows the loading view for 1500 ms,
 * shows the ad, and defers onItemSelected to onClosed through pendingItem.
 */
package com.app.free.studio.settings;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.AdManager;
import com.app.free.studio.lockscreen.LockScreenUtils;

public abstract class SettingsActivity extends Activity implements AdManager.AdClosedListener{
	private String backLabel;
	private String screenTitle;
	private View loadingView, contentView;
	private TextView titleView;
	/**
	 * Last item passed to chooseItem; onClosed replays it.
	 */
	private String pendingItem;
	private boolean adReady = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		loadingView = findViewById(R.id.loading);
		contentView = findViewById(R.id.view_content);
		titleView = (TextView) findViewById(R.id.title);
		
		//back button
        if(backLabel != null){
        	// Tapping the title works as a back button, sending the label through chooseItem just
        	// like a row.
        	findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
        		@Override
        		public final void onClick(View v) {
        			SettingsActivity.this.chooseItem(backLabel);
        		}
        	});
        }
        
        // Registers this screen for ad-closed callbacks; onDestroy clears it, unless another screen
        // has registered since, so a destroyed activity is not called.
        LockScreenUtils.defaultState.setListener(this);
		// adReady is true only if setAdReady(true) ran before onCreate; otherwise only a pending load is
		// retried.
		if(LockScreenUtils.isNetworkConnected(this)){
			if(adReady){
				LockScreenUtils.defaultState.loadInterstitial(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000");
			}else{
				LockScreenUtils.defaultState.reloadIfPending(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000");
			}
		}
    	// Theme 1 is the default and keeps the layout background; any other value indexes
    	// WALLPAPER_IDS, so it must lie inside that array.
    	int themeIndex = LockScreenUtils.getIntPref(this, "key_set_theme", 1);
    	if(themeIndex != 1){
    		findViewById(R.id.backgroud_id).setBackgroundResource(IosWallpaper.WALLPAPER_IDS[themeIndex]);
    	}
	}
	
    @Override
	protected void onResume() {
		super.onResume();
		if(screenTitle != null){
			titleView.setText(screenTitle);
		}
	}

	public final void setScreenTitle(String title){
    	screenTitle = title;
    	// titleView is assigned in onCreate, so calling this before super.onCreate would throw a
    	// NullPointerException.
    	titleView.setText(screenTitle);
    }
    
    public final void setBackLabel(String label){
    	backLabel = label;
    }
    
    public final void chooseItem(String item){
    	pendingItem = item;
    	// With an ad loaded, the item text stands in as the title and the content is hidden during
    	// the delay; removing the queued task first keeps quick repeated taps from stacking.
    	if(LockScreenUtils.defaultState.isInterstitialLoaded()){
    		LockScreenUtils.defaultState.setListener(this);
    		titleView.setText(item);
	    	contentView.setVisibility(View.INVISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			handler.removeCallbacks(hideLoadingTask);
			handler.postDelayed(hideLoadingTask, 1500);
    	}else{
    		// With no ad loaded the selection is handled at once, and pendingItem stays set
    		// anyway.
    		onItemSelected(item);
    	}
    }

	public abstract void onItemSelected(String item);

	@Override
	public void onBackPressed() {
		// Screens with a back label treat the hardware Back key like a title tap, so the subclass
		// handles it in onItemSelected.
		if(backLabel != null){
			chooseItem(backLabel);
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		LockScreenUtils.defaultState.clearListener(this);
		handler.removeCallbacks(hideLoadingTask);
		super.onDestroy();
	}
	
	@Override
	public final void onClosed() {
		// The selection runs only if chooseItem was called at least once before.
		if(pendingItem != null){
			onItemSelected(pendingItem);
		}
	}
	
	public final void setAdReady(boolean adReady){
		this.adReady = adReady;
	}
	
	private Runnable hideLoadingTask = new Runnable() {
		@Override
		public final void run() {
			// After the delay the ad is shown and the content restored; the selection itself
			// continues when the ad closes.
			LockScreenUtils.defaultState.showInterstitial();
			loadingView.setVisibility(View.INVISIBLE);
			contentView.setVisibility(View.VISIBLE);
		}
	};
	
	public Handler handler = new Handler();
    /**
     * Starts the target screen 100 ms later through the handler, with the slide transition.
     */
    public final void openScreen(final Class<?> target){
    	handler.postDelayed(new Runnable() {
			@Override
			public void run() {
		    	LockScreenUtils.startActivityWithTransition(SettingsActivity.this, target, true);
			}
		}, 100);
    }
}
