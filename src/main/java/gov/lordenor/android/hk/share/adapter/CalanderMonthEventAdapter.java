/*
 * Feeds a sectioned, pinned-header list of a month's events, with one section per day. dayTitle
 * and monthEventBeans are parallel: title i, a date in d/M/yy form, heads the event list at index
 * i. getItem, getSectionForPosition and getPositionForSection map a flat row position onto a day
 * by walking the cumulative list sizes. Headers reparse the title and format the weekday and full
 * date in English or Traditional Chinese according to the hosting activity. Rows show the event
 * text and an icon, and onItemClick opens CalendarDetailActivity with the tapped event.
 */
package gov.lordenor.android.hk.share.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.evnevo.Utilities.EventBean;

import gov.lordenor.android.hk.R;
import gov.lordenor.android.hk._AbstractActivity;
import gov.lordenor.android.hk.calendar.CalendarDetailActivity;
import gov.lordenor.android.hk.share.CoreData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CalanderMonthEventAdapter extends AmazingAdapter implements
		AdapterView.OnItemClickListener {

	/**
	 * Day titles in d/M/yy form; they must stay the same length and order as monthEventBeans.
	 */
	private ArrayList<String> dayTitle = new ArrayList<String>();
	private ArrayList<ArrayList<EventBean>> monthEventBeans = new ArrayList<ArrayList<EventBean>>();
	private Context mContext;
	/**
	 * Moon-phase title prefixes, compared against the event's English title in lower case.
	 */
	protected String strNewMoon, strFirstMon, strFullMoon, strLastMoon;
	/**
	 * sdf parses day titles; sdfHeader1 formats the weekday and sdfHeader2 the full date for
	 * section headers.
	 */
	private SimpleDateFormat sdf, sdfHeader1, sdfHeader2;
	boolean isTablet;

	public CalanderMonthEventAdapter(Context context,
			ArrayList<String> dayTitle,
			ArrayList<ArrayList<EventBean>> monthEventBeans) {
		mContext = context;
		strNewMoon = context.getString(R.string.moonface_1);
		strFirstMon = context.getString(R.string.moonface_2);
		strFullMoon = context.getString(R.string.moonface_3);
		strLastMoon = context.getString(R.string.moonface_4);
		isTablet= context.getResources().getBoolean(R.bool.isTablet);
		sdf = new SimpleDateFormat("d/M/yy");
		// The context must be an _AbstractActivity, or this cast throws ClassCastException.
		if (((_AbstractActivity) mContext).isEnglish()) {
			sdfHeader1 = new SimpleDateFormat("EEEE", Locale.ENGLISH);
			sdfHeader2 = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);

		} else {
			sdfHeader1 = new SimpleDateFormat("EEEE",
					Locale.TRADITIONAL_CHINESE);
			// Chinese date pattern: year, the localized year text, month name, two-digit day, then
			// the localized day text.
			sdfHeader2 = new SimpleDateFormat("yyyy"
					+ mContext.getResources().getString(R.string.year)
					+ "MMMM"
					+ "dd"
					+ mContext.getResources().getString(R.string.day),
					Locale.TRADITIONAL_CHINESE);
		}
		// Only the outer lists are copied, and the inner day lists stay shared with the caller.
		this.dayTitle.addAll(dayTitle);
		this.monthEventBeans.addAll(monthEventBeans);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the contents of both lists in place and refreshes; the caller's outer lists are
	 * copied, not kept.
	 */
	public void setData(ArrayList<String> dayTitle,
			ArrayList<ArrayList<EventBean>> monthEventBeans) {
		this.dayTitle.clear();
		this.monthEventBeans.clear();
		this.dayTitle.addAll(dayTitle);
		this.monthEventBeans.addAll(monthEventBeans);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Sums the rows across all days; sizes 2, 0 and 3 give 5, and empty days add nothing.
		int res = 0;
		for (int i = 0; i < monthEventBeans.size(); i++) {
			res += monthEventBeans.get(i).size();
		}
		return res;
	}

	@Override
	public EventBean getItem(int position) {

		// c is the first flat position of day i. With sizes 2, 0, 3 and position 3, day 0 covers 0
		// to 1, day 1 covers nothing and day 2 covers 2 to 4, so item 1 of day 2 is returned.
		// Positions past the end give null.
		int c = 0;
		for (int i = 0; i < monthEventBeans.size(); i++) {
			if (position >= c && position < c + monthEventBeans.get(i).size()) {
				return monthEventBeans.get(i).get(position - c);
			}
			c += monthEventBeans.get(i).size();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected LayoutInflater inflater;

	/**
	 * Every row comes from the lists already supplied, so no further page is loaded.
	 */
	@Override
	protected void onNextPageRequested(int page) {

	}

	/**
	 * Shows or hides the header area of a row; when it is shown, the day title is parsed with sdf
	 * and reformatted as a weekday and a full date.
	 */
	@Override
	protected void bindSectionHeader(View view, int position,
			boolean displaySectionHeader) {
		if (displaySectionHeader) {
			view.findViewById(R.id.header).setVisibility(View.VISIBLE);
			TextView lSectionTitle1 = (TextView) view
					.findViewById(R.id.header1);
			TextView lSectionTitle2 = (TextView) view
					.findViewById(R.id.header2);
			// On a ParseException the TextView keeps whatever text the recycled view already held.
			try {
				lSectionTitle1.setText(sdfHeader1.format(sdf
						.parse(getSections()[getSectionForPosition(position)])));
				Log.d("",
						"section1: "
								+ sdfHeader1
										.format(sdf
												.parse(getSections()[getSectionForPosition(position)])));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				lSectionTitle2.setText(sdfHeader2.format(sdf
						.parse(getSections()[getSectionForPosition(position)])));
				Log.d("",
						"section2: "
								+ sdfHeader2
										.format(sdf
												.parse(getSections()[getSectionForPosition(position)])));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			view.findViewById(R.id.header).setVisibility(View.GONE);
		}
	}

	/**
	 * The pinned header shows the raw d/M/yy title with fixed colours; alpha is not used.
	 */
	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		TextView lSectionHeader = (TextView) header.findViewById(R.id.header1);
		lSectionHeader.setText(getSections()[getSectionForPosition(position)]);
		lSectionHeader.setBackgroundColor(0xFF6e8ba4);
		lSectionHeader.setTextColor(0xFFFFFFFF);
	}

	/**
	 * Cached on each row through setTag, so the six row views are looked up only when a row is
	 * first inflated.
	 */
	class ViewHolder {
		TextView txtTitle, txtTime, txtDesc;
		ImageView imgMoon, imgAct, imgEvent;
	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		EventBean bean = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listitem_calendar_dayevent,
					null);

			holder.txtTitle = (TextView) convertView
					.findViewById(R.id.txtTitle);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);

			holder.txtDesc = (TextView) convertView.findViewById(R.id.txtDesc);
			holder.imgAct = (ImageView) convertView.findViewById(R.id.imgAct);
			holder.imgMoon = (ImageView) convertView.findViewById(R.id.imgMoon);
			holder.imgEvent = (ImageView) convertView
					.findViewById(R.id.imgEvent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Picks the English or Chinese title and description. "NIL" marks an absent field and
		// shows as empty text. Equal start and end times show once; otherwise they show as start -
		// end.
		if (((_AbstractActivity) mContext).isEnglish()) {

			if (!bean.eTitle.equalsIgnoreCase("NIL")) {
				holder.txtTitle.setText(bean.eTitle);
			} else {
				holder.txtTitle.setText("");
			}
			if (!bean.strStartTime.equalsIgnoreCase("NIL")) {
				if (bean.strStartTime.equals(bean.strEndTime)) {
					holder.txtTime.setText(bean.strStartTime);
				} else {
					holder.txtTime.setText(bean.strStartTime + " - "
							+ bean.strEndTime);
				}

			} else {
				holder.txtTime.setText("");
			}
			if (!bean.eDesc.equalsIgnoreCase("NIL")) {
				holder.txtDesc.setText(bean.eDesc);
			} else {
				holder.txtDesc.setText("");
			}

		} else {
			if (!bean.cTitle.equalsIgnoreCase("NIL")) {
				holder.txtTitle.setText(bean.cTitle);
			} else {
				holder.txtTitle.setText("");
			}
			if (!bean.strStartTime.equalsIgnoreCase("NIL")) {
				if (bean.strStartTime.equals(bean.strEndTime)) {
					holder.txtTime.setText(bean.strStartTime);
				} else {
					holder.txtTime.setText(bean.strStartTime + " - "
							+ bean.strEndTime);
				}

			} else {
				holder.txtTime.setText("");
			}
			if (!bean.cDesc.equalsIgnoreCase("NIL")) {
				holder.txtDesc.setText(bean.cDesc);
			} else {
				holder.txtDesc.setText("");
			}

		}

		// Tints a tablet row whose date equals the CoreData selection; the transparent branch
		// clears tint left on a recycled view.
		if (isTablet) {
			if (bean.intDay == CoreData.selectedDate
					&& bean.intMonth == CoreData.selectedMonth && bean.intYear == CoreData.selectedYear) {
				convertView.findViewById(R.id.content_layout).setBackgroundColor(0x30ffffff);
			} else {
				convertView.findViewById(R.id.content_layout).setBackgroundColor(Color.TRANSPARENT);
			}

		}

		// The star image is set before the icon choice. Moon matching below always uses eTitle,
		// even in Chinese mode, and a prefix containing upper-case letters can never match the
		// lower-cased title.
		holder.imgEvent.setImageResource(R.drawable.calendar_icon_star_white);
		// set Moon
		if (bean.eTitle.toLowerCase(Locale.ENGLISH).startsWith(strNewMoon)) {
			holder.imgMoon.setVisibility(View.VISIBLE);
			holder.imgMoon.setImageResource(R.drawable.calendar_icon_new_moon);

			holder.imgEvent.setVisibility(View.INVISIBLE);
			holder.imgAct.setVisibility(View.INVISIBLE);
		} else if (bean.eTitle.toLowerCase(Locale.ENGLISH).startsWith(
				strFirstMon)) {
			holder.imgMoon.setVisibility(View.VISIBLE);
			holder.imgMoon
					.setImageResource(R.drawable.calendar_icon_first_moon);
			holder.imgEvent.setVisibility(View.INVISIBLE);
			holder.imgAct.setVisibility(View.INVISIBLE);
		} else if (bean.eTitle.toLowerCase(Locale.ENGLISH).startsWith(
				strFullMoon)) {
			holder.imgMoon.setVisibility(View.VISIBLE);
			holder.imgMoon.setImageResource(R.drawable.calendar_icon_full_moon);
			holder.imgEvent.setVisibility(View.INVISIBLE);
			holder.imgAct.setVisibility(View.INVISIBLE);
		} else if (bean.eTitle.toLowerCase(Locale.ENGLISH).startsWith(
				strLastMoon)) {
			holder.imgMoon.setVisibility(View.VISIBLE);
			holder.imgMoon.setImageResource(R.drawable.calendar_icon_last_moon);
			holder.imgEvent.setVisibility(View.INVISIBLE);
			holder.imgAct.setVisibility(View.INVISIBLE);
		} else {
			// Set eventbean normal
			if (bean.strLevel.equalsIgnoreCase("NIL")) {
				// strLevel "NIL" shows the activity icon and "1" always gets the star. "2" and "3"
				// get the star only when CoreData.intLevel exceeds 1 or 2, so with intLevel 2 a
				// level-3 event shows no icon. Each branch sets all three icons because rows are
				// recycled.
				holder.imgAct.setVisibility(View.VISIBLE);
				holder.imgMoon.setVisibility(View.INVISIBLE);
				holder.imgEvent.setVisibility(View.INVISIBLE);
			} else if (bean.strLevel.equalsIgnoreCase("1")) {
				holder.imgEvent.setVisibility(View.VISIBLE);
				holder.imgAct.setVisibility(View.INVISIBLE);
				holder.imgMoon.setVisibility(View.INVISIBLE);
			} else if (bean.strLevel.equalsIgnoreCase("2")
					&& CoreData.intLevel > 1) {
				holder.imgEvent.setVisibility(View.VISIBLE);
				holder.imgAct.setVisibility(View.INVISIBLE);
				holder.imgMoon.setVisibility(View.INVISIBLE);
			} else if (bean.strLevel.equalsIgnoreCase("3")
					&& CoreData.intLevel > 2) {
				holder.imgEvent.setVisibility(View.VISIBLE);
				holder.imgAct.setVisibility(View.INVISIBLE);
				holder.imgMoon.setVisibility(View.INVISIBLE);
			} else {
				holder.imgEvent.setVisibility(View.INVISIBLE);
				holder.imgAct.setVisibility(View.INVISIBLE);
				holder.imgMoon.setVisibility(View.INVISIBLE);
			}

		}

		return convertView;
	}

	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections are clamped to the first or last day, and the result is the sum of
		// the earlier day sizes. With sizes 2, 0, 3, both section 2 and section 9 give 2. With no
		// days the loop never runs and 0 is returned.
		if (section < 0)
			section = 0;
		if (section >= monthEventBeans.size())
			section = monthEventBeans.size() - 1;
		int c = 0;
		for (int i = 0; i < monthEventBeans.size(); i++) {
			if (section == i) {
				return c;
			}
			c += monthEventBeans.get(i).size();
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Uses the same cumulative walk as getItem; an empty day never matches, and a position
		// past the end gives -1.
		int c = 0;
		for (int i = 0; i < monthEventBeans.size(); i++) {
			if (position >= c && position < c + monthEventBeans.get(i).size()) {
				return i;
			}
			c += monthEventBeans.get(i).size();
		}
		return -1;
	}

	@Override
	public String[] getSections() {
		// Copied into a new array on each call; index i matches day i of monthEventBeans.
		String[] res = new String[dayTitle.size()];
		for (int i = 0; i < dayTitle.size(); i++) {
			res[i] = dayTitle.get(i);
		}
		return res;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the detail screen with the tapped EventBean as the "event" extra; position is
		// treated as a flat row index across the days.
		Intent i = new Intent(mContext, CalendarDetailActivity.class);
		i.putExtra("event", getItem(position));
		mContext.startActivity(i);
	}
}
