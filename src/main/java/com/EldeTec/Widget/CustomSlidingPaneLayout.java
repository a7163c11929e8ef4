/*
 * Gates SlidingPaneLayout's touch handling behind one flag that starts false. While the flag is
 * false, the layout neither intercepts nor handles touches, so they reach the child views.
 */
package com.EldeTec.Widget;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A SlidingPaneLayout whose dragging starts off, as the pane starts closed, and can be switched
 * on; the pane still opens and closes from code.
 */
public class CustomSlidingPaneLayout extends SlidingPaneLayout {
	private boolean slidingEnabled = false;

	public CustomSlidingPaneLayout(Context context) {
		super(context);
	}

	public CustomSlidingPaneLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The && short-circuits, so while sliding is disabled the superclass never sees the event
		// at all; onTouchEvent behaves the same way.
		return slidingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return slidingEnabled && super.onTouchEvent(ev);
	}
}
