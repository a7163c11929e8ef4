/*
 * Picks cities through the phone's picker activity, the GPS button and the tablet's inline picker.
 * Each test checks the shown place name, the operator's location and its local sidereal angle. The
 * pick helper plays the picker as an activity started for a result and hands that result back to
 * the main screen, which then applies it.
 */
package gov.lordenor.android.hk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	static void idle(long ms) {
		// idleFor moves the main looper's clock forward, so delayed posts such as the GPS timeout
		// fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String place(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.textView_location)).getText().toString();
	}

	/** Opens the phone's city picker from the menu item and returns the picker's answer. */
	static Intent pick(MainActivity main, String typed, int row, int button) {
		main.findViewById(R.id.txtLocation).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LocationActivity.class.getName(), request.intent.getComponent().getClassName());
		LocationActivity picker = Robolectric.buildActivity(LocationActivity.class, request.intent).setup().get();
		ListView list = picker.findViewById(R.id.listView_location);
		assertEquals(14, list.getAdapter().getCount());
		if (typed != null) {
			((EditText) picker.findViewById(R.id.edittext_location)).setText(typed);
			// Typing "sha" leaves two rows; the tests take row 1, which yields Sha Tin.
			assertEquals(2, list.getAdapter().getCount());
			list.performItemClick(null, row, row);
		}
		picker.findViewById(button).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent answer = shadowOf(picker).getResultIntent();
		// receiveResult hands the picker's answer to the main screen's onActivityResult, as the
		// system would after the picker finishes.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, answer);
		return answer;
	}

	@Test
	public void phonePickerFiltersFillsAndReturnsTheCity() {
		MainActivity main = SkyHost.launch();
		double theta = main.renderer.starOperator.LocalCurrentTheta;
		Intent answer = pick(main, "sha", 1, R.id.imageView_search);
		assertEquals("Sha Tin", answer.getStringExtra("locationEnglish"));
		assertEquals("Sha Tin", place(main));
		assertEquals(22.3833, main.renderer.starOperator.CurrentLocation.getLatitude(), 1e-4);
		// Moving from longitude 114.219618 to 114.1883 shifts the local angle by the same -0.0313
		// degrees, so the angle tracks the new city's longitude.
		assertEquals(114.1883 - 114.219618, main.renderer.starOperator.LocalCurrentTheta - theta, 1e-3);
		assertEquals(1, main.renderer.loadModelStatus);
	}

	static LocationManager gps(MainActivity main) {
		// Grants fine location and enables the GPS provider so the GPS button can ask for fixes.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) main.getBaseContext().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return lm;
	}

	@Test
	public void gpsFixShowsTheNearestCity() {
		MainActivity main = SkyHost.launch();
		LocationManager lm = gps(main);
		pick(main, null, 0, R.id.imageView_gps);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.37);
		fix.setLongitude(114.26);
		// The fix lies nearest Sai Kung among the cities, and the operator takes the fix's own
		// latitude, not the city's.
		shadowOf(lm).simulateLocation(fix);
		idle(100);
		assertEquals("Sai Kung", place(main));
		assertEquals(22.37, main.renderer.starOperator.CurrentLocation.getLatitude(), 1e-9);
		// No dialog shows past the five-second mark, so the fix stopped the no-GPS timeout.
		idle(6000);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void noFixWithinFiveSecondsShowsNoGpsAndTheDefaultPlace() {
		MainActivity main = SkyHost.launch();
		gps(main);
		// Sha Tin is picked first so that the fallback to the default place can be seen.
		pick(main, "sha", 1, R.id.imageView_search);
		pick(main, null, 0, R.id.imageView_gps);
		idle(4900);
		assertEquals("Sha Tin", place(main));
		// The timeout fires between 4900 and 5100 ms: it shows the nogps message and puts back the
		// default place and its latitude.
		idle(200);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(main.getString(R.string.nogps), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(main.getString(R.string.location_default), place(main));
		assertEquals(22.315014, main.renderer.starOperator.CurrentLocation.getLatitude(), 1e-9);
	}

	@Test
	@Config(qualifiers = "sw800dp-land")
	public void tabletPicksTheCityInline() {
		MainActivity main = SkyHost.launch();
		// On a tablet, the tap opens the inline picker instead of starting an activity.
		main.findViewById(R.id.textView_location).performClick();
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		LocationView picker = main.findViewById(R.id.choose_location_view);
		assertEquals(View.VISIBLE, picker.getVisibility());
		((EditText) picker.findViewById(R.id.edittext_location)).setText("Tok");
		ListView list = picker.findViewById(R.id.listView_location);
		// The list has been given a positive height so that its rows can show.
		assertTrue(list.getLayoutParams().height > 0);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		// Choosing a row fills the text field with the city's name; the search button then applies
		// it and hides both the picker and its backdrop.
		assertEquals("Tokyo", ((EditText) picker.findViewById(R.id.edittext_location)).getText().toString());
		picker.findViewById(R.id.imageView_search).performClick();
		assertEquals(View.GONE, picker.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.choose_location_view_back).getVisibility());
		assertEquals("Tokyo", place(main));
		assertEquals(139.6503, main.renderer.starOperator.CurrentLocation.getLongitude(), 1e-4);
	}
}
