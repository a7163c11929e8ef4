/*
 * Drives the main sky screen the way a user would: it clicks views, sends touch events and builds
 * restarted activities from the intents they start, then checks the renderer fields and view
 * states that result. Most tests start through SkyHost.launch, which gives a GLES 2 device with a
 * rotation sensor and a sized surface. The click, animate, pinch and touch helpers let the main
 * looper run after input, so work the screen posts in reaction has run before the checks. Tests
 * that turn night mode on reset the static CoreData.nightMode at the end, because it outlives the
 * activity.
 */
package gov.lordenor.android.hk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.EldeTec.Widget.CustomSlidingPaneLayout;

import gov.lordenor.android.hk.Common.StarOperator;
import gov.lordenor.android.hk.share.CoreData;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Clicks a view by id, then advances the main looper 500 ms so posted and delayed reactions to
	 * the click have run before the caller asserts.
	 */
	static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The frames a phone would draw while the pane slides. */
	static void animate(View pane) {
		// Sixty steps of 16 ms, about 960 ms in all; calling computeScroll after each step
		// advances the pane's scroll by hand, as each drawn frame would.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			pane.computeScroll();
		}
	}

	@Test
	public void slideMenuOpensClosesAndBackClosesItFirst() {
		MainActivity activity = SkyHost.launch();
		CustomSlidingPaneLayout pane = activity.findViewById(R.id.sliding_pane_layout);
		click(activity, R.id.imgMenu);
		animate(pane);
		assertTrue(pane.isOpen());
		click(activity, R.id.imgMenu);
		animate(pane);
		assertFalse(pane.isOpen());
		click(activity, R.id.imgMenu);
		animate(pane);
		// With the pane open, back closes the pane first; the checks after it require the activity
		// not to be finishing.
		activity.onBackPressed();
		animate(pane);
		assertFalse(pane.isOpen());
		assertFalse(activity.isFinishing());
		click(activity, R.id.imgMenu);
		animate(pane);
		// Choosing the star map entry from the open menu also closes the pane.
		click(activity, R.id.txtStarMap);
		animate(pane);
		assertFalse(pane.isOpen());
	}

	@Test
	public void nightVisionRestartsInRed() throws InterruptedException {
		MainActivity day = SkyHost.launch();
		click(day, R.id.txtNightView);
		// The night view click finishes this activity and starts a new one; the started intent
		// carries isNightMode and is used below to build the night activity.
		Intent restart = shadowOf(day).getNextStartedActivity();
		assertTrue(day.isFinishing());
		assertTrue(restart.getBooleanExtra("isNightMode", false));

		MainActivity night = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		// No GL thread runs in tests, so the surface callbacks are called directly with a null GL
		// object and a zero size before frames are drawn.
		night.renderer.onSurfaceCreated(null, null);
		night.renderer.onSurfaceChanged(null, 0, 0);
		SkyHost.hold(180, 45);
		SkyHost.drawFrames(night, 3);
		assertTrue(night.renderer.nightVisionMode);
		assertEquals(R.drawable.circle_btn_slidemenu_r,
				shadowOf(((android.widget.ImageView) night.findViewById(R.id.imgMenu)).getDrawable()).getCreatedFromResId());
		assertEquals(0xffb3312e, ((TextView) night.findViewById(R.id.textView_datetime)).getCurrentTextColor());
		// For every sky label, the red channel (bits 16 to 23 of the ARGB colour) must be full;
		// the label's text is the assertion message, so a failure names the label.
		for (TextView label : SkyHost.labels(night))
			assertEquals(label.getText().toString(), 0xff, (label.getCurrentTextColor() >> 16) & 0xff);
		// Resets the static night flag so it does not carry into later tests.
		CoreData.nightMode = false;
	}

	@Test
	public void viewModesSensorManualDragAndCameraPreview() throws Exception {
		MainActivity activity = SkyHost.launch();
		click(activity, R.id.imgAR);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imgM_s).getVisibility());
		// Picking manual mode from the AR options sets viewMode 1 and hides the option button.
		click(activity, R.id.imgM_s);
		assertEquals(1, activity.renderer.viewMode);
		assertEquals(View.GONE, activity.findViewById(R.id.imgM_s).getVisibility());
		float heading = activity.renderer.currentHeading;
		long t = SystemClock.uptimeMillis();
		// the first drag after start goes through the window, past the closed menu pane
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 300, 100, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 300, 100, 0));
		// The drag moves the finger 200 px to the right over 60 ms; in manual mode that must lower
		// currentHeading and leave the menu pane closed.
		assertTrue(activity.renderer.currentHeading < heading);
		assertFalse(((CustomSlidingPaneLayout) activity.findViewById(R.id.sliding_pane_layout)).isOpen());

		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Registers a camera with id 0 facing back, so the camera mode can open a camera under
		// Robolectric.
		ShadowCamera.addCameraInfo(0, back);
		click(activity, R.id.imgAR);
		click(activity, R.id.imgAR_s);
		assertEquals(2, activity.renderer.viewMode);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.cameraView).getVisibility());
		// camera is private, so it is read through reflection to check the preview now and the
		// release later.
		java.lang.reflect.Field field = MainActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(activity);
		assertTrue(shadowOf(camera).isPreviewing());
		// Passes only when the camera has a preview display; with none, the expected cameraView is
		// compared with null.
		assertEquals(activity.findViewById(R.id.cameraView), null == shadowOf(camera).getPreviewDisplay() ? null
				: activity.findViewById(R.id.cameraView));
		// Going back to mode 0 must release the camera and null the field, so no open camera stays
		// behind.
		click(activity, R.id.imgVR_s);
		assertEquals(0, activity.renderer.viewMode);
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(null, field.get(activity));
	}

	@Test
	public void aFinishedScreenReleasesItsCameraAndSensor() throws Exception {
		MainActivity day = SkyHost.launch();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		click(day, R.id.imgAR);
		click(day, R.id.imgAR_s);
		java.lang.reflect.Field field = MainActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(day);
		click(day, R.id.txtNightView);
		// The night activity is built directly rather than through SkyHost.launch, so
		// SkyHost.controller still holds the day activity's controller.
		MainActivity night = Robolectric.buildActivity(MainActivity.class, shadowOf(day).getNextStartedActivity()).setup().get();
		// Ends the day activity's lifecycle, which must release its camera even though a newer
		// activity is already running.
		SkyHost.controller.pause().stop().destroy();
		assertTrue(shadowOf(camera).isReleased());
		SensorManager sensors = (SensorManager) night.getSystemService(Context.SENSOR_SERVICE);
		java.lang.reflect.Field listener = StarOperator.class.getDeclaredField("sensorListener");
		listener.setAccessible(true);
		// The day renderer's sensorListener must be unregistered while the night one's stays
		// registered, so destroying the old screen does not take the sensor from the new one.
		assertFalse(shadowOf(sensors).hasListener((SensorEventListener) listener.get(day.renderer.starOperator)));
		assertTrue(shadowOf(sensors).hasListener((SensorEventListener) listener.get(night.renderer.starOperator)));
		CoreData.nightMode = false;
	}

	/**
	 * Sends a two-finger pinch centred on (500, 500): first one finger goes down, then eleven
	 * events move the fingers so their spacing changes linearly from fromSpan to toSpan. For 100
	 * to 900, step 5 has a span of 500, with fingers at x 250 and 750.
	 */
	static void pinch(MainActivity activity, float fromSpan, float toSpan) {
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[1].id = 1;
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 500, 0));
		for (int i = 0; i <= 10; i++) {
			float span = fromSpan + (toSpan - fromSpan) * i / 10;
			MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			coords[0].x = 500 - span / 2;
			coords[0].y = 500;
			coords[1].x = 500 + span / 2;
			coords[1].y = 500;
			// The first step adds the second pointer, with its index 1 shifted into the action
			// bits; the later steps only move both pointers.
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: MotionEvent.ACTION_MOVE;
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * (i + 1), action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	@Test
	public void pinchZoomIsClamped() {
		MainActivity activity = SkyHost.launch();
		// A ninefold spread caps the scale at 3.0 in the default mode; in viewMode 2 the cap is
		// 1.5, and pinching in from 900 to 100 stops at 1.0.
		pinch(activity, 100, 900);
		assertEquals(3.0f, activity.renderer.lastScaleFactor, 0.001f);
		activity.renderer.setViewMode(2);
		pinch(activity, 100, 900);
		assertEquals(1.5f, activity.renderer.lastScaleFactor, 0.001f);
		pinch(activity, 900, 100);
		assertEquals(1.0f, activity.renderer.lastScaleFactor, 0.001f);
	}

	@Test
	public void skyOptionsToggleFlagsLabelsAndMagnitude() throws InterruptedException {
		MainActivity activity = SkyMapTest.facingSiriusAtTransit();
		// The star button opens the bottom options menu; before any toggle, constellation names
		// and grid labels such as 6h are shown.
		click(activity, R.id.imgStar);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.leftbottom_menu).getVisibility());
		assertTrue(SkyHost.labelTexts(activity).contains("Orion"));
		assertTrue(SkyHost.labelTexts(activity).contains("6h"));

		// Turns off names, the equatorial grid, figures, constellations and the azimuthal grid; a
		// frame is drawn so the labels follow the new settings before they are read.
		click(activity, R.id.img_name);
		click(activity, R.id.img_equatorial);
		click(activity, R.id.img_constellation_figures);
		click(activity, R.id.img_constellation);
		click(activity, R.id.img_azimuthal);
		SkyHost.drawFrames(activity, 1);
		List<String> labels = SkyHost.labelTexts(activity);
		assertFalse(labels.contains("Orion"));
		assertFalse(labels.contains("6h"));
		assertFalse(activity.renderer.showConstellation || activity.renderer.showConlines || activity.renderer.showAzGrids);

		// Names come back on with the Chinese star option, so Chinese star names show while Orion
		// stays absent.
		click(activity, R.id.img_name);
		click(activity, R.id.img_horse_b);
		SkyHost.drawFrames(activity, 1);
		assertTrue(activity.renderer.showChineseStarInfo);
		assertTrue(SkyHost.labelTexts(activity).contains("Three Stars"));
		assertFalse(SkyHost.labelTexts(activity).contains("Orion"));

		click(activity, R.id.img_visibility);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mag_level_menu).getVisibility());
		// The entries do not map to their id digits: textView_2 gives a limit of 2, but textView_6
		// gives 5.5.
		click(activity, R.id.textView_2);
		assertEquals(2f, activity.renderer.currentMagLevel, 0f);
		click(activity, R.id.textView_6);
		assertEquals(5.5f, activity.renderer.currentMagLevel, 0f);
		click(activity, R.id.imgStar);
		assertEquals(View.GONE, activity.findViewById(R.id.leftbottom_menu).getVisibility());
	}

	/**
	 * A single-pointer event at x 10 and the given y, with its down and event times set to now.
	 */
	static MotionEvent touch(int action, float y) {
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, action, 10, y, 0);
	}

	@Test
	public void timeTravelMovesTheSkyWithinItsRange() throws InterruptedException {
		MainActivity activity = SkyHost.launch();
		// Tapping the date and time opens the timeline, and txtYear makes the scroller move time
		// by years.
		click(activity, R.id.textView_datetime);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.timeline_menu).getVisibility());
		click(activity, R.id.txtYear);
		View scroller = activity.findViewById(R.id.imgTimelineScroller);
		double theta = activity.renderer.starOperator.GreenwichCurrentTheta;
		int year = Calendar.getInstance().get(Calendar.YEAR);

		// Holding the scroller at its top for 950 ms must move the date twelve years forward, or
		// to 2050 if that comes first, and stop the time from following the clock.
		scroller.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(950));
		scroller.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0));
		Calendar moved = Calendar.getInstance();
		moved.setTime(activity.renderer.starOperator.CurrentDate);
		assertEquals(Math.min(2050, year + 12), moved.get(Calendar.YEAR));
		assertTrue(activity.renderer.starOperator.GreenwichCurrentTheta != theta);
		assertFalse(activity.autoUpdateTime);
		assertEquals(1, activity.renderer.loadModelStatus);

		scroller.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
		// Ten seconds of holding would go past 2050, so this checks that the year is clamped at
		// the upper bound.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		scroller.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0));
		moved.setTime(activity.renderer.starOperator.CurrentDate);
		assertEquals(2050, moved.get(Calendar.YEAR));

		click(activity, R.id.txtMonth);
		// 400 dp in pixels for this density, used as the y of a hold that moves time back by
		// months; two minutes of it reach the lower bound of January 1980.
		float bottom = 400 * activity.getResources().getDisplayMetrics().density;
		scroller.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, bottom));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
		scroller.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, bottom));
		moved.setTime(activity.renderer.starOperator.CurrentDate);
		assertEquals(1980, moved.get(Calendar.YEAR));
		assertEquals(Calendar.JANUARY, moved.get(Calendar.MONTH));
		SkyHost.drawFrames(activity, 1);

		// Returning to the original time restores the current year and turns auto-update back on;
		// after one frame, the first planet's right ascension in the renderer must match
		// PlanetsInfo to within 0.001.
		click(activity, R.id.btnOriginalTime);
		moved.setTime(activity.renderer.starOperator.CurrentDate);
		assertEquals(year, moved.get(Calendar.YEAR));
		assertTrue(activity.autoUpdateTime);
		SkyHost.drawFrames(activity, 1);
		assertEquals((Double) activity.renderer.starOperator.PlanetsInfo.get(0).get("ra"),
				activity.renderer.planetList.get(0).ra, 1e-3);
		click(activity, R.id.btnCloseTimeline);
		assertEquals(View.GONE, activity.findViewById(R.id.timeline_menu).getVisibility());
	}

	@Test
	public void notificationSettingIsKept() {
		MainActivity activity = SkyHost.launch();
		CheckBox box = activity.findViewById(R.id.notificationCheckBox);
		// The box is checked by default; after it is unchecked, a fresh activity must show it
		// unchecked, so the setting is kept outside the activity instance.
		assertTrue(box.isChecked());
		box.performClick();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(((CheckBox) activity.findViewById(R.id.notificationCheckBox)).isChecked());
	}
}
