/*
 * Checks the push registration flow against a local HTTP server. The server starts on port 0,
 * meaning any free port, and the http.proxyHost and http.proxyPort properties route HTTP through
 * it; READ_PHONE_STATE is granted before launch. The first start gets a GCM registration id, but
 * leaves CoreData.regId empty and sends nothing. A second activity, run from setup through
 * destroy, must store the id and report it with device android.
 */
package gov.lordenor.android.hk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.android.gcm.GCMRegistrar;

import gov.lordenor.android.hk.share.CoreData;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

	@Test
	public void firstStartRegistersAndTheNextReportsTheTokenToThePushServer() throws Exception {
		StandInServer push = new StandInServer().start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(push.port()));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		try {
			MainActivity first = SkyHost.launch();
			String token = GCMRegistrar.getRegistrationId(first);
			assertTrue(token.length() > 0);
			assertEquals("", CoreData.regId);
			Thread.sleep(300);
			assertEquals(0, push.registrations.size());

			Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
			assertEquals(token, CoreData.regId);
			// Polls up to 100 times at 50 ms, about five seconds, because the report can arrive
			// after destroy has returned.
			for (int i = 0; i < 100 && push.registrations.isEmpty(); i++)
				Thread.sleep(50);
			Map<String, String> registration = push.registrations.get(0);
			assertEquals("android", registration.get("device"));
			assertEquals(token, registration.get("token"));
		} finally {
			// Stops the server even when an assertion fails.
			push.stop();
		}
	}
}
