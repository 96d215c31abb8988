/*
 * Runs a full-screen lock screen. It is a pager of three pages: a transparent page, a center page
 * and a PIN page. The center page holds the clock, the notification list, the slide hint and a
 * camera button. Pages are built for slide styles 0 to 3. onFinishInflate reads the preferences,
 * fills pageViews, creates one of two pager types, attaches to a notification source and loads the
 * wallpaper. onAttachedToWindow registers a screen and phone-state receiver and binds
 * KeyguardService, and onDetachedFromWindow undoes both and frees the bitmaps. Scroll events from
 * either pager go to handlePageScrolled and handlePageSelected. These darken the PIN page and
 * reveal a blurred wallpaper, or unlock directly when no PIN is set. One Handler carries the
 * device-lock timer, the fade loop and the timeout, and the notifications list is shared by the
 * adapter, the receiver and the camera path.
 */
package com.app.free.studio.view;

import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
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
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.free.studio.customer.LockableViewPager;
import com.app.free.studio.customer.PagerAdapter;
import com.app.free.studio.customer.SecondPager;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.libs.AnimationHelper;
import com.app.free.studio.libs.Native;
import com.app.free.studio.libs.Typefaces;
import com.app.free.studio.lockscreen.DevicePolicy;
import com.app.free.studio.lockscreen.KeyguardListener;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.notifycation.NotificationItem;
import com.app.free.studio.notifycation.NotificationListener;
import com.app.free.studio.notifycation.NotificationListenerServiceImp;
import com.app.free.studio.notifycation.NotificationService;
import com.app.free.studio.settings.IosWallpaper;
import com.app.free.studio.settings.TextActivity;
import com.app.free.studio.ui.SlideText;
import com.app.free.studio.ui.SlideTextAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the notification list's item-click listener and as the NotificationListener that
 * notification sources call when something is posted.
 */
