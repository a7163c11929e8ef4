/*
 * Drives a calendar screen that downloads a CSV of events, parses it into EventBean objects and
 * shows them either as a month grid or as a list grouped by date. On tablets it also shows pop-up
 * event windows and an hour-by-hour day column. The download listener calls parseData, which fills
 * allBeans once and hands it to the grid adapter; every other view is filtered from allBeans by
 * the month the grid adapter is showing. The selected date and the filters (activities, events,
 * event level 1 to 3) live in static CoreData fields that click handlers write and rebuild methods
 * read. So after any filter change the code first rebuilds and then replays the selection through
 * doClickDateInCurrentMonth. Phones are locked to portrait and open a detail screen on tap, while
 * tablets lay timed events out in side-by-side columns using a conflict graph.
 */
package gov.lordenor.android.hk.calendar;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.foound.widget.AmazingListView;
import com.evnevo.Utilities.DpPixel;
import com.roomorama.caldroid.CalendarHelper;
import com.evnevo.Utilities.EventBean;

import gov.lordenor.android.hk.DownloadFileTask;
import gov.lordenor.android.hk.R;
import gov.lordenor.android.hk._AbstractActivity;
import gov.lordenor.android.hk.share.CoreData;
import gov.lordenor.android.hk.share.adapter.CalanderMonthEventAdapter;
import gov.lordenor.android.hk.share.adapter.CalendarDayEventAdapter;

