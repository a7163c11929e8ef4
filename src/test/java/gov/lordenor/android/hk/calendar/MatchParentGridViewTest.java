/*
 * Measures a seven-column grid of 35 items twice at exactly 700 by 600 pixels and collects what it
 * reports through its height listener: on an sw800dp configuration it reports 600 once, on the
 * default one nothing.
 */
package gov.lordenor.android.hk.calendar;

import static org.junit.Assert.assertEquals;

import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MatchParentGridViewTest {

	static List<Integer> measure() {
		List<Integer> heights = new ArrayList<Integer>();
		MatchParentGridView grid = new MatchParentGridView(RuntimeEnvironment.getApplication());
		grid.setNumColumns(7);
		grid.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, Collections.nCopies(35, "1")));
		grid.setOnHaveHeightListener(heights::add);
		for (int pass = 0; pass < 2; pass++)
			grid.measure(MeasureSpec.makeMeasureSpec(700, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY));
		return heights;
	}

	@Test
	@Config(qualifiers = "sw800dp")
	public void tabletsReportTheHeight() {
		// One entry after two passes means the second measure with the same height reports nothing
		// more.
		assertEquals(Collections.singletonList(600), measure());
	}

	@Test
	public void phonesReportNothing() {
		assertEquals(0, measure().size());
	}
}
