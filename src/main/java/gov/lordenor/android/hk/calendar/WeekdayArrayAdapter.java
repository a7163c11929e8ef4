/*
 * Adds nothing to ArrayAdapter: with only a resource id given, that layout must itself be a
 * TextView, and each string is shown in it.
 */
package gov.lordenor.android.hk.calendar;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The weekday names over the month grid, one TextView row of the given layout each.
 */
public class WeekdayArrayAdapter extends ArrayAdapter<String> {

	public WeekdayArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}

}
