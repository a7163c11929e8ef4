/*
 * Drives the main screen through its detail dialog, language buttons, menu and about screens. The
 * detail test follows the dialog's media player through play, seek and pause, and checks its
 * release when another detail opens. The language test checks that texts, labels and star names
 * change and that the choice outlives the activity; the rest check which activities and intents
 * each tap starts.
 */
package gov.lordenor.android.hk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evnevo.Utilities.LanguageManager;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class DetailsLanguageScreensTest {

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void planetAndConstellationDetailsPlayPauseSeekAndRelease() throws InterruptedException {
		// Every media source reports a length of 60000 ms, so the player can be prepared and
		// seeked.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		MainActivity activity = SkyMapTest.facingSiriusAtTransit();
		// Index 4 of the renderer's planets is Mars.
		activity.renderer.planetList.get(4).nameButton.performClick();
		StarDetailsDialog dialog = activity.starDetailsDialog;
		assertTrue(dialog.isShowing());
		assertEquals("Mars", dialog.titleTextView.getText().toString());
		assertTrue(dialog.detailsTextView.getText().toString().startsWith("The red planet"));

		dialog.playAudioTrackTextView.performClick();
		assertTrue(dialog.mediaPlayer.isPlaying());
		assertEquals(View.VISIBLE, dialog.seekBar.getVisibility());
		// Reported as a user drag to 75000 / 2 = 37500 ms.
		shadowOf(dialog.seekBar).getOnSeekBarChangeListener().onProgressChanged(dialog.seekBar, 75000 / 2, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(37500, dialog.mediaPlayer.getCurrentPosition(), 100);
		// 37500 ms shows as 00:37 with the half second dropped; on a 60000 ms track that is the
		// time played, not the 22 s left.
		assertEquals("00:37", dialog.timeRemainingTextView.getText().toString());
		dialog.pauseButton.performClick();
		assertFalse(dialog.mediaPlayer.isPlaying());
		assertEquals(View.VISIBLE, dialog.playButton.getVisibility());

		// Opening another detail dismisses the dialog and ends the old player. It then builds a
		// new dialog whose player is prepared but not started.
		activity.renderer.westernConstellationsList.get(0).nameButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(dialog.mediaPlayer).getState());
		assertEquals("Orion", activity.starDetailsDialog.titleTextView.getText().toString());
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(activity.starDetailsDialog.mediaPlayer).getState());
	}

	@Test
	public void languageButtonsSwitchTextsLabelsAndDataAndAreKept() throws InterruptedException {
		MainActivity activity = SkyMapTest.facingSiriusAtTransit();
		activity.findViewById(R.id.imgChi).performClick();
		// One frame is drawn so the sky labels are rebuilt in the new language.
		SkyHost.drawFrames(activity, 1);
		assertEquals("星圖", text(activity, R.id.txtStarMap));
		assertEquals("香港", text(activity, R.id.textView_location));
		assertEquals("星空選項", activity.findViewById(R.id.imgStar).getContentDescription());
		assertEquals("現在", text(activity, R.id.btnOriginalTime));
		assertEquals("關閉", text(activity, R.id.btnCloseTimeline));
		assertTrue(activity.findViewById(R.id.imgChi).isSelected());
		List<String> labels = SkyHost.labelTexts(activity);
		assertTrue(labels.toString(), labels.contains("天狼星") && labels.contains("獵戶座") && labels.contains("火星"));
		assertFalse(labels.contains("Sirius"));

		// A fresh activity reads the saved choice and starts in CHT.
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(LanguageManager.CHT, next.lMgr.getLocale());
		assertEquals("星圖", text(next, R.id.txtStarMap));

		next.findViewById(R.id.imgEng).performClick();
		assertEquals("Star map", text(next, R.id.txtStarMap));
		// A new LanguageManager confirms that the English choice was saved, not just shown.
		assertEquals(LanguageManager.ENG, new LanguageManager(next).getLocale());
	}

	@Test
	public void menuOpensTermsTipsAndTutorial() {
		MainActivity main = SkyHost.launch();
		main.findViewById(R.id.txtTNC).performClick();
		// getNextStartedActivity takes the intent off the queue, so each check sees only the
		// latest tap's activity.
		assertEquals(TNCActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.txtTips).performClick();
		assertEquals(StarTipsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.txtAboutUs).performClick();
		Intent about = shadowOf(main).getNextStartedActivity();
		// The about item opens the tutorial, which is then built from that same intent.
		assertEquals(TutorialActivity.class.getName(), about.getComponent().getClassName());
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, about).setup().get();
		assertTrue(tutorial.findViewById(android.R.id.content).isShown());
		TNCActivity terms = Robolectric.buildActivity(TNCActivity.class).setup().get();
		assertTrue(((android.view.ViewGroup) terms.findViewById(android.R.id.content)).getChildCount() > 0);
	}

	@Test
	@Config(qualifiers = "sw800dp-land")
	public void tabletTipsArePaddedByOrientation() {
		StarTipsActivity tips = Robolectric.buildActivity(StarTipsActivity.class).setup().get();
		int margin = tips.getResources().getDimensionPixelSize(R.dimen.margin_page);
		assertEquals(margin, tips.findViewById(R.id.picture_layout).getPaddingLeft());
		android.content.res.Configuration portrait = new android.content.res.Configuration(tips.getResources().getConfiguration());
		portrait.orientation = android.content.res.Configuration.ORIENTATION_PORTRAIT;
		// Calling onConfigurationChanged with portrait drops that padding to 0.
		tips.onConfigurationChanged(portrait);
		assertEquals(0, tips.findViewById(R.id.picture_layout).getPaddingLeft());
	}

	@Test
	public void aboutUsOpensTheMapPointAndTheDialler() {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		about.findViewById(R.id.imgAddress).performClick();
		Intent map = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The address tap views a geo URI at zoom 18, and the phone tap dials a tel: URI.
		assertEquals("geo:22.29433,114.171902?z=18", map.getDataString());
		about.findViewById(R.id.imgPhone).performClick();
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertTrue(dial.getDataString().startsWith("tel:"));
		// a tablet with no dialler or maps app: the taps open nothing
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		about.findViewById(R.id.imgPhone).performClick();
		about.findViewById(R.id.imgAddress).performClick();
		assertEquals(null, shadowOf(about).getNextStartedActivity());
	}
}
