package gov.lordenor.android.hk;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Plays the phone's host for MainActivity: a GLES 2 device with a rotation sensor, and the GL
 * thread that creates the surface and draws frames.
 */
public class SkyHost {
	/**
	 * Surface size that launch passes to the renderer's onSurfaceChanged.
	 */
	static final int WIDTH = 1080, HEIGHT = 1920;
	/**
	 * Null until prepareDevice runs; hold sends its events from this sensor, so it must come after
	 * a launch or prepareDevice.
	 */
	static Sensor rotation;
	/** The controller of the last launch, to pause, stop and destroy it. */
	static ActivityController<MainActivity> controller;

	/** Reports GLES 2 and a rotation-vector sensor; call before the activity starts. */
	public static void prepareDevice() {
		Context app = RuntimeEnvironment.getApplication();
		ConfigurationInfo info = new ConfigurationInfo();
		info.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
		rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(rotation);
	}

	/**
	 * Starts the activity through setup, then calls the surface callbacks itself with a null GL
	 * object, created first and then changed, because no GL thread runs in tests.
	 */
	public static MainActivity launch() {
		prepareDevice();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		activity.renderer.onSurfaceCreated(null, null);
		activity.renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
		return activity;
	}

	/**
	 * The rotation sensor reports the phone held upright, its camera toward the compass azimuth
	 * and tilted up by the altitude (degrees).
	 */
	public static void hold(double azimuth, double altitude) {
		// The values form a rotation quaternion (x, y, z, w). Half of 90 plus the altitude tilts
		// the phone from lying flat to upright and then up; minus half the azimuth turns it about
		// the vertical. For azimuth 180 and altitude 45, a is 67.5 degrees and z is -90 degrees,
		// giving about (0, -0.924, -0.383, 0).
		double a = Math.toRadians(90 + altitude) / 2, z = Math.toRadians(-azimuth) / 2;
		float[] q = { (float) (Math.cos(z) * Math.sin(a)), (float) (Math.sin(z) * Math.sin(a)),
				(float) (Math.cos(a) * Math.sin(z)), (float) (Math.cos(z) * Math.cos(a)) };
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, q).build());
	}

	/** Draws frames as the GL thread would and lets the main thread place the labels. */
	public static void drawFrames(MainActivity activity, int frames) throws InterruptedException {
		for (int i = 0; i < frames; i++) {
			// Each frame runs on the test thread with a null GL; after a real 150 ms pause, the
			// main looper runs what the frame posted.
			activity.renderer.onDrawFrame(null);
			Thread.sleep(150);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The text views standing over the sky: labels of stars, planets, constellations, grids. */
	public static List<TextView> labels(MainActivity activity) {
		List<TextView> labels = new ArrayList<TextView>();
		ViewGroup sky = activity.mainLayout;
		// Only direct children of mainLayout are looked at; the location text and empty text views
		// are left out.
		for (int i = 0; i < sky.getChildCount(); i++) {
			View child = sky.getChildAt(i);
			if (child instanceof TextView && child.getId() != R.id.textView_location
					&& ((TextView) child).getText().length() > 0)
				labels.add((TextView) child);
		}
		return labels;
	}

	public static List<String> labelTexts(MainActivity activity) {
		List<String> texts = new ArrayList<String>();
		for (TextView label : labels(activity))
			texts.add(label.getText().toString());
		return texts;
	}
}
