/*
 * Lists installed packages, each with a label, an icon and a switch whose state is read from a
 * preference keyed by package name. Icons are loaded on a background ImageLoader thread. getView
 * enqueues the row's ViewHolder, and loadImage fetches the icon off the UI thread and posts it to
 * IconHandler. The handler draws the icon only if the row still shows that package, and then
 * caches it. The scroll listener pauses loading while the user drags or flings. bindListView has
 * to be called before icons can be delivered or release can run.
 */
package com.app.free.studio.customer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.libs.ImageLoader;
import com.app.free.studio.libs.WeakLruCache;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.view.IosSwitch;

import java.util.List;

@SuppressLint("UseSparseArrays")
public final class PackageListAdapter extends BaseAdapter {
	private ListView listView;
	private List<PackageInfo> packages;
	private PackageManager packageManager;
	/**
	 * Holds the most recently used packages.size() icons strongly and any older ones weakly, keyed
	 * by package name.
	 */
	private WeakLruCache<String, Drawable> iconCache;
	/**
	 * Created while the adapter is constructed, so its messages run on that thread's looper,
	 * normally the UI thread.
	 */
	private IconHandler handler = new IconHandler();
	private ImageLoader iconLoader;
	private Context context;
	/**
	 * Loading is paused during drag and fling and resumes only once the list is idle.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				iconLoader.setPaused(true);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				iconLoader.setPaused(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				iconLoader.setPaused(true);
				break;
			default:
				break;
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	public PackageListAdapter(final List<PackageInfo> packs, Context context) {
		this.context = context;
		this.packageManager = this.context.getPackageManager();
		this.packages = packs;
		// With an empty list the strong part holds nothing, and icons are kept only weakly.
		this.iconCache = new WeakLruCache<String, Drawable>(packages.size());
		iconLoader = new ImageLoader() {
			@Override
			protected void loadImage(Object o) {
				IconResult result = new IconResult();
				result.tag = o;
				PackageInfo info = packages.get(((ViewHolder) o).position);
				result.packageName = info.packageName;
				result.icon = packageManager.getApplicationIcon(info.applicationInfo);
				handler.sendMessage(handler.obtainMessage(0, result));
			}
		};
		// Priority 3 is below Thread.NORM_PRIORITY (5), so icon loading yields to the UI thread.
		iconLoader.setPriority(3);
		iconLoader.start();
	}

	@Override
	public int getCount() {
		return (packages == null) ? 0 : packages.size();
	}

	@Override
	public Object getItem(int position) {
		return packages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is given. Its ViewHolder is stored as the
		// view's tag so IconHandler can find the row again with findViewWithTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.app_list_item, null);
			holder.toggle = (IosSwitch) convertView
					.findViewById(R.id.ios_switch);
			holder.background = (LinearLayout) convertView
					.findViewById(R.id.item_bg);
			holder.label = (TextView) convertView.findViewById(R.id.app_name);
			holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PackageInfo packageInfo = packages.get(position);
		holder.position = position;
		holder.background.setBackgroundResource(R.drawable.setting_list_bg);
		holder.background.setVisibility(View.VISIBLE);
		holder.label
				.setText(packageManager.getApplicationLabel(packageInfo.applicationInfo));
		holder.packageName = packageInfo.packageName;
		// On a cache miss the old drawable is cleared first, so a recycled row never shows the
		// previous app's icon while the new one loads.
		if (iconCache.get(packageInfo.packageName) == null) {
			holder.icon.setImageDrawable(null);
			iconLoader.enqueue(holder);
		} else {
			holder.icon.setImageDrawable(iconCache.get(packageInfo.packageName));
		}
		// The storage key is set before the checked state, tying the switch to this package's
		// preference.
		holder.toggle.setStorageKey(packageInfo.packageName);
		holder.toggle.setChecked(LockScreenUtils.getBooleanPref(context,
				packageInfo.packageName, false));
		return convertView;
	}

	public void bindListView(ListView listView) {		
		this.listView = listView;
		this.listView.setOnScrollListener(scrollListener);
	}

	/**
	 * Tears the adapter down for good, and needs listView to have been bound.
	 */
	public void release() {
		// Pending icon messages are dropped first so none is handled after the cache is nulled.
		handler.removeMessages(0);
		iconCache.clear();
		iconCache = null;
		listView.setOnScrollListener(null);
		listView = null;
		scrollListener = null;
		packages.clear();
		packages = null;
		iconLoader.shutdown();
		System.gc();
	}

	final class IconHandler extends Handler {
		private PackageListAdapter adapter;

		private IconHandler() {
			this.adapter = PackageListAdapter.this;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					// findViewWithTag matches the holder object itself. A row that is no longer
					// attached gives null, and its icon is dropped without being cached.
					View convertView = adapter.listView.findViewWithTag(((IconResult) msg.obj).tag);
					if (convertView != null) {
						ViewHolder holder = (ViewHolder) ((IconResult) msg.obj).tag;
						// The row may show another app by now.
						if (((IconResult) msg.obj).packageName.equals(holder.packageName)
								&& holder.position >= adapter.listView
								.getFirstVisiblePosition()
								&& holder.position <= adapter.listView
										.getLastVisiblePosition()) {
							ImageView icon = (ImageView) convertView
									.findViewById(R.id.app_icon);
							icon.setImageDrawable(((IconResult) msg.obj).icon);
						}
						// The icon is cached even when the row has moved on, so the next getView
						// for that package finds it at once.
						adapter.iconCache.put(((IconResult) msg.obj).packageName,
								((IconResult) msg.obj).icon);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * position and packageName are rewritten on every bind, and a late icon result is matched
	 * against them.
	 */
	static final class ViewHolder {
		int position;
		String packageName;
		ImageView icon;
		TextView label;
		LinearLayout background;
		IosSwitch toggle;
	}

	/**
	 * Carries one loaded icon from the loader thread to the handler, together with the holder that
	 * asked for it.
	 */
	private static final class IconResult {
		Object tag;
		String packageName;
		Drawable icon;
	}
}
