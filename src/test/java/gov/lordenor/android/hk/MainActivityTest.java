/*
 * Starts MainActivity under Robolectric and checks its first state on two kinds of device. When
 * the activity service reports GLES 2, the activity must build a renderer, show the menu and star
 * buttons, keep the bottom menu hidden and show the default location text. When only a lower GLES
 * version is reported, it must start without a renderer and keep running rather than finish.
 */
package gov.lordenor.android.hk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Runs before every test and reports GLES 2 through the shadow activity manager; the second
	 * test replaces this configuration with its own.
	 */
	@Before
	public void reportGles2() {
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = new ConfigurationInfo();
		info.reqGlEsVersion = 0x20000;
		shadowOf(am).setDeviceConfigurationInfo(info);
	}

	@Test
	public void opensWithMenuOptionsAndTexts() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(activity.renderer);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imgMenu).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imgStar).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.leftbottom_menu).getVisibility());
		assertEquals(activity.getString(R.string.location_default),
				((TextView) activity.findViewById(R.id.textView_location)).getText().toString());
		assertNotNull(activity.findViewById(R.id.textView_datetime));
	}

	@Test
	public void startsOnADeviceWithoutGles2() throws Exception {
		ConfigurationInfo info = new ConfigurationInfo();
		// A version below the 0x20000 set in the setup, so the start takes the path without a
		// renderer.
		info.reqGlEsVersion = 0x10000;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setDeviceConfigurationInfo(info);
		// starOperator is static, so reflection clears it with a null target; an instance left by
		// an earlier start in the same class loader is then not present when this activity starts.
		java.lang.reflect.Field starOperator = MainActivity.class.getDeclaredField("starOperator");
		starOperator.setAccessible(true);
		starOperator.set(null, null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs three seconds of queued and delayed main-thread work, so whatever the start posted
		// has run before the activity is checked for finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(activity.renderer);
		assertFalse(activity.isFinishing());
	}
}
