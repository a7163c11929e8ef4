/*
 * Runs the calendar on a landscape sw800dp screen, where the bottom select bar is shown. Setup
 * opens the calendar, steps the bar's year until 2026 and picks December. The tests then tap a day
 * for its event window and open the list's day timeline, where overlapping events share the width.
 * Frames are paused and click() advances the clock one second, so scrolls finish before anything
 * is checked.
 */
package gov.lordenor.android.hk.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gov.lordenor.android.hk.R;

import hirondelle.date4j.DateTime;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-land")
public class TabletCalendarTest {
	CalendarActivity calendar;
	CaldroidGridAdapter grid;

	@Before
	public void openOnDecember2026() throws Exception {
		// frames come as the clock moves, as on a device, so scroll animations end
		ShadowChoreographer.setPaused(true);
		CalendarHost.serve();
		calendar = CalendarHost.open();
		grid = (CaldroidGridAdapter) ((MatchParentGridView) calendar.findViewById(R.id.calendar_gridview)).getAdapter();
		assertEquals(View.VISIBLE, calendar.findViewById(R.id.llBottomSelectBar).getVisibility());
		// The loop ends only once the shown year reaches 2026, so its length depends on today's
		// year.
		while (grid.getShowingYear() != 2026)
			click(grid.getShowingYear() > 2026 ? R.id.txtBottomYearPrev : R.id.txtBottomYearNext);
		click(R.id.txtToMonth12);
		assertEquals("2026", ((TextView) calendar.findViewById(R.id.txtBottomYearNow)).getText().toString());
		assertEquals("DECEMBER 2026", ((TextView) calendar.findViewById(R.id.month_month_year_textview_for_tablet)).getText().toString());
	}

	void click(int id) {
		calendar.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void tappingADayOpensTheEventWindowBesideIt() {
		MatchParentGridView view = calendar.findViewById(R.id.calendar_gridview);
		int position = grid.getDatetimeList().indexOf(new DateTime(2026, 12, 28, 0, 0, 0, 0));
		// getChildAt(position) is the tapped day's cell only while the grid's first child is
		// position 0, as in an unscrolled month grid.
		view.performItemClick(view.getChildAt(position), position, 0);
		ViewGroup window = calendar.findViewById(R.id.calendar_eventwindow);
		assertEquals(1, window.getChildCount());
		assertEquals("Moon near Jupiter", ((TextView) window.findViewById(R.id.item_calendar_popup_title)).getText().toString());
		RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) window.getLayoutParams();
		// For the 28th, the window is pinned to the bottom and its left padding is two cell
		// widths.
		assertEquals(RelativeLayout.TRUE, at.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(2 * view.getChildAt(position).getWidth(), window.getPaddingLeft());
	}

	@Test
	public void listTapShowsTheDayTimelineWithOverlapsSideBySide() {
		click(R.id.imgList);
		assertEquals(View.VISIBLE, calendar.findViewById(R.id.rl_calender_list_right).getVisibility());
		assertEquals(View.VISIBLE, calendar.findViewById(R.id.llBottomSelectBarOnList).getVisibility());
		// In list mode, the bottom bar shows the previous month as NOV and a day strip reaching
		// 31.
		assertEquals("NOV", ((TextView) calendar.findViewById(R.id.txtBottomMonthPrev)).getText().toString());
		assertEquals(View.VISIBLE, calendar.findViewById(R.id.txtToDay31).getVisibility());
		ListView list = calendar.findViewById(R.id.eventListCalendar);
		int lecture = CalendarTest.titles(list.getAdapter()).indexOf("Astronomy Lecture: Comets");
		list.performItemClick(null, lecture, lecture);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		ViewGroup day = calendar.findViewById(R.id.calender_right_eventcontainer);
		// The lecture's day, the 20th, has two events. With hour as one hour row's height, their
		// tops sit 19 and 20 rows down and the first is one and a half rows tall. It therefore
		// reaches past the second's top, so they share the width: half each, the second starting
		// where the first ends.
		assertEquals(2, day.getChildCount());
		RelativeLayout.LayoutParams first = (RelativeLayout.LayoutParams) day.getChildAt(0).getLayoutParams();
		RelativeLayout.LayoutParams second = (RelativeLayout.LayoutParams) day.getChildAt(1).getLayoutParams();
		int hour = calendar.getResources().getDimensionPixelSize(R.dimen.right_list_height);
		assertEquals(day.getWidth() / 2, first.width);
		assertEquals(0, first.leftMargin);
		assertEquals(first.width, second.leftMargin);
		assertEquals(19 * hour, first.topMargin);
		assertEquals(20 * hour, second.topMargin);
		assertEquals(hour * 3 / 2, first.height);

		click(R.id.txtToDay14);
		assertEquals(View.VISIBLE, calendar.findViewById(R.id.calendar_right_top_layout).getVisibility());
		// Moving to the 14th clears the timeline rather than keeping the 20th's events.
		assertEquals(0, day.getChildCount());
		click(R.id.txtToDay4);
		assertEquals(View.GONE, calendar.findViewById(R.id.calendar_right_top_layout).getVisibility());
	}
}
