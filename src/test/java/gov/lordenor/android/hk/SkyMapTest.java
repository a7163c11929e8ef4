/*
 * Checks the sky drawn for one fixed moment and direction. facingSiriusAtTransit stops clock
 * updates, sets the date, recomputes the Greenwich and local angles, tells the activity the data
 * changed, aims the phone at azimuth 180 tilted up 51 degrees, and draws three frames. One test
 * reads which labels appear and where Sirius lands. The other runs with RecordingGLES20 as the GL
 * shadow and checks how the textured program's sampler is set.
 */
package gov.lordenor.android.hk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SkyMapTest {

	/** 2025-01-15 15:27 UT: Sirius crosses the meridian of Hong Kong 51 degrees up, facing it. */
	static MainActivity facingSiriusAtTransit() throws InterruptedException {
		MainActivity activity = SkyHost.launch();
		// Keeps the time from following the clock while the fixed date is in use.
		activity.autoUpdateTime = false;
		activity.renderer.starOperator.CurrentDate = new Date(1736954820000L);
		activity.renderer.starOperator.updateTheta();
		activity.renderer.starOperator.updateLocalTheta();
		activity.DataOperatorUpdated();
		SkyHost.hold(180, 51);
		SkyHost.drawFrames(activity, 3);
		return activity;
	}

	@Test
	public void labelsStandForWhatIsInView() throws InterruptedException {
		MainActivity activity = facingSiriusAtTransit();
		List<String> labels = SkyHost.labelTexts(activity);
		assertTrue(labels.toString(), labels.contains("Sirius"));
		assertTrue(labels.contains("Orion"));
		assertFalse(labels.contains("Vega"));
		assertFalse(labels.contains("Arcturus"));
		// Mars at opposition in Gemini, Jupiter in Taurus
		assertTrue(labels.contains("Mars") && labels.contains("Jupiter"));
		assertFalse(labels.contains("Saturn"));
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		for (TextView label : SkyHost.labels(activity)) {
			if (label.getText().toString().equals("Sirius")) {
				// Sirius must sit within a tenth of the screen width of the centre, since the
				// phone faces it.
				assertEquals(width / 2f, label.getX(), width * 0.1f);
			}
		}
		assertFalse(activity.loadingDialog.isShowing());
	}

	@Test
	@Config(shadows = RecordingGLES20.class)
	public void texturesAreSampledFromUnitZeroThroughTheTexturedProgram() throws InterruptedException {
		facingSiriusAtTransit();
		// The textured program is the one that asked for a_TexCoordinate; its name is the part of
		// the recorded string before the space.
		String textured = RecordingGLES20.locations.stream().filter(l -> l.endsWith(" a_TexCoordinate"))
				.findFirst().get().split(" ")[0];
		assertTrue(RecordingGLES20.locations.contains(textured + " a_Normal"));
		int sampler = RecordingGLES20.location(textured + " u_Texture");
		assertTrue(sampler > 0);
		assertFalse(RecordingGLES20.uniforms.isEmpty());
		// Every glUniform1i must set that program's u_Texture to 0, so textures are sampled from
		// unit 0 only.
		for (int[] uniform : RecordingGLES20.uniforms) {
			assertEquals(sampler, uniform[0]);
			assertEquals(0, uniform[1]);
		}
	}
}
