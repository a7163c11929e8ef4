/*
 * Checks the event detail screen reached from the calendar's list. Before each test, the calendar
 * data is served, the calendar opens on December 2026, and it switches to its list. open() then
 * clicks the row with a given title and builds CalendarDetailActivity from the intent that click
 * started. The tests cover which fields show or hide, the Chinese texts, the link and the joined
 * dates, sharing by email, messaging app and SMS, and publishing to Facebook.
 */
package gov.lordenor.android.hk.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evnevo.Utilities.LanguageManager;
import com.sromku.simple.fb.SimpleFacebook;

import gov.lordenor.android.hk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CalendarDetailTest {
	CalendarActivity calendar;

	@Before
	public void openDecember() throws Exception {
		CalendarHost.serve();
		calendar = CalendarHost.open();
		CalendarHost.pickMonth(calendar, 2026, 12);
		// Switches the month to its list of events, which open() reads.
		calendar.findViewById(R.id.imgList).performClick();
	}

	/** Taps the event in the month's list and opens the screen the tap asks for. */
	CalendarDetailActivity open(String title) {
		ListView list = calendar.findViewById(R.id.eventListCalendar);
		// The title must be in December's list; its index serves as both the position and the row
		// id of the click.
		int row = CalendarTest.titles(list.getAdapter()).indexOf(title);
		list.performItemClick(null, row, row);
		Intent intent = shadowOf(calendar).getNextStartedActivity();
		// The detail screen is built from the captured intent, so it gets the extras the calendar
		// put there.
		return Robolectric.buildActivity(CalendarDetailActivity.class, intent).setup().get();
	}

	static String text(CalendarDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	static int shown(CalendarDetailActivity detail, int id) {
		return detail.findViewById(id).getVisibility();
	}

	@Test
	public void showsTheFieldsAndHidesNilRows() {
		CalendarDetailActivity detail = open("Astronomy Lecture: Comets");
		assertEquals("Astronomy Lecture: Comets", text(detail, R.id.txtTitle));
		assertEquals("Dr Chan, Dr Lee", text(detail, R.id.txtSpeaker));
		assertEquals("20 Dec 2026, Sunday", text(detail, R.id.txtDate));
		assertEquals("19:00 - 20:30", text(detail, R.id.txtTime));
		assertEquals("Lecture Hall", text(detail, R.id.txtVenue));
		assertEquals("Enquiries at the box office", text(detail, R.id.txtDetails));
		// This event has no remarks, so both the remarks text and its header are gone.
		assertEquals(View.GONE, shown(detail, R.id.txtRemarks));
		assertEquals(View.GONE, shown(detail, R.id.txtRemarks_header));

		// An event without a time, speaker or venue hides those rows, headers included.
		CalendarDetailActivity geminids = open("Geminids meteor shower peak");
		assertEquals(View.GONE, shown(geminids, R.id.txtTime));
		assertEquals(View.GONE, shown(geminids, R.id.txtSpeaker_header));
		assertEquals(View.GONE, shown(geminids, R.id.txtVenue));
	}

	@Test
	public void chineseShowsTheChineseFields() {
		// Switches the app language before the detail screen is built, so the screen shows the
		// Chinese title, venue, date and headers.
		new LanguageManager(RuntimeEnvironment.getApplication()).changeLanguage(LanguageManager.CHT);
		CalendarDetailActivity detail = open("Astronomy Lecture: Comets");
		assertEquals("天文講座：彗星", text(detail, R.id.txtTitle));
		assertEquals("演講廳", text(detail, R.id.txtVenue));
		assertEquals("2026年12月20日, 星期日", text(detail, R.id.txtDate));
		assertEquals("講者", text(detail, R.id.txtSpeaker_header));
	}

	@Test
	public void aLinkOpensTheBrowserAndRemarksJoin() {
		CalendarDetailActivity detail = open("Sky Show: Winter Stars");
		assertEquals("Free admission, first come first served", text(detail, R.id.txtRemarks));
		// An event held on several days lists each date in order, joined by a semicolon and a
		// space.
		assertEquals("5 Dec 2026, Saturday; 12 Dec 2026, Saturday; 19 Dec 2026, Saturday; 9 Jan 2027, Saturday",
				text(detail, R.id.txtDate));
		// Clicking the details opens a browser view of the event's link.
		detail.findViewById(R.id.txtDetails).performClick();
		Intent browser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://www.lcsd.gov.hk/CE/Museum/Space/e_index.htm"), browser.getData());
	}

	@Test
	public void sharesByEmailWhatsAppAndSms() {
		CalendarDetailActivity detail = open("Stargazing Night");
		detail.findViewById(R.id.img_share).performClick();
		assertEquals(View.VISIBLE, shown(detail, R.id.menu_layout));
		// The text every channel shares: title, date, time and details, each followed by a blank
		// line.
		String text = "Stargazing Night\n\n20 Dec 2026, Sunday\n\n20:00 - 22:00\n\nThe Moon and Jupiter through telescopes\n\n";

		detail.findViewById(R.id.menu_email).performClick();
		// Email goes through a chooser, so the email intent is read from the chooser's
		// EXTRA_INTENT.
		Intent email = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto", email.getData().getScheme());
		assertEquals("Stargazing Night", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text, email.getStringExtra(Intent.EXTRA_TEXT));
		// Picking an option hides the share menu.
		assertEquals(View.GONE, shown(detail, R.id.menu_layout));

		detail.findViewById(R.id.menu_whatsapp).performClick();
		Intent whatsapp = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp", whatsapp.getPackage());
		assertEquals(text, whatsapp.getStringExtra(Intent.EXTRA_TEXT));

		detail.findViewById(R.id.menu_sms).performClick();
		// SMS is started directly rather than through a chooser, with the text in sms_body.
		Intent sms = shadowOf(detail).getNextStartedActivity();
		assertEquals("sms:", sms.getDataString());
		assertEquals(text, sms.getStringExtra("sms_body"));
		// a tablet with no app for sms: the tap opens nothing
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		detail.findViewById(R.id.menu_sms).performClick();
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void facebookSignsInPublishesAndSaysSo() {
		CalendarDetailActivity detail = open("Stargazing Night");
		detail.findViewById(R.id.img_share).performClick();
		detail.findViewById(R.id.menu_facebook).performClick();
		// Runs pending main-thread work so the result dialog exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(detail.getString(R.string.fb_success), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		SimpleFacebook facebook = SimpleFacebook.getInstance(detail);
		// The last item published must carry the event title as its name and the details at the
		// start of its description.
		assertEquals("Stargazing Night", facebook.published.get(facebook.published.size() - 1).getName());
		assertTrue(facebook.published.get(facebook.published.size() - 1).getDescription().startsWith("The Moon and Jupiter"));
	}
}
