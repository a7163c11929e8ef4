/*
 * Runs the sky-view screen: an OpenGL ES 2 renderer (OpenGLRenderer) draws over a camera
 * SurfaceView, and both are fed by a static StarOperator that holds the current date, location and
 * sensor state. onCreate finds the views and registers this activity as click, panel-slide and
 * StarOperator listener. It then builds the renderer and operator, but only when the device
 * reports GLES 2.0. Most click handlers either flip renderer flags (grids, labels, magnitude
 * limit, view mode 0/1/2) or edit StarOperator.CurrentDate and CurrentLocation and then set
 * renderer.loadModelStatus to 1. A Handler loop started in onStart and removed in onStop refreshes
 * the date every two seconds while autoUpdateTime is true, and the timeline scroller clears that
 * flag while it shifts the date. Night mode is applied by restarting the activity with an intent
 * extra, and location is picked inline on tablets or through LocationActivity and onActivityResult
 * on phones.
 */
package gov.lordenor.android.hk;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.location.Location;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.EldeTec.Widget.CustomSlidingPaneLayout;
import com.evnevo.Utilities.LanguageManager;

import gov.lordenor.android.hk.Common.StarOperator;
import gov.lordenor.android.hk.Common.StarOperatorListener;
import gov.lordenor.android.hk.calendar.CalendarActivity;
import gov.lordenor.android.hk.share.CoreData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own panel-slide listener, so whether the side menu can be dragged follows its open
 * state. It is also the click listener whose single switch in onClick handles every view
 * registered in setListener, and a StarOperatorListener, so the operator can call
 * DataOperatorUpdated.
 */
