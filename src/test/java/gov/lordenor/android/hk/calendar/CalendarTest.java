/*
 * Drives CalendarActivity against the feed that CalendarHost serves: the download and its saved
 * copy, the fall-back to that copy when there is no network or the download fails, month stepping,
 * the event list's order and day headers, filters, and tapping a day. Every test opens a fresh
 * activity through CalendarHost.open(), and the expected titles, days and counts come from the
 * sample feed's December 2026 and January 2027 entries.
 */
package gov.lordenor.android.hk.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnevo.Utilities.EventBean;

import gov.lordenor.android.hk.R;
import gov.lordenor.android.hk.share.CoreData;
import gov.lordenor.android.hk.share.adapter.CalanderMonthEventAdapter;

import hirondelle.date4j.DateTime;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
	/**
	 * This is the request path the app fetches, and also the key in the shared server's file map,
	 * which one test swaps and then restores.
	 */
	static final String FEED = "/CE/Museum/Space/AstroCalendar/appevent.csv";

	@Before
	public void serveFeed() throws Exception {
		CalendarHost.serve();
	}

	/** The month grid's cell of a day of the shown month, as the grid draws it. */
	static View cell(CalendarActivity calendar, int day) {
		MatchParentGridView grid = calendar.findViewById(R.id.calendar_gridview);
		CaldroidGridAdapter adapter = (CaldroidGridAdapter) grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			DateTime date = adapter.getDatetimeList().get(i);
			if (date.getMonth() == adapter.getShowingMonth() && date.getDay() == day)
				return adapter.getView(i, null, grid);
		}
		return null;
	}

	@Test
	public void feedIsDownloadedSavedAndMarkedOnTheMonth() throws Exception {
		CalendarActivity calendar = CalendarHost.open();
		assertTrue(CalendarHost.savedFeed().exists());
		CalendarHost.pickMonth(calendar, 2026, 12);
		assertEquals("DECEMBER 2026", ((TextView) calendar.findViewById(R.id.month_month_year_textview_for_mobile)).getText().toString());
		// In the sample feed, day 24 carries the full-moon icon, day 5 an activity, day 14 an
		// event and day 15 none.
		View fullMoon = cell(calendar, 24);
		assertEquals(View.VISIBLE, fullMoon.findViewById(R.id.imgMoon).getVisibility());
		assertEquals(R.drawable.calendar_icon_full_moon,
				shadowOf(((ImageView) fullMoon.findViewById(R.id.imgMoon)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, cell(calendar, 5).findViewById(R.id.imgAct).getVisibility());
		assertEquals(View.VISIBLE, cell(calendar, 14).findViewById(R.id.imgEvent).getVisibility());
		assertEquals(View.GONE, cell(calendar, 15).findViewById(R.id.imgEvent).getVisibility());
	}

	static void click(CalendarActivity calendar, int id) {
		calendar.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> titles(Adapter adapter) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(((EventBean) adapter.getItem(i)).eTitle);
		return titles;
	}

	@Test
	public void noNetworkPromptsAndUsesTheSavedFeed() throws Exception {
		CalendarHost.open();
		assertTrue(CalendarHost.savedFeed().exists());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the second open finds no connection and must fall back to
		// the copy the first open saved.
		shadowOf(cm).setActiveNetworkInfo(null);
		promptsAndShowsTheSavedFeed(CalendarHost.open());
	}

	/**
	 * The prompt text shows that the failure was noticed. The moon icon on 24 December 2026 shows
	 * that the month was still filled from the saved file.
	 */
	static void promptsAndShowsTheSavedFeed(CalendarActivity calendar) {
		assertEquals(calendar.getString(R.string.network_prompt),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		CalendarHost.pickMonth(calendar, 2026, 12);
		assertEquals(View.VISIBLE, cell(calendar, 24).findViewById(R.id.imgMoon).getVisibility());
	}

	@Test
	public void failedDownloadPromptsAndUsesTheSavedFeed() throws Exception {
		CalendarHost.open();
		// Port 1 sends the download to a proxy port where it is expected to fail. The second case
		// uses a fresh StandInServer with no files, so the feed path is not served. serveFeed
		// restores the port for the next test.
		System.setProperty("http.proxyPort", "1");
		promptsAndShowsTheSavedFeed(CalendarHost.open());
		StandInServer notFound = new StandInServer().start(0);
		System.setProperty("http.proxyPort", String.valueOf(notFound.port()));
		promptsAndShowsTheSavedFeed(CalendarHost.open());
		notFound.stop();
	}

	@Test
	public void arrowsStepMonthsAcrossTheYear() throws Exception {
		CalendarActivity calendar = CalendarHost.open();
		CalendarHost.pickMonth(calendar, 2026, 12);
		// Right from December 2026 rolls over to January 2027, where day 8 has a moon icon; two
		// lefts then go back through December to November 2026.
		click(calendar, R.id.month_right_arrow_for_mobile);
		TextView title = calendar.findViewById(R.id.month_month_year_textview_for_mobile);
		assertEquals("JANUARY 2027", title.getText().toString());
		assertEquals(View.VISIBLE, cell(calendar, 8).findViewById(R.id.imgMoon).getVisibility());
		click(calendar, R.id.month_left_arrow_for_mobile);
		click(calendar, R.id.month_left_arrow_for_mobile);
		assertEquals("NOVEMBER 2026", title.getText().toString());
	}

	@Test
	public void listShowsTheMonthByDayAndOpensAnEvent() throws Exception {
		CalendarActivity calendar = CalendarHost.open();
		CalendarHost.pickMonth(calendar, 2026, 12);
		click(calendar, R.id.imgList);
		assertEquals(View.VISIBLE, calendar.findViewById(R.id.llCalendarList).getVisibility());
		ListView list = calendar.findViewById(R.id.eventListCalendar);
		CalanderMonthEventAdapter adapter = (CalanderMonthEventAdapter) list.getAdapter();
		List<String> titles = titles(adapter);
		// December 2026 holds 14 entries, sorted by day. Within a day, Full Moon Stargazing comes
		// right after Full Moon, and the lecture comes before Winter solstice.
		assertEquals(14, titles.size());
		assertEquals("Last Quarter", titles.get(0));
		assertEquals(titles.indexOf("Full Moon") + 1, titles.indexOf("Full Moon Stargazing"));
		assertTrue(titles.indexOf("Astronomy Lecture: Comets") < titles.indexOf("Winter solstice"));
		View first = adapter.getView(0, null, list);
		assertEquals(View.VISIBLE, first.findViewById(R.id.header).getVisibility());
		assertEquals("Wednesday", ((TextView) first.findViewById(R.id.header1)).getText().toString());
		assertEquals("02 December 2026", ((TextView) first.findViewById(R.id.header2)).getText().toString());
		int lecture = titles.indexOf("Astronomy Lecture: Comets");
		// Only the first row of a day shows the header. The row after the lecture is Stargazing
		// Night on the same 20th, so its header is gone.
		assertEquals(View.GONE, adapter.getView(lecture + 1, null, list).findViewById(R.id.header).getVisibility());

		// No view is passed and the position doubles as the id. A list tap gives type 0, while a
		// tap on the day list gives type 1.
		list.performItemClick(null, lecture, lecture);
		Intent open = shadowOf(calendar).getNextStartedActivity();
		assertEquals(CalendarDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("Astronomy Lecture: Comets", ((EventBean) open.getSerializableExtra("event")).eTitle);
		assertEquals(0, open.getIntExtra("type", -1));
	}

	@Test
	public void anEventWithNoTimeGivenComesFirstOnItsDay() throws Exception {
		// Builds one more 50-field row, all "NIL" except the title in field 2, 24/12/2026 in field
		// 35, empty fields 44 and 45, and "1" in field 48. The sample text is decoded and
		// re-encoded as BIG5 so its bytes keep their encoding.
		String[] fields = new String[50];
		Arrays.fill(fields, "NIL");
		fields[2] = "Moon near Regulus";
		fields[35] = "24/12/2026";
		fields[44] = "";
		fields[45] = "";
		fields[48] = "1";
		Path sample = Paths.get("stubs/standin/appevent.csv"), feed = Files.createTempFile("appevent", ".csv");
		Files.write(feed, (new String(Files.readAllBytes(sample), "BIG5") + String.join(",", fields) + "\n").getBytes("BIG5"));
		// The server is shared by all tests, so the finally block puts the sample file back even
		// when an assertion fails.
		CalendarHost.server.files.put(FEED, feed);
		try {
			CalendarActivity calendar = CalendarHost.open();
			CalendarHost.pickMonth(calendar, 2026, 12);
			click(calendar, R.id.imgList);
			List<String> titles = titles(((ListView) calendar.findViewById(R.id.eventListCalendar)).getAdapter());
			assertEquals(titles.indexOf("Full Moon") + 1, titles.indexOf("Moon near Regulus"));
			assertEquals(titles.indexOf("Moon near Regulus") + 1, titles.indexOf("Full Moon Stargazing"));
		} finally {
			CalendarHost.server.files.put(FEED, sample);
		}
	}

	@Test
	public void filtersHideActivitiesEventsAndLevels() throws Exception {
		CalendarActivity calendar = CalendarHost.open();
		CalendarHost.pickMonth(calendar, 2027, 1);
		// No looper idle follows the setChecked calls below, so the checkbox listeners must
		// refresh the list and grid at once for these assertions to hold.
		click(calendar, R.id.txtCat);
		assertEquals(View.VISIBLE, calendar.findViewById(R.id.llCatLayout).getVisibility());
		ListView list = calendar.findViewById(R.id.eventListCalendar);
		click(calendar, R.id.imgList);
		assertTrue(titles(list.getAdapter()).contains("Quadrantids meteor shower peak"));

		// Level 2 drops Quadrantids meteor shower peak and day 4's event icon while Sky Show:
		// Winter Stars stays; level 3 later brings both back.
		click(calendar, R.id.imgLevel2);
		List<String> titles = titles(list.getAdapter());
		assertFalse(titles.contains("Quadrantids meteor shower peak"));
		assertTrue(titles.contains("Sky Show: Winter Stars"));
		assertEquals(View.GONE, cell(calendar, 4).findViewById(R.id.imgEvent).getVisibility());

		((CheckBox) calendar.findViewById(R.id.cbActivity)).setChecked(false);
		titles = titles(list.getAdapter());
		assertFalse(titles.contains("Sky Show: Winter Stars"));
		assertTrue(titles.contains("New Moon"));
		assertEquals(View.GONE, cell(calendar, 9).findViewById(R.id.imgAct).getVisibility());

		((CheckBox) calendar.findViewById(R.id.cbEvent)).setChecked(false);
		assertEquals(3, titles(list.getAdapter()).size());
		((CheckBox) calendar.findViewById(R.id.cbEvent)).setChecked(true);
		click(calendar, R.id.imgLevel3);
		assertTrue(titles(list.getAdapter()).contains("Quadrantids meteor shower peak"));
		assertEquals(View.VISIBLE, cell(calendar, 4).findViewById(R.id.imgEvent).getVisibility());
	}

	@Test
	public void tappingADayListsItsEventsAndTodayReturns() throws Exception {
		CalendarActivity calendar = CalendarHost.open();
		CalendarHost.pickMonth(calendar, 2026, 12);
		MatchParentGridView grid = calendar.findViewById(R.id.calendar_gridview);
		CaldroidGridAdapter adapter = (CaldroidGridAdapter) grid.getAdapter();
		// indexOf needs a grid entry equal to this midnight DateTime. The view passed is built
		// fresh by cell() rather than taken from the screen.
		int position = adapter.getDatetimeList().indexOf(new DateTime(2026, 12, 20, 0, 0, 0, 0));
		grid.performItemClick(cell(calendar, 20), position, 0);
		ListView day = calendar.findViewById(R.id.eventCalendar);
		assertEquals(Arrays.asList("Astronomy Lecture: Comets", "Stargazing Night"), titles(day.getAdapter()));
		assertEquals(View.VISIBLE, cell(calendar, 20).findViewById(R.id.black_mask).getVisibility());
		day.performItemClick(null, 1, 1);
		Intent open = shadowOf(calendar).getNextStartedActivity();
		assertEquals(1, open.getIntExtra("type", -1));

		// Today depends on the clock and the default time zone, so the checks compare with today's
		// month and day. CoreData.selected and selectedDate are static state that the tap leaves
		// set.
		click(calendar, R.id.imgToday);
		DateTime today = DateTime.today(java.util.TimeZone.getDefault());
		assertEquals(today.getMonth().intValue(), adapter.getShowingMonth());
		assertTrue(CoreData.selected);
		assertEquals(today.getDay().intValue(), CoreData.selectedDate);
	}
}