public class LockManagerView extends LinearLayout implements
		AdapterView.OnItemClickListener, NotificationListener {

	/**
	 * Pages indexed by pager position. For slide styles 0 to 3, index 1 is the center page, and
	 * the PIN and transparent pages take 0 and 2 in one order or the other.
	 */
	private List<View> pageViews = new ArrayList<View>();
	/**
	 * Static, so every instance shares it. onFinishInflate sets it to 2 or 0, and the touch,
	 * scroll, select and fade code all find the PIN page through it.
	 */
	public static int pinPage = 2;
	/**
	 * Static like pinPage and always at the opposite end from it: 0 when pinPage is 2, and 2 when
	 * pinPage is 0.
	 */
	private static int transparentPage = 0;
	/**
	 * Position last reported by onPageSelected. It starts at the center page (1), and
	 * handlePageScrolled and removeNotification use it to tell whether the user is on the center
	 * page.
	 */
	private int currentPage = 1;
	private ArrayList<NotificationItem> notifications = new ArrayList<NotificationItem>();
	Handler handler = new Handler();
	private SlideTextAnimator slideAnimator;
	/**
	 * Latest finger Y in this view's coordinates. ACTION_MOVE subtracts it from touchDownY to get
	 * the drag distance.
	 */
	private float touchY;
	private ImageView cameraButton;
	private AudioManager audioManager;
	private Vibrator vibrator;
	private Context context;
	DevicePolicyManager devicePolicy;
	private ScreenStateReceiver screenReceiver;
	private boolean adminActive;
	private PowerManager powerManager;
	/**
	 * Ceiling for the black overlay alpha on the PIN and center pages. It drops to 0.3 when blur
	 * is on so the blurred wallpaper shows through.
	 */
	private float alphaMax = 0.6F;
	/**
	 * Fade loop posted once the pager settles on the PIN page. Its maxAlpha is copied from
	 * alphaMax at the end of onFinishInflate.
	 */
	private FadeRunnable fader = new FadeRunnable();
	private boolean blurEnabled;
	/**
	 * Used as both the extra's key and its value when openTextActivity is asked for the emergency
	 * variant.
	 */
	public static String emergencyExtraKey = "extra_eme";
	private SlideText slideText;
	private NotificationAdapter notificationAdapter;
	/**
	 * Global bounds of the camera button, measured on the first touch and then reused for every
	 * later touch.
	 */
	private Rect cameraRect;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Set when ACTION_DOWN lands inside the camera button. While it is set, touches are consumed
	 * and the whole view scrolls up with the finger.
	 */
	private boolean swipeActive;
	private float touchDownY;
	private LockableViewPager firstPager;
	private SecondPager secondPager;
	/**
	 * Delay in milliseconds before lockRunnable locks the device. resetLockTimer does nothing when
	 * it is 0 or less, so the timer never starts then.
	 */
	private int lockDelay;
	private Runnable lockRunnable;
	/**
	 * Receiver of the final unlock. Paths that unlock directly set it to null afterwards so the
	 * unlock is not delivered twice.
	 */
	KeyguardListener lockCallback;
	private NotificationService notificationService;
	private boolean useListener;
	private NotificationListenerServiceImp notificationListener;
	/**
	 * True when the notification stream volume was 0 at inflation. performUnlock then skips the
	 * unlock sound.
	 */
	private boolean silent;
	/**
	 * Slide style. Styles 0 and 2 put the PIN page at index 2, and styles 1 and 3 put it at index
	 * 0. Styles 0 and 1 use LockableViewPager, and every higher value uses SecondPager.
	 */
	private int layoutMode;
	/**
	 * Row last tapped in the notification list. sendNotificationIntent sends that row's content
	 * intent.
	 */
	private int selectedIndex;
	/**
	 * Decoded wallpaper, which is the input for blurTask. On detach it is recycled only if no blur
	 * is still running on it.
	 */
	private Bitmap wallpaperBitmap;
	private Bitmap blurredBitmap;
	private BlurWallpaperTask blurTask;
	private boolean useSystemStatusBar;
	FrameLayout widgetContainer = null;
	private AppWidgetHostView widgetView = null;
	private Runnable timeoutRunnable;
	private KeyguardService keyguardService;
	/**
	 * Makes a no-PIN swipe unlock at most once. The pager reports many scroll offsets inside the
	 * trigger band, and this view never clears the flag.
	 */
	private boolean unlockTriggered;
	private boolean soundEnabled;
	private ServiceConnection keyguardConnection;
	/**
	 * Cleared by launchCamera. On detach, toggleKeyguardBinding(false) is then skipped, so the
	 * notification service keeps its keyguard binding while the camera runs.
	 */
	private boolean keepServiceOnDetach;
	private View wallpaper;
	/**
	 * True when any lock type other than 0 is configured. It decides between sending the user to
	 * the PIN page and unlocking directly.
	 */
	private boolean pinRequired;
	private boolean animated;
	/**
	 * Set once the blurred wallpaper has been faded in for notifications. applyWallpaperAlpha
	 * ignores every request while it is set.
	 */
	private boolean wallpaperShown;
	private AnimationHelper animator;
	private LiveView liveView;
	private View background;

	public LockManagerView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		animator = new AnimationHelper();

		keepServiceOnDetach = true;
		layoutMode = 0;
		blurEnabled = false;

		// Posted by resetLockTimer. When the delay ends it locks the device through the device
		// policy manager, but only if the screen is still on.
		lockRunnable = new Runnable() {
			@Override
			public final void run() {
				try {
					if (powerManager.isScreenOn())
						devicePolicy.lockNow();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};

		// Posted only by the signature check in onFinishInflate. It hands control to the
		// callback's unlock, which ends the lock screen.
		timeoutRunnable = new Runnable() {
			public final void run() {
				if (lockCallback != null)
					lockCallback.unlock();
			}
		};

		screenReceiver = new ScreenStateReceiver();

		keyguardConnection = new ServiceConnection() {
			@Override
			public final void onServiceConnected(ComponentName name,
					IBinder paramIBinder) {
				// Only a local binder from KeyguardService is used. Any other binder leaves
				// keyguardService null.
				if ((paramIBinder instanceof KeyguardService.LocalBinder)) {
					keyguardService = ((KeyguardService.LocalBinder) paramIBinder)
							.getService();
					keyguardService.clearAllowedApps();
					// A widget id of 0 means no widget is configured, so the widget step is
					// skipped.
					int widgetId = LockScreenUtils.getWidgetId(context);
					if (widgetId != 0)
						try {
							AppWidgetProviderInfo localAppWidgetProviderInfo = AppWidgetManager
									.getInstance(context).getAppWidgetInfo(widgetId);
							if (localAppWidgetProviderInfo != null) {
								widgetView = keyguardService.createWidgetView(widgetId);
								int[] arrayOfInt = LockScreenUtils
										.getWidgetCellSpan(context,
												localAppWidgetProviderInfo);
								if ((arrayOfInt[0] == 3) && (arrayOfInt[1] == 1)) {
									arrayOfInt[0] = 4;
									arrayOfInt[1] = 1;
								}
								// Removes any widget from an earlier connection so a rebind does
								// not stack two widget views.
								widgetContainer.removeAllViews();
								widgetContainer.addView(widgetView,
										ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					// Passes the unlock sound to the service as soon as it connects. performUnlock
					// later calls startPlayback on the same service.
					if (soundEnabled)
						keyguardService.playRingtone(LockScreenUtils
								.getUnlockSound(context));
				}
			}

			@Override
			public final void onServiceDisconnected(ComponentName name) {

			}
		};
		this.context = paramContext;
	}

	@Override
	public void onWindowFocusChanged(boolean paramBoolean) {
		super.onWindowFocusChanged(paramBoolean);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// This flag chooses fade animations over instant alpha changes, sets the list selector,
		// and makes a camera swipe with a PIN open TextActivity.
		this.animated = LockScreenUtils.isNotChinaCarrier(this.context);
		this.useSystemStatusBar = LockScreenUtils.getBooleanPref(this.context,
				"key_use_system_status_bar", false);
		if (this.useSystemStatusBar)
			findViewById(R.id.staus_bar).setVisibility(GONE);
		if ((LockScreenUtils.isSystemStatusBarEnabled(this.context))
				|| (LockScreenUtils.getBooleanPref(this.context,
						"key_full_screen", false)))
			LockScreenUtils.setFullscreenFlags(this);
		// On KitKat or newer, notifications come from NotificationListenerServiceImp. On older
		// systems they come from NotificationService.
		this.useListener = LockScreenUtils.isKitKatOrNewer();
		this.pinRequired = (LockScreenUtils.getLockType(this.context) != 0);
		if (LockScreenUtils.getBooleanPref(this.context, "enable_vibtate", true))
			this.vibrator = ((Vibrator) this.context
					.getSystemService(Context.VIBRATOR_SERVICE));
		this.soundEnabled = (LockScreenUtils.getUnlockSound(this.context) > 0);
		View centerPageView = View.inflate(this.context,
				R.layout.center_lock_screen, null);
		View pinPageView = View.inflate(this.context,
				R.layout.pin_password_verify, null);
		View transparentPageView = View.inflate(this.context, R.layout.transparent, null);
		// Tapping the empty area toggles the widget only when a widget is configured and the
		// hide-on-click option is on.
		if ((!"".equals(LockScreenUtils.getWidgetName(this.context)))
				&& (LockScreenUtils.getBooleanPref(this.context,
						"key_hide_widget_click", true)))
			centerPageView.findViewById(R.id.empty).setOnClickListener(
					new WidgetToggleListener(this));
		this.cameraButton = ((ImageView) centerPageView
				.findViewById(R.id.camera_btn));
		this.widgetContainer = ((FrameLayout) centerPageView
				.findViewById(R.id.widgets_here));
		this.layoutMode = LockScreenUtils.getSlideStyle(this.context);
		// List.add(index, …) inserts, so each case adds pages in ascending index order to land
		// them where intended. For style 1 that is PIN at 0, then center at 1, then transparent at
		// 2.
		switch (this.layoutMode) {
		case 0:
		case 2:
			this.pinPage = 2;
			this.transparentPage = 0;
			this.pageViews.add(this.transparentPage, transparentPageView);
			this.pageViews.add(1, centerPageView);
			this.pageViews.add(this.pinPage, pinPageView);
			break;
		case 1:
		case 3:
			this.pinPage = 0;
			this.transparentPage = 2;
			this.pageViews.add(this.pinPage, pinPageView);
			this.pageViews.add(1, centerPageView);
			this.pageViews.add(this.transparentPage, transparentPageView);
			break;
		}
		LinearLayout localLinearLayout = (LinearLayout) findViewById(R.id.viewpagerLayout);
		// Exactly one of firstPager and secondPager is non-null after this. That is why later code
		// always tests firstPager first and falls back to secondPager.
		if (this.layoutMode <= 1) {
			this.firstPager = new LockableViewPager(this.context);
			localLinearLayout.addView(this.firstPager);
			this.firstPager.setAdapter(new FirstPagerAdapter());
			// Starts on the center page, so the transparent and PIN pages sit one swipe away on
			// either side.
			this.firstPager.setCurrentItem(1);
			this.firstPager.setOnPageChangeListener(new FirstPageListener());
		} else {
			this.secondPager = new SecondPager(this.context);
			localLinearLayout.addView(this.secondPager);
			this.secondPager.setAdapter(new SecondPagerAdapter());
			this.secondPager.setCurrentItem(1);
			this.secondPager.setOnPageChangeListener(new SecondPageListener());
		}
		// Without a PIN the page stays in the pager but is blank, and handlePageSelected bounces
		// the pager back to the center.
		if (!this.pinRequired)
			pinPageView.setVisibility(View.INVISIBLE);
		((PasswordView) pinPageView.findViewById(R.id.ios7_pin_password))
				.setLockManager(this);
		SwipeListView localSwipeListView = (SwipeListView) centerPageView
				.findViewById(R.id.list);
		int hintResId = LockScreenUtils.getSlideHintResId(this.context);
		// Uses the user's custom hint text, or else the style-specific hint string as the default.
		String lockText = LockScreenUtils.getStringPref(this.context,
				"key_lock_text", getResources().getString(hintResId));
		this.slideText = (SlideText) centerPageView.findViewById(R.id.slide_text);
		// When the hint is hidden, slideAnimator stays null, so setSlideTextVisible does nothing
		// for the life of the view.
		if (LockScreenUtils.getBooleanPref(this.context,
				"key_unlock_text_display", true)) {
			this.slideAnimator = new SlideTextAnimator();
			LockScreenUtils.applyTextScale(this.context, this.slideText,
					"key_unlock_text_size", 2);
			this.slideText.setText(lockText);
			Typefaces.applyFont(this.context, "key_lock_text_font",
					this.slideText, false);
			this.slideText.setTextColor(LockScreenUtils.getIntPref(
					this.context, "key_unlock_text_color", Color.GRAY));
			this.slideText.applyGradient();
		} else {
			this.slideText.setVisibility(View.INVISIBLE);
		}
		this.cameraButton
				.setVisibility(!LockScreenUtils.getBooleanPref(this.context,
						"key_enable_camera", true) ? View.INVISIBLE : View.VISIBLE);
		SharedPreferences localSharedPreferences = LockScreenUtils
				.getPrefs(this.context);
		// The clock view is hidden only when both the clock and the date are switched off.
		if ((!localSharedPreferences.getBoolean("key_clock_display", true))
				&& (!localSharedPreferences.getBoolean("key_date_display", true)))
			centerPageView.findViewById(R.id.digital_clock).setVisibility(
					View.INVISIBLE);
		// Copies notifications already held by the source before registering as its listener, so
		// ones posted earlier show too.
		if (this.useListener) {
			this.notificationListener = NotificationListenerServiceImp.getInstance();

			if (this.notificationListener != null) {
				this.notifications
						.addAll(this.notificationListener.getNotifications());
				this.notificationListener.setListener(this);
			}
		} else {
			this.notificationService = NotificationService.getInstance();
			if (this.notificationService != null) {
				this.notifications.addAll(this.notificationService.getNotifications());
				// toggleKeyguardBinding(true) here is undone on detach unless launchCamera has
				// cleared keepServiceOnDetach.
				this.notificationService.clearAllowedPackages();
				this.notificationService.stopAppWatch();
				this.notificationService.setListener(this);
				this.notificationService.toggleKeyguardBinding(true);
			}
		}
		this.liveView = ((LiveView) findViewById(R.id.liveView));
		this.notificationAdapter = new NotificationAdapter(this.context);
		localSwipeListView.setAdapter(this.notificationAdapter);
		localSwipeListView
				.setSwipeListener(new NotificationDismisser());
		if (this.animated)
			localSwipeListView.setSelector(R.drawable.half_bg);
		localSwipeListView.setOnItemClickListener(this);
		this.audioManager = ((AudioManager) this.context
				.getSystemService(Context.AUDIO_SERVICE));
		this.devicePolicy = ((DevicePolicyManager) this.context
				.getSystemService(Context.DEVICE_POLICY_SERVICE));
		ComponentName adminComponent = new ComponentName(this.context,
				DevicePolicy.class);
		// Every lock-timer reset is gated on this flag. Without active admin rights the timer is
		// never posted.
		this.adminActive = this.devicePolicy.isAdminActive(adminComponent);
		this.powerManager = ((PowerManager) this.context
				.getSystemService(Context.POWER_SERVICE));
		// Starts the hint animation and the live view only if the screen is already on. Otherwise
		// the SCREEN_ON broadcast starts them.
		if (this.powerManager.isScreenOn()) {
			setSlideTextVisible(true);
			this.liveView.setRunning(true);
		}
		// Read once at inflation. A later change to the timeout setting does not reach this
		// instance.
		this.lockDelay = LockScreenUtils.getScreenTimeOutMillis(this.context);
		if ((this.adminActive) && (this.powerManager.isScreenOn()))
			resetLockTimer();
		try {
			// The silence check happens only here. Changing the volume while locked does not
			// change whether the unlock sound plays.
			this.silent = (this.audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) == 0);
		} catch (Exception localException1) {
			localException1.printStackTrace();
		}
		// With the native library present, a signature hash that does not match
		// the native value ends the lock screen after five minutes.
		if (new File("/data/data/" + this.context.getPackageName()
				+ "/lib/libstudio.so").exists()
				&& !LockScreenUtils.getSignatureHash(this.context).startsWith(
						Native.getRealHelp()))
			this.handler.postDelayed(this.timeoutRunnable, 300000L);
		// Blur needs Ice Cream Sandwich or newer and the preference. Turning it on halves the
		// overlay ceiling from 0.6 to 0.3.
		this.blurEnabled = (LockScreenUtils.isIceCreamSandwichOrNewer() && LockScreenUtils
				.getBooleanPref(this.context, "key_blur_effect", true));
		this.alphaMax = (this.blurEnabled ? 0.3F : 0.6F);
		this.fader.maxAlpha = this.alphaMax;
		this.background = findViewById(R.id.background);
		// Has to run last, because it needs background looked up and reads blurEnabled and
		// pinRequired to decide whether to start the blur task.
		loadWallpaper();
	}

	protected void onDraw(Canvas paramCanvas) {
		super.onDraw(paramCanvas);
	}

	/**
	 * Each registration and binding made here has a matching unregister or unbind in
	 * onDetachedFromWindow.
	 */
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter
				.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		localIntentFilter.addAction("android.intent.action.SCREEN_ON");
		localIntentFilter.addAction("android.intent.action.SCREEN_OFF");
		this.context.registerReceiver(this.screenReceiver, localIntentFilter);
		try {
			this.context.bindService(new Intent(this.context,
					KeyguardService.class), this.keyguardConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	protected void onDetachedFromWindow() {
		// Pending fade and lock callbacks are removed first so neither runs against views and
		// bitmaps freed further down.
		try {
			this.handler.removeCallbacks(this.fader);
			this.handler.removeCallbacks(this.lockRunnable);
			if (this.slideAnimator != null)
				this.slideAnimator.reset();
			if (this.notificationListener != null)
				this.notificationListener.setListener(null);
			this.fader.stopped = true;
			if (this.notificationService != null) {
				this.notificationService.setListener(null);
				if (this.keepServiceOnDetach)
					this.notificationService.toggleKeyguardBinding(false);
				this.notificationService = null;
			}

			// The background drawable is detached and told to drop its bitmap before the bitmaps
			// are recycled, so it is not drawn with a recycled bitmap.
			Drawable bitmapDrawable = this.background.getBackground();
			this.background.setBackgroundDrawable(null);
			if (bitmapDrawable instanceof WallpaperDrawable)
				((WallpaperDrawable) bitmapDrawable).releaseBitmap(null);

			// A running blur still reads the wallpaper.
			if (wallpaperBitmap != null && (this.blurTask == null
					|| this.blurTask.getStatus() == AsyncTask.Status.FINISHED)) {
				wallpaperBitmap.recycle();
				wallpaperBitmap = null;
			}
			if (blurredBitmap != null) {
				blurredBitmap.recycle();
				blurredBitmap = null;
			}
			this.widgetContainer.removeAllViews();
			this.context.unregisterReceiver(this.screenReceiver);
			this.context.unbindService(this.keyguardConnection);
			// After this, notifications is null. getCount in the adapter and onPostExecute in the
			// blur task both check for that.
			this.notifications.clear();
			this.notifications = null;
			this.keyguardService = null;
			// Cancels an unfinished blur. In that case the wallpaper bitmap was left unrecycled
			// above.
			if (this.blurTask != null) {
				if (this.blurTask.getStatus() != AsyncTask.Status.FINISHED) {
					this.blurTask.cancel(true);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Every touch restarts the lock timer. Then, when the pager is not on the PIN page and the
	 * camera button is visible, the camera swipe runs. A press inside the button starts it, moves
	 * scroll the whole view up, and release decides between camera and spring-back. The event is
	 * consumed while swiping, and any exception falls through to normal dispatch.
	 */
	public boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
		try {
			if ((this.adminActive) && (this.powerManager != null)
					&& (this.powerManager.isScreenOn()))
				resetLockTimer();
			int handled = 0;

			// Both pager checks pass when that pager field is null, so the test works with
			// whichever pager was created.
			if ((this.firstPager == null || this.firstPager.getCurrentItem() != this.pinPage)
					&& this.cameraButton.getVisibility() != View.INVISIBLE) {

				if ((this.secondPager == null || this.secondPager.getCurrentItem() != this.pinPage)
						&& this.cameraButton.getVisibility() != View.INVISIBLE) {
					// Measured on the first touch because layout has run by then. screenHeight
					// falls back to the utility value if onSizeChanged has not set it.
					if (cameraRect == null) {
						this.cameraRect = new Rect();
						this.cameraButton.getGlobalVisibleRect(cameraRect);
						if (this.screenHeight == 0)
							this.screenHeight = LockScreenUtils
									.getScreenHeight(this.context);
					}
					int action = paramMotionEvent.getAction();
					this.touchY = paramMotionEvent.getY();
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						this.touchDownY = paramMotionEvent.getY();
						float x = paramMotionEvent.getX();
						float y = paramMotionEvent.getY();
						if ((cameraRect != null)
								&& (cameraRect.left < x)
								&& (cameraRect.right > x)
								&& (cameraRect.top < y)
								&& (cameraRect.bottom > y))
							this.swipeActive = true;
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						if (this.swipeActive) {
							// Release past a third of the height opens the camera. On a 1920-pixel
							// view the threshold is 640, so a 700-pixel lift opens the camera and
							// a 300-pixel lift springs back.
							if (getScrollY() > this.screenHeight / 3) {
								// With a PIN the view snaps back first, and the path depends on
								// the flags. animated opens TextActivity. The listener API calls
								// launchCamera. With no notification service the view resets
								// PasswordView and goes to the PIN page. Otherwise it calls
								// launchCamera.
								if (this.pinRequired) {
									scrollTo(0, 0);
									if (this.animated)
										openTextActivity(false);
									else if (this.useListener) {
										launchCamera();
									} else if (this.notificationService == null) {
										((PasswordView) this.pageViews
												.get(this.pinPage)
												.findViewById(
														R.id.ios7_pin_password))
												.setForceReset(true);
										if (this.firstPager != null)
											this.firstPager
													.setCurrentItem(this.pinPage);
										else if (this.secondPager != null)
											this.secondPager
													.setCurrentItem(this.pinPage);
									} else {
										launchCamera();
									}
								} else {
									// With no PIN, the default camera starts and the lock screen
									// unlocks straight away.
									startCamera(null);
									performUnlock();
								}
							} else if (getScrollY() > 0) {
								// The animation starts from -scrollY while the scroll resets to 0,
								// so the view bounces down from where the finger left it.
								playSlideAnimation(-getScrollY(), 0.0F);
								scrollTo(0, 0);
							} else {
								// A press on the button without a lift plays a 100-pixel bounce as
								// a hint.
								playSlideAnimation(-100, 0.0F);
							}
						}
						this.swipeActive = false;
						this.touchY = 0.0F;
						break;
					case MotionEvent.ACTION_MOVE:
						if (this.swipeActive) {
							// The scroll is set to match the drag. For example, down at 1500 and
							// now at 1200 gives a drag of 300, and with scrollY at 250 the view
							// scrolls by 50. A downward drag from rest is ignored.
							int dragDistance = (int) (this.touchDownY - this.touchY);
							int delta = dragDistance - getScrollY();
							if ((getScrollY() == 0) && (delta < 0))
								break;
							scrollBy(0, delta);
						}
					}
					// Consuming the event while swiping keeps the pager and the list from also
					// reacting to the gesture.
					if (this.swipeActive) {
						handled = 1;
					}
				}
			}
			if (handled != 0) {
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return super.dispatchTouchEvent(paramMotionEvent);
	}

	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		return super.onTouchEvent(paramMotionEvent);
	}

	/**
	 * Removing first keeps at most one pending lock, so each touch pushes the deadline out by the
	 * full lockDelay.
	 */
	private void resetLockTimer() {
		if (this.lockDelay > 0) {
			this.handler.removeCallbacks(this.lockRunnable);
			this.handler.postDelayed(this.lockRunnable, this.lockDelay);
		}
	}

	/**
	 * true adds the emergency extra. FLAG_ACTIVITY_NEW_TASK lets the start work from a context
	 * that is not an activity.
	 */
	public final void openTextActivity(boolean paramBoolean) {
		Intent localIntent = new Intent(this.context, TextActivity.class);
		if (paramBoolean) {
			localIntent.putExtra(this.emergencyExtraKey, this.emergencyExtraKey);
		}
		localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		this.context.startActivity(localIntent);
	}

	public final void setLockCallback(KeyguardListener paramLockCallback) {
		this.lockCallback = paramLockCallback;
	}

	/**
	 * Gives feedback, then unlocks through lockCallback. Styles 1 to 10 pick an exit animation for
	 * the lock view, and any other positive style fades it. Style 0 or less unlocks at once. With
	 * no callback set, only the feedback runs.
	 */
	public final void performUnlock() {
		try {
			if (vibrator != null)
				vibrator.vibrate(30L);
			// The sound plays only when it is enabled, the ringer is not silent and the
			// notification volume was not 0 at inflation. A failure in playback is caught here so
			// the unlock still goes ahead.
			if ((this.soundEnabled) && (this.audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT)
					&& (!this.silent))
				try {
					this.keyguardService.startPlayback();
				} catch (Exception localException1) {
					localException1.printStackTrace();
				}
			if (this.lockCallback != null) {
				int unlockAnimationStyle = LockScreenUtils
						.getUnlockAnimationStyle(this.context);
				// Only the immediate path clears lockCallback. The animated path leaves completion
				// to UnlockFinishedCallback.
				if (unlockAnimationStyle > 0) {
					// Hides the blurred wallpaper layer so it does not linger behind the animated
					// lock view.
					if (this.pinRequired)
						this.wallpaper.setVisibility(View.GONE);
					if (this.firstPager != null)
						this.firstPager.setVisibility(View.INVISIBLE);
					else if (this.secondPager != null)
						this.secondPager.setVisibility(View.INVISIBLE);
					AnimationHelper unlockAnimator = new AnimationHelper();
					unlockAnimator.setCallback(new UnlockFinishedCallback(
							this));
					this.lockCallback.removeTransparentView();
					View lockView = this.lockCallback.getLockView();
					switch (unlockAnimationStyle) {
					case 1:
						unlockAnimator.fadeOut(lockView, 500L, 0L);
						break;
					case 2:
						unlockAnimator.scaleUpFade(lockView, 500L, 0L);
						break;
					case 3:
						unlockAnimator.spinShrink(lockView);
						break;
					case 4:
						unlockAnimator.zoomOut(lockView, 500L, 0);
						break;
					case 5:
						unlockAnimator.zoomOut(lockView, 500L, 1);
						break;
					case 6:
						unlockAnimator.flip(lockView, 500L, 0);
						break;
					case 7:
						unlockAnimator.flip(lockView, 500L, 1);
						break;
					case 8:
						unlockAnimator.slideOut(lockView, 500L, 0);
						break;
					case 9:
						unlockAnimator.slideOut(lockView, 500L, 1);
						break;
					case 10:
						unlockAnimator.collapse(lockView);
						break;
					default:
						unlockAnimator.fadeOut(
								this.lockCallback.getLockView(), 500L, 0L);
					}
				} else {
					this.lockCallback.unlock();
					this.lockCallback = null;
				}
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	private void setSlideTextVisible(boolean paramBoolean) {
		if (this.slideAnimator != null) {
			if (paramBoolean)
				this.slideAnimator.start(this.slideText);
			else
				this.slideAnimator.stop(this.slideText);
		}
	}

	/**
	 * Turns off sound and vibration first, so the performUnlock at the end is silent. It then
	 * resolves the camera activities. On the notification-service path it saves the notifications
	 * and allows every camera package. On the listener path it allows only the first camera
	 * package on the keyguard service and pins the camera intent to it.
	 */
	private void launchCamera() {
		try {
			this.soundEnabled = false;
			this.vibrator = null;
			List localList = this.context
					.getPackageManager()
					.queryIntentActivities(
							new Intent("android.media.action.STILL_IMAGE_CAMERA"),
							0);
			String cameraPackage = null;
			if (localList.size() > 0)
				if (!this.useListener) {
					this.notificationService.saveNotifications(this.notifications);
					Iterator localIterator = localList.iterator();
					while (localIterator.hasNext()) {
						ResolveInfo localResolveInfo = (ResolveInfo) localIterator
								.next();
						this.notificationService
								.addAllowedPackage(localResolveInfo.activityInfo.packageName);
					}
					// When several camera activities match, the system package "android" is also
					// allowed, since that is where the chooser dialog runs.
					if (localList.size() > 1)
						notificationService.addAllowedPackage("android");
					notificationService.configureEventTypes(96);
				} else if (this.keyguardService != null) {
					this.keyguardService.clearAllowedApps();
					if (localList.size() > 0) {
						if (localList.iterator().hasNext()) {
							ResolveInfo localResolveInfo2 = (ResolveInfo) localList
									.iterator().next();
							this.keyguardService
									.addAllowedApp(localResolveInfo2.activityInfo.packageName);
							cameraPackage = localResolveInfo2.activityInfo.packageName;
						}
					}
				}
			// Keeps the notification service's keyguard binding when this view detaches for the
			// camera.
			this.keepServiceOnDetach = false;
			startCamera(cameraPackage);
			if ((this.useListener) && (this.keyguardService != null))
				this.keyguardService.startAllowedAppsWatcher();
			performUnlock();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	/**
	 * Sends the tapped notification's content intent, then unlocks even if the send failed.
	 */
	public final void sendNotificationIntent() {
		try {
			this.notifications.get(this.selectedIndex).contentIntent
					.send();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		performUnlock();
	}

	/**
	 * A null package lets any camera app handle the intent. A package name restricts it to that
	 * app.
	 */
	public final void startCamera(String paramString) {
		try {
			Intent localIntent = new Intent(
					"android.media.action.STILL_IMAGE_CAMERA");
			localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			if (paramString != null)
				localIntent.setPackage(paramString);
			this.context.startActivity(localIntent);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	/**
	 * Prefers the cropped gallery image, then the gallery image, then a bundled wallpaper picked
	 * by key_set_wallpaper. Any exception falls back to the system wallpaper drawable. Gallery
	 * images are decoded twice: once for bounds only, to choose a sample size, and then for real.
	 */
	private void loadWallpaper() {
		Drawable drawable = null;
		InputStream localInputStream = null;

		int iosStyle = LockScreenUtils.getIntPref(this.context,
				"key_set_wallpaper", 0);
		String path = LockScreenUtils.getStringPref(context,
				"key_gallery_wallpaper_crop", "");

		if ("".equals(path))
			path = LockScreenUtils.getStringPref(context,
					"key_gallery_wallpaper", "");
		try {
			if (!"".equals(path)) {
				BitmapFactory.Options localOptions = new BitmapFactory.Options();
				localOptions.inJustDecodeBounds = true;
				FileInputStream localFileInputStream = new FileInputStream(
						path);
				BitmapFactory.decodeStream(localFileInputStream, null,
						localOptions);
				localFileInputStream.close();
				int width = LockScreenUtils.getScreenWidth(this.context);
				int height = LockScreenUtils.getScreenHeight(this.context);
				int sampleSize = LockScreenUtils.calculateInSampleSize(localOptions, width,
						height);
				localOptions.inSampleSize = sampleSize;
				localOptions.inJustDecodeBounds = false;
				this.wallpaperBitmap = BitmapFactory.decodeStream(
						localInputStream = new FileInputStream(path), null, localOptions);
				// Scales only when the sampled bitmap is still larger than the screen in either
				// dimension. For example, 1200×2000 on a 1080×1920 screen is scaled, while
				// 1000×1800 is kept as is.
				if ((this.wallpaperBitmap == null)
						|| ((this.wallpaperBitmap.getWidth() <= width) && (this.wallpaperBitmap
								.getHeight() <= height)))
					;
				else
					this.wallpaperBitmap = LockScreenUtils.scaleBitmap(
							this.wallpaperBitmap,
							LockScreenUtils.getScreenWidth(this.context),
							LockScreenUtils.getScreenHeight(this.context));

				drawable = new WallpaperDrawable(wallpaperBitmap, this.context);
			} else {
				localInputStream = getResources().openRawResource(
						IosWallpaper.WALLPAPER_IDS[iosStyle]);
				wallpaperBitmap = BitmapFactory.decodeStream(localInputStream);

				drawable = new WallpaperDrawable(wallpaperBitmap, this.context);
			}
		} catch (Exception localException) {
			localException.printStackTrace();
			// On this fallback wallpaperBitmap may stay null, in which case the blur task leaves
			// blurredBitmap null and no blurred layer appears.
			drawable = WallpaperManager.getInstance(getContext()).getDrawable();
		} finally {
			try {
				if (localInputStream != null)
					localInputStream.close();
			} catch (Exception localException2) {
			}
		}
		this.background.setBackgroundDrawable(drawable);
		this.wallpaper = findViewById(R.id.wallpaper);
		// The blurred layer starts fully transparent and is revealed later by scrolling, fading or
		// notifications.
		ViewHelper.setAlpha(this.wallpaper, 0.0F);
		// The blur is computed only when it is enabled and a PIN is set, and it runs off the main
		// thread.
		if ((this.blurEnabled) && (this.pinRequired)) {
			this.blurTask = new BlurWallpaperTask();
			this.blurTask.execute(new Void[0]);
		}
	}

	/**
	 * Does nothing until the blurred bitmap exists, or once wallpaperShown is set. With animated
	 * and the flag set, it fades in (for an alpha above 0) or out over 500 ms. Without the flag it
	 * sets the alpha directly, and first makes a GONE view visible when animated.
	 */
	private void applyWallpaperAlpha(View paramView, float paramFloat,
			boolean paramBoolean) {
		if ((paramView != null) && (this.blurredBitmap != null)
				&& (!this.wallpaperShown))
			if (this.animated)
				if (paramBoolean) {
					if (paramFloat > 0.0F) {
						ViewHelper.setAlpha(paramView, 1.0F);
						this.animator.fadeIn(paramView, 500L, 0L);
					} else {
						this.animator.fadeOut(paramView, 500L, 0L);
					}
				} else {
					if (paramView.getVisibility() == View.GONE)
						paramView.setVisibility(View.VISIBLE);
					ViewHelper.setAlpha(paramView, paramFloat);
				}
			else
				ViewHelper.setAlpha(paramView, paramFloat);
	}

	/**
	 * Bounces the view from fromY back to its place after a 300 ms delay over one second.
	 */
	private void playSlideAnimation(float fromY, float toY) {
		TranslateAnimation localTranslateAnimation = new TranslateAnimation(
				0.0F, 0.0F, fromY, 0.0F);
		localTranslateAnimation.setDuration(1000L);
		localTranslateAnimation.setStartOffset(300L);
		localTranslateAnimation.setFillEnabled(true);
		localTranslateAnimation.setInterpolator(AnimationUtils.loadInterpolator(
				getContext(), android.R.anim.bounce_interpolator));
		startAnimation(localTranslateAnimation);
	}

	// Darkens the PIN page and fades in the blurred wallpaper while the pager is dragged.
	private void handlePageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Any exception here is caught and logged, so a failing frame never breaks the pager's
		// scroll.
		try {
			boolean unlock = true;
			if (this.pinRequired) {
				float alpha;
				float progress;
				boolean isDragging;
				boolean isSettling;
				boolean disablePaging;
				// Styles other than 0 and 2 put the PIN page at index 0, so the overlay grows as
				// the offset shrinks: alpha = (1 − offset) × max. With max 0.6, an offset of 0.25
				// gives 0.45. Styles 0 and 2 use offset × max, so 0.5 gives 0.3.
				if ((this.layoutMode != 0) && (this.layoutMode != 2)) {
					alpha = (1.0F - Math.abs(positionOffset)) * this.alphaMax;
					progress = 1.0F - Math.abs(positionOffset);
					isDragging = ((position == pinPage)
							&& (positionOffset > 0.0F) && (positionOffset < 1.0F))
							|| ((this.currentPage == 1) && (positionOffset == 1.0F));
					isSettling = (position == pinPage)
							&& (positionOffset >= 1.0F);
					// Paging is turned off once the offset enters this band. The band lies on the
					// PIN side for styles other than 0 and 2, and at 0.6–0.8 for those two.
					disablePaging = (positionOffset >= 0.2F)
							&& (positionOffset <= 0.4F);
				} else {
					alpha = Math.abs(positionOffset) * this.alphaMax;
					progress = Math.abs(positionOffset);
					isDragging = ((position == 1) && (positionOffset > 0.0F))
							|| ((this.currentPage == 1) && (positionOffset == 0.0F));
					isSettling = (position == pinPage)
							&& (positionOffset <= -1.0F);
					disablePaging = (positionOffset >= 0.6F)
							&& (positionOffset <= 0.8F);
				}
				// Converts the overlay level to a black colour. For example, 0.3 gives an alpha of
				// 76 out of 255.
				int color = Color.argb((int) (255.0F * alpha), 0, 0, 0);
				if (isDragging) {
					applyWallpaperAlpha(this.wallpaper, progress, false);
					this.pageViews.get(pinPage)
							.findViewById(R.id.ios7_pin_password)
							.setBackgroundColor(color);
					this.pageViews.get(1).findViewById(R.id.backgroud)
							.setBackgroundColor(color);
					this.fader.stopped = true;
					// The fader picks up from the current level. With blur it tracks the raw 0–1
					// progress instead of the capped alpha, and its run clamps the result to
					// maxAlpha.
					this.fader.alpha = this.blurEnabled ? progress : alpha;
				} else if (isSettling) {
					// Once the pager settles on the PIN page, the fader takes over and steps
					// toward maxAlpha every 10 ms.
					this.handler.removeCallbacks(this.fader);
					this.fader.stopped = false;
					this.handler.postDelayed(this.fader, 10L);
				} else if (disablePaging) {
					if (this.firstPager != null)
						this.firstPager.setPagingEnabled(false);
					else if (this.secondPager != null)
						this.secondPager.setPagingEnabled(false);
				}
			} else {
				// Without a PIN, swiping toward the PIN side unlocks when the offset enters the
				// trigger band. For styles other than 0 and 2, the band is 0.6–0.8 and paging is
				// frozen at 0.2–0.4. For styles 0 and 2 the two bands are swapped.
				if ((this.layoutMode != 0) && (this.layoutMode != 2)) {
					unlock = (positionOffset >= 0.6F) && (positionOffset <= 0.8F);
					if ((positionOffset >= 0.2F) && (positionOffset <= 0.4F)) {
						if (this.firstPager != null)
							this.firstPager.setPagingEnabled(false);
						else if (this.secondPager != null)
							this.secondPager.setPagingEnabled(false);
					}
				} else {
					unlock = (positionOffset >= 0.2F) && (positionOffset <= 0.4F);
					if ((positionOffset >= 0.6F) && (positionOffset <= 0.8F)) {
						if (this.firstPager != null)
							this.firstPager.setPagingEnabled(false);
						else if (this.secondPager != null)
							this.secondPager.setPagingEnabled(false);
					}
				}
				// Since unlockTriggered is never cleared, this path unlocks at most once per view.
				if (unlock && !this.unlockTriggered) {
					this.unlockTriggered = true;
					performUnlock();
				}
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	/**
	 * On the transparent page, snaps back to the center and hides the blur. On the PIN page
	 * without a PIN, snaps back. On any other page, clears the PasswordView flags so an abandoned
	 * notification tap does not fire after a later PIN entry.
	 */
	private void handlePageSelected(int position) {
		try {
			this.currentPage = position;
			if (position == transparentPage) {
				if (this.firstPager != null)
					this.firstPager.setCurrentItem(1);
				else if (this.secondPager != null)
					this.secondPager.setCurrentItem(1);
				applyWallpaperAlpha(this.wallpaper, 0.0F, false);
			} else if (position == pinPage) {
				if (!this.pinRequired) {
					if (this.firstPager != null)
						this.firstPager.setCurrentItem(1);
					else if (this.secondPager != null)
						this.secondPager.setCurrentItem(1);
				}
			} else if (position != pinPage) {
				((PasswordView) this.pageViews.get(pinPage)
						.findViewById(R.id.ios7_pin_password))
						.setForceReset(false);
				((PasswordView) this.pageViews.get(pinPage)
						.findViewById(R.id.ios7_pin_password))
						.setLockOnComplete(false);
				applyWallpaperAlpha(this.wallpaper, 0.0F, false);
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	@Override
	public final void onNotificationPosted(NotificationItem paramNotificationItem) {
		this.notificationAdapter.addNotification(paramNotificationItem);
	}

	/**
	 * Remembers the row for sendNotificationIntent. With a PIN, it tells PasswordView to act on
	 * completion and shows the PIN page. Without one, it fires the intent and unlocks immediately.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		try {
			this.selectedIndex = position;
			if (this.pinRequired) {
				((PasswordView) this.pageViews.get(this.pinPage)
						.findViewById(R.id.ios7_pin_password))
						.setLockOnComplete(true);
				if (this.firstPager != null)
					this.firstPager.setCurrentItem(this.pinPage);
				else if (this.secondPager != null)
					this.secondPager.setCurrentItem(this.pinPage);
			} else {
				sendNotificationIntent();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The measured size replaces the screen-size fallbacks used by the camera threshold and by
		// WallpaperDrawable.
		this.screenWidth = w;
		this.screenHeight = h;
	}

	/**
	 * Given to the SwipeListView. A swiped-away row is removed by its position in notifications.
	 */
	public class NotificationDismisser {

		public void dismiss(int position) {
			notificationAdapter.removeNotification(position);
		}
	}

	/**
	 * Blurs wallpaperBitmap into blurredBitmap off the main thread. Back on the main thread, it
	 * installs the result as the wallpaper layer's background and fades it in when notifications
	 * exist.
	 */
	final class BlurWallpaperTask extends AsyncTask<Void, Void, Void> {
		private LockManagerView owner;

		private BlurWallpaperTask() {
			this.owner = LockManagerView.this;
		}

		protected final Void doInBackground(Void[] params) {
			return blurWallpaper();
		}

		protected final void onPostExecute(Void result) {
			if (owner.blurredBitmap != null) {
				owner.wallpaper.setBackgroundDrawable(new WallpaperDrawable(
						owner.blurredBitmap, owner.context));
				// notifications is null once the view has detached, so a blur finishing after
				// detach does not try to show the layer.
				if (!owner.wallpaperShown && owner.notifications != null
						&& owner.notifications.size() > 0) {
					owner.applyWallpaperAlpha(owner.wallpaper, 1.0F, true);
					owner.wallpaperShown = true;
				}
			}
			super.onPostExecute(result);
		}

		private Void blurWallpaper() {
			try {
				if (owner.wallpaperBitmap != null)
					owner.blurredBitmap = LockScreenUtils.blurBitmap(
							owner.wallpaperBitmap, owner.context);
			} catch (Exception localException) {
				localException.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Raises alpha by 0.05 every 10 ms until it reaches maxAlpha, applying each step to the
	 * blurred layer and to both overlays. Setting stopped halts it, and the scroll handler and
	 * onDetachedFromWindow both set it.
	 */
	final class FadeRunnable implements Runnable {
		public float alpha;
		private LockManagerView owner = LockManagerView.this;
		public boolean stopped = false;
		public float maxAlpha = 1.0F;

		@Override
		public final void run() {
			// The clamp lands the last step exactly on the ceiling. For example, 0.28 + 0.05
			// becomes 0.3 when maxAlpha is 0.3.
			if ((!this.stopped) && (this.alpha < this.maxAlpha)) {
				this.alpha += 0.05F;
				if (this.alpha >= this.maxAlpha)
					this.alpha = this.maxAlpha;
				owner.applyWallpaperAlpha(owner.wallpaper, this.alpha, false);
				int color = Color.argb((int) (255.0F * this.alpha), 0, 0, 0);
				owner.pageViews.get(owner.pinPage)
						.findViewById(R.id.ios7_pin_password)
						.setBackgroundColor(color);

				owner.pageViews.get(1)
				.findViewById(R.id.backgroud)
				.setBackgroundColor(color);
			}

			// Reposts itself only while it is still running and below the ceiling, so each run
			// started by the scroll handler ends by itself.
			if ((!this.stopped) && (this.alpha < this.maxAlpha))
				owner.handler.postDelayed(this, 10L);
		}
	}

	/**
	 * Serves the fixed pageViews to the LockableViewPager. The page views themselves are the page
	 * objects, so isViewFromObject is an identity check.
	 */
	final class FirstPagerAdapter extends PagerAdapter {
		private LockManagerView owner = LockManagerView.this;

		@Override
		public final int getCount2() {
			return owner.pageViews.size();
		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public final Object instantiateItem(View container, int position) {
			((LockableViewPager) container).addView(
					this.owner.pageViews.get(position), 0);
			return this.owner.pageViews.get(position);
		}

		@Override
		public final void destroyItem(View container, int position) {
			((LockableViewPager) container).removeView(this.owner.pageViews
					.get(position));
		}
	}

	/**
	 * Sends LockableViewPager scroll and selection events to the handlers shared with
	 * SecondPageListener.
	 */
	final class FirstPageListener extends ViewPager.SimpleOnPageChangeListener {
		private LockManagerView owner = LockManagerView.this;

		@Override
		public final void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			owner.handlePageScrolled(position, positionOffset,
					positionOffsetPixels);
		}

		@Override
		public final void onPageSelected(int paramInt) {
			owner.handlePageSelected(paramInt);
		}
	}

	/**
	 * Builds list rows from owner.notifications. The same list is appended to by the notification
	 * sources, saved by the receiver and the camera path, and set to null on detach.
	 */
	final class NotificationAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int textColor;
		private LockManagerView owner;

		public NotificationAdapter(Context paramContext) {
			this.owner = LockManagerView.this;
			this.inflater = LayoutInflater.from(paramContext);
			this.textColor = LockScreenUtils.getIntPref(LockManagerView.this.context,
					"key_notification_color", Color.WHITE);
		}

		/**
		 * Reports zero rows after detach, when the list has been set to null.
		 */
		public final int getCount() {
			int i = 0;
			if (this.owner.notifications != null)
				i = this.owner.notifications.size();
			return i;
		}

		/**
		 * The item is just its position. getView reads notifications directly.
		 */
		public final Object getItem(int position) {
			return Integer.valueOf(position);
		}

		public final long getItemId(int position) {
			return position;
		}

		public final View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder localViewHolder;
			// Inflates and caches child lookups only for new rows. Recycled rows reuse their
			// ViewHolder from the tag.
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.list_item, null);
				localViewHolder = new ViewHolder();
				localViewHolder.icon = ((ImageView) convertView
						.findViewById(R.id.icon));
				localViewHolder.title = ((TextView) convertView
						.findViewById(R.id.title));
				localViewHolder.subtitle = ((TextView) convertView
						.findViewById(R.id.subtitle));
				localViewHolder.time = ((TextView) convertView
						.findViewById(R.id.time));
				convertView.setTag(localViewHolder);
			} else {
				localViewHolder = (ViewHolder) convertView.getTag();
			}
			// If binding fails, the row keeps its old content and the error is logged instead of
			// breaking the list.
			try {
				NotificationItem localNotificationItem = this.owner.notifications
						.get(position);
				localViewHolder.icon
						.setImageDrawable(localNotificationItem.icon);
				localViewHolder.title.setText(localNotificationItem.title);
				localViewHolder.subtitle.setText(localNotificationItem.text);
				localViewHolder.time.setText(localNotificationItem.time);
				localViewHolder.title.setTextColor(this.textColor);
				localViewHolder.subtitle.setTextColor(this.textColor);
				localViewHolder.time.setTextColor(this.textColor);
			} catch (Exception localException) {
				localException.printStackTrace();
			}
			return convertView;
		}

		/**
		 * The item is added on the caller's thread, and the refresh runs on the handler. With blur
		 * on, each new notification asks for the blurred wallpaper to fade in and marks it shown.
		 */
		public final void addNotification(NotificationItem paramNotificationItem) {
			this.owner.notifications.add(paramNotificationItem);
			handler.post(new Runnable() {
				@Override
				public final void run() {
					if (NotificationAdapter.this.owner.blurEnabled) {
						NotificationAdapter.this.owner.applyWallpaperAlpha(
								NotificationAdapter.this.owner.wallpaper,
								1.0F, true);
						NotificationAdapter.this.owner.wallpaperShown = true;
					}
					NotificationAdapter.this.notifyDataSetChanged();
				}
			});
		}

		/**
		 * An invalid position is caught and logged. When the last notification is dismissed with
		 * blur on, the blurred layer may be shown again, and it fades out if the user is on the
		 * center page.
		 */
		public final void removeNotification(int paramInt) {
			try {
				this.owner.notifications.remove(paramInt);
				if ((this.owner.notifications.size() == 0)
						&& (this.owner.blurEnabled)) {
					this.owner.wallpaperShown = false;
					if (this.owner.currentPage == 1)
						this.owner.applyWallpaperAlpha(
								this.owner.wallpaper, 0.0F, true);
				}
				notifyDataSetChanged();
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}

		final class ViewHolder {
			ImageView icon;
			TextView subtitle;
			TextView time;
			TextView title;
		}
	}

	/**
	 * A call that is ringing or active saves the notifications, marks a pending lock on the
	 * keyguard service and unlocks so the call screen is reachable. SCREEN_ON restarts the
	 * animations and the lock timer, and SCREEN_OFF stops them.
	 */
	final class ScreenStateReceiver extends BroadcastReceiver {
		private LockManagerView owner;

		public final void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
					TelephonyManager localTelephonyManager = (TelephonyManager) this.owner.context
							.getSystemService(Context.TELEPHONY_SERVICE);
					// Any state other than idle, ringing or off-hook, triggers the save and the
					// unlock.
					if (localTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
						if (owner.useListener) {
							if (this.owner.notificationListener != null)
								this.owner.notificationListener
										.saveNotifications(this.owner.notifications);
						} else if (this.owner.notificationService != null)
							this.owner.notificationService
									.saveNotifications(this.owner.notifications);
						if (this.owner.keyguardService != null)
							this.owner.keyguardService.markPendingLock(true);
						// Cleared after unlocking so no later path delivers the unlock again.
						if (this.owner.lockCallback != null) {
							this.owner.lockCallback.unlock();
							this.owner.lockCallback = null;
						}
					}
				} else if ("android.intent.action.SCREEN_ON".equals(action)) {
					owner.liveView.setRunning(true);
					owner.setSlideTextVisible(true);

					if (owner.adminActive)
						owner.resetLockTimer();
				} else if ("android.intent.action.SCREEN_OFF".equals(action)) {
					onScreenOff();
				}

			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}

		private void onScreenOff() {
			owner.setSlideTextVisible(false);
			owner.liveView.setRunning(false);
			// Cancels the pending device lock. SCREEN_ON posts it again through resetLockTimer
			// when admin is active.
			owner.handler.removeCallbacks(owner.lockRunnable);
		}

		private ScreenStateReceiver() {
			this.owner = LockManagerView.this;
		}

	}

	/**
	 * Same as FirstPagerAdapter, but built on the support-library PagerAdapter for the SecondPager
	 * styles.
	 */
	final class SecondPagerAdapter extends android.support.v4.view.PagerAdapter {
		private LockManagerView owner = LockManagerView.this;

		@Override
		public final int getCount() {
			return owner.pageViews.size();
		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public final Object instantiateItem(View container, int position) {
			((SecondPager) container).addView(
					this.owner.pageViews.get(position), 0);
			return this.owner.pageViews.get(position);
		}

		@Override
		public final void destroyItem(View container, int position, Object object) {
			((SecondPager) container).removeView(this.owner.pageViews
					.get(position));
		}
	}

	/**
	 * Sends SecondPager scroll and selection events to the same handlers that FirstPageListener
	 * uses.
	 */
	final class SecondPageListener extends ViewPager.SimpleOnPageChangeListener {
		private LockManagerView owner = LockManagerView.this;

		@Override
		public final void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			owner.handlePageScrolled(position, positionOffset,
					positionOffsetPixels);
		}

		@Override
		public final void onPageSelected(int paramInt) {
			owner.handlePageSelected(paramInt);
		}
	}

	/**
	 * Draws the bitmap stretched over the view. The source rectangle is the whole bitmap, so the
	 * aspect ratio is not kept. The target size starts as the screen size in portrait, becomes the
	 * view's measured size once known, and is refreshed on every draw.
	 */
	final class WallpaperDrawable extends Drawable {
		private Rect destRect;
		private int height;
		private final Paint paint;
		private Rect sourceRect;
		private int width;
		private Bitmap bitmap = null;
		private LockManagerView owner;

		private WallpaperDrawable(Bitmap bitmap, Context context) {
			this.owner = LockManagerView.this;
			this.bitmap = bitmap;
			this.width = LockScreenUtils.getScreenWidth(context);
			this.height = LockScreenUtils.getScreenHeight(context);
			// Swaps so width is the shorter side. For example, 1920×1080 becomes 1080×1920.
			if (this.width > this.height) {
				int i = this.width;
				this.width = this.height;
				this.height = i;
			}
			if ((owner.screenWidth > 0) && (owner.screenHeight > 0)) {
				this.width = owner.screenWidth;
				this.height = owner.screenHeight;
			}
			// A null bitmap throws here. In loadWallpaper that exception leads to the
			// system-wallpaper fallback.
			this.sourceRect = new Rect(0, 0, this.bitmap.getWidth(),
					this.bitmap.getHeight());
			this.destRect = new Rect(0, 0, this.width, this.height);
			this.paint = new Paint();
			// SRC mode copies the pixels without blending, which matches the OPAQUE value reported
			// by getOpacity.
			this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		}

		public final void draw(Canvas canvas) {
			// Follows size changes that happen after construction, such as the first
			// onSizeChanged.
			if ((owner.screenHeight > 0)
					&& (this.destRect.bottom != owner.screenHeight))
				this.destRect.bottom = owner.screenHeight;
			if ((owner.screenWidth > 0)
					&& (this.destRect.right != owner.screenWidth))
				this.destRect.right = owner.screenWidth;
			// Nothing is drawn once releaseBitmap has dropped the bitmap.
			if (this.bitmap != null)
				canvas.drawBitmap(this.bitmap, this.sourceRect,
						this.destRect, this.paint);
		}

		public final int getOpacity() {
			return PixelFormat.OPAQUE;
		}

		/**
		 * Calling this drawable's alpha, colour-filter, dither or filter setters throws instead of
		 * being ignored.
		 */
		public final void setAlpha(int paramInt) {
			throw new UnsupportedOperationException(
					"Not supported with this drawable");
		}

		/**
		 * Bounds are ignored. Drawing always uses destRect, which comes from the screen or view
		 * size.
		 */
		public final void setBounds(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {}

		public final void setColorFilter(ColorFilter paramColorFilter) {
			throw new UnsupportedOperationException(
					"Not supported with this drawable");
		}

		public final void setDither(boolean paramBoolean) {
			throw new UnsupportedOperationException(
					"Not supported with this drawable");
		}

		public final void setFilterBitmap(boolean paramBoolean) {
			throw new UnsupportedOperationException(
					"Not supported with this drawable");
		}

		public final int getIntrinsicWidth() {
			return this.width;
		}

		public final int getIntrinsicHeight() {
			return this.height;
		}

		public final int getMinimumWidth() {
			return this.width;
		}

		public final int getMinimumHeight() {
			return this.height;
		}

		/**
		 * Only drops this drawable's reference and ignores the argument. Recycling is left to
		 * onDetachedFromWindow.
		 */
		public final void releaseBitmap(Bitmap paramBitmap) {
			this.bitmap = null;
		}
	}

}
