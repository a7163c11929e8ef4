/*
 * Stand-in for com.foound.widget.AmazingAdapter, which no registry serves: a sectioned adapter.
 * getView takes the row from getAmazingView and asks the subclass to bind the section header,
 * which shows on the first row of each section.
 */
package com.foound.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View row = getAmazingView(position, convertView, parent);
		int section = getSectionForPosition(position);
		bindSectionHeader(row, position, section >= 0 && getPositionForSection(section) == position);
		return row;
	}

	protected abstract void onNextPageRequested(int page);

	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	public abstract void configurePinnedHeader(View header, int position, int alpha);
}
