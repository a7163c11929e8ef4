/*
 * Stand-in for com.foound.widget.AmazingListView, which no registry serves: a plain ListView
 * with the constructors a layout inflates it through. No pinned header is drawn.
 */
package com.foound.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AmazingListView extends ListView {

	public AmazingListView(Context context) {
		super(context);
	}

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