public class MainActivity extends _AbstractActivity implements
		SlidingPaneLayout.PanelSlideListener, View.OnClickListener, StarOperatorListener {

	/**
	 * Camera preview target that sits beneath the translucent GL view; it is made visible only
	 * when AR mode opens the camera and hidden again when VR or manual mode releases it.
	 */
	private SurfaceView surface;
	private SurfaceHolder holder;
	/**
	 * Non-null only while AR mode holds the device camera; the VR and manual branches of onClick,
	 * and onDestroy, stop the preview if needed and then release it and set this back to null.
	 */
	private Camera camera;
	private GLSurfaceView mGLView;
	public Handler viewHandler = new Handler();
	public ArrayList<TextView> planetTextViewList = new ArrayList<TextView>();
	public ArrayList<ImageView> starImageViewList = new ArrayList<ImageView>();
	public ArrayList<TextView> starTextViewList = new ArrayList<TextView>();

	private CustomSlidingPaneLayout mSlidingLayout;
	private TextView txtStarMap, txtNightView, txtLocation, txtTNC, txtAboutUs, txtTips, txtLanguage, txtNotification;
	private ImageView imgMenu, imgCalendar, imgChi, imgEng, imgVR_s, imgM_s, imgAR_s, imgAR;
	private ImageView imgStar;
	private ImageView img_visibility, img_name,
			img_constellation_figures, img_constellation, img_azimuthal,
			img_equatorial, img_horse_a, img_horse_b;
	private TextView textView_location, textView_datetime;
	private TextView txtMag2, txtMag3, txtMag4, txtMag5, txtMag6;
	private LinearLayout leftbottom_menu, mag_level_menu;
	/**
	 * Becomes true when the AR branch opens the camera, and decides whether stopPreview is called
	 * before release; it also keeps a second AR click from opening the camera again.
	 */
	private boolean isPreview = false;
	/**
	 * Stays null when the device lacks GLES 2.0, because it is created only in that branch of
	 * onCreate; the click, touch and language handlers dereference it without a check.
	 */
	public OpenGLRenderer renderer;
	LocationView locationView;
	private RelativeLayout locationViewBack;
	/**
	 * An empty string means no named location is chosen; changeLayoutLanguage then shows the
	 * default location string instead of a name.
	 */
	String currentLocationChi;
	String currentLocationEng;
	/**
	 * Static, so it is shared by every instance of this activity; each onCreate on a GLES 2.0
	 * device replaces it with a fresh operator and hands the same object to the renderer.
	 */
	private static StarOperator starOperator;
	CheckBox notificationCheckBox;

	/**
	 * Pixels per density-independent pixel, for example 320 dpi / 160 = 2.0; the timeline code
	 * uses it to turn its 200 dp centre and 400 dp track into pixels.
	 */
	float dp;
	private int width;
	private int height;
	
	private static final int[] ITEM_DRAWABLES = { R.drawable.circle_btn_visibility,
		  R.drawable.circle_btn_name,
		  R.drawable.circle_btn_constellation_figures,
		  R.drawable.circle_btn_constellation_lines,
		  R.drawable.circle_btn_azimuthal_grid,
		  R.drawable.circle_btn_equatorial_grid };

	private ScaleGestureDetector mScaleDetector;
	private VelocityTracker mVelocityTracker = null;
	boolean isTablet;
	public RelativeLayout mainLayout;
	private Button btnOriginalTime, btnCloseTimeline;
	private ScrollView scrollViewTimeline;
	private ImageView imgTimelineScroller, imgDot;
	private TextView txtYear, txtMonth, txtDay, txtHour, txtMinute;
	private LinearLayout timeline_menu;

	/**
	 * Request code passed to startActivityForResult for LocationActivity and matched in
	 * onActivityResult.
	 */
	final int REQUESTCODE_LOCATION = 1;
	private boolean bModeIcon = false;
	private boolean bStarModeIcon = false;

	/**
	 * Schedules the first clock tick two seconds after the activity becomes visible;
	 * updateTimeThread then reposts itself at the same interval.
	 */
	@Override
	public void onStart() {
		super.onStart();
		updateTimeHandler.postDelayed(updateTimeThread, 2000);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Removing the pending callback ends the loop, because each run of updateTimeThread only
		// continues by reposting itself.
		updateTimeHandler.removeCallbacks(updateTimeThread);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Screen size and density are read before super.onCreate, so dp is ready when the timeline
		// touch code and the log below use it.
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		width   = metrics.widthPixels;
		height  = metrics.heightPixels;
		dp = metrics.densityDpi / 160f;
		
		isTablet = getResources().getBoolean(R.bool.isTablet);
		// On phones the second request wins and locks the screen to portrait; both calls are made
		// before super.onCreate and setContentView.
		if (!isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onCreate(savedInstanceState);
		// While true, updateTimeThread keeps StarOperator.CurrentDate set to the wall clock; the
		// timeline scroller clears it and btnOriginalTime sets it again.
		autoUpdateTime = true;
		showLoadingDialog();
		// findView must run before setListener and before any code below that touches the view
		// fields, or those fields would still be null.
		setContentView(R.layout.activity_main);
		findView();
		setListener();

		currentLocationChi = "";
		currentLocationEng = "";

		txtStarMap.setSelected(true);

		if (lMgr.getLocale().equals(LanguageManager.ENG)) {
			imgChi.setSelected(false);
			imgEng.setSelected(true);
		} else {
			imgChi.setSelected(true);
			imgEng.setSelected(false);
		}

		/****************************
		 * Notification Settings
		 ****************************/
		SharedPreferences setting = getSharedPreferences("enableNotification",
				MODE_PRIVATE);
		// Both the preference file and the key are named "enableNotification", and the value
		// defaults to true when it has never been written; setEnableNotification writes the same
		// pair.
		boolean enableNotification = setting.getBoolean("enableNotification",
				true);

		// The checkbox is set before its listener is attached below, so this initial state does
		// not trigger a preference write.
		if (enableNotification)
			notificationCheckBox.setChecked(true);
		else
			notificationCheckBox.setChecked(false);

		notificationCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setEnableNotification(true);
						} else {
							setEnableNotification(false);
						}
					}

				});
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in the upper 16 bits and the minor version in the
		// lower 16, so 0x20000 means 2.0; a 3.0 device (0x30000) passes as well.
		final boolean supportsEs2 = info.reqGlEsVersion >= 0x20000;
		
		Log.d("dotdot", ""+((200f*dp)-imgDot.getHeight()/2));
		
		if (supportsEs2) {
			Log.d("Algebra", "Support ES2");
			mGLView = (GLSurfaceView) findViewById(R.id.glView);

			// Tell the surface view we want to create an OpenGL ES 2.0-compatible
			// context, and set an OpenGL ES 2.0-compatible renderer.
			mGLView.setEGLContextClientVersion(2);
			// Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no
			// stencil; the alpha channel lets the translucent GL surface show the camera preview
			// behind it.
			mGLView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
			renderer = new OpenGLRenderer(getBaseContext(), this);
			// The extra is set only by the txtNightView restart in onClick, so the first launch
			// defaults to day mode.
			CoreData.nightMode = getIntent().getBooleanExtra("isNightMode", false);
			// getNightMode has to run after the renderer exists, because it reads
			// renderer.viewMode to choose the imgAR icon.
			getNightMode();
			renderer.setNightVisionMode(CoreData.nightMode);
			mGLView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

			// Translucent GL view drawn over the camera preview surface
			mGLView.setRenderer(renderer);
			// Places the GL surface above the camera SurfaceView, while it still stays behind the
			// window's regular views.
			mGLView.setZOrderMediaOverlay(true);

			///////////////////// STAR OPERATOR///////////////

			starOperator = new StarOperator();
			// Override parent activity
			starOperator.ParentActivity = this;

			// Both callbacks close the dialog opened by showGPSLoadingDialog. A timeout also shows
			// the no-GPS alert and resets the label to the default string, while a fix is turned
			// into the nearest city name by updateLocationTextView.
			starOperator
					.setTimeOutListener(new StarOperator.TimeOutListener() {
						@Override
						public void gpsTimeout() {
							showNoGPSDialog();
							closeGPSLoadingDialog();
							updateLocationTextViewDefault();
						}
						@Override
						public void gpsGot(double lat, double lng) {
							closeGPSLoadingDialog();
							updateLocationTextView(lat, lng);
						}
					});
			// The renderer and the activity work on the same StarOperator object, so date and
			// location changes made here are seen by the renderer without copying.
			renderer.starOperator = starOperator;

			starOperator.addListener(this);
			starOperator.getContent(getBaseContext());

			mScaleDetector = new ScaleGestureDetector(getBaseContext(),
					new ScaleGestureDetector.SimpleOnScaleGestureListener() {
						@Override
						public boolean onScale(ScaleGestureDetector detector) {
							// Pinch zoom multiplies the stored factor and clamps it to 1.0–1.5 in
							// AR mode (viewMode 2) and to 1.0–3.0 otherwise. For example, 1.4 ×
							// 1.2 = 1.68 becomes 1.5 in AR mode but stays 1.68 in VR mode.
							renderer.lastScaleFactor *= detector
									.getScaleFactor();

							// Don't let the object get too small or too large.
							if (renderer.viewMode == 2)
								renderer.lastScaleFactor = Math.max(
										1.0f,
										Math.min(renderer.lastScaleFactor,
												1.5f));
							else
								renderer.lastScaleFactor = Math.max(
										1.0f,
										Math.min(renderer.lastScaleFactor,
												3.0f));

							// Reruns the renderer's surface-change step with zero sizes, so the
							// new factor takes effect without a real resize.
							renderer.onSurfaceChanged(null, 0, 0);
							return true;
						}
					});

			// The toolbar buttons start out matching the renderer's current flags; onClick then
			// keeps each selected state and its flag in step. The two horse buttons are set as
			// opposites.
			img_azimuthal.setSelected(renderer.showAzGrids);
			img_constellation.setSelected(renderer.showConlines);
			img_constellation_figures.setSelected(renderer.showConstellation);
			img_name.setSelected(renderer.showConstellationName);
			img_equatorial.setSelected(renderer.showEqGrids);
			img_horse_a.setSelected(!renderer.showChineseStarInfo);
			img_horse_b.setSelected(renderer.showChineseStarInfo);

		} else {
			Log.d("Algebra", "Support ES1");
		}

		// The camera view is looked up even without GLES 2.0; the camera is attached to holder
		// only in the AR branch of onClick, through setPreviewDisplay.
		surface = (SurfaceView) findViewById(R.id.cameraView);
		holder = surface.getHolder();

		// The callback methods are empty, so creating, resizing or destroying the surface triggers
		// no camera work here.
		holder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}
		});

		// The three mode icons start hidden and are revealed by tapping imgAR; showViewIcon later
		// hides them with GONE rather than INVISIBLE.
		imgVR_s.setVisibility(View.INVISIBLE);
		imgM_s.setVisibility(View.INVISIBLE);
		imgAR_s.setVisibility(View.INVISIBLE);

		// Paired with GCMUtil.onDestory at the start of onDestroy.
		GCMUtil.initGCM(this);
	}

	@Override
	protected void onDestroy() {
		GCMUtil.onDestory(this);
		// The camera of AR mode and this screen's sensor updates end with it.
		if (camera != null) {
			// stopPreview is called only when a preview was started, and release always follows,
			// so the camera is freed on every path.
			if (isPreview) {
				camera.stopPreview();
				isPreview = false;
			}
			camera.release();
			camera = null;
		}
		// renderer and starOperator are created together in the GLES 2.0 branch, so a non-null
		// renderer means there is an operator whose sensor can be unregistered.
		if (renderer != null) {
			renderer.starOperator.unregisterSensor();
		}
		super.onDestroy();
	}
	
	/**
	 * Display.getSize exists from API 13 (HONEYCOMB_MR2); older devices fall back to the
	 * deprecated getWidth and getHeight.
	 */
	private static Point getDisplaySize(final Display display) {
	    final Point point = new Point();
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
	        display.getSize(point);
	    } else {
	        point.x = display.getWidth();
	        point.y = display.getHeight();
	    }
	    return point;
	}
	
	/**
	 * Phones always get portrait. Tablets map the current rotation to an ActivityInfo constant
	 * relative to the device's natural orientation: a portrait-natural tablet at ROTATION_90
	 * measures width > height and gets LANDSCAPE, while a landscape-natural one at ROTATION_90
	 * measures height > width and gets PORTRAIT.
	 */
	public int getScreenOrientation()
	{
		int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		if (this.getResources().getBoolean(R.bool.isTablet)) {
			int rotation = getWindowManager().getDefaultDisplay().getRotation();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;

			// if the device's natural orientation is portrait:
			if ((rotation == Surface.ROTATION_0
					|| rotation == Surface.ROTATION_180) && height > width
					|| (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
					&& width > height) {
				switch (rotation) {
				case Surface.ROTATION_0:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case Surface.ROTATION_90:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				case Surface.ROTATION_180:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				case Surface.ROTATION_270:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				default:
					Log.e(TAG, "Unknown screen orientation. Defaulting to "
							+ "portrait.");
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				}
			}
			// if the device's natural orientation is landscape or if the device
			// is square:
			else {
				switch (rotation) {
				case Surface.ROTATION_0:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				case Surface.ROTATION_90:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case Surface.ROTATION_180:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				case Surface.ROTATION_270:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				default:
					Log.e(TAG, "Unknown screen orientation. Defaulting to "
							+ "landscape.");
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				}
			}
		}

		return orientation;
	}

	/**
	 * Classifies by width only: 480–719 returns 1 and 720–1079 returns 2, while anything else,
	 * including widths below 480, returns 3. For example, 800 gives 2 and 1080 gives 3.
	 */
	public int detectScreenSize() {
		WindowManager wm = (WindowManager) _self.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point myPoint = getDisplaySize(display);
		int width = myPoint.x;
		int height = myPoint.y;
	
		
		Log.i("", "screen width:" + width + ", height:" + height);
		if (width >= 480 && width < 720)
			return 1; // medium
		else if (width >= 720 && width < 1080)
			return 2; // hd
		else
			return 3; // full hd
	}
	
	/**
	 * Scales only the left and bottom margins and rounds them, for example 20 px × 0.8 = 16 px.
	 * The view's layout params must be MarginLayoutParams, or the cast throws.
	 */
	public void adjustMargin( View v, float scale )
	{
	    ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
	    param.leftMargin 	= Math.round(param.leftMargin * scale);
	    param.bottomMargin 	= Math.round(param.bottomMargin * scale);
	    v.setLayoutParams( param );
	}
	
	/**
	 * Binds every view field from activity_main. imgAR starts with the VR icon, which getNightMode
	 * may later replace to match the view mode and night mode.
	 */
	private void findView()
	{
		mainLayout = (RelativeLayout) findViewById(R.id.relativeView);
		notificationCheckBox = (CheckBox) findViewById(R.id.notificationCheckBox);

		mSlidingLayout = (CustomSlidingPaneLayout) findViewById(R.id.sliding_pane_layout);
		
		imgMenu = (ImageView) findViewById(R.id.imgMenu);
		imgCalendar = (ImageView) findViewById(R.id.imgCalendar);
		imgAR = (ImageView) findViewById(R.id.imgAR);
		imgAR.setImageResource(R.drawable.circle_btn_vr);
		imgVR_s = (ImageView) findViewById(R.id.imgVR_s);
		imgM_s = (ImageView) findViewById(R.id.imgM_s);
		imgAR_s = (ImageView) findViewById(R.id.imgAR_s);
		imgStar = (ImageView) findViewById(R.id.imgStar);
		img_visibility = (ImageView) findViewById(R.id.img_visibility);
		img_name = (ImageView) findViewById(R.id.img_name);
		img_constellation_figures = (ImageView) findViewById(R.id.img_constellation_figures);
		img_constellation = (ImageView) findViewById(R.id.img_constellation);

		img_azimuthal = (ImageView) findViewById(R.id.img_azimuthal);
		img_equatorial = (ImageView) findViewById(R.id.img_equatorial);
		img_horse_a = (ImageView) findViewById(R.id.img_horse_a);
		img_horse_b = (ImageView) findViewById(R.id.img_horse_b);

		// On phones the eight star-option buttons get their left and bottom margins cut by 20%
		// through adjustMargin.
		if (!getResources().getBoolean(R.bool.isTablet)) {
			adjustMargin(img_visibility, 0.8f);
			adjustMargin(img_name, 0.8f);
			adjustMargin(img_constellation_figures, 0.8f);
			adjustMargin(img_constellation, 0.8f);
			adjustMargin(img_azimuthal, 0.8f);
			adjustMargin(img_equatorial,0.8f);
			adjustMargin(img_horse_a, 0.8f);
			adjustMargin(img_horse_b, 0.8f);
		}
		
		txtStarMap = (TextView) findViewById(R.id.txtStarMap);
		txtNightView = (TextView) findViewById(R.id.txtNightView);
		txtLocation = (TextView) findViewById(R.id.txtLocation);
		txtTNC = (TextView) findViewById(R.id.txtTNC);
		txtTips = (TextView) findViewById(R.id.txtTips);
		txtAboutUs = (TextView) findViewById(R.id.txtAboutUs);
		txtLanguage = (TextView) findViewById(R.id.txtLanguage);
		txtNotification = (TextView) findViewById(R.id.txtNotification);
		imgChi = (ImageView) findViewById(R.id.imgChi);
		imgEng = (ImageView) findViewById(R.id.imgEng);
		textView_location = (TextView) findViewById(R.id.textView_location);
		textView_datetime = (TextView) findViewById(R.id.textView_datetime);
		locationView = (LocationView) findViewById(R.id.choose_location_view);
		locationViewBack = (RelativeLayout) findViewById(R.id.choose_location_view_back);
		leftbottom_menu = (LinearLayout) findViewById(R.id.leftbottom_menu);
		mag_level_menu = (LinearLayout) findViewById(R.id.mag_level_menu);
		txtMag2 = (TextView) findViewById(R.id.textView_2);
		txtMag3 = (TextView) findViewById(R.id.textView_3);
		txtMag4 = (TextView) findViewById(R.id.textView_4);
		txtMag5 = (TextView) findViewById(R.id.textView_5);
		txtMag6 = (TextView) findViewById(R.id.textView_6);
		timeline_menu = (LinearLayout) findViewById(R.id.timeline_menu);

		btnOriginalTime = (Button) findViewById(R.id.btnOriginalTime);
		btnCloseTimeline = (Button) findViewById(R.id.btnCloseTimeline);
		imgTimelineScroller = (ImageView) findViewById(R.id.imgTimelineScroller);
		imgDot = (ImageView) findViewById(R.id.imgDot);
		txtYear = (TextView) findViewById(R.id.txtYear);
		txtMonth = (TextView) findViewById(R.id.txtMonth);
		txtDay = (TextView) findViewById(R.id.txtDay);
		txtHour = (TextView) findViewById(R.id.txtHour);
		txtMinute = (TextView) findViewById(R.id.txtMinute);
	}
	
	/**
	 * Routes the timeline button, the menu, the toolbar, the magnitude labels and the date fields
	 * to onClick, and installs a custom touch handler on the timeline scroller.
	 */
	private void setListener() {
		btnOriginalTime.setOnClickListener(this);

		mSlidingLayout.setPanelSlideListener(this);

		imgMenu.setOnClickListener(this);
		imgCalendar.setOnClickListener(this);
		imgAR.setOnClickListener(this);
		imgVR_s.setOnClickListener(this);
		imgM_s.setOnClickListener(this);
		imgAR_s.setOnClickListener(this);
		imgStar.setOnClickListener(this);
		img_visibility.setOnClickListener(this);
		img_name.setOnClickListener(this);
		img_constellation_figures.setOnClickListener(this);
		img_constellation.setOnClickListener(this);
		img_azimuthal.setOnClickListener(this);
		img_equatorial.setOnClickListener(this);
		img_horse_a.setOnClickListener(this);
		img_horse_b.setOnClickListener(this);
		textView_location.setOnClickListener(this);
		textView_datetime.setOnClickListener(this);
		txtMag2.setOnClickListener(this);
		txtMag3.setOnClickListener(this);
		txtMag4.setOnClickListener(this);
		txtMag5.setOnClickListener(this);
		txtMag6.setOnClickListener(this);
		
		txtYear.setOnClickListener(this);
		txtMonth.setOnClickListener(this);
		txtDay.setOnClickListener(this);
		txtHour.setOnClickListener(this);
		txtMinute.setOnClickListener(this);
		btnCloseTimeline.setOnClickListener(this);

		// The dot moves along a 400 dp track; its offset from the 200 dp centre sets how far, and
		// in which direction, each tick moves the date. A repeating tick runs while the finger is
		// down.
		imgTimelineScroller.setOnTouchListener(new View.OnTouchListener() {

			// Handler for updating the scrolling value
			Handler handler = new Handler();
			// The dot's last position in pixels, written by ACTION_DOWN and ACTION_MOVE and read
			// by each timer tick.
			float currentY;
			// Thread for updating the scrolling value
			private Runnable timer = new Runnable() {

				@Override
				public void run() {
					Log.d("touchevent", "run() currentY = " + currentY);
					
					// Maps the position to a step between +3 (top) and −3 (bottom), with 0 at the
					// centre. At 300 dp, −((300−200)/200)·3 = −1.5, and Math.round gives −1; at
					// 100 dp it gives +1.5, which rounds to 2.
					float addValue = - ((((currentY/dp)-200)/200)*3);
					
					Log.d("touchevent", "addvalue: " + addValue);
					
					Calendar cal = Calendar.getInstance();
					cal.setTime(starOperator.CurrentDate);
					
					// editingTime picks the field: 0 year, 1 month, 2 day, 3 hour, 4 minute.
					// Calendar.add carries overflow, so adding days past the month end rolls the
					// month over.
					switch (editingTime) {
					case 0:
						cal.add(Calendar.YEAR, Math.round(addValue));
						autoUpdateTime = false;
						break;
					case 1:
						cal.add(Calendar.MONTH, Math.round(addValue));
						autoUpdateTime = false;
						break;
					case 2:
						cal.add(Calendar.DAY_OF_YEAR, Math.round(addValue));
						autoUpdateTime = false;
						break;
					case 3:
						cal.add(Calendar.HOUR_OF_DAY, Math.round(addValue));
						autoUpdateTime = false;
						break;
					case 4:
						cal.add(Calendar.MINUTE, Math.round(addValue));
						autoUpdateTime = false;
						break;
					}
					

					// Clamps the result to 1980-01-01 through 2050-12-31. The bounds keep the
					// current time of day, because set(year, month, day) leaves the hour and
					// minute fields untouched.
					Calendar compareDate = Calendar.getInstance();
					compareDate.set(2050, Calendar.DECEMBER, 31);
				
					if (cal.getTime().after(compareDate.getTime()))
						cal.setTime(compareDate.getTime());
					
					compareDate.set(1980, Calendar.JANUARY, 1);
					if (cal.getTime().before(compareDate.getTime()))
						cal.setTime(compareDate.getTime());
					
					// Stores the new date and runs the same two recalculations that
					// btnOriginalTime runs after resetting to now.
					starOperator.CurrentDate = cal.getTime();
					starOperator.updateTheta();
					starOperator.updateLocalTheta();
					
					// Reschedules itself every 300 ms for as long as the finger is down.
					// ACTION_UP's or ACTION_CANCEL's removeCallbacks stops the loop.
					handler.postDelayed(timer, 300);
				}
			};
			// Returns true for every event so the view keeps receiving the MOVE and UP events of
			// the gesture.
			public boolean onTouch(View arg0, MotionEvent motionEvent) {
				Log.d("touchevent", "event.getY(): " + motionEvent.getY());
				final int action = motionEvent.getActionMasked();
				switch (action) {
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
				{
					// Stop Thread
					handler.removeCallbacks(timer);
					Log.d("touchevent", "Motion Up" + motionEvent.getY());

					
					// setY positions the dot's top edge, so half its height is subtracted to
					// centre it back on the 200 dp midpoint once the finger lifts.
					imgDot.setY((200f*dp)-imgDot.getHeight()/2);
					
					// Pushes the operator to the renderer and flags a reload, then sends an
					// accessibility focus event to the date layout.
					DataOperatorUpdated();
		            findViewById(R.id.datetimeLayout).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
					
					break;
				}
				case MotionEvent.ACTION_DOWN:
				{
					// Start Thread
					handler.post(timer);
					Log.d("touchevent", "Motion down" + motionEvent.getY());
					currentY = motionEvent.getY();
					break;
				}
				case MotionEvent.ACTION_MOVE:
				{
					Log.d("touchevent", "Motion move" + motionEvent.getY());
					// Keeps the dot's top inside the track from 0 to 400 dp; at dp 2.0 that is
					// 0–800 px, so a finger at y = 900 pins the dot at 800.
					float y = motionEvent.getY() - imgDot.getHeight()/2;
					
					if (y < 0.0f)
						y = 0.0f;
					else if (y > (400f * dp))
						y = 400f * dp;
					
					currentY = y;
					
					imgDot.setY(y);
					break;
				}
				}
				return true;
			}
		});
		
		
		txtStarMap.setOnClickListener(this);
		txtNightView.setOnClickListener(this);
		txtLocation.setOnClickListener(this);
		txtTNC.setOnClickListener(this);
		txtTips.setOnClickListener(this);
		txtAboutUs.setOnClickListener(this);
		imgChi.setOnClickListener(this);
		imgEng.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button only opens the pane; when it is already open, the call falls through to
		// the default handling.
		if (item.getItemId() == android.R.id.home && !mSlidingLayout.isOpen()) {
			mSlidingLayout.smoothSlideOpen();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPanelClosed(View panel) {
		// Dragging is allowed only while the pane is open, so a closed pane can be opened only
		// through imgMenu or the home button, not by swiping.
		mSlidingLayout.setSlidingEnabled(false);
	}

	@Override
	public void onPanelOpened(View panel) {
		mSlidingLayout.setSlidingEnabled(true);
	}

	@Override
	public void onPanelSlide(View panel, float slideOffset) {

	}

	@Override
	public void onBackPressed() {
		// Back closes an open menu first and leaves the activity only when the menu is already
		// closed.
		if (mSlidingLayout.isOpen()) {
			mSlidingLayout.smoothSlideClosed();
		} else
			super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtStarMap:
			mSlidingLayout.smoothSlideClosed();
			break;
		case R.id.txtNightView:
			// Night mode is switched by starting a new MainActivity with the inverted flag and
			// finishing this one, so onCreate reapplies every colour and icon from scratch.
			Intent intentNightMode = new Intent(this, MainActivity.class);
			intentNightMode.putExtra("isNightMode", !CoreData.nightMode);

			startActivity(intentNightMode);
			finish();
			break;
		case R.id.txtLocation:
			mSlidingLayout.smoothSlideClosed();
		// txtLocation deliberately falls through to this case: it closes the menu, then opens the
		// same location picker. Tablets show the inline LocationView. Phones launch
		// LocationActivity with REQUESTCODE_LOCATION, which is handled in onActivityResult.
		case R.id.textView_location:
			
			// On tablets the listeners are reattached on each opening. Tapping the dimmed backdrop
			// hides both the picker and the backdrop.
			if (getResources().getBoolean(R.bool.isTablet)) {
				locationViewBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						locationView.setVisibility(View.GONE);
						arg0.setVisibility(View.GONE);
					}
				});
	
				locationViewBack.setVisibility(View.VISIBLE);
				locationView.setVisibility(View.VISIBLE);
				locationView.setLocationArray(getJSONArray(R.raw.city));
				locationView.setOnGPSClickListener(new LocationView.OnGPSClickListener() {
					@Override
					public void onGPSClick() {
						// The dialog cannot be cancelled; it is closed by the gpsGot or gpsTimeout
						// callback set in onCreate.
						showGPSLoadingDialog();
						starOperator.pressGPS(_self);
					}
				});
				locationView.setOnSearchClickListener(new LocationView.OnSearchClickListener() {
									
					@Override
					public void onSearchClick(String locationChinese,
							String locationEnglish, String lat, String lon) {
						currentLocationChi = locationChinese;
						currentLocationEng = locationEnglish;
	
						locationView.setVisibility(View.GONE);
						locationViewBack.setVisibility(View.GONE);

						Location selectedLocation;

						// The label and the Location's provider string use the name in the current
						// language; both names are stored so changeLayoutLanguage can switch
						// between them later.
						if (isEnglish()) {
							textView_location.setText(currentLocationEng);
							selectedLocation = new Location(currentLocationEng);
						} else {
							textView_location.setText(currentLocationChi);
							selectedLocation = new Location(currentLocationChi);
						}
						
						// The coordinates are parsed as float and widened to double, so they keep
						// only about seven significant digits.
						selectedLocation.setLongitude(Float.parseFloat(lon));
						selectedLocation.setLatitude(Float.parseFloat(lat));
						starOperator.CurrentLocation = selectedLocation;
						Log.d("algebra", "lat:" + starOperator.CurrentLocation.getLatitude() + " lon:" + starOperator.CurrentLocation.getLongitude());
						// Only the local value is recomputed, because the date is unchanged;
						// setting loadModelStatus to 1 matches what DataOperatorUpdated sets after
						// operator changes.
						starOperator.updateLocalTheta();
						renderer.loadModelStatus = 1;
						
					} 
						    
					});
			} else {
				Intent locationIntent = new Intent(_self, LocationActivity.class);
				_self.startActivityForResult(locationIntent, REQUESTCODE_LOCATION);
			}
			break;
		case R.id.imgChi:
			// The language is switched in LanguageManager first, so the getString calls in
			// changeLayoutLanguage and the renderer's setupLanguage read the new locale.
			lMgr.changeLanguage(LanguageManager.CHT);
			changeLayoutLanguage();
			imgChi.setSelected(true);
			imgEng.setSelected(false);
			renderer.setupLanguage();
			break;
		case R.id.imgEng:
			lMgr.changeLanguage(LanguageManager.ENG);
			changeLayoutLanguage();
			imgChi.setSelected(false);
			imgEng.setSelected(true);
			renderer.setupLanguage();
			break;

		case R.id.txtTips:
			mSlidingLayout.smoothSlideClosed();
			Intent tipsIntent = new Intent(_self, StarTipsActivity.class);
			_self.startActivity(tipsIntent);
			break;
		case R.id.txtAboutUs:
			mSlidingLayout.smoothSlideClosed();
			Intent i = new Intent(_self, TutorialActivity.class);
			_self.startActivity(i);
			break;
		case R.id.txtTNC:
			Intent tncIntent = new Intent(_self, TNCActivity.class);
			_self.startActivity(tncIntent);
			break;
		case R.id.imgMenu:
			if (mSlidingLayout.isOpen())
				mSlidingLayout.closePane();
			else
				mSlidingLayout.openPane();
			break;
		case R.id.imgAR:
			// Tapping the mode button toggles the three mode icons.
			showViewIcon(isViewIconShowing ? false : true);
			break;
		// VR mode (0): the mode icons close, imgAR takes the VR icon in the current colour scheme,
		// and any open camera is stopped, released and its surface hidden.
		case R.id.imgVR_s:
			showViewIcon(false);
			
			imgAR.setSelected(false);
			if (CoreData.nightMode)
				imgAR.setImageResource(R.drawable.circle_btn_vr_r);
			else
				imgAR.setImageResource(R.drawable.circle_btn_vr);
			
			if (camera != null) {
				if (isPreview) {
					camera.stopPreview();
					isPreview = false;
				}
				camera.release();
				camera = null;

				surface.setVisibility(View.INVISIBLE);
			}
			renderer.setViewMode(0);
			break;
		// Manual mode (1): the camera is released as in VR mode; in this mode onTouchEvent turns
		// drags into view angle and heading changes.
		case R.id.imgM_s:
			showViewIcon(false);
			
			imgAR.setSelected(false);
			if (CoreData.nightMode)
				imgAR.setImageResource(R.drawable.circle_btn_m_r);
			else
				imgAR.setImageResource(R.drawable.circle_btn_m);
			
			if (camera != null) {
				if (isPreview) {
					camera.stopPreview();
					isPreview = false;
				}
				
				camera.release();
				camera = null;

				surface.setVisibility(View.INVISIBLE);
			}
			renderer.setViewMode(1);
			break;
		case R.id.imgAR_s:
			showViewIcon(false);
			
			imgAR.setSelected(false);
			if (CoreData.nightMode)
				imgAR.setImageResource(R.drawable.circle_btn_ar_r);
			else
				imgAR.setImageResource(R.drawable.circle_btn_ar);
			
			// AR mode (2): the camera is opened and the preview surface shown only when no preview
			// is running, so repeated AR taps reuse the same camera.
			if (!isPreview) {
				camera = Camera.open();
				surface.setVisibility(View.VISIBLE);
				isPreview = true;
			}
			if (camera != null) {

				int rotation = getWindowManager().getDefaultDisplay()
						.getRotation();
				int degrees = 0;
				switch (rotation) {
				case Surface.ROTATION_0:
					degrees = 0;
					break;
				case Surface.ROTATION_90:
					degrees = 90;
					break;
				case Surface.ROTATION_180:
					degrees = 180;
					break;
				case Surface.ROTATION_270:
					degrees = 270;
					break;
				}

				Log.d("AR", "kelvin oreinationa changed, degree = " + degrees);
				
				try {
					Camera.CameraInfo info = new Camera.CameraInfo();
					// Display orientation = (sensor orientation − screen rotation + 360) % 360.
					// With a sensor mounted at 90: rotation 0 gives 90, rotation 90 gives 0, and
					// rotation 270 gives (90 − 270 + 360) % 360 = 180.
					Camera.getCameraInfo(0, info);
					camera.setDisplayOrientation(
							(info.orientation - degrees + 360) % 360);
					camera.setPreviewDisplay(holder);
					camera.startPreview();
					camera.autoFocus(null);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			renderer.setViewMode(2);
			break;
		case R.id.imgCalendar:
			Intent intent = new Intent(this, CalendarActivity.class);
			startActivity(intent);
			break;
		case R.id.textView_datetime:
			// Opening the timeline always starts on the day field and uses the day-mode highlight;
			// the field handlers below choose the night colour when it applies.
			editingTime = 2;
			timeline_menu.setVisibility(View.VISIBLE);
			textView_datetime.setVisibility(View.INVISIBLE);
			txtYear.setBackgroundResource(0);
			txtMonth.setBackgroundResource(0);
			txtDay.setBackgroundResource(R.color.ui_highlight);
			txtHour.setBackgroundResource(0);
			txtMinute.setBackgroundResource(0);
			break;
		case R.id.imgStar:
			// The options button toggles the bottom-left menu and records its state in its own
			// selected flag.
			if (v.isSelected()) {
				v.setSelected(false);
				leftbottom_menu.setVisibility(View.GONE);
			} else {
				v.setSelected(true);
				leftbottom_menu.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.txtDay:
			editingTime = 2;
			txtYear.setBackgroundResource(0);
			txtMonth.setBackgroundResource(0);
			
			if (renderer.nightVisionMode)
				txtDay.setBackgroundResource(R.color.ui_highlight_nightmode);
			else
				txtDay.setBackgroundResource(R.color.ui_highlight);
	
			txtHour.setBackgroundResource(0);
			txtMinute.setBackgroundResource(0);
			
			break;
		case R.id.img_horse_b:
			// The two horse buttons are exclusive, and choosing one rebuilds the renderer's labels
			// through cleanUpLabelAndButton.
			img_horse_a.setSelected(false);
			img_horse_b.setSelected(true);
			
			renderer.showChineseStarInfo = true;
			renderer.cleanUpLabelAndButton();
			break;
		case R.id.img_horse_a:
			img_horse_a.setSelected(true);
			img_horse_b.setSelected(false);

			renderer.showChineseStarInfo = false;
			renderer.cleanUpLabelAndButton();
			break;
		case R.id.img_visibility:
			// The visibility button opens or closes the magnitude menu without changing any
			// renderer flag.
			if (v.isSelected()) {
				v.setSelected(false);
				closeMagLevelMenu();
			} else {
				v.setSelected(true);
				showMagLevelMenu();
			}
			break;
		case R.id.img_name:
			// Each of these five toggles flips the button's selected state and then copies it into
			// the matching renderer flag, so the two never disagree.
			img_name.setSelected(img_name.isSelected() ? false : true);
			renderer.showConstellationName = img_name.isSelected();
			break;
		case R.id.img_constellation_figures:
			img_constellation_figures
					.setSelected(img_constellation_figures.isSelected() ? false
							: true);
			renderer.showConstellation = img_constellation_figures.isSelected();
			break;
		case R.id.img_constellation:
			img_constellation
					.setSelected(img_constellation.isSelected() ? false : true);
			renderer.showConlines = img_constellation.isSelected();
			break;
		case R.id.img_azimuthal:
			img_azimuthal
					.setSelected(img_azimuthal.isSelected() ? false : true);
			renderer.showAzGrids = img_azimuthal.isSelected();
			break;
		case R.id.img_equatorial:
			img_equatorial
					.setSelected(img_equatorial.isSelected() ? false : true);
			renderer.showEqGrids = img_equatorial.isSelected();
			break;
		case R.id.textView_2:
			// The magnitude buttons highlight only the tapped label and set
			// renderer.currentMagLevel to 2, 3, 4, 5 or 5.5.
			txtMag2.setBackgroundResource(R.drawable.timeline_mag_highlight);
			txtMag3.setBackgroundResource(0);
			txtMag4.setBackgroundResource(0);
			txtMag5.setBackgroundResource(0);
			txtMag6.setBackgroundResource(0);
			renderer.currentMagLevel = 2.0f;
			break;
		case R.id.textView_3:
			txtMag2.setBackgroundResource(0);
			txtMag3.setBackgroundResource(R.drawable.timeline_mag_highlight);
			txtMag4.setBackgroundResource(0);
			txtMag5.setBackgroundResource(0);
			txtMag6.setBackgroundResource(0);
			renderer.currentMagLevel = 3.0f;
			break;
		case R.id.textView_4:
			txtMag2.setBackgroundResource(0);
			txtMag3.setBackgroundResource(0);
			txtMag4.setBackgroundResource(R.drawable.timeline_mag_highlight);
			txtMag5.setBackgroundResource(0);
			txtMag6.setBackgroundResource(0);
			renderer.currentMagLevel = 4.0f;
			break;
		case R.id.textView_5:
			txtMag2.setBackgroundResource(0);
			txtMag3.setBackgroundResource(0);
			txtMag4.setBackgroundResource(0);
			txtMag5.setBackgroundResource(R.drawable.timeline_mag_highlight);
			txtMag6.setBackgroundResource(0);
			renderer.currentMagLevel = 5.0f;
			break;
		case R.id.textView_6:
			txtMag2.setBackgroundResource(0);
			txtMag3.setBackgroundResource(0);
			txtMag4.setBackgroundResource(0);
			txtMag5.setBackgroundResource(0);
			txtMag6.setBackgroundResource(R.drawable.timeline_mag_highlight);
			renderer.currentMagLevel = 5.5f;
			break;
		case R.id.btnCloseTimeline:
			// Closing the timeline brings back the date label; the date it shows is refreshed by
			// updateTimeThread only while autoUpdateTime is true.
			timeline_menu.setVisibility(View.GONE);
			textView_datetime.setVisibility(View.VISIBLE);
			break;
		case R.id.txtYear:
			// Each date field sets editingTime to its index for the scroller and highlights only
			// itself, in the night colour when the renderer is in night vision.
			editingTime = 0;
			
			if (renderer.nightVisionMode)
				txtYear.setBackgroundResource(R.color.ui_highlight_nightmode);
			else
				txtYear.setBackgroundResource(R.color.ui_highlight);
	
			txtMonth.setBackgroundResource(0);
			txtDay.setBackgroundResource(0);
			txtHour.setBackgroundResource(0);
			txtMinute.setBackgroundResource(0);
			break;
		case R.id.txtMonth:
			editingTime = 1;
			txtYear.setBackgroundResource(0);
			
			if (renderer.nightVisionMode)
				txtMonth.setBackgroundResource(R.color.ui_highlight_nightmode);
			else
				txtMonth.setBackgroundResource(R.color.ui_highlight);
			
			txtDay.setBackgroundResource(0);
			txtHour.setBackgroundResource(0);
			txtMinute.setBackgroundResource(0);
			break;
		case R.id.txtHour:
			editingTime = 3;
			txtYear.setBackgroundResource(0);
			txtMonth.setBackgroundResource(0);
			txtDay.setBackgroundResource(0);
			
			if (renderer.nightVisionMode)
				txtHour.setBackgroundResource(R.color.ui_highlight_nightmode);
			else
				txtHour.setBackgroundResource(R.color.ui_highlight);
			
			txtMinute.setBackgroundResource(0);
			break;
		case R.id.txtMinute:
			editingTime = 4;
			txtYear.setBackgroundResource(0);
			txtMonth.setBackgroundResource(0);
			txtDay.setBackgroundResource(0);
			txtHour.setBackgroundResource(0);
			
			if (renderer.nightVisionMode)
				txtMinute.setBackgroundResource(R.color.ui_highlight_nightmode);
			else
				txtMinute.setBackgroundResource(R.color.ui_highlight);
			
			break;
			
		case R.id.btnOriginalTime:
			// Goes back to live time: auto-update is re-enabled, the date is reset to now and
			// recomputed, and the renderer is flagged to reload.
			autoUpdateTime = true;
			starOperator.CurrentDate = Calendar.getInstance().getTime();
			starOperator.updateTheta();
			starOperator.updateLocalTheta();
			DataOperatorUpdated();
			break;

		}
	}

	/**
	 * Keeps isViewIconShowing in step with the three mode icons, which the imgAR click reads to
	 * decide between show and hide.
	 */
	public void showViewIcon(boolean isShow) {
		if (isShow) {
			isViewIconShowing = true;
			imgVR_s.setVisibility(View.VISIBLE);
			imgM_s.setVisibility(View.VISIBLE);
			imgAR_s.setVisibility(View.VISIBLE);
		} else {
			isViewIconShowing = false;
			imgVR_s.setVisibility(View.GONE);
			imgM_s.setVisibility(View.GONE);
			imgAR_s.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the eight star-option buttons; closeStarModeIcon below hides the same eight.
	 */
	public void showStarModeIcon() {
		img_visibility.setVisibility(View.VISIBLE);
		img_name.setVisibility(View.VISIBLE);
		img_constellation_figures.setVisibility(View.VISIBLE);
		img_constellation.setVisibility(View.VISIBLE);

		img_azimuthal.setVisibility(View.VISIBLE);
		img_equatorial.setVisibility(View.VISIBLE);
		img_horse_a.setVisibility(View.VISIBLE);
		img_horse_b.setVisibility(View.VISIBLE);
	}

	public void closeStarModeIcon() {

		img_visibility.setVisibility(View.GONE);
		img_name.setVisibility(View.GONE);
		img_constellation_figures.setVisibility(View.GONE);
		img_constellation.setVisibility(View.GONE);

		img_azimuthal.setVisibility(View.GONE);
		img_equatorial.setVisibility(View.GONE);
		img_horse_a.setVisibility(View.GONE);
		img_horse_b.setVisibility(View.GONE);
	}

	public void showMagLevelMenu() {
		mag_level_menu.setVisibility(View.VISIBLE);
	}

	public void closeMagLevelMenu() {
		mag_level_menu.setVisibility(View.GONE);
	}

	/**
	 * Set only by showViewIcon; it starts false to match the icons hidden in onCreate.
	 */
	boolean isViewIconShowing = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// See which child activity is calling us back.
		log("edwin " + requestCode + " " + resultCode);
		// Only the location request with RESULT_OK is handled; the "result" extra is read only for
		// logging.
		switch (requestCode) {
		case REQUESTCODE_LOCATION:
			if (resultCode == RESULT_OK) {
				String result = data.getStringExtra("result");

				log("edwin result" + result);
				
				boolean isUseGPS = data.getBooleanExtra("isUseGPS", false);
				// When the picker asks for GPS, the flow is the same as the tablet GPS button.
				// Otherwise the chosen names and coordinates are applied exactly as in the tablet
				// search handler.
				if (isUseGPS){
					showGPSLoadingDialog();
					starOperator.pressGPS(_self);
				}
				else
				{
					currentLocationEng = data.getStringExtra("locationEnglish");
					currentLocationChi = data.getStringExtra("locationChinese");
					
					String lon = data.getStringExtra("lon");
					String lat = data.getStringExtra("lat");

					Location selectedLocation;

					if (isEnglish()) {
						textView_location.setText(currentLocationEng);
						selectedLocation = new Location(currentLocationEng);
					} else {
						textView_location.setText(currentLocationChi);
						selectedLocation = new Location(currentLocationChi);
					}

					Log.d("algebra", "lat " + lat + " lon " + lon);

					selectedLocation.setLongitude(Float.parseFloat(lon));
					selectedLocation.setLatitude(Float.parseFloat(lat));
					starOperator.CurrentLocation = selectedLocation;
                 
					starOperator.updateLocalTheta();

					renderer.loadModelStatus = 1;
				}
			}
			break;
		}

	}

	/**
	 * Clears both names so changeLayoutLanguage also falls back to the default. Both branches show
	 * the same string resource, resolved in the current locale.
	 */
	public void updateLocationTextViewDefault()
	{
		currentLocationEng = "";
		currentLocationChi = "";
		
		if (isEnglish()) {
			textView_location.setText(getResources().getString(R.string.location_default));
		} else {
			textView_location.setText(getResources().getString(R.string.location_default));
		}
	}
	
	/**
	 * Picks the city in the raw city list that is nearest to the fix and shows its name in the
	 * current language.
	 */
	public void updateLocationTextView(double currentLat, double currentLng)
	{
		
		class LatLngName
		{
			double lat;
			double lng;
			String nameEng;
			String nameChi;
		};
		
		ArrayList<LatLngName> locationList = new ArrayList<LatLngName>();
		
		JSONArray arrayData = getJSONArray(R.raw.city);
		
		// Each entry is parsed in its own try block, so an entry missing lat, lon, name_en or
		// name_zh_TW is skipped and the scan continues.
		for (int ix = 0; ix < arrayData.length(); ix++) {
			try {
				JSONObject data = arrayData.getJSONObject(ix);
				
				LatLngName aLocation = new LatLngName();
				aLocation.lat = data.getDouble("lat");
				aLocation.lng = data.getDouble("lon");
				aLocation.nameEng = data.getString("name_en");
				aLocation.nameChi = data.getString("name_zh_TW");
				locationList.add(aLocation);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		LatLngName shortestLocation = null;
		
		for (LatLngName location: locationList) {
			if (shortestLocation == null) {
				shortestLocation = location;
				continue;
			}
			
			// The strict > keeps the earlier city on a tie; an empty list leaves shortestLocation
			// null, and the label is then left unchanged.
			if (distance(shortestLocation.lat, currentLat,
					shortestLocation.lng, currentLng) >
					distance(location.lat, currentLat, location.lng, currentLng)) {
				shortestLocation = location;
			}
		}
		
		if (shortestLocation != null) {
			currentLocationEng = shortestLocation.nameEng;
			currentLocationChi = shortestLocation.nameChi;
			
			if (isEnglish()) {
				textView_location.setText(currentLocationEng);
			} else {
				textView_location.setText(currentLocationChi);
			}
		}
		
	}

	/**
	 * Squared planar distance in degrees, with no square root, which is enough to compare two
	 * candidates. For example, (22.3, 22.5, 114.1, 114.2) gives 0.04 + 0.01 = 0.05.
	 */
	public double distance(double lat0, double lat1, double lng0, double lng1)
	{
		return (lat0 - lat1) * (lat0 - lat1) + (lng0 - lng1) * (lng0 - lng1);
	}
	
	public void showStarDialog(String astroTitle, String astroText,
			String astroAudio) {

		// Any open details dialog is dismissed and dropped before a new one is built, so at most
		// one is held at a time.
		if (starDetailsDialog != null) {
			if (starDetailsDialog.isShowing())
				starDetailsDialog.dismiss();

			starDetailsDialog = null;
		}

		Log.d("audio", "audio: " + astroAudio);

		// Appends the extension when it is missing: "orion" becomes "orion.mp3", while "orion.mp3"
		// is left as is.
		if (!astroAudio.endsWith(".mp3"))
			astroAudio += ".mp3";

		starDetailsDialog = new StarDetailsDialog(this);
		starDetailsDialog.putDetails(astroTitle, astroText, astroAudio);
		starDetailsDialog.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// When this callback runs, an open details dialog is resized and, while the camera is held
		// in AR mode, the preview is re-rotated with the same formula as the AR click.
		if (starDetailsDialog != null && starDetailsDialog.isShowing()) {
			starDetailsDialog.resetWeightHeight();
		}
		
		if (camera != null) {

			int rotation = getWindowManager().getDefaultDisplay()
					.getRotation();
			int degrees = 0;
			switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			}
			
			
			Log.d("AR", "kelvin oreinationa changed, degree = " + degrees);
			
			try {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(0, info);
				
				camera.setDisplayOrientation(
						(info.orientation - degrees + 360) % 360);

				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onPause() {
		// An open details dialog is dismissed before the activity pauses.
		if (starDetailsDialog != null && starDetailsDialog.isShowing()) {
			starDetailsDialog.dismiss();
		}

		super.onPause();
	}

	public void setNightMode(boolean isNight) {
		// Writes the flag to the "nightmode" preference file under the key "isNightMode".
		SharedPreferences setting = getSharedPreferences("nightmode", MODE_PRIVATE);

		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean("isNightMode", isNight);
		editor.commit();
	}

	/**
	 * Applies the current CoreData.nightMode to the icons and text colours; it reads the flag and
	 * does not set it.
	 */
	public void getNightMode() {

		if (CoreData.nightMode) {
			imgMenu.setImageResource(R.drawable.circle_btn_slidemenu_r);
			// The mode button's icon follows renderer.viewMode: 0 VR, 1 manual, 2 AR; any other
			// value leaves it unchanged.
			switch (renderer.viewMode) {
			case 0:
				imgAR.setImageResource(R.drawable.circle_btn_vr_r);
				break;
			case 1:
				imgAR.setImageResource(R.drawable.circle_btn_m_r);
				break;
			case 2:
				imgAR.setImageResource(R.drawable.circle_btn_ar_r);
				break;
			}

			imgVR_s.setImageResource(R.drawable.circle_btn_vr_r);
			imgM_s.setImageResource(R.drawable.circle_btn_m_r);
			imgAR_s.setImageResource(R.drawable.circle_btn_ar_r);
			imgCalendar.setImageResource(R.drawable.circle_btn_calendar_r);
			imgStar.setImageResource(R.drawable.circle_btn_setting_r);
			img_visibility
					.setImageResource(R.drawable.circle_btn_visibility_night);
			img_name.setImageResource(R.drawable.circle_btn_name_night);
			img_constellation_figures
					.setImageResource(R.drawable.circle_btn_constellation_figures_night);
			img_constellation
					.setImageResource(R.drawable.circle_btn_constellation_lines_night);
			img_azimuthal
					.setImageResource(R.drawable.circle_btn_azimuthal_grid_night);
			img_equatorial
					.setImageResource(R.drawable.circle_btn_equatorial_grid_night);
			img_horse_a.setImageResource(R.drawable.circle_btn_horse_a_night);
			img_horse_b.setImageResource(R.drawable.circle_btn_horse_b_night);

			// Night mode gives the timeline fields and both labels one fixed ARGB colour; the else
			// branch below restores 0xffffffff.
			txtYear.setTextColor(0xffb3312e);
			txtMonth.setTextColor(0xffb3312e);
			txtDay.setTextColor(0xffb3312e);
			txtHour.setTextColor(0xffb3312e);
			txtMinute.setTextColor(0xffb3312e);
			textView_location.setTextColor(0xffb3312e);
			textView_datetime.setTextColor(0xffb3312e);
			
		} else {
			imgMenu.setImageResource(R.drawable.circle_btn_slidemenu);
			switch (renderer.viewMode) {
			case 0:
				imgAR.setImageResource(R.drawable.circle_btn_vr);
				break;
			case 1:
				imgAR.setImageResource(R.drawable.circle_btn_m);
				break;
			case 2:
				imgAR.setImageResource(R.drawable.circle_btn_ar);
				break;
			}

			imgVR_s.setImageResource(R.drawable.circle_btn_vr);
			imgM_s.setImageResource(R.drawable.circle_btn_m);
			imgAR_s.setImageResource(R.drawable.circle_btn_ar);
			imgCalendar.setImageResource(R.drawable.circle_btn_calendar);
			imgStar.setImageResource(R.drawable.circle_btn_setting);
			img_visibility.setImageResource(R.drawable.circle_btn_visibility);
			img_name.setImageResource(R.drawable.circle_btn_name);
			img_constellation_figures
					.setImageResource(R.drawable.circle_btn_constellation_figures);
			img_constellation
					.setImageResource(R.drawable.circle_btn_constellation_lines);
			img_azimuthal
					.setImageResource(R.drawable.circle_btn_azimuthal_grid);
			img_equatorial
					.setImageResource(R.drawable.circle_btn_equatorial_grid);
			img_horse_a.setImageResource(R.drawable.circle_btn_horse_a);
			img_horse_b.setImageResource(R.drawable.circle_btn_horse_b);

			txtYear.setTextColor(0xffffffff);
			txtMonth.setTextColor(0xffffffff);
			txtDay.setTextColor(0xffffffff);
			txtHour.setTextColor(0xffffffff);
			txtMinute.setTextColor(0xffffffff);
			textView_location.setTextColor(0xffffffff);
			textView_datetime.setTextColor(0xffffffff);		
			
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Let the ScaleGestureDetector inspect all events.
		mScaleDetector.onTouchEvent(event);
		final int action = event.getActionMasked();
		// The pointer of the current action is the one whose velocity is read during moves.
		final int pointerId = event.getPointerId(event.getActionIndex());
		switch (action) {
		case MotionEvent.ACTION_DOWN: { 
			if (mVelocityTracker == null) {
				// Retrieve a new VelocityTracker object to watch the
				// velocity of a motion.
				mVelocityTracker = VelocityTracker.obtain();
			} else {
				// Reset the velocity tracker back to its initial state.
				mVelocityTracker.clear();
			}
			// Add a user's movement to the tracker.
			mVelocityTracker.addMovement(event);
			break;
		}
		
		case MotionEvent.ACTION_MOVE: {
			// Add a user's movement to the tracker.
			mVelocityTracker.addMovement(event);
			// When you want to determine the velocity, call
			// computeCurrentVelocity(). Then call getXVelocity()
			// and getYVelocity() to retrieve the velocity for each
			// pointer ID.
			mVelocityTracker.computeCurrentVelocity(1000);
			// Best practice to use VelocityTrackerCompat where
			// possible.
			if (renderer.viewMode == 1) {
				// Only manual mode (viewMode 1) responds. The angle is clamped to ±89.9 after each
				// update, so the range check before the next move always passes.
				if (renderer.currentAngle <= 90 && renderer.currentAngle >= -90)
					renderer.currentAngle += VelocityTrackerCompat
							.getYVelocity(mVelocityTracker, pointerId) / 300;

				if (renderer.currentAngle > 90)
					renderer.currentAngle = 89.9f;
				if (renderer.currentAngle < -90)
					renderer.currentAngle = -89.9f;
				// Heading moves opposite to the horizontal drag: a 300 px/s drag to the right
				// lowers it by 1 per event.
				renderer.currentHeading = renderer.currentHeading
						- VelocityTrackerCompat.getXVelocity(mVelocityTracker,
								pointerId) / 300;
			}

			break;
		}

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Frees the tracker at the end of the gesture; the next ACTION_DOWN obtains a new one.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		case MotionEvent.ACTION_OUTSIDE:
			Log.d("algebra", "Movement occurred outside bounds of current screen element");
			break;
		default:
			// Any other action, such as a second pointer going down, goes to the default handler.
			return super.onTouchEvent(event);
		}
		
		return true;
	}

	@Override
	public void DataOperatorUpdated() {
		// Called through StarOperatorListener and by the timeline: it re-links the shared operator
		// and sets loadModelStatus to 1.
		renderer.starOperator = starOperator;
		renderer.loadModelStatus = 1;

	}

	public void changeLayoutLanguage() {

		// Reloads every menu text and content description from resources after a language switch;
		// the location label shows the stored name in the new language, or the default when that
		// name is empty.
		txtStarMap.setText(getResources().getString(R.string.menu_star_map));
		txtNightView.setText(getResources().getString(
				R.string.menu_night_video_mode));
		txtLocation.setText(getResources().getString(R.string.menu_location));
		txtTNC.setText(getResources().getString(R.string.menu_tnc));
		txtAboutUs.setText(getResources().getString(R.string.menu_about));
		txtTips.setText(getResources().getString(R.string.menu_tips));
		txtLanguage.setText(getResources().getString(R.string.menu_lang));
		txtNotification.setText(getResources().getString(
				R.string.menu_notification));

		if (isEnglish()) {
			if (currentLocationEng.isEmpty())
				textView_location.setText(getResources().getString(
						R.string.location_default));
			else
				textView_location.setText(currentLocationEng);
		} else {
			if (currentLocationChi.isEmpty())
				textView_location.setText(getResources().getString(
						R.string.location_default));
			else
				textView_location.setText(currentLocationChi);
		}

		/*****************************
		 * Content Description
		 *****************************/
		
		imgStar.setContentDescription(getResources().getString(
				R.string.content_description_options));
		imgMenu.setContentDescription(getResources().getString(
				R.string.content_description_settings));
		imgCalendar.setContentDescription(getResources().getString(
				R.string.content_description_calendar));
		imgAR.setContentDescription(getResources().getString(
				R.string.content_description_mode));
		imgVR_s.setContentDescription(getResources().getString(
				R.string.content_description_virtual_reality_mode));
		imgM_s.setContentDescription(getResources().getString(
				R.string.content_description_manual_mode));
		imgAR_s.setContentDescription(getResources().getString(
				R.string.content_description_augmented_reality_mode));
		img_visibility.setContentDescription(getResources().getString(
				R.string.content_description_visibility));
		img_name.setContentDescription(getResources().getString(
				R.string.content_description_label));
		img_constellation_figures.setContentDescription(getResources()
				.getString(R.string.content_description_constellation_figures));
		img_constellation.setContentDescription(getResources().getString(
				R.string.content_description_constellation_lines));
		img_azimuthal.setContentDescription(getResources().getString(
				R.string.content_description_azimuthal));
		img_equatorial.setContentDescription(getResources().getString(
				R.string.content_description_equatorial_grid));
		img_horse_a.setContentDescription(getResources().getString(
				R.string.content_description_western_constellation));
		img_horse_b.setContentDescription(getResources().getString(
				R.string.content_description_chinese_constellation));
		
		btnOriginalTime.setText(getResources().getString(R.string.timeline_now));
		btnCloseTimeline.setText(getResources().getString(R.string.timeline_close));
		btnOriginalTime.setContentDescription(getResources().getString(
				R.string.content_description_timeline_settoday));
		imgChi.setContentDescription(getResources().getString(
				R.string.menu_lang_chi));
		imgEng.setContentDescription(getResources().getString(
				R.string.menu_lang_en));
		txtStarMap.setContentDescription(getResources().getString(
				R.string.content_description_menu_star_map));
		txtNightView.setContentDescription(getResources().getString(
				R.string.content_description_menu_night_video_mode));
		txtLocation.setContentDescription(getResources().getString(
				R.string.content_description_menu_location));
		txtTNC.setContentDescription(getResources().getString(
				R.string.content_description_menu_tnc));
		txtAboutUs.setContentDescription(getResources().getString(
				R.string.content_description_menu_about));
		txtTips.setContentDescription(getResources().getString(
				R.string.content_description_menu_tips));
		
		
	}

	/**
	 * Created on demand by showGPSLoadingDialog and closed by the GPS callbacks.
	 */
	ProgressDialog gpsLoadingDialog;
	StarDetailsDialog starDetailsDialog;
	public void showGPSLoadingDialog() {

		// Any earlier GPS dialog still showing is dismissed before a new non-cancelable one
		// replaces it.
		closeGPSLoadingDialog();
		
		gpsLoadingDialog = new ProgressDialog(_self);
		gpsLoadingDialog.setMessage(getResources().getString(R.string.please_wait));
		gpsLoadingDialog.setIndeterminate(true);
		gpsLoadingDialog.setCancelable(false);
		gpsLoadingDialog.show();

	}

	public void closeGPSLoadingDialog() {
		Log.d("loadingdialog", "closeGPSLoadingDialog");
		if (gpsLoadingDialog != null && gpsLoadingDialog.isShowing()) {
			gpsLoadingDialog.dismiss();
		}
	}

	ProgressDialog loadingDialog, progressDialog;

	/**
	 * Shown at the start of onCreate; it cannot be cancelled, so it stays until closeLoadingDialog
	 * is called.
	 */
	public void showLoadingDialog() {
		closeLoadingDialog();

		Log.d("loadingdialog", "showLoadingDialog");
		
		loadingDialog = new ProgressDialog(_self);
		loadingDialog.setMessage(getResources().getString(R.string.please_wait));
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}

	public void closeLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {

			loadingDialog.dismiss();

		}
	}

	private void showNoGPSDialog() {

		// The no-GPS alert cannot be cancelled and closes only through its OK button.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.nogps)
				.setTitle(R.string.nogps_title)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Writes the checkbox state to the same file and key that onCreate reads back.
	 */
	private void setEnableNotification(boolean enableNotification) {
		SharedPreferences setting = getSharedPreferences("enableNotification",
				MODE_PRIVATE);

		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean("enableNotification", enableNotification);
		editor.commit();
	}

	boolean autoUpdateTime;
	/**
	 * Index of the date field the timeline scroller edits (0 year through 4 minute); it starts on
	 * day, matching the highlight set when the timeline opens.
	 */
	int editingTime = 2;
	/**
	 * Reposts itself every two seconds whether or not it updated anything, so it keeps running
	 * until onStop removes it.
	 */
	Runnable updateTimeThread = new Runnable() {
		@Override
		public void run() {
			// starOperator stays null on a device without OpenGL ES 2.
			if (autoUpdateTime && starOperator != null) {
				starOperator.CurrentDate = Calendar.getInstance().getTime();
				updateCurrentTime();
			}
			
			updateTimeHandler.postDelayed(this, 2000);
		}
	};

	/**
	 * Created with the activity on the main thread, so updateTimeThread and its view updates run
	 * on the UI thread.
	 */
	Handler updateTimeHandler = new Handler();
	
	public void updateCurrentTime() {
		// Formats the operator's date in the default locale and time zone, as the full label and
		// as the five separate timeline fields.
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		String formattedDate = df.format(starOperator.CurrentDate);

		textView_datetime.setText(formattedDate);
		
		SimpleDateFormat sdfY = new SimpleDateFormat("yyyy");
		formattedDate = sdfY.format(starOperator.CurrentDate);
		txtYear.setText(formattedDate);
		
		SimpleDateFormat sdfM = new SimpleDateFormat("MM");
		formattedDate = sdfM.format(starOperator.CurrentDate);
		txtMonth.setText(formattedDate);
		
		SimpleDateFormat sdfD = new SimpleDateFormat("dd");
		formattedDate = sdfD.format(starOperator.CurrentDate);
		txtDay.setText(formattedDate);
		
		SimpleDateFormat sdfH = new SimpleDateFormat("HH");
		formattedDate = sdfH.format(starOperator.CurrentDate);
		txtHour.setText(formattedDate);

		SimpleDateFormat sdfMi = new SimpleDateFormat("mm");
		formattedDate = sdfMi.format(starOperator.CurrentDate);
		txtMinute.setText(formattedDate);
		
	}

	/**
	 * Infers the device's natural orientation: an unrotated (0/180) screen in landscape, or a
	 * rotated (90/270) one in portrait, means the device is natural-landscape; every other case
	 * reports portrait.
	 */
	public int getDeviceDefaultOrientation() {
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		Configuration config = getResources().getConfiguration();

		int rotation = windowManager.getDefaultDisplay().getRotation();

		if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
				|| ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
			return Configuration.ORIENTATION_LANDSCAPE;
		} else {
			return Configuration.ORIENTATION_PORTRAIT;
		}
	}

}
