/*
 * Shows twelve bundled wallpapers as thumbnails in a gallery, with a full-size preview in an image
 * switcher. Each gallery selection starts a background decode of the matching full-size resource
 * and cancels an unfinished earlier one. A finished bitmap is shown through WallpaperDrawable,
 * stretched to the screen size. The set button stores the selected gallery position under a theme
 * key or a wallpaper key, chosen by whether the launching intent carried key_set_theme, and then
 * opens the matching settings screen. Pressing back opens the same screen after a short delay.
 */
package com.app.free.studio.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.ViewSwitcher;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;

import java.io.IOException;
import java.io.InputStream;

public class IosWallpaper extends Activity implements AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {
	/**
	 * Indexed by gallery position, in the same order as thumbIds; the stored key_set_wallpaper or
	 * key_set_theme value is a position into this order.
	 */
	public static final Integer[] WALLPAPER_IDS = {
		R.drawable.wallpaper_0,
		R.drawable.wallpaper_1,
		R.drawable.wallpaper_2,
		R.drawable.wallpaper_3,
		R.drawable.wallpaper_4,
		R.drawable.wallpaper_5,
		R.drawable.wallpaper_6,
		R.drawable.wallpaper_7,
		R.drawable.wallpaper_8,
		R.drawable.wallpaper_9,
		R.drawable.wallpaper_10,
		R.drawable.wallpaper_11,
	};
	
	/**
	 * The gallery's item count comes from this array's length. Positions taken from it index
	 * WALLPAPER_IDS in decodeWallpaper, so both arrays need the same length and order.
	 */
	private final Integer[] thumbIds = {
		R.drawable.wallpaper_small_0,
		R.drawable.wallpaper_small_1,
		R.drawable.wallpaper_small_2,
		R.drawable.wallpaper_small_3,
		R.drawable.wallpaper_small_4,
		R.drawable.wallpaper_small_5,
		R.drawable.wallpaper_small_6,
		R.drawable.wallpaper_small_7,
		R.drawable.wallpaper_small_8,
		R.drawable.wallpaper_small_9,
		R.drawable.wallpaper_small_10,
		R.drawable.wallpaper_small_11,
	};
	
