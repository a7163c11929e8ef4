/*
 * Fills a month grid for a calendar view. setAdapterDateTime asks CalendarHelper for the whole
 * weeks around the chosen month, starting on Sunday, and keeps that month's events; getView then
 * draws one cell per date. The isTablet boolean resource picks one of two cell forms: tablets get
 * a weekday header row, a today marker and one titled row per matching event, while phones get
 * moon, activity and event icons. Static CoreData flags decide which events appear and which day
 * is highlighted, so a change there shows only after the grid redraws.
 */
package gov.lordenor.android.hk.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnevo.Utilities.EventBean;

import gov.lordenor.android.hk.R;
import gov.lordenor.android.hk._AbstractActivity;
import gov.lordenor.android.hk.share.CoreData;

import com.roomorama.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Grid adapter to display each cell in the month view
 * Override this to create your custom date cell view
 * 
 */
public class CaldroidGridAdapter extends BaseAdapter
{
	/**
	 * Day numbers run from 1 = Sunday to 7 = Saturday; SUNDAY is passed to
	 * CalendarHelper.getFullWeeks as the first column.
	 */
	public static int SUNDAY = 1;
    public static int MONDAY = 2;
    public static int TUESDAY = 3;
    public static int WEDNESDAY = 4;
    public static int THURSDAY = 5;
    public static int FRIDAY = 6;
    public static int SATURDAY = 7;
    
    // References to other sources
    protected Context context;
    protected LayoutInflater inflater;
    protected Resources resources;
    protected int month;
    protected int year;
    /**
     * Holds every event; currentMonthEventBeans is its subset for the shown month and year, and it
     * is rebuilt whenever either changes, as setAdapterDateTime and setEventBean do.
     */
    protected ArrayList<EventBean> beans;
    protected ArrayList<EventBean> currentMonthEventBeans;
    protected ArrayList<DateTime> datetimeList;

 // For extra customization
    protected int startDayOfWeek;
    protected boolean sixWeeksInCalendar;
    protected String strNewMoon; 
    protected String strFirstMon; 
    protected String strFullMoon; 
    protected String strLastMoon;
    // Today in DateTime
    protected DateTime today;
    /**
     * Grid index of day 1 of the shown month; getView sets it as a side effect, so it stays -1
     * until that cell has been drawn.
     */
    int firstOfMonthPosition = -1;
	/**
	 * Height shared among the grid rows; -1 leaves cell heights to the layout.
	 */
	private int totalMaxHeight = -1;
    
	/**
	 * beans must be non-null, because the constructor filters it straight away; the grid opens on
	 * today's month.
	 */
	public CaldroidGridAdapter(Context context, ArrayList<EventBean> beans)
	{
		this.context = context;

        // The resource object for the moon phase strings
        resources = context.getResources();
        this.beans = beans;
        
		// getView matches these moon-phase prefixes against lowercased titles, so only lowercase
		// resource strings can match.
		strNewMoon = resources.getString(R.string.moonface_1);
        strFirstMon = resources.getString(R.string.moonface_2);
        strFullMoon = resources.getString(R.string.moonface_3);
        strLastMoon = resources.getString(R.string.moonface_4);
        


        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);               
        
