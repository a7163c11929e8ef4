/*
 * Checks the map zoom SimonUtils derives from two points or from a list of points. It also checks
 * a screen capture saved as a JPEG and registered with the media store, and opening the cameras by
 * their facing.
 */
package com.evnevo.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class SimonUtilsTest {

	@Test
	public void zoomFitsThePoints() {
		// 90 degrees of longitude over 512 px: log2(512 / 256 / 0.25) = 3
		assertEquals(3, SimonUtils.getBoundsZoomLevel(new LatLng(0.0, 90.0), new LatLng(0.0, 0.0), 512, 4096));
		// across the antimeridian: 170E to 170W is 20 degrees, log2(512 / 256 / (20 / 360)) = 5.2
		assertEquals(5, SimonUtils.getBoundsZoomLevel(new LatLng(0.0, -170.0), new LatLng(0.0, 170.0), 512, 4096));
		// one point: capped at 21
		assertEquals(21, SimonUtils.getBoundsZoomLevel(new LatLng(22.3, 114.2), new LatLng(22.3, 114.2), 512, 512));
		// The extremes of these three points span 0.3 degrees of latitude and 0.5 of longitude.
		ArrayList<LatLng> hongKong = new ArrayList<LatLng>(Arrays.asList(new LatLng(22.2, 113.9),
				new LatLng(22.5, 114.4), new LatLng(22.3, 114.1)));
		// the bounds take a third of the view: 0.5 degrees over 360 px fits zoom 9
		assertEquals(9, SimonUtils.fixZoom(hongKong, 1080, 1920));
	}

	@Test
	public void screenCapWritesAJpegAndAddsItToTheMediaStore() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The list is laid out at 200 by 100 so it has a size to draw.
		ListView list = new ListView(activity);
		list.layout(0, 0, 200, 100);
		TextView view = new TextView(activity);
		view.setBackgroundColor(Color.BLUE);
		SimonUtils.screenCap(view, list, activity);
		File[] files = new File(Environment.getExternalStorageDirectory(), "Folder").listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith("_report.jpg"));
		assertTrue(files[0].length() > 0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
	}

	@Test
	public void opensTheBackAndFrontCameras() {
		// Camera 0 faces back and camera 1 faces front, so each helper must find the id by its
		// facing and open that one; the last opened id shows which camera was used.
		Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		assertNotNull(SimonUtils.getBackCamera());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertNotNull(SimonUtils.getFrontCamera());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
	}
}
