/*
 * Builds a 50-field comma-separated line filled with "NIL", with the title, description, start,
 * end, speakers and level at fixed indexes. The tests check what EventBean reads from that line
 * together with a day-first date string.
 */
package com.evnevo.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBeanTest {

	static String line(String eTitle, String start, String end, String level) {
		String[] fields = new String[50];
		Arrays.fill(fields, "NIL");
		fields[2] = eTitle;
		// The expectations show that '%' in a description becomes a line break and that "***"
		// between speakers becomes ", ".
		fields[4] = "line one%line two";
		fields[44] = start;
		fields[45] = end;
		fields[46] = "A***B";
		fields[48] = level;
		return String.join(",", fields);
	}

	@Test
	public void readsFieldsDateAndTimes() {
		EventBean bean = new EventBean(line("Talk", "9:05", "NIL", "NIL"), "7/3/2027");
		assertEquals(7, bean.intDay);
		assertEquals(3, bean.intMonth);
		assertEquals(2027, bean.intYear);
		assertEquals("line one\nline two", bean.eDesc);
		assertEquals("A, B", bean.eSpeaker);
		// A start of 9:05 is padded to 09:05, and an end of NIL takes the start time.
		assertEquals("09:05", bean.strStartTime);
		assertEquals("09:05", bean.strEndTime);
		// An empty start stays empty, an end of 9 is kept as written, and the event still counts
		// as a museum activity.
		EventBean untimed = new EventBean(line("Talk", "", "9", "NIL"), "7/3/2027");
		assertEquals("", untimed.strStartTime);
		assertEquals("9", untimed.strEndTime);
		assertTrue(untimed.isMuseumActivity);
	}

	@Test
	public void sortsIntoExactlyOneKind() {
		EventBean moon = new EventBean(line("Full Moon", "NIL", "NIL", "1"), "1/1/2027");
		assertTrue(moon.isMoonface && !moon.isMuseumActivity && !moon.isAstronomicalEvent);
		EventBean show = new EventBean(line("Sky Show", "14:30", "15:30", "nil"), "1/1/2027");
		assertTrue(show.isMuseumActivity && !show.isAstronomicalEvent);
		EventBean eclipse = new EventBean(line("Eclipse", "NIL", "NIL", "3"), "1/1/2027");
		assertTrue(eclipse.isAstronomicalEvent && !eclipse.isMuseumActivity);
	}

	@Test
	public void aShortLineKeepsTheDefaults() {
		// Three fields are too few: even the title at index 2 is left empty, so a short line keeps
		// every default.
		EventBean bean = new EventBean("#FFFFFF,標題,Title", "1/1/2027");
		assertEquals("", bean.eTitle);
		assertEquals(0, bean.intMonth);
		assertFalse(bean.isMoonface || bean.isMuseumActivity || bean.isAstronomicalEvent);
	}
}
