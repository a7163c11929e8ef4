/*
 * Measures this package's ImageView around a 200 by 100 drawable under several measure specs. Each
 * case expects the view to keep the 2:1 aspect while filling the allowed width or the fixed side.
 */
package com.EldeTec.Widget;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ShapeDrawable;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageViewTest {

	static ImageView measured(int widthSpec, int heightSpec) {
		ShapeDrawable picture = new ShapeDrawable();
		picture.setIntrinsicWidth(200);
		picture.setIntrinsicHeight(100);
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		view.setImageDrawable(picture);
		view.measure(widthSpec, heightSpec);
		return view;
	}

	@Test
	public void keepsTheDrawablesAspect() {
		int atMost300 = MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST);
		ImageView both = measured(atMost300, atMost300);
		// Under an AT_MOST 300 limit the view grows past the intrinsic 200 to the full 300, and
		// the height follows as 300 / 2 = 150.
		assertEquals(300, both.getMeasuredWidth());
		assertEquals(150, both.getMeasuredHeight());
		ImageView fixedWidth = measured(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), atMost300);
		assertEquals(400, fixedWidth.getMeasuredWidth());
		assertEquals(200, fixedWidth.getMeasuredHeight());
		ImageView fixedHeight = measured(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(120, MeasureSpec.EXACTLY));
		// A fixed height of 120 drives the width: 120 * 2 = 240, well under the 1000 limit.
		assertEquals(240, fixedHeight.getMeasuredWidth());
		assertEquals(120, fixedHeight.getMeasuredHeight());
		ImageView listRow = measured(atMost300, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// An UNSPECIFIED height, as a list row gives, still yields 150 from the width.
		assertEquals(300, listRow.getMeasuredWidth());
		assertEquals(150, listRow.getMeasuredHeight());
	}
}