import hirondelle.date4j.DateTime;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarActivity extends _AbstractActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Index 0 is a placeholder so a 1-based month number indexes its own abbreviation directly,
	 * e.g. monthNameArray[3] is MAR; setBottomMonth relies on this.
	 */
	public static final String[] monthNameArray = { "NOTUSED", "JAN", "FEB",
			"MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV",
			"DEC" };
	/**
	 * Quadrants for placing the tablet pop-up relative to the tapped cell: LEFT or RIGHT comes
	 * from the column (0 to 3 versus 4 to 6), TOP or BOTTOM from whether the row is in the upper
	 * or lower half of the grid. NOTHING_SELECTED is only the starting value before a quadrant is
	 * chosen.
	 */
	private static final int LEFTTOP = 1;
	private static final int RIGHTTOP = 2;
	private static final int LEFTBOTTOM = 3;
	private static final int RIGHTBOTTOM = 4;
	private static final int NOTHING_SELECTED = -1;

	/**
	 * for calendar list
	 */
	TextView listMonthYearTextViewTablet;
	TextView listMonthYearTextViewMobile;
	Button listRightArrowMobile;
	Button listLeftArrowMobile;

	/**
	 * for calendar month
	 */
	TextView monthMonthYearTextViewTablet;
	TextView monthMonthYearTextViewMobile;
	Button monthRightArrowMobile;
	Button monthLeftArrowMobile;

	private LinearLayout llCalendarMonth;
	private LinearLayout llCalendarList;
	private LinearLayout llBottomSelectBar;
	private LinearLayout llBottomSelectBarOnList;
	private AmazingListView eventListCalendar;
	private ListView eventCalendar;

	private LinearLayout llCatLayout;

	private ImageView img_cal_left;
	private ImageView img_cal_right;

	private TextView txtBottomYearPrev, txtBottomYearNext, txtBottomYearNow;
	private TextView txtBottomMonthPrev, txtBottomMonthNext;

	private TextView txtToMonth1, txtToMonth2, txtToMonth3, txtToMonth4,
			txtToMonth5, txtToMonth6, txtToMonth7, txtToMonth8, txtToMonth9,
			txtToMonth10, txtToMonth11, txtToMonth12;

	private TextView txtToDay1, txtToDay2, txtToDay3, txtToDay4, txtToDay5,
			txtToDay6, txtToDay7, txtToDay8, txtToDay9, txtToDay10, txtToDay11,
			txtToDay12, txtToDay13, txtToDay14, txtToDay15, txtToDay16,
			txtToDay17, txtToDay18, txtToDay19, txtToDay20, txtToDay21,
			txtToDay22, txtToDay23, txtToDay24, txtToDay25, txtToDay26,
			txtToDay27, txtToDay28, txtToDay29, txtToDay30, txtToDay31;
	private ImageView imgToday, imgList, imgMonth;
	private CheckBox cbActivity, cbEvent;

	private ImageView imgLevel1, imgLevel2, imgLevel3;
	private ImageView imgLevel_line1, imgLevel_line2;

	/**
	 * True while the month grid is shown, false in list mode; the shared prev/next controls step
	 * by year when true and by month when false.
	 */
	boolean isMonth = true;
	private CaldroidGridAdapter calendarGridViewAdapter;
	private MatchParentGridView calendarGridView;
	/**
	 * Every parsed event for all dates, filled only by parseData and sorted there by date and
	 * start time; all per-month and per-day views are filtered out of it.
	 */
	private ArrayList<EventBean> allBeans = new ArrayList<EventBean>();
	/**
	 * Parallel to monthEventBeans: dayTitle.get(i) is the internal date string of a list section
	 * and monthEventBeans.get(i) holds that day's events, so both must always be cleared and
	 * appended together.
	 */
	private ArrayList<String> dayTitle = new ArrayList<String>();
	private ArrayList<ArrayList<EventBean>> monthEventBeans = new ArrayList<ArrayList<EventBean>>();
	/**
	 * The selected day's filtered events. The pop-up click handlers look rows up in this field by
	 * index, so it is refilled in place rather than replaced.
	 */
	private ArrayList<EventBean> dayEventBeans = new ArrayList<EventBean>();
	private CalanderMonthEventAdapter cmea;
	private CalendarDayEventAdapter cdea;
	ProgressDialog downloadingDialog;
	boolean isTablet;

	/**
	 * The grid cell whose black mask is showing, so the next selection or a clear can hide it
	 * again.
	 */
	View lastSelectedGrid;

	/**
	 * Last orientation seen, compared in onResume to detect a rotation that happened while the
	 * activity was away.
	 */
	private int currentOrientation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("calendaractivity", "oncreate");
		isTablet = getResources().getBoolean(R.bool.isTablet);
		// Phones are pinned before super.onCreate; the second call replaces the first, so the
		// request that stays is SCREEN_ORIENTATION_PORTRAIT. Tablets keep rotating and handle it
		// in onConfigurationChanged and onResume.
		if (isTablet == false) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_calendar);
		currentOrientation = getResources().getConfiguration().orientation;
		CoreData.resetEventValue();

		rightAllDayEventContainer = (LinearLayout) findViewById(R.id.calender_right_alldayevent_container);

		llCalendarList = (LinearLayout) findViewById(R.id.llCalendarList);
		llCalendarMonth = (LinearLayout) findViewById(R.id.llCalendarMonth);
		eventCalendar = (ListView) findViewById(R.id.eventCalendar);
		eventListCalendar = (AmazingListView) findViewById(R.id.eventListCalendar);

		imgToday = (ImageView) findViewById(R.id.imgToday);
		imgList = (ImageView) findViewById(R.id.imgList);
		imgMonth = (ImageView) findViewById(R.id.imgMonth);
		cbActivity = (CheckBox) findViewById(R.id.cbActivity);
		cbEvent = (CheckBox) findViewById(R.id.cbEvent);

		imgLevel1 = (ImageView) findViewById(R.id.imgLevel1);
		imgLevel2 = (ImageView) findViewById(R.id.imgLevel2);
		imgLevel3 = (ImageView) findViewById(R.id.imgLevel3);
		imgLevel_line1 = (ImageView) findViewById(R.id.imgLevel_line1);
		imgLevel_line2 = (ImageView) findViewById(R.id.imgLevel_line2);
		llCatLayout = (LinearLayout) findViewById(R.id.llCatLayout);

		img_cal_left = (ImageView) findViewById(R.id.img_cal_left);
		img_cal_right = (ImageView) findViewById(R.id.img_cal_right);

		llBottomSelectBar = (LinearLayout) findViewById(R.id.llBottomSelectBar);
		txtBottomYearNext = (TextView) findViewById(R.id.txtBottomYearNext);
		txtBottomYearPrev = (TextView) findViewById(R.id.txtBottomYearPrev);
		txtBottomYearNow = (TextView) findViewById(R.id.txtBottomYearNow);

		txtToMonth1 = (TextView) findViewById(R.id.txtToMonth1);
		txtToMonth2 = (TextView) findViewById(R.id.txtToMonth2);
		txtToMonth3 = (TextView) findViewById(R.id.txtToMonth3);
		txtToMonth4 = (TextView) findViewById(R.id.txtToMonth4);
		txtToMonth5 = (TextView) findViewById(R.id.txtToMonth5);
		txtToMonth6 = (TextView) findViewById(R.id.txtToMonth6);
		txtToMonth7 = (TextView) findViewById(R.id.txtToMonth7);
		txtToMonth8 = (TextView) findViewById(R.id.txtToMonth8);
		txtToMonth9 = (TextView) findViewById(R.id.txtToMonth9);
		txtToMonth10 = (TextView) findViewById(R.id.txtToMonth10);
		txtToMonth11 = (TextView) findViewById(R.id.txtToMonth11);
		txtToMonth12 = (TextView) findViewById(R.id.txtToMonth12);

		llBottomSelectBarOnList = (LinearLayout) findViewById(R.id.llBottomSelectBarOnList);
		txtBottomMonthPrev = (TextView) findViewById(R.id.txtBottomMonthPrev);
		txtBottomMonthNext = (TextView) findViewById(R.id.txtBottomMonthNext);

		txtToDay1 = (TextView) findViewById(R.id.txtToDay1);
		txtToDay2 = (TextView) findViewById(R.id.txtToDay2);
		txtToDay3 = (TextView) findViewById(R.id.txtToDay3);
		txtToDay4 = (TextView) findViewById(R.id.txtToDay4);
		txtToDay5 = (TextView) findViewById(R.id.txtToDay5);
		txtToDay6 = (TextView) findViewById(R.id.txtToDay6);
		txtToDay7 = (TextView) findViewById(R.id.txtToDay7);
		txtToDay8 = (TextView) findViewById(R.id.txtToDay8);
		txtToDay9 = (TextView) findViewById(R.id.txtToDay9);
		txtToDay10 = (TextView) findViewById(R.id.txtToDay10);
		txtToDay11 = (TextView) findViewById(R.id.txtToDay11);
		txtToDay12 = (TextView) findViewById(R.id.txtToDay12);
		txtToDay13 = (TextView) findViewById(R.id.txtToDay13);
		txtToDay14 = (TextView) findViewById(R.id.txtToDay14);
		txtToDay15 = (TextView) findViewById(R.id.txtToDay15);
		txtToDay16 = (TextView) findViewById(R.id.txtToDay16);
		txtToDay17 = (TextView) findViewById(R.id.txtToDay17);
		txtToDay18 = (TextView) findViewById(R.id.txtToDay18);
		txtToDay19 = (TextView) findViewById(R.id.txtToDay19);
		txtToDay20 = (TextView) findViewById(R.id.txtToDay20);
		txtToDay21 = (TextView) findViewById(R.id.txtToDay21);
		txtToDay22 = (TextView) findViewById(R.id.txtToDay22);
		txtToDay23 = (TextView) findViewById(R.id.txtToDay23);
		txtToDay24 = (TextView) findViewById(R.id.txtToDay24);
		txtToDay25 = (TextView) findViewById(R.id.txtToDay25);
		txtToDay26 = (TextView) findViewById(R.id.txtToDay26);
		txtToDay27 = (TextView) findViewById(R.id.txtToDay27);
		txtToDay28 = (TextView) findViewById(R.id.txtToDay28);
		txtToDay29 = (TextView) findViewById(R.id.txtToDay29);
		txtToDay30 = (TextView) findViewById(R.id.txtToDay30);
		txtToDay31 = (TextView) findViewById(R.id.txtToDay31);

		// Events

		if (isTablet) {
			// Only tablets get the side arrows, the year and month bottom bars and the 31
			// jump-to-day buttons. On phones these views get no listeners, so their ids never
			// reach onClick.
			img_cal_left.setOnClickListener(this);
			img_cal_right.setOnClickListener(this);

			txtBottomYearPrev.setOnClickListener(this);
			txtBottomYearNext.setOnClickListener(this);

			txtToMonth1.setOnClickListener(this);
			txtToMonth2.setOnClickListener(this);
			txtToMonth3.setOnClickListener(this);
			txtToMonth4.setOnClickListener(this);
			txtToMonth5.setOnClickListener(this);
			txtToMonth6.setOnClickListener(this);
			txtToMonth7.setOnClickListener(this);
			txtToMonth8.setOnClickListener(this);
			txtToMonth9.setOnClickListener(this);
			txtToMonth10.setOnClickListener(this);
			txtToMonth11.setOnClickListener(this);
			txtToMonth12.setOnClickListener(this);

			txtBottomMonthPrev.setOnClickListener(this);
			txtBottomMonthNext.setOnClickListener(this);

			// Each day button selects that day of the month the grid is showing; setBottomMonth
			// hides buttons 29 to 31 when the month is shorter.
			txtToDay1.setOnClickListener(this);
			txtToDay2.setOnClickListener(this);
			txtToDay3.setOnClickListener(this);
			txtToDay4.setOnClickListener(this);
			txtToDay5.setOnClickListener(this);
			txtToDay6.setOnClickListener(this);
			txtToDay7.setOnClickListener(this);
			txtToDay8.setOnClickListener(this);
			txtToDay9.setOnClickListener(this);
			txtToDay10.setOnClickListener(this);
			txtToDay11.setOnClickListener(this);
			txtToDay12.setOnClickListener(this);
			txtToDay13.setOnClickListener(this);
			txtToDay14.setOnClickListener(this);
			txtToDay15.setOnClickListener(this);
			txtToDay16.setOnClickListener(this);
			txtToDay17.setOnClickListener(this);
			txtToDay18.setOnClickListener(this);
			txtToDay19.setOnClickListener(this);
			txtToDay20.setOnClickListener(this);
			txtToDay21.setOnClickListener(this);
			txtToDay22.setOnClickListener(this);
			txtToDay23.setOnClickListener(this);
			txtToDay24.setOnClickListener(this);
			txtToDay25.setOnClickListener(this);
			txtToDay26.setOnClickListener(this);
			txtToDay27.setOnClickListener(this);
			txtToDay28.setOnClickListener(this);
			txtToDay29.setOnClickListener(this);
			txtToDay30.setOnClickListener(this);
			txtToDay31.setOnClickListener(this);

			img_cal_left.setVisibility(View.VISIBLE);
			img_cal_right.setVisibility(View.VISIBLE);
			llBottomSelectBar.setVisibility(View.VISIBLE);
			// Tablets start in month mode, so the list-mode month bar stays hidden until imgList
			// is tapped.
			llBottomSelectBarOnList.setVisibility(View.GONE);

		} else {
			img_cal_left.setVisibility(View.GONE);
			img_cal_right.setVisibility(View.GONE);
			llBottomSelectBar.setVisibility(View.GONE);
		}

		imgToday.setOnClickListener(this);
		imgList.setOnClickListener(this);
		imgMonth.setOnClickListener(this);
		findViewById(R.id.txtCat).setOnClickListener(this);
		imgLevel1.setOnClickListener(this);
		imgLevel2.setOnClickListener(this);
		imgLevel3.setOnClickListener(this);
		
		
		cbActivity.setOnCheckedChangeListener(this);
		cbEvent.setOnCheckedChangeListener(this);

		// The initial look is month view with all three level buttons and both connecting lines
		// lit; the level handlers later change these states together.
		imgList.setSelected(false);
		imgMonth.setSelected(true);
		imgLevel1.setSelected(true);
		imgLevel2.setSelected(true);
		imgLevel3.setSelected(true);

		imgLevel1.setContentDescription(getString(R.string.content_description_level1));
		imgLevel2.setContentDescription(getString(R.string.content_description_level2));
		imgLevel3.setContentDescription(getString(R.string.content_description_level3_selected));
		
		imgLevel_line1.setSelected(true);
		imgLevel_line2.setSelected(true);

		// Order matters: onTabletTitleView binds the title TextViews and initialSetupCalendar
		// creates the grid adapter, and both must run before updateTopMonthYearTextView and the
		// grid listener below, which read those fields.
		onTabletTitleView();
		initialSetupCalendar();
		updateTopMonthYearTextView();

		/**
		 * MonthEvent
		 */
		calendarGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The grid's cell count is passed so clickMonthEvent can work out how many
						// rows the grid has when placing the tablet pop-up.
						clickMonthEvent(
								position,
								calendarGridViewAdapter.getDatetimeList()
										.size(), view, true);
					}
				});

		int padding10dp = DpPixel.dpToPixel(10, this);

		if (isTablet) {
			llCalendarList.setPadding(padding10dp, padding10dp, padding10dp,
					padding10dp);

		}

		/**
		 * List Event
		 */
		ArrayList<EventBean> currentMonthbeans = getCurrentMonthEventList();
		// allBeans is still empty here, because only parseData fills it and the download that
		// triggers it starts at the end of onCreate. The list adapter is therefore built over
		// empty lists and is filled when updateList or notifyDataSetChanged runs.
		Collections.sort(currentMonthbeans, new ComparatorEvent());
		Log.d("setupcaldroid", "beans.size(): " + allBeans.size());

		// Groups the month's events into dayTitle (one date string per day, in first-seen order)
		// and monthEventBeans (that day's events at the same index) with a linear indexOf lookup.
		// Unlike updateList, no activity or level filter is applied here.
		for (int i = 0; i < currentMonthbeans.size(); i++) {
			ArrayList<EventBean> dayBeans = new ArrayList<EventBean>();

			int index = dayTitle.indexOf(currentMonthbeans.get(i).strInternalDate);

			if (index == -1) {
				// this is a new date

				dayBeans.add(currentMonthbeans.get(i));
				dayTitle.add(currentMonthbeans.get(i).strInternalDate);
				monthEventBeans.add(dayBeans);

			} else {
				// existing date

				monthEventBeans.get(index).add(
						currentMonthbeans.get(i));

			}
		}

		// The adapter is given dayTitle and monthEventBeans themselves; later rebuilds clear and
		// refill these same lists before calling cmea.setData.
		cmea = new CalanderMonthEventAdapter(_self, dayTitle, monthEventBeans);
		eventListCalendar.setAdapter(cmea);
		eventListCalendar
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// clickListEvent draws the tablet day column with the tapped event
						// highlighted, or opens the detail screen on a phone. The replay below
						// passes false so doClickDateInCurrentMonth skips
						// putSelectedDateForRightLayout, which would clear that column and redraw
						// it without the highlight.
						clickListEvent(position);

						EventBean selectedEventBean = cmea.getItem(position);

						CoreData.selectedDate = selectedEventBean.intDay;
						CoreData.selectedMonth = selectedEventBean.intMonth;
						CoreData.selectedYear = selectedEventBean.intYear;

						CoreData.selected = true;

						// Rebuilds the list with the current filters and refreshes the bottom
						// month bar before the selection is replayed on the grid.
						updateList();

						if (CoreData.selected == true) {
							doClickDateInCurrentMonth(new DateTime(CoreData.selectedYear, CoreData.selectedMonth, CoreData.selectedDate, 0 ,0,0, 0), false);
						}

					}
				});

		// Views of the tablet day column: a scroll view holding a time ruler, 24 blank hour rows
		// and a RelativeLayout on which event TextViews are placed by pixel offset.
		rightScrollView = (ScrollView) findViewById(R.id.calender_right_scrollview);
		rl_calender_list_right = (LinearLayout) findViewById(R.id.rl_calender_list_right);
		rightEventTextViewList = new ArrayList<TextView>();
		rightEventContainer = (RelativeLayout) findViewById(R.id.calender_right_eventcontainer);
		rightBlankLinearLayout = (LinearLayout) findViewById(R.id.calender_right_blank_linearlayout);
		rightTimeLinearLayout = (LinearLayout) findViewById(R.id.calender_right_time_linearlayout);

		// setup blank 24 hr
		int itemHeight_pixel = getResources().getDimensionPixelSize(
				R.dimen.right_list_height);

		// setup 0 o'clock
		View v = new View(this);
		// The ruler starts with a spacer 10 px shorter than one hour row, followed by 23 labels
		// from 01:00 to 23:00, each exactly one row tall. putEventViewToRightLayout uses the same
		// right_list_height to turn a time into a pixel offset.
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				itemHeight_pixel - 10));
		rightTimeLinearLayout.addView(v);

		for (int i = 1; i <= 23; i++) {
			// setup time for left hand side column
			String time;
			// Pads single-digit hours, so i = 7 gives 07:00 and i = 14 gives 14:00.
			if (i < 10) {
				time = "0" + i + ":00";
			} else {
				time = i + ":00";
			}
			TextView timeTextView = new TextView(this);
			timeTextView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight_pixel));
			timeTextView.setText(time);
			timeTextView.setPadding(20, 0, 20, 0);
			timeTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			rightTimeLinearLayout.addView(timeTextView);
		}
		// One blank row per hour, 24 in all, forming the background grid of the day column.
		for (int i = 0; i < 24; i++) {
			View listitem = getLayoutInflater().inflate(
					R.layout.listitem_calender_rightlist, null);
			rightBlankLinearLayout.addView(listitem);
		}

		/**
		 * get data
		 */

		DownloadFileTask dft = new DownloadFileTask();
		// The download reports back through dtl; parseData only runs from those callbacks, so the
		// grid and lists hold no events until one of them fires.
		dft.downloadFile(this, CoreData.CSV_URL,
				DownloadFileTask.TARGETFILENAME, dtl);
		// Bottom year labels read the adapter's showing year, which exists only once
		// initialSetupCalendar has run.
		setBottomYear();
	}

	/**
	 * Handles a tap on a row of the grouped list. On tablets it redraws the day column for the
	 * tapped event's date; on phones it opens the detail screen for the tapped row.
	 */
	private void clickListEvent(int position) {
		EventBean selectedEventBean = cmea.getItem(position);

		int selectedDay = selectedEventBean.intDay;
		int selectedMonth = selectedEventBean.intMonth;
		int selectedYear = selectedEventBean.intYear;
		if (isTablet) {
			clearAllDynamicViews();

			List<EventBean> sameDayEventBean = new ArrayList<EventBean>();
			// Stays -1 when the tapped row is an all-day event, in which case no column is
			// highlighted.
			int toHighLight = -1;
			for (int i = 0; i < cmea.getCount(); i++) {
				EventBean currItem = cmea.getItem(i);
				if (currItem.intDay == selectedDay
						&& currItem.intMonth == selectedMonth
						&& currItem.intYear == selectedYear) {

					// A start time containing ':' marks a timed event for the hour grid; anything
					// else, such as NIL, goes to the all-day strip. toHighLight is the tapped
					// row's index within the timed sublist, e.g. tapping the third timed event of
					// the day gives 2.
					if (currItem.strStartTime.contains(":")) {
						sameDayEventBean.add(cmea.getItem(i));
						if (i == position) {
							toHighLight = sameDayEventBean.size() - 1;
						}
					} else {
						putAllDayEvent(currItem);
					}
				}
			}

			Log.d("tohightlight", "" + toHighLight);

			putEventViewsToRightLayout(sameDayEventBean, toHighLight);
		} else {
			// Type 0 is sent for a museum activity and type 1 for an astronomical event; rows that
			// are neither do nothing.
			if (cmea.getItem(position).isMuseumActivity) {
				Intent i = new Intent(_self, CalendarDetailActivity.class);
				i.putExtra("event", cmea.getItem(position));
				i.putExtra("type", 0);
				_self.startActivity(i);
			} else if (cmea.getItem(position).isAstronomicalEvent) {

				Intent i = new Intent(_self, CalendarDetailActivity.class);
				i.putExtra("event", cmea.getItem(position));
				i.putExtra("type", 1);
				_self.startActivity(i);
			}
		}

	}

	/**
	 * Selects a grid cell. It stores the date in CoreData, optionally redraws the tablet day
	 * column and moves the dark mask to the tapped cell. It then filters that day's events into
	 * dayEventBeans for the day list and, on tablets, opens the pop-up beside the cell.
	 * updateListLayout is false when the caller has already drawn the day column itself.
	 */
	private void clickMonthEvent(int position, int numberOfGrids,
			View view, boolean updateListLayout) {

		calendarGridViewAdapter.notifyDataSetChanged();
		DateTime dateTime = calendarGridViewAdapter.getDatetimeList()
				.get(position);

		// The grid also shows days of the neighbouring months; taps on those cells are ignored and
		// leave the selection unchanged.
		if (dateTime.getMonth() != calendarGridViewAdapter.getShowingMonth()) {
			return;
		}

		{

			CoreData.selectedDate = dateTime.getDay();
			CoreData.selectedMonth = dateTime.getMonth();
			CoreData.selectedYear = dateTime.getYear();
			CoreData.selected = true;

			Log.d("clickmonthevent", "updatelistlayout: " + updateListLayout + " date month year="
					+ CoreData.selectedDate + " " + CoreData.selectedMonth
					+ " " + CoreData.selectedYear);

			if (updateListLayout) {
				putSelectedDateForRightLayout();
			}

			Log.d("ttt", "rightEventContainer.getChildCount(): "
					+ rightEventContainer.getChildCount());

			Log.d("clickmonthevent", "position: " + position);
			// Only one cell is masked at a time: the previously tapped cell's mask is hidden
			// before the new one is shown.
			if (lastSelectedGrid != null) {
				lastSelectedGrid.findViewById(R.id.black_mask).setVisibility(
						View.GONE);
			}
			view.findViewById(R.id.black_mask)
					.setVisibility(View.VISIBLE);
			lastSelectedGrid = view;

			// Draw event linearlayout
			ArrayList<EventBean> tempBeans = new ArrayList<EventBean>();
			// Events with a NIL start time are always kept. Timed museum activities need
			// showActivity. Other timed events need showEvent and a level not above
			// CoreData.intLevel, e.g. with intLevel 2 levels 1 and 2 pass and level 3 is dropped.
			// A level other than 1, 2 or 3 never passes.
			for (EventBean bean : allBeans) {
				if (bean.intYear == dateTime.getYear()
						&& bean.intMonth == dateTime.getMonth()
						&& bean.intDay == dateTime.getDay()) {

					if (bean.strStartTime.equalsIgnoreCase("NIL")) {
						tempBeans.add(bean);
					} else {
						if (bean.isMuseumActivity) {

							if (CoreData.showActivity == true) {
								tempBeans.add(bean);
							}
						} else {
							if (CoreData.showEvent == true) {

								if (bean.strLevel.equalsIgnoreCase("1")) {
									tempBeans.add(bean);
								} else if (bean.strLevel.equalsIgnoreCase("2")
										&& CoreData.intLevel > 1) {
									tempBeans.add(bean);
								} else if (bean.strLevel.equalsIgnoreCase("3")
										&& CoreData.intLevel > 2) {
									tempBeans.add(bean);
								}
							}
						}
					}
				}
			}
			dayEventBeans.clear();
			dayEventBeans.addAll(tempBeans);

			// The day adapter is created on the first selection and only updated afterwards; on
			// phones it also becomes the item click listener of the day list.
			if (cdea == null) {
				cdea = new CalendarDayEventAdapter(_self, dayEventBeans);

				eventCalendar.setAdapter(cdea);
				if (!isTablet) {
					eventCalendar.setOnItemClickListener(cdea);
				}

			} else {
				cdea.setEventBeans(dayEventBeans);

			}

			if (isTablet) {
				// Example with 42 cells: numberOfRows is 6, so rows 0 to 3 count as the upper half
				// and open downwards, rows 4 and 5 open upwards. Columns 0 to 3 open to the right
				// of the cell and columns 4 to 6 to its left.
				int numberOfRows = numberOfGrids / 7;
				int row = position / 7;
				int col = position % 7;
				Log.d("", "griditem size, height: " + view.getHeight()
						+ " width: " + view.getWidth());

				int viewHeight = view.getHeight();
				int viewWidth = view.getWidth();
				int arrowDirection = NOTHING_SELECTED;

				// upper half of the grid opens the window downwards, lower half upwards
				if (row <= numberOfRows / 2) {
					if (col <= 3) {
						arrowDirection = LEFTTOP;
					} else {
						arrowDirection = RIGHTTOP;
					}
				} else {
					if (col <= 3) {
						arrowDirection = LEFTBOTTOM;
					} else {
						arrowDirection = RIGHTBOTTOM;
					}
				}

				// Distances are paddings from the window's anchored edges. Position 17 in a
				// 42-cell grid is row 2, col 3: LEFTTOP with x = 4 cell widths (the cell's right
				// edge) and y = 2 cell heights plus 50 dp. Position 40 is row 5, col 5:
				// RIGHTBOTTOM with x = 2 widths from the right edge and y = 0 heights plus 20 dp
				// from the bottom.
				switch (arrowDirection) {
				case LEFTTOP:
					putEventWindowOnLayout((col + 1) * viewWidth, viewHeight
							* row + DpPixel.dpToPixel(50, _self), dayEventBeans,
							LEFTTOP);
					break;
				case RIGHTTOP:
					putEventWindowOnLayout((7 - col) * viewWidth, viewHeight
							* row + DpPixel.dpToPixel(50, _self), dayEventBeans,
							RIGHTTOP);
					break;
				case LEFTBOTTOM:
					putEventWindowOnLayout((col + 1) * viewWidth,
							viewHeight * (numberOfRows - row - 1)
									+ DpPixel.dpToPixel(20, _self),
							dayEventBeans, LEFTBOTTOM);
					break;
				case RIGHTBOTTOM:
					putEventWindowOnLayout((7 - col) * viewWidth, viewHeight
							* (numberOfRows - row - 1)
							+ DpPixel.dpToPixel(20, _self), dayEventBeans,
							RIGHTBOTTOM);
					break;
				}
			}
		}
	}

	/**
	 * Container of the tablet pop-up. It is assigned in clearEventWindow, which must run before
	 * anything here uses it.
	 */
	private LinearLayout eventWindow;

	/**
	 * Looks the pop-up container up each time and empties it; putEventWindowOnLayout relies on
	 * this to set eventWindow before filling it.
	 */
	private void clearEventWindow() {
		eventWindow = (LinearLayout) findViewById(R.id.calendar_eventwindow);
		eventWindow.removeAllViews();
	}

	/**
	 * Shows exactly one of the moon, activity or event icons for a pop-up row. Moon phases are
	 * matched as a prefix of the lower-cased English title against the four moonface strings, and
	 * the first match wins, so the moon check comes before any level check.
	 */
	private void hideUnusedStarImage(EventBean event, ImageView imgMoon,
			ImageView imgAct, ImageView imgEvent) {
		String strNewMoon = getString(R.string.moonface_1);
		String strFirstMon = getString(R.string.moonface_2);
		String strFullMoon = getString(R.string.moonface_3);
		String strLastMoon = getString(R.string.moonface_4);

		if (event.eTitle.toLowerCase(Locale.ENGLISH).startsWith(strNewMoon)) {
			imgMoon.setVisibility(View.VISIBLE);
			imgMoon.setImageResource(R.drawable.calendar_icon_new_moon);
			imgEvent.setVisibility(View.INVISIBLE);
			imgAct.setVisibility(View.INVISIBLE);

		} else if (event.eTitle.toLowerCase(Locale.ENGLISH).startsWith(
				strFirstMon)) {
			imgMoon.setVisibility(View.VISIBLE);
			imgMoon.setImageResource(R.drawable.calendar_icon_first_moon);
			imgEvent.setVisibility(View.INVISIBLE);
			imgAct.setVisibility(View.INVISIBLE);

		} else if (event.eTitle.toLowerCase(Locale.ENGLISH).startsWith(
				strFullMoon)) {
			imgMoon.setVisibility(View.VISIBLE);
			imgMoon.setImageResource(R.drawable.calendar_icon_full_moon);
			imgEvent.setVisibility(View.INVISIBLE);
			imgAct.setVisibility(View.INVISIBLE);

		} else if (event.eTitle.toLowerCase(Locale.ENGLISH).startsWith(
				strLastMoon)) {
			imgMoon.setVisibility(View.VISIBLE);
			imgMoon.setImageResource(R.drawable.calendar_icon_last_moon);
			imgEvent.setVisibility(View.INVISIBLE);
			imgAct.setVisibility(View.INVISIBLE);

		} else if (event.strLevel.equalsIgnoreCase("NIL")) {
			// A NIL level marks an activity, which gets only the activity icon.
			imgAct.setVisibility(View.VISIBLE);
			imgMoon.setVisibility(View.INVISIBLE);
			imgEvent.setVisibility(View.INVISIBLE);
		} else {
			// Event icons follow the same level filter as the lists; a level above
			// CoreData.intLevel, or an unknown level, leaves all three icons as the inflated
			// layout had them.
			if (event.strLevel.equalsIgnoreCase("1")) {
				imgEvent.setVisibility(View.VISIBLE);
				imgAct.setVisibility(View.INVISIBLE);
				imgMoon.setVisibility(View.INVISIBLE);

			} else if (event.strLevel.equalsIgnoreCase("2")
					&& CoreData.intLevel > 1) {
				imgEvent.setVisibility(View.VISIBLE);
				imgAct.setVisibility(View.INVISIBLE);
				imgMoon.setVisibility(View.INVISIBLE);

			} else if (event.strLevel.equalsIgnoreCase("3")
					&& CoreData.intLevel > 2) {
				imgEvent.setVisibility(View.VISIBLE);
				imgAct.setVisibility(View.INVISIBLE);
				imgMoon.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Fills the tablet pop-up with one inflated row per event and anchors it to a corner of its
	 * parent. The two distances become paddings that push the rows next to the tapped cell. Each
	 * row opens the detail screen when it is a museum activity or an astronomical event.
	 */
	@SuppressLint({ "ViewHolder", "InflateParams" })
	@SuppressWarnings("deprecation")
	private void putEventWindowOnLayout(int distanceToEdgeX,
			int distanceToEdgeY, List<EventBean> eventBeanList,
			int arrowDirection) {

		Log.d("eee", "putEventWindowOnLayout, x: " + distanceToEdgeX + " y: "
				+ distanceToEdgeY);
		// Empties the window and re-fetches eventWindow, so the layout params and padding below
		// are set on the current view.
		clearEventWindow();

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// The four cases differ only in which parent edges the window is aligned to, which padding
		// sides take the two distances, and the background drawables; the row building is the same
		// in each.
		switch (arrowDirection) {
		case LEFTTOP:
			p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			eventWindow.setPadding(distanceToEdgeX, distanceToEdgeY, 0, 0);

			eventWindow.setLayoutParams(p);

			for (int i = 0; i < eventBeanList.size(); i++) {
				EventBean bean = eventBeanList.get(i);

				View eventItem = getLayoutInflater().inflate(
						R.layout.item_calendar_popupevent, null);

				TextView title = (TextView) eventItem
						.findViewById(R.id.item_calendar_popup_title);
				TextView time = (TextView) eventItem
						.findViewById(R.id.item_calendar_popup_time);
				TextView description = (TextView) eventItem
						.findViewById(R.id.item_calendar_popup_description);

				final ImageView imgMoon = (ImageView) eventItem
						.findViewById(R.id.imgMoon);
				final ImageView imgAct = (ImageView) eventItem
						.findViewById(R.id.imgAct);
				final ImageView imgEvent = (ImageView) eventItem
						.findViewById(R.id.imgEvent);
				View talkback = eventItem.findViewById(R.id.talkback_button);

				// The talkback button is shown only on rows that can open the detail screen.
				if (bean.isAstronomicalEvent || bean.isMuseumActivity) {
					talkback.setVisibility(View.VISIBLE);

				} else {
					talkback.setVisibility(View.GONE);

				}
				// Title and description follow the app language; a NIL description leaves the
				// inflated default text in place.
				if (isEnglish()) {
					title.setText(bean.eTitle);
					if (!bean.eDesc.equalsIgnoreCase("NIL")) {
						description.setText(bean.eDesc);
					}
				} else {
					title.setText(bean.cTitle);
					if (!bean.cDesc.equalsIgnoreCase("NIL")) {
						description.setText(bean.cDesc);
					}
				}

				// Equal start and end show as one time, e.g. 20:00; otherwise as a range such as
				// 19:00 - 21:00.
				if (bean.strStartTime.equals(bean.strEndTime)) {
					time.setText(bean.strStartTime);
				} else {
					time.setText(bean.strStartTime + " - " + bean.strEndTime);
				}

				hideUnusedStarImage(bean, imgMoon, imgAct, imgEvent);

				// Untimed events hide the time line entirely.
				if (bean.strStartTime.equalsIgnoreCase("NIL")) {
					time.setVisibility(View.GONE);
				} else {
					time.setVisibility(View.VISIBLE);
				}

				// Backgrounds form one bubble: a single row uses the _b drawable; otherwise the
				// first row gets the top piece, the last row the bottom piece and the rest the
				// middle piece.
				if (eventBeanList.size() == 1) {
					eventItem.setBackgroundResource(R.drawable.detail_bg_lefttop_top_b);
				} else if (i == 0) {
					eventItem
							.setBackgroundResource(R.drawable.detail_bg_lefttop_top);
				} else if (i == eventBeanList.size() - 1) {
					eventItem
							.setBackgroundResource(R.drawable.detail_bg_lefttop_bottom);
				} else {
					eventItem
							.setBackgroundResource(R.drawable.detail_bg_lefttop_mid);
				}

				// The tag is the row's index. The handler looks the event up in dayEventBeans,
				// which is the list clickMonthEvent passes in as eventBeanList, so index and row
				// match.
				eventItem.setTag(i);
				eventItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View eventItemView) {

						EventBean pressed = dayEventBeans.get((Integer) eventItemView.getTag());

						if (pressed.isMuseumActivity) {

							Intent i = new Intent(_self,
									CalendarDetailActivity.class);
							i.putExtra("event", pressed);
							i.putExtra("type", 0);
							_self.startActivity(i);
						} else if (pressed.isAstronomicalEvent) {
							Intent i = new Intent(_self,
									CalendarDetailActivity.class);
							i.putExtra("event", pressed);
							i.putExtra("type", 1);
							_self.startActivity(i);
						}
					}
				});

				eventWindow.addView(eventItem);
			}

			break;
		case RIGHTTOP:

			// Aligned to the parent's top-right; distanceToEdgeX becomes right padding, so the
			// rows end at the tapped cell's left edge.
			p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			eventWindow.setPadding(0, distanceToEdgeY, distanceToEdgeX, 0);

			eventWindow.setLayoutParams(p);

			for (int i = 0; i < eventBeanList.size(); i++) {
				EventBean bean = eventBeanList.get(i);

				View eventItem = getLayoutInflater().inflate(
						R.layout.item_calendar_popupevent, null);

				TextView title = (TextView) eventItem
						.findViewById(R.id.item_calendar_popup_title);
				TextView time = (TextView) eventItem
						.findViewById(R.id.item_calendar_popup_time);
				TextView description = (TextView) eventItem
						.findViewById(R.id.item_calendar_popup_description);

				final ImageView imgMoon = (ImageView) eventItem
						.findViewById(R.id.imgMoon);
				final ImageView imgAct = (ImageView) eventItem
						.findViewById(R.id.imgAct);
				final ImageView imgEvent = (ImageView) eventItem
						.findViewById(R.id.imgEvent);
				View talkback = eventItem.findViewById(R.id.talkback_button);

				if (bean.isAstronomicalEvent || bean.isMuseumActivity) {
					talkback.setVisibility(View.VISIBLE);

				} else {
					talkback.setVisibility(View.GONE);

				}

				if (isEnglish()) {
					title.setText(bean.eTitle);
					if (!bean.eDesc.equalsIgnoreCase("NIL")) {
						description.setText(bean.eDesc);
					}
				} else {
					title.setText(bean.cTitle);
					if (!bean.cDesc.equalsIgnoreCase("NIL")) {
						description.setText(bean.cDesc);
					}
				}

				if (bean.strStartTime.equals(bean.strEndTime)) {
					time.setText(bean.strStartTime);
				} else {
					time.setText(bean.strStartTime + " - " + bean.strEndTime);
				}

				hideUnusedStarImage(bean, imgMoon, imgAct, imgEvent);

				if (bean.strStartTime.equalsIgnoreCase("NIL")) {
					time.setVisibility(View.GONE);
				} else {
					time.setVisibility(View.VISIBLE);
				}

				if (eventBeanList.size() == 1) {
					eventItem.setBackgroundResource(R.drawable.detail_bg_righttop_top_b);
				} else if (i == 0) {
					eventItem
							.setBackgroundResource(R.drawable.detail_bg_righttop_top);
				} else if (i == eventBeanList.size() - 1) {
					eventItem
							.setBackgroundResource(R.drawable.detail_bg_righttop_bottom);
				} else {
					eventItem
							.setBackgroundResource(R.drawable.detail_bg_righttop_mid);
				}

				eventItem.setTag(i);
				eventItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View eventItemView) {

						EventBean pressed = dayEventBeans.get((Integer) eventItemView.getTag());

						if (pressed.isMuseumActivity) {

							Intent i = new Intent(_self,
									CalendarDetailActivity.class);
							i.putExtra("event", pressed);
							i.putExtra("type", 0);
							_self.startActivity(i);
						} else if (pressed.isAstronomicalEvent) {
							Intent i = new Intent(_self,
									CalendarDetailActivity.class);
							i.putExtra("event", pressed);
							i.putExtra("type", 1);
							_self.startActivity(i);
						}
					}
				});

				eventWindow.addView(eventItem);
			}

			break;
		case LEFTBOTTOM:
			// Aligned to the bottom-left; distanceToEdgeY becomes bottom padding counted up from
			// the parent's bottom, so the rows grow upwards from the cell.
			p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			eventWindow
					.setPadding(distanceToEdgeX, 0, 0, distanceToEdgeY);

			eventWindow.setLayoutParams(p);

			for (int i = 0; i < eventBeanList.size(); i++) {
				EventBean bean = eventBeanList.get(i);

				View eventItem = getLayoutInflater().inflate(
						R.layout.item_calendar_popupevent, null);

				TextView title = (TextView) eventItem
						.findViewById(R.id.item_calendar_popup_title);
				TextView time = (TextView) eventItem
						.findViewById(R.id.item_calendar_popup_time);
				TextView description = (TextView) eventItem
						.findViewById(R.id.item_calendar_popup_description);

				final ImageView imgMoon = (ImageView) eventItem
						.findViewById(R.id.imgMoon);
				final ImageView imgAct = (ImageView) eventItem
						.findViewById(R.id.imgAct);
				final ImageView imgEvent = (ImageView) eventItem
						.findViewById(R.id.imgEvent);
				View talkback = eventItem.findViewById(R.id.talkback_button);

				if (bean.isAstronomicalEvent || bean.isMuseumActivity) {
					talkback.setVisibility(View.VISIBLE);

				} else {
					talkback.setVisibility(View.GONE);

				}
				if (isEnglish()) {
					title.setText(bean.eTitle);
					if (!bean.eDesc.equalsIgnoreCase("NIL")) {
						description.setText(bean.eDesc);
					}
				} else {
					title.setText(bean.cTitle);
					if (!bean.cDesc.equalsIgnoreCase("NIL")) {
						description.setText(bean.cDesc);
					}
				}

				if (bean.strStartTime.equals(bean.strEndTime)) {
					time.setText(bean.strStartTime);
				} else {
					time.setText(bean.strStartTime + " - " + bean.strEndTime);
				}

				hideUnusedStarImage(bean, imgMoon, imgAct, imgEvent);

				if (bean.strStartTime.equalsIgnoreCase("NIL")) {
					time.setVisibility(View.GONE);
				} else {
					time.setVisibility(View.VISIBLE);
				}

				if (eventBeanList.size() == 1) {
					// Bottom-anchored windows use the leftbottom drawables in the same single,
					// first, last and middle scheme.
					eventItem.setBackgroundResource(R.drawable.detail_bg_leftbottom_bottom_b);
				} else if (i == 0) {
					
					eventItem
							.setBackgroundResource(R.drawable.detail_bg_leftbottom_top);
				} else if (i == eventBeanList.size() - 1) {
					eventItem
							.setBackgroundResource(R.drawable.detail_bg_leftbottom_bottom);
				} else {
					eventItem
							.setBackgroundResource(R.drawable.detail_bg_leftbottom_mid);
				}

				eventItem.setTag(i);
				eventItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View eventItemView) {

						EventBean pressed = dayEventBeans.get((Integer) eventItemView.getTag());

						if (pressed.isMuseumActivity) {

							Intent i = new Intent(_self,
									CalendarDetailActivity.class);
							i.putExtra("event", pressed);
							i.putExtra("type", 0);
							_self.startActivity(i);
						} else if (pressed.isAstronomicalEvent) {
							Intent i = new Intent(_self,
									CalendarDetailActivity.class);
							i.putExtra("event", pressed);
							i.putExtra("type", 1);
							_self.startActivity(i);
						}
					}
				});

				eventWindow.addView(eventItem);
			}

			break;
		case RIGHTBOTTOM:
			// Mirror of LEFTBOTTOM for the right half of the grid: both distances are measured
			// from the right and bottom edges.
			p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			eventWindow
					.setPadding(0, 0, distanceToEdgeX, distanceToEdgeY);

			eventWindow.setLayoutParams(p);

			for (int i = 0; i < eventBeanList.size(); i++) {
				EventBean bean = eventBeanList.get(i);

				View eventItem = getLayoutInflater().inflate(
						R.layout.item_calendar_popupevent, null);

				TextView title = (TextView) eventItem
						.findViewById(R.id.item_calendar_popup_title);
				TextView time = (TextView) eventItem
						.findViewById(R.id.item_calendar_popup_time);
				TextView description = (TextView) eventItem
						.findViewById(R.id.item_calendar_popup_description);

				final ImageView imgMoon = (ImageView) eventItem
						.findViewById(R.id.imgMoon);
				final ImageView imgAct = (ImageView) eventItem
						.findViewById(R.id.imgAct);
				final ImageView imgEvent = (ImageView) eventItem
						.findViewById(R.id.imgEvent);
				View talkback = eventItem.findViewById(R.id.talkback_button);

				if (bean.isAstronomicalEvent || bean.isMuseumActivity) {
					talkback.setVisibility(View.VISIBLE);

				} else {
					talkback.setVisibility(View.GONE);

				}

				if (isEnglish()) {
					title.setText(bean.eTitle);
					if (!bean.eDesc.equalsIgnoreCase("NIL")) {
						description.setText(bean.eDesc);
					}
				} else {
					title.setText(bean.cTitle);
					if (!bean.cDesc.equalsIgnoreCase("NIL")) {
						description.setText(bean.cDesc);
					}
				}

				if (bean.strStartTime.equals(bean.strEndTime)) {
					time.setText(bean.strStartTime);
				} else {
					time.setText(bean.strStartTime + " - " + bean.strEndTime);
				}

				hideUnusedStarImage(bean, imgMoon, imgAct, imgEvent);

				if (bean.strStartTime.equalsIgnoreCase("NIL")) {
					time.setVisibility(View.GONE);
				} else {
					time.setVisibility(View.VISIBLE);
				}

				if (eventBeanList.size() == 1) {
					eventItem.setBackgroundResource(R.drawable.detail_bg_rightbottom_bottom_b);
				} else if (i == 0) {
					eventItem
							.setBackgroundResource(R.drawable.detail_bg_rightbottom_top);
				} else if (i == eventBeanList.size() - 1) {
					eventItem
							.setBackgroundResource(R.drawable.detail_bg_rightbottom_bottom);
				} else {
					eventItem
							.setBackgroundResource(R.drawable.detail_bg_rightbottom_mid);
				}

				eventItem.setTag(i);
				eventItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View eventItemView) {

						EventBean pressed = dayEventBeans.get((Integer) eventItemView.getTag());

						if (pressed.isMuseumActivity) {

							Intent i = new Intent(_self,
									CalendarDetailActivity.class);
							i.putExtra("event", pressed);
							i.putExtra("type", 0);
							_self.startActivity(i);
						} else if (pressed.isAstronomicalEvent) {
							Intent i = new Intent(_self,
									CalendarDetailActivity.class);
							i.putExtra("event", pressed);
							i.putExtra("type", 1);
							_self.startActivity(i);
						}
					}
				});

				eventWindow.addView(eventItem);
			}
			break;
		}

		Log.d("", "hihihihihhi " + eventBeanList.size());
	}

	/**
	 * Right Client Calendar
	 */
	private ScrollView rightScrollView;
	private LinearLayout rightTimeLinearLayout;
	private LinearLayout rightBlankLinearLayout;

	private LinearLayout rightAllDayEventContainer;

	private LinearLayout rl_calender_list_right;
	private RelativeLayout rightEventContainer;

	/**
	 * Every event TextView added to rightEventContainer, so clearAllRightEventView can remove
	 * exactly those and leave the container's other children in place.
	 */
	private List<TextView> rightEventTextViewList;

	private void clearAllRightEventView() {
		Log.d("ttt", "clearAllRightEventView()");

		for (TextView t : rightEventTextViewList) {
			rightEventContainer.removeView(t);
		}
		rightEventTextViewList.clear();

	}

	/**
	 * Adds one untimed event's title to the all-day strip and shows the strip's top layout;
	 * clearAllDayEvent empties and hides it again.
	 */
	private void putAllDayEvent(EventBean bean) {
		TextView newTextView = new TextView(this);
		if (isEnglish()) {
			newTextView.setText(bean.eTitle);
		} else {
			newTextView.setText(bean.cTitle);
		}

		int pi10 = DpPixel.dpToPixel(10, this);
		newTextView.setPadding(pi10, pi10, pi10, pi10);

		rightAllDayEventContainer.addView(newTextView);
		findViewById(R.id.calendar_right_top_layout).setVisibility(
				View.VISIBLE);

	}

	private void clearAllDayEvent() {
		Log.d("ttt", "clearAllDayEvent()");

		rightAllDayEventContainer.removeAllViews();
		findViewById(R.id.calendar_right_top_layout).setVisibility(View.GONE);
	}

	/**
	 * One timed event in the day-column layout. level is its column index, previousLevel holds the
	 * conflicting events one column to its left that put it there, and numColumns is how many
	 * columns its overlap group needs.
	 */
	private class ConflictNode {

		int level;
		EventBean eventBean;
		List<ConflictNode> previousLevel;
		boolean isUpdatedNumColumns;
		int numColumns;

		/**
		 * Sets the column count on this node and, recursively, on every node reachable through
		 * previousLevel, marking each as done. Level-0 nodes have an empty previousLevel, which
		 * ends the recursion.
		 */
		public void updateNumColumns(int n) {

			this.numColumns = n;
			this.isUpdatedNumColumns = true;
			for (ConflictNode cn : previousLevel) {
				cn.updateNumColumns(n);
			}

		}
	}

	/**
	 * Lays a day's timed events out side by side in the tablet day column: it assigns each one a
	 * column, then a column count for its overlap group, then draws them and scrolls to the first
	 * or highlighted event. highLightIndex indexes sameDayEventBeans, or is -1 for none.
	 */
	private void putEventViewsToRightLayout(List<EventBean> sameDayEventBeans,
			int highLightIndex) {

		// An empty day draws nothing and leaves the scroll position alone.
		if (sameDayEventBeans.isEmpty()) {
			return;
		}
		ConflictNode[] nodes = new ConflictNode[sameDayEventBeans.size()];

		// Setup level(column)

		for (int i = 0; i < sameDayEventBeans.size(); i++) {
			nodes[i] = new ConflictNode();
			nodes[i].eventBean = sameDayEventBeans.get(i);
			nodes[i].previousLevel = new ArrayList<ConflictNode>();
			nodes[i].level = 0;
			nodes[i].isUpdatedNumColumns = false;

			// Each event is compared with all earlier ones. A conflicting event at the same or a
			// higher column pushes this one to the column after it and becomes its only
			// predecessor; a conflicting event exactly one column to the left is added as another
			// predecessor. Example: 10:00-12:00, 11:00-13:00 and 11:30-12:30 get levels 0, 1 and
			// 2.
			for (int j = 0; j < i; j++) {
				if (isConflict(nodes[i].eventBean, nodes[j].eventBean)) {
					if (nodes[j].level >= nodes[i].level) {
						nodes[i].level = nodes[j].level + 1;
						nodes[i].previousLevel.clear();
						nodes[i].previousLevel.add(nodes[j]);
					} else if (nodes[j].level == nodes[i].level - 1) {
						nodes[i].previousLevel.add(nodes[j]);
					}
				}
			}

		}

		for (int i = 0; i < sameDayEventBeans.size(); i++) {
			Log.d("timeConflicts", "nodes[" + i + "] level: " + nodes[i].level);

		}

		// setup numColumns

		boolean updated = true;
		// Repeatedly takes the not-yet-updated node with the highest level (the earliest one on a
		// tie) and gives it and its predecessor chain level + 1 columns, until every node is
		// marked. In the example above node 2 is taken first, and all three get 3 columns in that
		// one pass.
		while (updated) {

			updated = false;

			ConflictNode conflictNode = null;

			for (int i = 0; i < sameDayEventBeans.size(); i++) {
				if (nodes[i].isUpdatedNumColumns) {
					continue;
				}
				if (conflictNode == null || nodes[i].level > conflictNode.level) {
					conflictNode = nodes[i];
				}
			}

			if (conflictNode != null) {
				conflictNode.updateNumColumns(conflictNode.level + 1);
				updated = true;
			}
		}

		for (int i = 0; i < sameDayEventBeans.size(); i++) {
			Log.d("timeConflicts", "nodes[" + i + "] numColumns: "
					+ nodes[i].numColumns);

		}

		Log.d("timeConflicts", "highLightIndex: " + highLightIndex);

		// PUT TO UI

		if (highLightIndex == -1) {

			// no highlight
			// set scroll position: first event

			int startingPixel = putEventViewToRightLayout(nodes[0].eventBean,
					nodes[0].numColumns, nodes[0].level, false);
			// Without a highlight the column scrolls to the first event's top; with one it scrolls
			// to the highlighted event's top instead.
			rightScrollView.smoothScrollTo(0, startingPixel);

			for (int i = 1; i < sameDayEventBeans.size(); i++) {
				putEventViewToRightLayout(nodes[i].eventBean, nodes[i].numColumns, nodes[i].level, false);
			}

		} else {

			for (int i = 0; i < sameDayEventBeans.size(); i++) {
				if (i == highLightIndex) {
					// set scroll position: on highlighted
					int startingPixel = putEventViewToRightLayout(
							nodes[i].eventBean, nodes[i].numColumns,
							nodes[i].level, true);
					rightScrollView.smoothScrollTo(0, startingPixel);
				} else {
					putEventViewToRightLayout(nodes[i].eventBean,
							nodes[i].numColumns, nodes[i].level, false);
				}

			}
		}

	}

	/**
	 * Two events overlap when a's start lies within b, a's end lies within b, or a spans b. The
	 * bounds are inclusive, so 10:00-11:00 and 11:00-12:00 count as overlapping. Example: a =
	 * 11:30-12:30 and b = 10:00-12:00 conflict by the first test.
	 */
	private boolean isConflict(EventBean a, EventBean b) {

		return ((isLaterThan(a.strStartTime, b.strStartTime) && isEarlierThan(
				a.strStartTime, b.strEndTime))
				|| (isLaterThan(a.strEndTime, b.strStartTime) && isEarlierThan(
						a.strEndTime, b.strEndTime)) || ((isEarlierThan(
				a.strStartTime, b.strStartTime) && isLaterThan(a.strEndTime,
				b.strEndTime))));

	}

	/**
	 * Compares HH:mm strings and is also true on equal times. Hours come from the first two
	 * characters and minutes from index 3 on, so a single-digit hour such as 9:30 throws
	 * NumberFormatException. Example: 09:30 against 09:15 compares 9 = 9, then 30 >= 15, and
	 * returns true.
	 */
	private boolean isLaterThan(String strA, String strB) {
		int hourA = Integer.parseInt(strA.substring(0, 2));
		int minA = Integer.parseInt(strA.substring(3));
		int hourB = Integer.parseInt(strB.substring(0, 2));
		int minB = Integer.parseInt(strB.substring(3));
		return hourA > hourB || (hourA == hourB && minA >= minB);
	}

	/**
	 * Mirror of isLaterThan, likewise true on equal times and with the same HH:mm format
	 * requirement.
	 */
	private boolean isEarlierThan(String strA, String strB) {
		int hourA = Integer.parseInt(strA.substring(0, 2));
		int minA = Integer.parseInt(strA.substring(3));
		int hourB = Integer.parseInt(strB.substring(0, 2));
		int minB = Integer.parseInt(strB.substring(3));
		return hourA < hourB || (hourA == hourB && minA <= minB);
	}

	/**
	 * Adds one timed event as a TextView to the day column and returns its top in pixels, which
	 * the caller uses as the scroll target. It returns -1 and adds nothing when the times cannot
	 * be parsed, e.g. a NIL end time.
	 */
	@SuppressLint("ResourceAsColor")
	@SuppressWarnings("deprecation")
	private int putEventViewToRightLayout(final EventBean eventBean,
			int totalCol, int col, boolean isHighLight) {

		Log.d("rightEventContainer",
				"rightEventContainer width " + rightEventContainer.getWidth());
		// Width comes from the laid-out container; e.g. 600 px over 3 columns gives 200 px
		// columns, and level 2 then sits at a 400 px left margin.
		int colWidth = rightEventContainer.getWidth() / totalCol;
		int fromPixel = 0;
		try {
			int startHour = Integer.parseInt(eventBean.strStartTime.substring(
					0, 2));
			int endHour = Integer.parseInt(eventBean.strEndTime.substring(0, 2));
			int startMin = Integer
					.parseInt(eventBean.strStartTime.substring(3));

			int endMin = Integer.parseInt(eventBean.strEndTime.substring(3));

			// height of one hour block
			int itemHeight_pixel = getResources().getDimensionPixelSize(
					R.dimen.right_list_height);

			Log.d("putevent", "startHr " + startHour + " endHr " + endHour
					+ " startMin " + startMin + " endMin " + endMin);
			// One hour is one row of right_list_height pixels, with minutes as a fraction of it.
			// Example with 120 px rows: 09:30 gives 30 * 120 / 60 + 9 * 120 = 1140 px, and 11:00
			// gives 1320 px, so the view is 180 px tall.
			fromPixel = (int) (startMin * itemHeight_pixel / 60.0 + startHour
					* itemHeight_pixel);
			int toPixel = (int) (endMin * itemHeight_pixel / 60.0 + endHour
					* itemHeight_pixel);

			Log.d("putevent", "fromPixel: " + fromPixel + "toPixel: " + toPixel);

			TextView eventTextView = new TextView(this);

			RelativeLayout.LayoutParams lp;

			// A zero-length event gets wrap-content height instead of a zero-pixel box.
			if (startHour == endHour && startMin == endMin) {
				lp = new RelativeLayout.LayoutParams(colWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				int tenDp = DpPixel.dpToPixel(10, this);

				eventTextView.setPadding(tenDp, 0, tenDp, 0);
			} else {
				lp = new RelativeLayout.LayoutParams(colWidth,
						toPixel - fromPixel);
				int tenDp = DpPixel.dpToPixel(10, this);
				int fiveDp = DpPixel.dpToPixel(5, this);
				eventTextView.setPadding(tenDp, fiveDp, tenDp, fiveDp);
			}
			lp.setMargins(col * colWidth, fromPixel, 0, 0);
			eventTextView.setLayoutParams(lp);

			if (isEnglish()) {
				eventTextView.setText(eventBean.eTitle);
			} else {
				eventTextView.setText(eventBean.cTitle);
			}
			// Both backgrounds are translucent white in ARGB; the highlighted one has the higher
			// alpha, 0x50 against 0x20.
			if (isHighLight) {
				eventTextView.setBackgroundColor(0x50FFFFFF);
			} else {
				eventTextView.setBackgroundColor(0x20FFFFFF);
			}

			// Same detail-screen rule as elsewhere: type 0 for museum activities, type 1 for
			// astronomical events, nothing for others.
			eventTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (eventBean.isMuseumActivity) {
						Intent i = new Intent(_self,
								CalendarDetailActivity.class);
						i.putExtra("event", eventBean);
						i.putExtra("type", 0);
						_self.startActivity(i);
					} else if (eventBean.isAstronomicalEvent) {
						Intent i = new Intent(_self,
								CalendarDetailActivity.class);
						i.putExtra("event", eventBean);
						i.putExtra("type", 1);
						_self.startActivity(i);
					}

				}
			});

			// Tracked so clearAllRightEventView can remove it later.
			rightEventTextViewList.add(eventTextView);
			rightEventContainer.addView(eventTextView);

		} catch (Exception e) {
			fromPixel = -1;
		}

		return fromPixel;
	}

	/**
	 * Callbacks from DownloadFileTask. Each path that ends with a usable file calls parseData;
	 * when the network fails, the copy already stored at the download path is parsed instead, if
	 * there is one.
	 */
	DownloadFileTask.DownloadTaskListener dtl = new DownloadFileTask.DownloadTaskListener() {

		@Override
		public void onNoNetwork() {
			// Warns first, then falls back to the previously downloaded file at the same path
			// parseData reads.
			promptNoNetwork();

			Log.d("download task listener", "no network");
			File file = new File(Environment.getExternalStorageDirectory()
					.getPath()
					+ "/"
					+ DownloadFileTask.FOLDERNAME
					+ "/"
					+ DownloadFileTask.TARGETFILENAME);
			if (file.exists()) {
				Log.d("download task listener", "file exists");

				parseData();
			} else {
				Log.d("download task listener", "file not exists");
			}

		}

		@Override
		public void onNoStorage() {

		}

		@Override
		public void onDownloadStart() {
			showDownloadingDialog();
		}

		@Override
		public void onDownloadSuccess() {
			Log.d("download task listener", "download success");

			// Parses before dismissing, so the non-cancelable progress dialog stays up until the
			// grid has its data.
			parseData();
			closeDownloadingDialog();
		}

		@Override
		public void onException() {

			Log.d("download task listener", "download exception");
			// Same fallback as onNoNetwork; the dialog is closed on both branches because
			// onDownloadStart may already have shown it.
			promptNoNetwork();
			File file = new File(Environment.getExternalStorageDirectory()
					.getPath()
					+ "/"
					+ DownloadFileTask.FOLDERNAME
					+ "/"
					+ DownloadFileTask.TARGETFILENAME);
			if (file.exists()) {
				Log.d("download task listener", "file exists");

				parseData();
				closeDownloadingDialog();
			} else {
				closeDownloadingDialog();
				Log.d("download task listener", "file not exists");
			}

		}
	};

	/**
	 * Closes any earlier dialog first, so at most one is on screen; it is not cancelable, so only
	 * closeDownloadingDialog removes it.
	 */
	public void showDownloadingDialog() {

		closeDownloadingDialog();

		downloadingDialog = new ProgressDialog(_self);
		downloadingDialog.setMessage(getResources()
				.getString(R.string.please_wait));
		downloadingDialog.setIndeterminate(true);
		downloadingDialog.setCancelable(false);
		downloadingDialog.show();
	}

	/**
	 * Works when no dialog exists; the field is nulled afterwards, so a second call does nothing.
	 */
	public void closeDownloadingDialog() {
		if (downloadingDialog != null) {
			if (downloadingDialog.isShowing()) {
				downloadingDialog.dismiss();
			}
			downloadingDialog = null;
		}
	}

	/**
	 * Modal alert whose single OK button only dismisses it; it cannot be cancelled by back or an
	 * outside tap.
	 */
	protected void promptNoNetwork() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.network_prompt)
				.setTitle(R.string.network_prompt_title).setCancelable(false)
				.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int id) {
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Reads the downloaded CSV into allBeans, sorts it and hands it to the grid adapter. It only
	 * does so while allBeans is empty, so a second callback does not add duplicates.
	 */
	private void parseData() {

		SimpleDateFormat sdfShort = new SimpleDateFormat("d/M/yy");
		SimpleDateFormat sdfLong = new SimpleDateFormat("d/M/yyyy");
		int size = allBeans.size();

		try {
			if (size == 0) {
				File inputFile = new File(Environment
						.getExternalStorageDirectory().getPath()
						+ "/"
						+ DownloadFileTask.FOLDERNAME
						+ "/"
						+ DownloadFileTask.TARGETFILENAME);

				FileInputStream is = new FileInputStream(inputFile);
				BufferedReader br = new BufferedReader(new InputStreamReader(is,
						"BIG5"));

				br.readLine(); // skip the first line

				String strLine = br.readLine();

				while (strLine != null) {
					// Only rows with more than 49 comma-separated fields are used, and
					// String.split drops trailing empty fields, so a row ending in empty columns
					// counts fewer. Column 35 may hold several dates separated by ***, and each
					// date yields its own EventBean built from the whole row.
					if (strLine.split(",").length > 49) {
						String[] tempDates = strLine.split(",")[35]
								.split("\\*\\*\\*");

						for (int i = 0; i < tempDates.length; i++) {
							Date date = null;

							try {
								// Each date is tried as d/M/yy first, then as d/M/yyyy; a date
								// neither pattern accepts is printed and skipped, and the row's
								// other dates still count.
								date = sdfShort.parse(tempDates[i]);

							} catch (ParseException e) // deal with invalid
														// format
							{

								try {
									date = sdfLong.parse(tempDates[i]);
								} catch (ParseException e1) {
									e1.printStackTrace();
								}

							}

							if (date != null) {
								// convert to standard format
								tempDates[i] = sdfLong.format(date);

								// The date is passed on normalised to d/M/yyyy, so a two-digit
								// year is expanded to four digits by SimpleDateFormat's century
								// rule.
								allBeans.add(new EventBean(strLine,
										sdfLong.format(date)));
							}
						}

					}
					strLine = br.readLine();

				}
				br.close();

				// sort the events by date and start time
				Collections.sort(allBeans, new Comparator<EventBean>() {

					@Override
					public int compare(EventBean e1, EventBean e2) {

						// Orders by year, month, day, then start time; for example one day's NIL,
						// 09:00 and 14:30 entries sort as NIL, 09:00, 14:30.
						if (e1.intYear != e2.intYear) {
							return e1.intYear - e2.intYear;
						} else if (e1.intMonth != e2.intMonth) {
							return e1.intMonth - e2.intMonth;
						} else if (e1.intDay != e2.intDay) {
							return e1.intDay - e2.intDay;
						} else if (!e1.strStartTime.contains(":") || !e2.strStartTime.contains(":")) {
							// an untimed event (NIL or no time given) comes before the timed ones of its day
							return (e1.strStartTime.contains(":") ? 1 : 0) - (e2.strStartTime.contains(":") ? 1 : 0);
						} else {
							// Equal times return 0 before isLaterThan is used, because its
							// inclusive test would make both orders return 1.
							if (e1.strStartTime.equals(e2.strStartTime)) {
								return 0;
							} else if (isLaterThan(e1.strStartTime, e2.strStartTime)) {
								return 1;
							} else {
								return -1;
							}

						}

					}

				});

				// The adapter gets the whole sorted list; the grouped list is rebuilt from
				// allBeans only when updateList or notifyDataSetChanged runs.
				calendarGridViewAdapter.setEventBean(allBeans);

			}

		} catch (IOException e) {
			// FileNotFoundException is an IOException, so a missing file ends here and
			// setEventBean is never called.
			e.printStackTrace();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("calendarActviity", "onStart");
	}

	/**
	 * Rebuilds the grouped list for the month the grid shows with the current filters, then
	 * refreshes the bottom month bar.
	 */
	private void updateList() {
		ArrayList<EventBean> beans = getCurrentMonthEventList();

		Collections.sort(beans, new ComparatorEvent());

		dayTitle.clear();
		monthEventBeans.clear();

		for (EventBean bean : beans) {
			ArrayList<EventBean> dayBeans = new ArrayList<EventBean>();

			// Same dayTitle and monthEventBeans pairing as in onCreate, but filtered: moon-face
			// entries always pass, museum activities need showActivity, and other events need
			// showEvent and a level up to CoreData.intLevel. A day only gets a section once one of
			// its events passes, so a filtered-out first event creates no empty section.
			int index = dayTitle.indexOf(bean.strInternalDate);
			Log.d("updateList", "bean.cTitle: " + bean.cTitle + " bean.strInternalDate: " + bean.strInternalDate
					+ " index: " + index);
			if (index == -1) {
				// this is a new date

				if (bean.isMoonface) {
					dayBeans.add(bean);
					dayTitle.add(bean.strInternalDate);
					monthEventBeans.add(dayBeans);
				} else if (bean.isMuseumActivity) {
					if (CoreData.showActivity) {
						dayBeans.add(bean);
						dayTitle.add(bean.strInternalDate);
						monthEventBeans.add(dayBeans);
					}
				} else {
					if (CoreData.showEvent) {

						if (bean.strLevel.equalsIgnoreCase("1")) {
							dayBeans.add(bean);
							dayTitle.add(bean.strInternalDate);
							monthEventBeans.add(dayBeans);
						} else if (bean.strLevel.equalsIgnoreCase("2")
								&& CoreData.intLevel > 1) {
							dayBeans.add(bean);
							dayTitle.add(bean.strInternalDate);
							monthEventBeans.add(dayBeans);
						} else if (bean.strLevel.equalsIgnoreCase("3")
								&& CoreData.intLevel > 2) {
							dayBeans.add(bean);
							dayTitle.add(bean.strInternalDate);
							monthEventBeans.add(dayBeans);
						}
					}
				}

			} else {
				// existing date

				if (bean.isMoonface) {

					monthEventBeans.get(index).add(bean);

				} else if (bean.isMuseumActivity) {
					if (CoreData.showActivity) {
						monthEventBeans.get(index).add(bean);
					}
				} else {
					if (CoreData.showEvent) {
						if (bean.strLevel.equalsIgnoreCase("1")) {
							monthEventBeans.get(index).add(bean);

						} else if (bean.strLevel.equalsIgnoreCase("2")
								&& CoreData.intLevel > 1) {
							monthEventBeans.get(index).add(bean);

						} else if (bean.strLevel.equalsIgnoreCase("3")
								&& CoreData.intLevel > 2) {
							monthEventBeans.get(index).add(bean);

						}
					}
				}
			}
		}

		cmea.setData(dayTitle, monthEventBeans);
		
		setBottomMonth();
	}

	/**
	 * Refreshes every view after a filter change. It redraws the grid, rebuilds the selected day's
	 * events if the day list exists, and rebuilds the grouped month list. Unlike updateList it
	 * leaves the bottom month bar alone.
	 */
	public void notifyDataSetChanged() {

		calendarGridViewAdapter.notifyDataSetChanged();

		if (cdea != null) {

			ArrayList<EventBean> tempBeans = new ArrayList<EventBean>();
			for (EventBean bean : getCurrentMonthEventList()) {
				// Matches on the showing month and the selected day number; moon-face entries
				// always pass, and the rest use the same activity, event and level filter as
				// updateList.
				if (bean.intMonth == calendarGridViewAdapter.getShowingMonth()
						&& bean.intDay == CoreData.selectedDate) {

					if (bean.isMoonface) {
						tempBeans.add(bean);
					} else if (bean.isMuseumActivity) {

						if (CoreData.showActivity == true) {
							tempBeans.add(bean);
						}
					} else {
						if (CoreData.showEvent == true) {

							if (bean.strLevel.equalsIgnoreCase("1")) {
								tempBeans.add(bean);
							} else if (bean.strLevel.equalsIgnoreCase("2")
									&& CoreData.intLevel > 1) {
								tempBeans.add(bean);
							} else if (bean.strLevel.equalsIgnoreCase("3")
									&& CoreData.intLevel > 2) {
								tempBeans.add(bean);
							}
						}
					}

				}
			}
			dayEventBeans.clear();
			dayEventBeans.addAll(tempBeans);
			cdea.setEventBeans(dayEventBeans);
		}
		if (cmea != null) {
			ArrayList<EventBean> beans = getCurrentMonthEventList();
			Collections.sort(beans, new ComparatorEvent());

			dayTitle.clear();
			monthEventBeans.clear();

			// Same grouping and filter as updateList.
			for (EventBean bean : beans) {
				ArrayList<EventBean> dayBeans = new ArrayList<EventBean>();

				int index = dayTitle.indexOf(bean.strInternalDate);
				if (index == -1) {
					// this is a new date

					if (bean.isMoonface) {

						dayBeans.add(bean);
						dayTitle.add(bean.strInternalDate);
						monthEventBeans.add(dayBeans);
					} else if (bean.isMuseumActivity) {
						if (CoreData.showActivity) {
							dayBeans.add(bean);
							dayTitle.add(bean.strInternalDate);
							monthEventBeans.add(dayBeans);
						}
					} else {
						if (CoreData.showEvent) {

							if (bean.strLevel.equalsIgnoreCase("1")) {
								dayBeans.add(bean);
								dayTitle.add(bean.strInternalDate);
								monthEventBeans.add(dayBeans);
							} else if (bean.strLevel.equalsIgnoreCase("2")
									&& CoreData.intLevel > 1) {
								dayBeans.add(bean);
								dayTitle.add(bean.strInternalDate);
								monthEventBeans.add(dayBeans);
							} else if (bean.strLevel.equalsIgnoreCase("3")
									&& CoreData.intLevel > 2) {
								dayBeans.add(bean);
								dayTitle.add(bean.strInternalDate);
								monthEventBeans.add(dayBeans);
							}
						}
					}

				} else {
					// existing date

					if (bean.isMoonface) {
						monthEventBeans.get(index).add(bean);
					} else if (bean.isMuseumActivity) {
						if (CoreData.showActivity) {
							monthEventBeans.get(index).add(bean);
						}
					} else {
						if (CoreData.showEvent) {
							if (bean.strLevel.equalsIgnoreCase("1")) {
								monthEventBeans.get(index).add(bean);

							} else if (bean.strLevel.equalsIgnoreCase("2")
									&& CoreData.intLevel > 1) {
								monthEventBeans.get(index).add(bean);

							} else if (bean.strLevel.equalsIgnoreCase("3")
									&& CoreData.intLevel > 2) {
								monthEventBeans.get(index).add(bean);

							}
						}
					}
				}
			}

			cmea.setData(dayTitle, monthEventBeans);
		}
	}

	/**
	 * Single click handler for every view registered with this; which ids can arrive depends on
	 * the tablet or phone wiring in onCreate and onTabletTitleView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtCat:

			// INVISIBLE rather than GONE, so the category panel keeps its space in the layout
			// while hidden.
			if (llCatLayout.getVisibility() == View.VISIBLE) {
				llCatLayout.setVisibility(View.INVISIBLE);
			} else {
				llCatLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.list_left_arrow_for_mobile:
		case R.id.month_left_arrow_for_mobile:
			// Phone arrows step one month and rebuild the list for it.
			prevMonth();
			updateList();
			break;

		case R.id.list_month_year_textview_for_mobile:
		case R.id.month_month_year_textview_for_mobile:

			// The picker reports a 0-based month, which goToMonth converts; the day is ignored.
			createDialogWithoutDateField(new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month,
						int day) {
					goToMonth(year, month);
				}
			}).show();

			break;
		case R.id.list_right_arrow_for_mobile:
		case R.id.month_right_arrow_for_mobile:
			nextMonth();
			updateList();
			break;
		case R.id.imgLevel1:
			// Acts only while events are shown and the level actually changes. Level N lights
			// buttons 1 to N and the lines between them, and the content descriptions mark which
			// one is selected. The data is then re-filtered and the stored selection replayed, so
			// the pop-up and day column use the new level.
			if (CoreData.showEvent && CoreData.intLevel != 1) {
				imgLevel1.setSelected(true);
				imgLevel2.setSelected(false);
				imgLevel3.setSelected(false);
				
				imgLevel1.setContentDescription(getString(R.string.content_description_level1_selected));
				imgLevel2.setContentDescription(getString(R.string.content_description_level2));
				imgLevel3.setContentDescription(getString(R.string.content_description_level3));
				
				imgLevel_line1.setSelected(false);
				imgLevel_line2.setSelected(false);
				CoreData.intLevel = 1;
				notifyDataSetChanged();

				if (CoreData.selected == true) {
					doClickDateInCurrentMonth(new DateTime(
							CoreData.selectedYear, CoreData.selectedMonth,
							CoreData.selectedDate, 0, 0, 0, 0), true);
				}
			}
			break;
		case R.id.imgLevel2:
			if (CoreData.showEvent && CoreData.intLevel != 2) {
				imgLevel1.setSelected(true);
				imgLevel2.setSelected(true);
				imgLevel3.setSelected(false);
				
				imgLevel1.setContentDescription(getString(R.string.content_description_level1));
				imgLevel2.setContentDescription(getString(R.string.content_description_level2_selected));
				imgLevel3.setContentDescription(getString(R.string.content_description_level3));
				
				imgLevel_line1.setSelected(true);
				imgLevel_line2.setSelected(false);
				CoreData.intLevel = 2;
				notifyDataSetChanged();

				if (CoreData.selected == true) {
					doClickDateInCurrentMonth(new DateTime(
							CoreData.selectedYear, CoreData.selectedMonth,
							CoreData.selectedDate, 0, 0, 0, 0), true);
				}
			}

			break;
		case R.id.imgLevel3:
			if (CoreData.showEvent && CoreData.intLevel != 3) {
				imgLevel1.setSelected(true);
				imgLevel2.setSelected(true);
				imgLevel3.setSelected(true);
				imgLevel1.setContentDescription(getString(R.string.content_description_level1));
				imgLevel2.setContentDescription(getString(R.string.content_description_level2));
				imgLevel3.setContentDescription(getString(R.string.content_description_level3_selected));
				
				imgLevel_line1.setSelected(true);
				imgLevel_line2.setSelected(true);
				CoreData.intLevel = 3;
				notifyDataSetChanged();

				if (CoreData.selected == true) {
					doClickDateInCurrentMonth(new DateTime(
							CoreData.selectedYear, CoreData.selectedMonth,
							CoreData.selectedDate, 0, 0, 0, 0), true);
				}
			}

			break;
		case R.id.imgToday:

			// Clears, points CoreData at today, moves the grid to today's month and selects today,
			// then rebuilds the list and the day column.
			clearAllDynamicViews();

			CoreData.setToday();

			toToday();

			updateList();

			putSelectedDateForRightLayout();

			break;
		case R.id.imgList:
			imgList.setSelected(true);
			imgMonth.setSelected(false);
			// List mode hides the month grid with INVISIBLE; on tablets the day column and the
			// month-stepping bar replace the year bar.
			isMonth = false;
			llCalendarList.setVisibility(View.VISIBLE);
			llCalendarMonth.setVisibility(View.INVISIBLE);
			rightBlankLinearLayout.setVisibility(View.VISIBLE);

			if (isTablet) {
				rl_calender_list_right.setVisibility(View.VISIBLE);
				llBottomSelectBar.setVisibility(View.GONE);
				llBottomSelectBarOnList.setVisibility(View.VISIBLE);
			}

			updateList();
			break;
		case R.id.imgMonth:
			imgList.setSelected(false);
			imgMonth.setSelected(true);
			isMonth = true;
			llCalendarList.setVisibility(View.INVISIBLE);
			llCalendarMonth.setVisibility(View.VISIBLE);
			if (isTablet) {
				rl_calender_list_right.setVisibility(View.GONE);
				llBottomSelectBar.setVisibility(View.VISIBLE);
				llBottomSelectBarOnList.setVisibility(View.GONE);
			}

			break;

		case R.id.img_cal_left:
		case R.id.txtBottomYearPrev:
		case R.id.txtBottomMonthPrev: {
			// The same prev and next controls step by year in month mode and by month in list
			// mode. The bottom labels are refreshed afterwards because they read the adapter's new
			// month.
			if (isMonth) {
				prevYear();
			} else {
				prevMonth();
			}
			setBottomYear();
			setBottomMonth();
			updateList();
		}
			break;
		case R.id.img_cal_right:
		case R.id.txtBottomYearNext:
		case R.id.txtBottomMonthNext: {
			if (isMonth) {
				nextYear();
			} else {
				nextMonth();
			}
			setBottomYear();
			setBottomMonth();
			updateList();

		}
			break;

		case R.id.txtToMonth1:
			// Jumps to that month of the showing year; the grouped list is not rebuilt here.
			toMonth(1);
			break;
		case R.id.txtToMonth2:
			toMonth(2);
			break;
		case R.id.txtToMonth3:
			toMonth(3);
			break;
		case R.id.txtToMonth4:
			toMonth(4);
			break;
		case R.id.txtToMonth5:
			toMonth(5);
			break;
		case R.id.txtToMonth6:
			toMonth(6);
			break;
		case R.id.txtToMonth7:
			toMonth(7);
			break;
		case R.id.txtToMonth8:
			toMonth(8);
			break;
		case R.id.txtToMonth9:
			toMonth(9);
			break;
		case R.id.txtToMonth10:
			toMonth(10);
			break;
		case R.id.txtToMonth11:
			toMonth(11);
			break;
		case R.id.txtToMonth12:
			toMonth(12);
			break;
		case R.id.txtToDay1:
			// Selects day 1 of the showing month, refreshing the day column, then rebuilds the
			// list; the other day buttons do the same for their own day.
			doClickDateInCurrentMonth(new DateTime(
					calendarGridViewAdapter.getShowingYear(),
					calendarGridViewAdapter.getShowingMonth(), 1, 0, 0, 0, 0),
					true);
			updateList();
			break;
		case R.id.txtToDay2:
			doClickDateInCurrentMonth(new DateTime(
					calendarGridViewAdapter.getShowingYear(),
					calendarGridViewAdapter.getShowingMonth(), 2, 0, 0, 0, 0),
					true);
			updateList();
			break;
		case R.id.txtToDay3:
			doClickDateInCurrentMonth(new DateTime(
					calendarGridViewAdapter.getShowingYear(),
					calendarGridViewAdapter.getShowingMonth(), 3, 0, 0, 0, 0),
					true);
			updateList();
			break;
		case R.id.txtToDay4:
			doClickDateInCurrentMonth(new DateTime(
					calendarGridViewAdapter.getShowingYear(),
					calendarGridViewAdapter.getShowingMonth(), 4, 0, 0, 0, 0),
					true);
			updateList();
			break;
		case R.id.txtToDay5:
			doClickDateInCurrentMonth(new DateTime(
					calendarGridViewAdapter.getShowingYear(),
					calendarGridViewAdapter.getShowingMonth(), 5, 0, 0, 0, 0),
					true);
			updateList();
			break;
		case R.id.txtToDay6:
			doClickDateInCurrentMonth(new DateTime(
					calendarGridViewAdapter.getShowingYear(),
					calendarGridViewAdapter.getShowingMonth(), 6, 0, 0, 0, 0),
					true);
			updateList();
			break;
		case R.id.txtToDay7:
			doClickDateInCurrentMonth(new DateTime(
					calendarGridViewAdapter.getShowingYear(),
					calendarGridViewAdapter.getShowingMonth(), 7, 0, 0, 0, 0),
					true);
			updateList();
			break;
		case R.id.txtToDay8:
			doClickDateInCurrentMonth(new DateTime(
					calendarGridViewAdapter.getShowingYear(),
					calendarGridViewAdapter.getShowingMonth(), 8, 0, 0, 0, 0),
					true);
			updateList();
			break;
		case R.id.txtToDay9:
			doClickDateInCurrentMonth(new DateTime(
					calendarGridViewAdapter.getShowingYear(),
					calendarGridViewAdapter.getShowingMonth(), 9, 0, 0, 0, 0),
					true);
			updateList();
			break;
		case R.id.txtToDay10:
			doClickDateInCurrentMonth(new DateTime(
					calendarGridViewAdapter.getShowingYear(),
					calendarGridViewAdapter.getShowingMonth(), 10, 0, 0, 0, 0),
					true);
			updateList();
			break;
		case R.id.txtToDay11:
			doClickDateInCurrentMonth(new DateTime(
					calendarGridViewAdapter.getShowingYear(),
					calendarGridViewAdapter.getShowingMonth(), 11, 0, 0, 0, 0),
					true);
			updateList();
			break;
		case R.id.txtToDay12:
			doClickDateInCurrentMonth(new DateTime(
					calendarGridViewAdapter.getShowingYear(),
					calendarGridViewAdapter.getShowingMonth(), 12, 0, 0, 0, 0),
					true);
			updateList();
			break;
		case R.id.txtToDay13:
			doClickDateInCurrentMonth(new DateTime(
					calendarGridViewAdapter.getShowingYear(),
					calendarGridViewAdapter.getShowingMonth(), 13, 0, 0, 0, 0),
					true);
			updateList();
			break;
		case R.id.txtToDay14:
			doClickDateInCurrentMonth(new DateTime(
					calendarGridViewAdapter.getShowingYear(),
					calendarGridViewAdapter.getShowingMonth(), 14, 0, 0, 0, 0),
					true);
			updateList();
			break;
		case R.id.txtToDay15:
			doClickDateInCurrentMonth(new DateTime(
					calendarGridViewAdapter.getShowingYear(),
					calendarGridViewAdapter.getShowingMonth(), 15, 0, 0, 0, 0),
					true);
			updateList();
			break;
		case R.id.txtToDay16:
			doClickDateInCurrentMonth(new DateTime(
					calendarGridViewAdapter.getShowingYear(),
					calendarGridViewAdapter.getShowingMonth(), 16, 0, 0, 0, 0),
					true);
			updateList();
			break;
		case R.id.txtToDay17:
			doClickDateInCurrentMonth(new DateTime(
					calendarGridViewAdapter.getShowingYear(),
					calendarGridViewAdapter.getShowingMonth(), 17, 0, 0, 0, 0),
					true);
			updateList();
			break;
		case R.id.txtToDay18:
			doClickDateInCurrentMonth(new DateTime(
					calendarGridViewAdapter.getShowingYear(),
					calendarGridViewAdapter.getShowingMonth(), 18, 0, 0, 0, 0),
					true);
			updateList();
			break;
		case R.id.txtToDay19:
			doClickDateInCurrentMonth(new DateTime(
					calendarGridViewAdapter.getShowingYear(),
					calendarGridViewAdapter.getShowingMonth(), 19, 0, 0, 0, 0),
					true);
			updateList();
			break;
		case R.id.txtToDay20:
			doClickDateInCurrentMonth(new DateTime(
					calendarGridViewAdapter.getShowingYear(),
					calendarGridViewAdapter.getShowingMonth(), 20, 0, 0, 0, 0),
					true);
			updateList();
			break;
		case R.id.txtToDay21:
			doClickDateInCurrentMonth(new DateTime(
					calendarGridViewAdapter.getShowingYear(),
					calendarGridViewAdapter.getShowingMonth(), 21, 0, 0, 0, 0),
					true);
			updateList();
			break;
		case R.id.txtToDay22:
			doClickDateInCurrentMonth(new DateTime(
					calendarGridViewAdapter.getShowingYear(),
					calendarGridViewAdapter.getShowingMonth(), 22, 0, 0, 0, 0),
					true);
			updateList();
			break;
		case R.id.txtToDay23:
			doClickDateInCurrentMonth(new DateTime(
					calendarGridViewAdapter.getShowingYear(),
					calendarGridViewAdapter.getShowingMonth(), 23, 0, 0, 0, 0),
					true);
			updateList();
			break;
		case R.id.txtToDay24:
			doClickDateInCurrentMonth(new DateTime(
					calendarGridViewAdapter.getShowingYear(),
					calendarGridViewAdapter.getShowingMonth(), 24, 0, 0, 0, 0),
					true);
			updateList();
			break;
		case R.id.txtToDay25:
			doClickDateInCurrentMonth(new DateTime(
					calendarGridViewAdapter.getShowingYear(),
					calendarGridViewAdapter.getShowingMonth(), 25, 0, 0, 0, 0),
					true);
			updateList();
			break;
		case R.id.txtToDay26:
			doClickDateInCurrentMonth(new DateTime(
					calendarGridViewAdapter.getShowingYear(),
					calendarGridViewAdapter.getShowingMonth(), 26, 0, 0, 0, 0),
					true);
			updateList();
			break;
		case R.id.txtToDay27:
			doClickDateInCurrentMonth(new DateTime(
					calendarGridViewAdapter.getShowingYear(),
					calendarGridViewAdapter.getShowingMonth(), 27, 0, 0, 0, 0),
					true);
			updateList();
			break;
		case R.id.txtToDay28:
			doClickDateInCurrentMonth(new DateTime(
					calendarGridViewAdapter.getShowingYear(),
					calendarGridViewAdapter.getShowingMonth(), 28, 0, 0, 0, 0),
					true);
			updateList();
			break;
		case R.id.txtToDay29:
			doClickDateInCurrentMonth(new DateTime(
					calendarGridViewAdapter.getShowingYear(),
					calendarGridViewAdapter.getShowingMonth(), 29, 0, 0, 0, 0),
					true);
			updateList();
			break;
		case R.id.txtToDay30:
			doClickDateInCurrentMonth(new DateTime(
					calendarGridViewAdapter.getShowingYear(),
					calendarGridViewAdapter.getShowingMonth(), 30, 0, 0, 0, 0),
					true);
			updateList();
			break;
		case R.id.txtToDay31:
			doClickDateInCurrentMonth(new DateTime(
					calendarGridViewAdapter.getShowingYear(),
					calendarGridViewAdapter.getShowingMonth(), 31, 0, 0, 0, 0),
					true);
			updateList();
			break;
		}
	}

	/**
	 * Applies the two filter checkboxes to CoreData, re-filters every view and replays the stored
	 * selection so the pop-up and day column match.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {
		case R.id.cbActivity:
			CoreData.showActivity = isChecked;
			notifyDataSetChanged();

			if (CoreData.selected == true) {
				doClickDateInCurrentMonth(new DateTime(CoreData.selectedYear,
						CoreData.selectedMonth, CoreData.selectedDate, 0, 0, 0,
						0), true);
			}
			break;
		case R.id.cbEvent:
			CoreData.showEvent = isChecked;

			// Turning events back on restores the level buttons from the unchanged
			// CoreData.intLevel, e.g. intLevel 2 lights buttons 1 and 2 and the first line;
			// turning them off dims all three.
			if (isChecked) {
				imgLevel1.setSelected(true);
				
				if (CoreData.intLevel > 1) {
					imgLevel2.setSelected(true);
					imgLevel_line1.setSelected(true);
				} else {
					imgLevel2.setSelected(false);
					imgLevel_line1.setSelected(false);
				}

				if (CoreData.intLevel > 2) {
					imgLevel3.setSelected(true);
					imgLevel_line2.setSelected(true);
				} else {
					imgLevel3.setSelected(false);
					imgLevel_line2.setSelected(false);
				}

				if (CoreData.intLevel == 1) {
					imgLevel1.setContentDescription(getString(R.string.content_description_level1_selected));
					imgLevel2.setContentDescription(getString(R.string.content_description_level2));
					imgLevel3.setContentDescription(getString(R.string.content_description_level3));
					
				} else if (CoreData.intLevel == 2) {
					imgLevel1.setContentDescription(getString(R.string.content_description_level1));
					imgLevel2.setContentDescription(getString(R.string.content_description_level2_selected));
					imgLevel3.setContentDescription(getString(R.string.content_description_level3));
					
				}
				else if (CoreData.intLevel == 3) {
					imgLevel1.setContentDescription(getString(R.string.content_description_level1));
					imgLevel2.setContentDescription(getString(R.string.content_description_level2));
					imgLevel3.setContentDescription(getString(R.string.content_description_level3_selected));
					
				}

			} else {
				imgLevel1.setSelected(false);
				imgLevel2.setSelected(false);
				imgLevel3.setSelected(false);
				
				imgLevel1.setContentDescription(getString(R.string.content_description_level1));
				imgLevel2.setContentDescription(getString(R.string.content_description_level2));
				imgLevel3.setContentDescription(getString(R.string.content_description_level3));
				
				imgLevel_line1.setSelected(false);
				imgLevel_line2.setSelected(false);
			}

			notifyDataSetChanged();

			if (CoreData.selected == true) {
				doClickDateInCurrentMonth(new DateTime(CoreData.selectedYear,
						CoreData.selectedMonth, CoreData.selectedDate, 0, 0, 0,
						0), true);
			}
			break;
		}

	}

	/**
	 * Shows the previous, current and next year around the adapter's showing year, e.g. Y - 1, Y
	 * and Y + 1. Each gets a spoken description ending in the button string.
	 */
	public void setBottomYear() {
		if (isEnglish()) {
			txtBottomYearPrev.setText((calendarGridViewAdapter.getShowingYear() - 1) + "");
			txtBottomYearNow.setText(calendarGridViewAdapter.getShowingYear()+ "");
			txtBottomYearNext.setText((calendarGridViewAdapter.getShowingYear() + 1) + "");
		} else {
			txtBottomYearPrev.setText((calendarGridViewAdapter.getShowingYear() - 1) + "");
			txtBottomYearNow.setText((calendarGridViewAdapter.getShowingYear())+ "");
			txtBottomYearNext.setText((calendarGridViewAdapter.getShowingYear() + 1) + "");
		}
		txtBottomYearPrev.setContentDescription(txtBottomYearPrev.getText().toString() + " " + getString(R.string.content_description_button));
		txtBottomYearNow.setContentDescription(txtBottomYearNow.getText().toString() + " " + getString(R.string.content_description_button));
		txtBottomYearNext.setContentDescription(txtBottomYearNext.getText().toString() + " " + getString(R.string.content_description_button));
	}

	/**
	 * Labels the neighbouring months on the list-mode bar and hides day buttons the showing month
	 * does not have.
	 */
	public void setBottomMonth() {
		if (isEnglish()) {

			// January and December wrap around: January shows DEC and FEB, December shows NOV and
			// JAN.
			if (calendarGridViewAdapter.getShowingMonth() == 1) {
				txtBottomMonthPrev
						.setText(monthNameArray[12]);
				txtBottomMonthNext
						.setText(monthNameArray[2]);
			} else if (calendarGridViewAdapter.getShowingMonth() == 12) {
				txtBottomMonthPrev
						.setText(monthNameArray[11]);
				txtBottomMonthNext
						.setText(monthNameArray[1]);
			} else {
				txtBottomMonthPrev
						.setText(monthNameArray[calendarGridViewAdapter.getShowingMonth() - 1]);
				txtBottomMonthNext
						.setText(monthNameArray[calendarGridViewAdapter.getShowingMonth() + 1]);
			}

		} else {

			// Non-English labels are the month number plus the month suffix, with the dedicated
			// month_12 and month_1 strings used at the wrap.
			if (calendarGridViewAdapter.getShowingMonth() == 1) {
				txtBottomMonthPrev.setText(getResources().getString(
						R.string.month_12));
				txtBottomMonthNext.setText((calendarGridViewAdapter.getShowingMonth() + 1)
						+ getResources().getString(R.string.month));
			} else if (calendarGridViewAdapter.getShowingMonth() == 12) {
				txtBottomMonthPrev.setText((calendarGridViewAdapter.getShowingMonth() - 1)
						+ getResources().getString(R.string.month));
				txtBottomMonthNext.setText(getResources().getString(
						R.string.month_1));
			} else {
				txtBottomMonthPrev.setText((calendarGridViewAdapter.getShowingMonth() - 1)
						+ getResources().getString(R.string.month));
				txtBottomMonthNext.setText((calendarGridViewAdapter.getShowingMonth() + 1)
						+ getResources().getString(R.string.month));
			}

		}
		
		txtBottomMonthPrev.setContentDescription(txtBottomMonthPrev.getText().toString() + " " + getString(R.string.content_description_button));
		txtBottomMonthNext.setContentDescription(txtBottomMonthNext.getText().toString() + " " + getString(R.string.content_description_button));

		DateTime thisMonth = new DateTime(
				calendarGridViewAdapter.getShowingYear(),
				calendarGridViewAdapter.getShowingMonth(), 1, 0, 0, 0, 0);

		int days = thisMonth.getNumDaysInMonth();
		Log.d("", "days: " + days);
		// All three are reset to visible first, so moving from February to a 31-day month brings
		// them back. Example: a 29-day month hides only 30 and 31.
		txtToDay31.setVisibility(View.VISIBLE);
		txtToDay30.setVisibility(View.VISIBLE);
		txtToDay29.setVisibility(View.VISIBLE);

		if (days < 31) {
			txtToDay31.setVisibility(View.GONE);
		}
		if (days < 30) {
			txtToDay30.setVisibility(View.GONE);
		}
		if (days < 29) {
			txtToDay29.setVisibility(View.GONE);
		}
	}

	/**
	 * Writes the showing month and year into all four title views, visible or not. English gives
	 * the upper-case month name then the year, e.g. MARCH followed by the year; otherwise the
	 * year, the year suffix, then the month name in Traditional Chinese.
	 */
	private void updateTopMonthYearTextView() {
		int month = calendarGridViewAdapter.getShowingMonth();
		int year = calendarGridViewAdapter.getShowingYear();

		if (isEnglish()) {

			listMonthYearTextViewTablet.setText((new DateTime(year, month, 1, 0, 0, 0, 0)
					.format("MMMM", Locale.ENGLISH)).toUpperCase() + " " + year);

			listMonthYearTextViewMobile.setText((new DateTime(year, month, 1, 0, 0, 0, 0)
					.format("MMMM", Locale.ENGLISH)).toUpperCase() + " " + year);
			
			monthMonthYearTextViewMobile.setText((new DateTime(year, month, 1, 0, 0, 0, 0)
					.format("MMMM", Locale.ENGLISH)).toUpperCase() + " " + year);

			monthMonthYearTextViewTablet.setText((new DateTime(year, month, 1, 0, 0, 0, 0)
					.format("MMMM", Locale.ENGLISH)).toUpperCase() + " " + year);

		} else {
			listMonthYearTextViewTablet.setText(year
					+ getResources().getString(R.string.year)
					+ (new DateTime(year, month, 1, 0, 0, 0, 0).format("MMMM",
							Locale.TRADITIONAL_CHINESE)).toUpperCase());

			listMonthYearTextViewMobile.setText(year
					+ getResources().getString(R.string.year)
					+ (new DateTime(year, month, 1, 0, 0, 0, 0).format("MMMM",
							Locale.TRADITIONAL_CHINESE)).toUpperCase());

			monthMonthYearTextViewMobile.setText(year
					+ getResources().getString(R.string.year)
					+ (new DateTime(year, month, 1, 0, 0, 0, 0).format("MMMM",
							Locale.TRADITIONAL_CHINESE)).toUpperCase());
			
			monthMonthYearTextViewTablet.setText(year
					+ getResources().getString(R.string.year)
					+ (new DateTime(year, month, 1, 0, 0, 0, 0).format("MMMM",
							Locale.TRADITIONAL_CHINESE)).toUpperCase());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rotation is handled in place by replaying the current selection against the new layout.
		super.onConfigurationChanged(newConfig);
		updateOrientationLayout();
	}

	/**
	 * Runnable that replays a saved date selection; it does nothing when the saved flag was false.
	 */
	private class Timer implements Runnable {

		int y, m, d;
		boolean selected;

		public Timer(int y, int m, int d, boolean selected) {
			this.y = y;
			this.m = m;
			this.d = d;
			this.selected = selected;
		}

		@Override
		public void run() {
			if (selected) {
				doClickDateInCurrentMonth(new DateTime(y, m, d, 0, 0, 0, 0),
						true);
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-lays out only when the orientation differs from the last one recorded, then records
		// the new one.
		if (getResources().getConfiguration().orientation != currentOrientation) {
			updateOrientationLayout();
			currentOrientation = getResources().getConfiguration().orientation;
		}

	}

	/**
	 * Captures the selection before clearAllDynamicViews, which ends with CoreData.setNothing. On
	 * tablets it then replays the saved selection through Timer after a one-second delay.
	 */
	private void updateOrientationLayout() {
		int tempMonth = CoreData.selectedMonth;
		int tempYear = CoreData.selectedYear;
		int tempDate = CoreData.selectedDate;
		boolean tempSelected = CoreData.selected;
		clearAllDynamicViews();

		if (isTablet) {

			Handler handler = new Handler();
			handler.postDelayed(new Timer(tempYear, tempMonth, tempDate,
					tempSelected), 1000);
		}
	}

	/**
	 * Redraws the tablet day column for the date in CoreData, without a highlight: timed events go
	 * to the hour grid and others to the all-day strip. Only events of the month the grid shows
	 * are searched, so a date outside it draws nothing.
	 */
	private void putSelectedDateForRightLayout() {
		Log.d("ttt", "putSelectedDateForRightLayout()");
		clearAllRightEventView();
		clearAllDayEvent();

		if (isTablet) {
			List<EventBean> todayEventBean = new ArrayList<EventBean>();

			int toHighLight = -1;
			for (int i = 0; i < getCurrentMonthEventList().size(); i++) {
				EventBean currItem = getCurrentMonthEventList().get(i);
				if (currItem.intDay == CoreData.selectedDate
						&& currItem.intMonth == CoreData.selectedMonth
						&& currItem.intYear == CoreData.selectedYear) {
					Log.d("", "" + currItem.eTitle);
					if (currItem.strStartTime.contains(":")) {
						todayEventBean.add(currItem);

					} else {
						putAllDayEvent(currItem);

					}
				}
			}

			putEventViewsToRightLayout(todayEventBean, toHighLight);
		}
	}

	/**
	 * Removes everything drawn for a selection: on tablets the day column, all-day strip and
	 * pop-up, on phones the day list. It also unmasks the last cell and resets the CoreData
	 * selection.
	 */
	private void clearAllDynamicViews() {
		Log.d("ttt", "clearAllDynamicViews()");
		if (isTablet) {
			clearAllRightEventView();
			clearAllDayEvent();
			clearEventWindow();
		} else {
			clearDayEventList();
		}

		if (lastSelectedGrid != null) {
			lastSelectedGrid.findViewById(R.id.black_mask).setVisibility(
					View.GONE);
		}

		CoreData.setNothing();
	}

	/**
	 * Empties the phone day list by refilling the shared dayEventBeans with nothing.
	 */
	private void clearDayEventList() {
		Log.d("ttt", "clearDayEventList()");
		dayEventBeans.clear();
		if (cdea != null) {
			cdea.setEventBeans(dayEventBeans);
		}
	}

	/**
	 * Builds a month and year picker starting at the showing month; DatePicker months are 0-based,
	 * hence the - 1, and the day starts at 1.
	 */
	private DatePickerDialog createDialogWithoutDateField(
			DatePickerDialog.OnDateSetListener callBack) {

		DatePickerDialog dpd = new DatePickerDialog(this, R.style.Theme_Dialog,
				callBack, calendarGridViewAdapter.getShowingYear(),
				calendarGridViewAdapter.getShowingMonth() - 1, 1);

		dpd.getDatePicker().setCalendarViewShown(false);
		dpd.setTitle("");

		// hide the day field via reflection so only month and year can be picked
		try {
			// The field names are platform internals. If they are absent nothing is hidden, and
			// any reflection error is swallowed, leaving a normal date picker.
			Field[] datePickerDialogFields = dpd
					.getClass().getDeclaredFields();
			for (Field datePickerDialogField : datePickerDialogFields) {
				if (datePickerDialogField.getName().equals("mDatePicker")) {
					datePickerDialogField.setAccessible(true);
					DatePicker datePicker = (DatePicker) datePickerDialogField
							.get(dpd);
					Field[] datePickerFields = datePickerDialogField
							.getType().getDeclaredFields();
					for (Field datePickerField : datePickerFields) {
						if ("mDaySpinner".equals(datePickerField.getName())
								|| "mDayPicker".equals(datePickerField
										.getName())) {
							datePickerField.setAccessible(true);
							Object dayPicker = datePickerField.get(datePicker);
							((View) dayPicker).setVisibility(View.GONE);
						}
					}
				}
			}
		} catch (Exception ex) {
		}

		return dpd;
	}

	/**
	 * Creates the grid adapter over allBeans, and must run before anything reads
	 * calendarGridViewAdapter. On tablets the grid's measured height is passed to the adapter and
	 * the grid is redrawn.
	 */
	private void initialSetupCalendar() {
		calendarGridView = (MatchParentGridView) findViewById(R.id.calendar_gridview);

		calendarGridViewAdapter = new CaldroidGridAdapter(this, allBeans);

		calendarGridView.setAdapter(calendarGridViewAdapter);

		calendarGridView
				.setOnHaveHeightListener(new MatchParentGridView.OnHaveHeightListener() {
					@Override
					public void onHaveHeight(int totalHeight) {
						if (isTablet) {
							calendarGridViewAdapter.setTotalMaxHeight(totalHeight);
							calendarGridViewAdapter.notifyDataSetChanged();

						}
					}
				});
	}

	/**
	 * Returns a new list of the events in the showing month and year, in allBeans order, which is
	 * date and time order once parseData has sorted it.
	 */
	private ArrayList<EventBean> getCurrentMonthEventList() {

		ArrayList<EventBean> monthsBeans = new ArrayList<EventBean>();

		for (int i = 0; i < allBeans.size(); i++) {
			if (allBeans.get(i).intMonth == calendarGridViewAdapter.getShowingMonth()
					&& allBeans.get(i).intYear == calendarGridViewAdapter
							.getShowingYear()) {
				monthsBeans.add(allBeans.get(i));
			}
		}
		return monthsBeans;

	}

	/**
	 * Steps back one month, wrapping month 1 of year Y to month 12 of Y - 1. The day is always 1,
	 * so every month and year pair is a valid date.
	 */
	private void prevMonth() {
		clearAllDynamicViews();
		int month = calendarGridViewAdapter.getShowingMonth() - 1;
		int year = calendarGridViewAdapter.getShowingYear();
		if (month <= 0) {
			month = 12;
			year--;
		}

		calendarGridViewAdapter.setAdapterDateTime(new DateTime(year, month, 1, 0,
				0, 0, 0));
		updateTopMonthYearTextView();

	}

	/**
	 * Keeps the month and steps the year back; like the other navigation methods it clears the
	 * selection first.
	 */
	private void prevYear() {
		clearAllDynamicViews();
		int month = calendarGridViewAdapter.getShowingMonth();
		int year = calendarGridViewAdapter.getShowingYear();
		year = year - 1;

		calendarGridViewAdapter.setAdapterDateTime(new DateTime(year, month, 1, 0,
				0, 0, 0));
		updateTopMonthYearTextView();

	}

	private void nextYear() {
		clearAllDynamicViews();
		int month = calendarGridViewAdapter.getShowingMonth();
		int year = calendarGridViewAdapter.getShowingYear();
		year = year + 1;

		calendarGridViewAdapter.setAdapterDateTime(new DateTime(year, month, 1, 0,
				0, 0, 0));
		updateTopMonthYearTextView();
	}

	/**
	 * Month 12 of year Y wraps to month 1 of Y + 1.
	 */
	private void nextMonth() {
		clearAllDynamicViews();
		int month = calendarGridViewAdapter.getShowingMonth() + 1;
		int year = calendarGridViewAdapter.getShowingYear();
		if (month > 12) {
			month = 1;
			year++;
		}

		calendarGridViewAdapter.setAdapterDateTime(new DateTime(year, month, 1, 0,
				0, 0, 0));
		updateTopMonthYearTextView();

	}

	/**
	 * month comes from the DatePicker and is 0-based, so 2 means March.
	 */
	private void goToMonth(int year, int month) {
		DateTime selectDateTime = new DateTime(year, month + 1, 1, 0, 0, 0, 0);
		calendarGridViewAdapter.setAdapterDateTime(selectDateTime);
		clearAllDynamicViews();
		updateTopMonthYearTextView();
		updateList();

	}

	/**
	 * Moves the grid to the current month, then selects today with the day column redrawn.
	 */
	private void toToday() {
		clearAllDynamicViews();
		calendarGridViewAdapter.setAdapterDateTime(CalendarHelper
				.convertDateToDateTime(new Date()));

		doClickToday(true);
		updateTopMonthYearTextView();

	}

	/**
	 * Keeps the showing year and switches the grid to the given 1-based month.
	 */
	private void toMonth(int month) {
		clearAllDynamicViews();
		int year = calendarGridViewAdapter.getShowingYear();
		calendarGridViewAdapter.setAdapterDateTime(new DateTime(year, month, 1, 0,
				0, 0, 0));
		updateTopMonthYearTextView();
	}

	/**
	 * getChildAt indexes the grid's current child views, so this assumes cell position and child
	 * index coincide.
	 */
	private void doClickCalendar(int position, boolean updateListLayout) {
		clickMonthEvent(position, calendarGridViewAdapter.getCount(),
				calendarGridView.getChildAt(position), updateListLayout);
	}

	private void doClickToday(boolean updateListLayout) {
		DateTime todayDateTime = calendarGridViewAdapter.getToday();
		doClickDateInCurrentMonth(todayDateTime, updateListLayout);
	}

	/**
	 * Sets the CoreData selection, clicks the matching grid cell if the date is among the
	 * displayed cells, then scrolls the list to that date.
	 */
	private void doClickDateInCurrentMonth(final DateTime dateTime, boolean updateListLayout) {
		Log.d("bbbbbbbb", "do click date in current month");

		CoreData.selected = true;
		CoreData.selectedDate = dateTime.getDay();
		CoreData.selectedMonth = dateTime.getMonth();
		CoreData.selectedYear = dateTime.getYear();

		// The grid also lists neighbouring-month days, but clickMonthEvent ignores those, so only
		// the in-month cell acts.
		for (int i = 0; i < calendarGridViewAdapter.getDatetimeList().size(); i++) {
			if (calendarGridViewAdapter.getDatetimeList().get(i).isSameDayAs(dateTime)) {
				doClickCalendar(i, updateListLayout);
			}
		}

		// wait until the list shows the selected month, then scroll to the selected date
		final Handler h = new Handler();
		h.post(new Runnable() {
			@Override
			public void run() {
				
				// Polls every 200 ms until the list's first section is in the selected month, then
				// scrolls to the first section on or after the selected date. Example: sections
				// for days 2, 5 and 9 with day 6 selected scroll to day 9. An empty list stops the
				// polling.
				String[] sectionTitleArray = cmea.getSections();
				if(sectionTitleArray.length==0){
					return;
				}
				SimpleDateFormat sdfFrom = new SimpleDateFormat("d/M/yyyy");
				Date d;
				try {
					d = sdfFrom.parse(sectionTitleArray[0]);
				} catch (ParseException e) {
					return;
				}
				if(d == null){
					return;
				}
				Log.d("bbbbbbbbb",""+ (d.getMonth()+1));
				if (d.getMonth()+1 != CoreData.selectedMonth) {
					h.postDelayed(this, 200);
				} else {
					DateTime selectedDateTime = new DateTime(
							CoreData.selectedYear, CoreData.selectedMonth,
							CoreData.selectedDate, 0, 0, 0, 0);


					for (int i = 0; i < sectionTitleArray.length; i++) {
						Log.d("123456",sectionTitleArray[i]);
						SimpleDateFormat sdf = new SimpleDateFormat("d/M/yyyy");
						Date listDate;
						try {
							listDate = sdf.parse(sectionTitleArray[i]);
							
							
							// Date.getYear and getMonth count from 1900 and from 0, hence the +
							// 1900 and + 1.
							DateTime listDateTime = new DateTime(listDate.getYear()+1900, listDate.getMonth()+1,
									listDate.getDate(), 0, 0, 0, 0);

							if (listDateTime.gteq(selectedDateTime)) {

								eventListCalendar.smoothScrollToPosition(cmea
										.getPositionForSection(i));
								Log.d("123456","scroll to " + sectionTitleArray[i]);
								
									return;
								
								
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}

					}

				}
			}

		});

	}

	/**
	 * Orders by day of month only, compared as two-digit strings (05 before 12), which matches
	 * numeric order. Collections.sort is stable, so events of one day keep their incoming time
	 * order.
	 */
	public class ComparatorEvent implements Comparator<EventBean> {

		NumberFormat nf = new DecimalFormat("00");

		@Override
		public int compare(EventBean lhs, EventBean rhs) {
			return nf.format(lhs.intDay).compareTo(nf.format(rhs.intDay));
		}

	}

	/**
	 * Binds the title and arrow views. Tablets show the tablet titles and hide the weekday header
	 * and arrows; phones show the mobile titles and fill the weekday header. Listeners go on the
	 * mobile views in both cases, but on tablets those views are GONE.
	 */
	private void onTabletTitleView() {

		listMonthYearTextViewTablet = (TextView) findViewById(R.id.list_month_year_textview_for_tablet);
		listMonthYearTextViewMobile = (TextView) findViewById(R.id.list_month_year_textview_for_mobile);
		
		monthMonthYearTextViewTablet = (TextView) findViewById(R.id.month_month_year_textview_for_tablet);
		monthMonthYearTextViewMobile = (TextView) findViewById(R.id.month_month_year_textview_for_mobile);
		monthRightArrowMobile = (Button) findViewById(R.id.month_right_arrow_for_mobile);
		monthLeftArrowMobile = (Button) findViewById(R.id.month_left_arrow_for_mobile);

		
		listRightArrowMobile = (Button) findViewById(R.id.list_right_arrow_for_mobile);
		listLeftArrowMobile = (Button) findViewById(R.id.list_left_arrow_for_mobile);

		GridView weekdayGridView = (GridView) findViewById(R.id.weekday_gridview);

		if (isTablet) {
			listMonthYearTextViewTablet.setVisibility(View.VISIBLE);
			listMonthYearTextViewMobile.setVisibility(View.GONE);
			
			monthMonthYearTextViewTablet.setVisibility(View.VISIBLE);
			monthMonthYearTextViewMobile.setVisibility(View.GONE);

			weekdayGridView.setVisibility(View.GONE);
		
		
        findViewById(R.id.horizontalline).setVisibility(View.VISIBLE);
        listMonthYearTextViewTablet.setVisibility(View.VISIBLE);
        monthMonthYearTextViewTablet.setVisibility(View.VISIBLE);
        
        listMonthYearTextViewMobile.setVisibility(View.GONE);
        monthMonthYearTextViewMobile.setVisibility(View.GONE);
        monthRightArrowMobile.setVisibility(View.GONE);
        monthLeftArrowMobile.setVisibility(View.GONE);
        
        listRightArrowMobile.setVisibility(View.GONE);
        listLeftArrowMobile.setVisibility(View.GONE);
        
		}else{
	        listMonthYearTextViewMobile.setVisibility(View.VISIBLE);
	        listMonthYearTextViewTablet.setVisibility(View.GONE);
	        monthMonthYearTextViewMobile.setVisibility(View.VISIBLE);
	        monthMonthYearTextViewTablet.setVisibility(View.GONE);

	        WeekdayArrayAdapter weekdaysAdapter = new WeekdayArrayAdapter(
					this, R.layout.simple_list_item_1, getDaysOfWeek());
        
		    weekdayGridView.setAdapter(weekdaysAdapter);
		}

		listMonthYearTextViewMobile.setOnClickListener(this);
		
		monthMonthYearTextViewMobile.setOnClickListener(this);
		monthRightArrowMobile.setOnClickListener(this);
		monthLeftArrowMobile.setOnClickListener(this);

		listRightArrowMobile.setOnClickListener(this);
		listLeftArrowMobile.setOnClickListener(this);
		

	}
	
	/**
	 * Initialize and return an instance of ArrayList of string to be the days
	 * in week
	 */
	private ArrayList<String> getDaysOfWeek() {
		ArrayList<String> list = new ArrayList<String>();

		// Takes the first seven entries of the weekday array, which must have at least seven.
		String[] weekday = getResources().getStringArray(R.array.weekday);
		for (int i = 0; i < 7; i++) {
			list.add(weekday[i]);
		}

		return list;
	}
}