    private ImageSwitcher switcher;
    private WallpaperLoadTask loadTask;
    /**
     * A single drawable is reused for every preview; each finished load only swaps its bitmap.
     */
    private WallpaperDrawable wallpaperDrawable = new WallpaperDrawable();
    private Bitmap bitmap = null;
    private Handler handler = new Handler();
    private boolean fromThemeIntent;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_chooser);

        switcher = (ImageSwitcher) findViewById(R.id.switcher);
        switcher.setFactory(this);
        final Gallery gallery = (Gallery) findViewById(R.id.gallery);

        gallery.setAdapter(new WallpaperAdapter(this));
        gallery.setOnItemSelectedListener(this);

        findViewById(R.id.set).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
            	// In theme mode the position is stored under key_set_theme and LockScreenSettings
            	// opens; otherwise it goes under key_set_wallpaper and WallpaperSetings opens.
            	String key = fromThemeIntent ? "key_set_theme" : "key_set_wallpaper";
            	Class<?> activity = fromThemeIntent ? LockScreenSettings.class : WallpaperSetings.class;
            	LockScreenUtils.putIntPref(IosWallpaper.this, key, gallery.getSelectedItemPosition());            	
    			LockScreenUtils.startActivityWithTransition(IosWallpaper.this, activity, true);
            }
        });
        
        // This is set after the listener is registered, which works because it is read only in
        // click and back callbacks that run after onCreate returns.
        fromThemeIntent = getIntent().hasExtra("key_set_theme");
    }

    @Override
    public View makeView() {
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        return imageView;
    }

	@Override
	public void onBackPressed() {
		// Back is not passed to super, so the default finish does not happen; after a 100 ms delay
		// the same target as the set button is started with a transition.
		handler.postDelayed(new Runnable() {
			@Override
			public final void run() {
				LockScreenUtils.startActivityWithTransition(IosWallpaper.this, fromThemeIntent ? LockScreenSettings.class : WallpaperSetings.class, true);
			}
		}, 100);
	}
    
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // An unfinished earlier load is cancelled so a slow decode for an old selection does not
        // replace the preview of the newest one.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancelLoad();
        }
        // execute returns the task itself, so the result can be kept as the current load.
        loadTask = (WallpaperLoadTask) new WallpaperLoadTask().execute(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

	final class WallpaperLoadTask extends AsyncTask<Integer, Integer, Bitmap> {
	    private BitmapFactory.Options options = new BitmapFactory.Options();
	
	    WallpaperLoadTask() {
	        options.inDither = false;
	        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    }
	
	    @Override
		protected final Bitmap doInBackground(Integer... params) {
	        return decodeWallpaper(params);
	    }
	
	    @Override
		protected final void onPostExecute(Bitmap result) {
	        if (result != null) {
	            // requestCancelDecode in cancelLoad sets mCancel, so that flag also marks this
	            // load as cancelled; a cancelled bitmap is recycled and not shown.
	            if (isCancelled() || options.mCancel) {
	                result.recycle();
	            } else {
			if (IosWallpaper.this.bitmap != null) {
			    bitmap.recycle();
			    bitmap = null;
			    System.gc();
			}
			wallpaperDrawable.setBitmap(result, IosWallpaper.this);
	                switcher.setImageDrawable(wallpaperDrawable);
			// Clearing loadTask after a load is shown means the next selection has no task to
			// cancel.
			loadTask = null;
	            }
	        }
	    }
	
	    private Bitmap decodeWallpaper(Integer... params) {
	        // A load cancelled before it starts skips the decode and returns null.
	        if (isCancelled()) return null;
	        
	        Bitmap decoded = null;
	        InputStream stream = IosWallpaper.this.getResources().openRawResource(WALLPAPER_IDS[params[0]]);
	        try {
	        	decoded = BitmapFactory.decodeStream(stream);
	        } catch (OutOfMemoryError e) {
	        	System.gc();
	        	Log.i("test", "OutOfMemoryError");
	        } finally {
	        	// The resource stream is closed on both success and failure; an error on close is
	        	// ignored.
	        	try {
	        		stream.close();
	        	} catch (IOException e) {
	        	}
	        }
	        
	        return decoded;
	    }
	
	    final void cancelLoad() {
	        // cancel(true) also interrupts the background thread if it is running.
	        options.requestCancelDecode();
	        super.cancel(true);
	    }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A pending load is cancelled when the activity is destroyed so its result is not applied
		// to a destroyed activity.
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}
	}

	final class WallpaperAdapter extends BaseAdapter implements ListAdapter, SpinnerAdapter {
	    private LayoutInflater inflater;
	
	    WallpaperAdapter(Activity context) {
	        inflater = context.getLayoutInflater();
	    }
	
	    @Override
	    public final int getCount() {
	        // Each item and its id are just the position, which the gallery reports back to
	        // onItemSelected.
	        return thumbIds.length;
	    }
	
	    @Override
	    public final Object getItem(int position) {
	        return position;
	    }
	
	    @Override
	    public final long getItemId(int position) {
	        return position;
	    }
	
	    @Override
	    public final View getView(int position, View convertView, ViewGroup parent) {
	        // A view recycled by the gallery is reused; a layout is inflated only when none is
	        // given.
	        if (convertView == null) {
	        	convertView = inflater.inflate(R.layout.wallpaper_item, parent, false);
	        }
	
	        final ImageView imageView = (ImageView) convertView.findViewById(R.id.wallpaper_image);
	        final int thumbRes = thumbIds[position];
	        imageView.setImageResource(thumbRes);
	        Drawable thumbDrawable = imageView.getDrawable();
	        // A null drawable means the thumbnail resource could not be loaded, so the failure is
	        // logged with its resource id and position.
	        if (thumbDrawable != null) {
	            thumbDrawable.setDither(true);
	        } else {
	            Log.e("wallpaper", "Error decoding thumbnail resId=" + thumbRes + " for wallpaper #" + position);
	        }
	        return convertView;
	    }
	}

	/**
	 * Draws the whole bitmap stretched to a screen-sized rectangle, whatever bounds the drawable
	 * is given. It reports itself as opaque and ignores alpha and color filters.
	 */
	static final class WallpaperDrawable extends Drawable {
	    private Bitmap bitmap;
	    private Rect dstRect;
	    private Rect srcRect;
	    private final Paint paint = new Paint();
	    private int width;
	    private int height;
	
	    final void setBitmap(Bitmap bm, Context context) {
	        bitmap = bm;
	        if (bitmap != null) {
	            // The screen size is read only for the first non-null bitmap, and dstRect is kept
	            // for later ones. srcRect covers each new bitmap, so, for example, a 1080x1920
	            // image on a 720x1280 screen is scaled down to fill it, with no aspect-ratio
	            // correction.
	            if (width == 0 || height == 0) {
			width = LockScreenUtils.getScreenWidth(context);
			height = LockScreenUtils.getScreenHeight(context);
			dstRect = new Rect(0, 0, width, height);
	            }
	            srcRect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
	            // SRC mode copies the bitmap's pixels over the destination rather than blending
	            // with it.
	            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	        }
	    }
	
	    @Override
		public final void draw(Canvas canvas) {
	        // Nothing is drawn until setBitmap has received a non-null bitmap.
	        if (bitmap != null) {
			canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
	        }
	    }
	
	    @Override
		public final int getOpacity() {
	        return PixelFormat.OPAQUE;
	    }
	
	    @Override
		public final void setAlpha(int alpha) {}
	    
	    @Override
		public final void setColorFilter(ColorFilter cf) {}
	}
}