        setAdapterDateTime(getToday());
    }
    
 // Set adapter's month and year
    public void setAdapterDateTime(DateTime dateTime) {

        // Get month and year to display
        month = dateTime.getMonth();
        year = dateTime.getYear();
        
        // The grid always starts on Sunday and holds whole weeks, so getView divides the count by
        // 7 to get the number of rows.
        startDayOfWeek = SUNDAY;
        sixWeeksInCalendar = false;
        
        datetimeList = CalendarHelper.getFullWeeks(month, year,
                startDayOfWeek, sixWeeksInCalendar);
        
        Log.d("","this.month "+month +" this.year "+year);
        // Rebuilt before notifyDataSetChanged so that redrawn cells see the new month's events.
        currentMonthEventBeans = getCurrentMonthEventList();
        notifyDataSetChanged();
    }
    
    public ArrayList<DateTime> getDatetimeList()
    {
    	return this.datetimeList;
    }
    
    
    
    /**
     * Tablet cells fill dateLayout, eventLayout, txtDay and txtToday; phone cells fill the three
     * icons; both use txtDate and blackMask.
     */
    class ViewHolder {
        TextView txtDate;
        TextView txtDay;
        TextView txtToday;
        RelativeLayout dateLayout;
        LinearLayout eventLayout;
        ImageView imgAct;
		ImageView imgMoon;
		ImageView imgEvent;
		View blackMask;
    }
    
    public int getShowingMonth(){
    	return month;
    }
    public int getShowingYear(){
    	return year;
    }
    
    /**
     * Return the full EventBeans list
     */
    public ArrayList<EventBean> getEventBean(){
    	return beans;
    }
    
    public void setEventBean(ArrayList<EventBean> beans){
    	this.beans = beans;
    	currentMonthEventBeans = getCurrentMonthEventList();
    	notifyDataSetChanged();
    }
    
	/**
     * Calendar's today
     */
    protected DateTime getToday() {
        // Computed once and cached, so later calls keep the date of the first call.
        if (today == null) {
            today = CalendarHelper.convertDateToDateTime(new Date());
        }
        return today;
    }


	@Override
	public int getCount()
	{
		return datetimeList.size();
	}

	/**
	 * Cells are addressed by position through getDatetimeList, so no item or id is supplied.
	 */
	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	/**
	 * Notifies only on a real change, so repeated calls with the same height cause no redraw.
	 */
	public void setTotalMaxHeight(int height) {
		if (totalMaxHeight != height) {
			totalMaxHeight = height;
			Log.d("totalMaxHeight", "totalMaxHeight " + totalMaxHeight);
			notifyDataSetChanged();
		}
	}
	
	public int getTotalMaxHeight() {
		return totalMaxHeight;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Log.d("getView","getView for month "+month);
		// Both branches recycle convertView through its ViewHolder tag and reset each view they
		// may show, because a recycled cell still carries another date's state.
		if (context.getResources().getBoolean(R.bool.isTablet)){
			ViewHolder holder;
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.date_cell, null);
				holder.dateLayout = (RelativeLayout)convertView.findViewById(R.id.cell_date_layout);
				holder.eventLayout = (LinearLayout)convertView.findViewById(R.id.cell_event_layout);
				holder.txtDay = (TextView)convertView.findViewById(R.id.txtDay);
				holder.txtToday = (TextView)convertView.findViewById(R.id.txtToday);
				holder.txtDate = (TextView)convertView.findViewById(R.id.txtDate);
	    		holder.blackMask = convertView.findViewById(R.id.black_mask);
	    		convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			if (totalMaxHeight > 0) {
				// Rows share the height equally: 35 cells make 5 rows, so a 1000-pixel total gives
				// 200 pixels per cell.
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, totalMaxHeight / (getCount() / 7)));
			}

			final String[] weekday = context.getResources().getStringArray(R.array.weekday);
			// Only the first row shows weekday names, indexed by position, which lines up because
			// the grid starts on Sunday.
			if (position < 7){
				holder.txtDay.setVisibility(View.VISIBLE);
				holder.txtDay.setText(weekday[position]);
			}else{
				holder.txtDay.setVisibility(View.GONE);
			}
			holder.txtToday.setVisibility(View.GONE);
			// Event rows are rebuilt from scratch on each call.
			holder.eventLayout.removeAllViews();
			final DateTime dateTime = datetimeList.get(position);
			holder.txtDate.setText(Integer.toString(dateTime.getDay()));
			// blackMask marks the day selected in CoreData; a date from a neighbouring month can
			// match too, since the check uses the cell's own year and month.
			if (CoreData.selected && CoreData.selectedYear==dateTime.getYear() && CoreData.selectedMonth==dateTime.getMonth() && CoreData.selectedDate==dateTime.getDay())
	    		holder.blackMask.setVisibility(View.VISIBLE);
	    	else holder.blackMask.setVisibility(View.GONE);
			
			DateTime firstOfMonth = new DateTime(year, month, 1, 0, 0, 0, 0);
	        if (dateTime.isSameDayAs(firstOfMonth)) {
	            this.firstOfMonthPosition = position;
	        }
			if (dateTime.isSameDayAs(CalendarHelper.convertDateToDateTime(new Date()))){//if today
				// Only the txtToday line depends on this check, so today's translucent black
				// background also appears in the header row.
				if(position >= 7)//for the first week, don't show today
				holder.txtToday.setVisibility(View.VISIBLE);
				holder.dateLayout.setBackgroundColor(0x33000000);
			}else{
				holder.txtToday.setVisibility(View.GONE);
				holder.dateLayout.setBackgroundColor(Color.TRANSPARENT);
			}
			
			// Events are drawn only on days of the shown month; leading and trailing days from
			// other months stay empty.
			if (dateTime.getMonth() == month){				
				// Each event on this day inflates its own row. A moon-phase title prefix wins;
				// otherwise strLevel decides: NIL needs CoreData.showActivity, 1 needs showEvent,
				// and 2 or 3 also need CoreData.intLevel above 1 or 2. With intLevel 2, levels 1
				// and 2 show and level 3 is skipped.
				for (EventBean b:currentMonthEventBeans){
					if (dateTime.getDay()==b.intDay){
						View view = View.inflate(context, R.layout.date_cell_event, null);
						ImageView imgAct = (ImageView)view.findViewById(R.id.imgAct);
						ImageView imgMoon = (ImageView)view.findViewById(R.id.imgMoon);
						ImageView imgEvent = (ImageView)view.findViewById(R.id.imgEvent);
						TextView title = (TextView)view.findViewById(R.id.eventTitle);
						boolean isAdd = false;
						if (b.eTitle.toLowerCase(Locale.ENGLISH).startsWith(strNewMoon)){
							isAdd = true;
							imgMoon.setVisibility(View.VISIBLE);
							imgMoon.setImageResource(R.drawable.calendar_icon_new_moon);
						}else if (b.eTitle.toLowerCase(Locale.ENGLISH).startsWith(strFirstMon)){
							isAdd = true;
							imgMoon.setVisibility(View.VISIBLE);
							imgMoon.setImageResource(R.drawable.calendar_icon_first_moon);
						}else if (b.eTitle.toLowerCase(Locale.ENGLISH).startsWith(strFullMoon)){
							isAdd = true;
							imgMoon.setVisibility(View.VISIBLE);
							imgMoon.setImageResource(R.drawable.calendar_icon_full_moon);
						}else if (b.eTitle.toLowerCase(Locale.ENGLISH).startsWith(strLastMoon)){
							isAdd = true;
							imgMoon.setVisibility(View.VISIBLE);
							imgMoon.setImageResource(R.drawable.calendar_icon_last_moon);
						}else if (b.strLevel.equalsIgnoreCase("NIL") && CoreData.showActivity) {
							isAdd = true;
							imgAct.setVisibility(View.VISIBLE);
						}else if (b.strLevel.equalsIgnoreCase("1") && CoreData.showEvent) {
							isAdd = true;
							imgEvent.setVisibility(View.VISIBLE);
						}else if (b.strLevel.equalsIgnoreCase("2") && CoreData.intLevel > 1 && CoreData.showEvent){
							isAdd = true;
							imgEvent.setVisibility(View.VISIBLE);
						}else if (b.strLevel.equalsIgnoreCase("3") && CoreData.intLevel > 2 && CoreData.showEvent){
							isAdd = true;
							imgEvent.setVisibility(View.VISIBLE);
						}
						
						// Rows that match no rule are dropped; the title follows the activity's
						// language, so context must be an _AbstractActivity.
						if (isAdd){
							holder.eventLayout.addView(view);
		   					if (((_AbstractActivity)context).isEnglish())
		   						title.setText(b.eTitle);
		   					else title.setText(b.cTitle);
						}
					}
				}
			}
		}else{
			ViewHolder holder;
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.date_cell, null);
				holder.txtDate = (TextView)convertView.findViewById(R.id.txtDate);
				holder.imgAct = (ImageView)convertView.findViewById(R.id.imgAct);
				holder.imgMoon = (ImageView)convertView.findViewById(R.id.imgMoon);
				holder.imgEvent = (ImageView)convertView.findViewById(R.id.imgEvent);
				holder.blackMask = convertView.findViewById(R.id.black_mask);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			if (totalMaxHeight > 0) {
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, totalMaxHeight / (getCount() / 7)));
			}
			
			// Icons are cleared first because the holder may come from another date.
			holder.imgAct.setVisibility(View.GONE);
			holder.imgMoon.setVisibility(View.GONE);
			holder.imgEvent.setVisibility(View.GONE);
			
			final DateTime dateTime = datetimeList.get(position);
			holder.txtDate.setText(Integer.toString(dateTime.getDay()));
			if (CoreData.selected && CoreData.selectedYear==dateTime.getYear() && CoreData.selectedMonth==dateTime.getMonth() && CoreData.selectedDate==dateTime.getDay())
	    		holder.blackMask.setVisibility(View.VISIBLE);
	    	else holder.blackMask.setVisibility(View.GONE);
			
			DateTime firstOfMonth = new DateTime(year, month, 1, 0, 0, 0, 0);
	        if (dateTime.isSameDayAs(firstOfMonth)) {
	            this.firstOfMonthPosition = position;
	        }
			
			if (dateTime.getMonth() == month){				
				// Several events on one day only switch icons on; the moon icon shows the last
				// phase matched in list order.
				for (EventBean b:currentMonthEventBeans){
					if (dateTime.getDay()==b.intDay){
						
						if (b.eTitle.toLowerCase(Locale.ENGLISH).startsWith(strNewMoon)){
							holder.imgMoon.setVisibility(View.VISIBLE);
							holder.imgMoon.setImageResource(R.drawable.calendar_icon_new_moon);
						}else if (b.eTitle.toLowerCase(Locale.ENGLISH).startsWith(strFirstMon)){
							holder.imgMoon.setVisibility(View.VISIBLE);
							holder.imgMoon.setImageResource(R.drawable.calendar_icon_first_moon);
						}else if (b.eTitle.toLowerCase(Locale.ENGLISH).startsWith(strFullMoon)){
							holder.imgMoon.setVisibility(View.VISIBLE);
							holder.imgMoon.setImageResource(R.drawable.calendar_icon_full_moon);
						}else if (b.eTitle.toLowerCase(Locale.ENGLISH).startsWith(strLastMoon)){
							holder.imgMoon.setVisibility(View.VISIBLE);
							holder.imgMoon.setImageResource(R.drawable.calendar_icon_last_moon);
						}else if (b.strLevel.equalsIgnoreCase("NIL")) {
							holder.imgAct.setVisibility(View.VISIBLE);
						}else if (b.strLevel.equalsIgnoreCase("1")) {
							holder.imgEvent.setVisibility(View.VISIBLE);
						}else if (b.strLevel.equalsIgnoreCase("2") && CoreData.intLevel > 1){
							holder.imgEvent.setVisibility(View.VISIBLE);
						}else if (b.strLevel.equalsIgnoreCase("3") && CoreData.intLevel > 2){
							holder.imgEvent.setVisibility(View.VISIBLE);
						}
					}						
				}
			}
			// Applied after the loop, so a hidden category stays hidden even when an event turned
			// its icon on.
			if (!CoreData.showEvent){
				holder.imgEvent.setVisibility(View.GONE);
			}if (!CoreData.showActivity){
				holder.imgAct.setVisibility(View.GONE);
			}
		}
    	return convertView;
	}
	public int getFirstOfMonthPosition(){
		return firstOfMonthPosition ;
	}
    
    /**
     * Keeps, in their original order, the beans whose intMonth and intYear equal the shown month;
     * an empty result leaves every cell without events.
     */
    private ArrayList<EventBean> getCurrentMonthEventList(){
    	ArrayList<EventBean> monthsBeans = new ArrayList<EventBean>();
    	for (int i=0;i<beans.size();i++){
    		if (beans.get(i).intMonth==getShowingMonth() && beans.get(i).intYear==getShowingYear())
    			monthsBeans.add(beans.get(i));    		
    	}
    	
    	return monthsBeans;
    }
    
}
