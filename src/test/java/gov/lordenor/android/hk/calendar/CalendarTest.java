package gov.lordenor.android.hk.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import gov.lordenor.android.hk.R;

import hirondelle.date4j.DateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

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
		View fullMoon = cell(calendar, 24);
		assertEquals(View.VISIBLE, fullMoon.findViewById(R.id.imgMoon).getVisibility());
		assertEquals(R.drawable.calendar_icon_full_moon,
				shadowOf(((ImageView) fullMoon.findViewById(R.id.imgMoon)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, cell(calendar, 5).findViewById(R.id.imgAct).getVisibility());
		assertEquals(View.VISIBLE, cell(calendar, 14).findViewById(R.id.imgEvent).getVisibility());
		assertEquals(View.GONE, cell(calendar, 15).findViewById(R.id.imgEvent).getVisibility());
	}
}
