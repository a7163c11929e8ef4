/*
 * Backs a flat list of one day's events from a single EventBean list that the adapter holds by
 * reference. Rows use the same layout and text rules as the month view, and also show a talkback
 * button for museum activities and astronomical events. A tap on either kind opens
 * CalendarDetailActivity with the event and a type of 0 for an activity or 1 for an astronomical
 * event; other events do nothing.
 */
package gov.lordenor.android.hk.share.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnevo.Utilities.EventBean;

import gov.lordenor.android.hk.R;
import gov.lordenor.android.hk._AbstractActivity;
import gov.lordenor.android.hk.calendar.CalendarDetailActivity;
import gov.lordenor.android.hk.share.CoreData;

import java.util.ArrayList;
import java.util.Locale;

public class CalendarDayEventAdapter extends BaseAdapter implements
        AdapterView.OnItemClickListener {
    /**
     * Replaced outright by the constructor, so the initial empty list is never read.
     */
    private ArrayList<EventBean> beans = new ArrayList<EventBean>();
    private Context mContext;
    protected LayoutInflater inflater;
    /**
     * Moon-phase prefixes, read once from resources and matched against each event's English
     * title.
     */
    protected String strNewMoon, strFirstMon, strFullMoon, strLastMoon;

    public CalendarDayEventAdapter(Context context, ArrayList<EventBean> beans) {
        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Keeps the caller's list itself, so later changes by the caller appear after
        // notifyDataSetChanged; the list must not be null or getCount throws NullPointerException.
        this.beans = beans;
        strNewMoon = context.getString(R.string.moonface_1);
        strFirstMon = context.getString(R.string.moonface_2);
        strFullMoon = context.getString(R.string.moonface_3);
        strLastMoon = context.getString(R.string.moonface_4);
    }

    public void setEventBeans(ArrayList<EventBean> beans) {
        // Swaps in a new list reference and redraws; the old list is no longer read.
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public EventBean getItem(int position) {

        // Positions outside 0 to size-1 throw IndexOutOfBoundsException from ArrayList.get.
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list changes.
        return position;
    }

    class ViewHolder {
        TextView txtTitle, txtTime, txtDesc;
        ImageView imgMoon, imgAct, imgEvent;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Binds one row; imgEvent is never given an image here, so it keeps the one from the
        // layout.
        EventBean bean = getItem(position);
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in the tag; only new rows are inflated and
        // looked up.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listitem_calendar_dayevent, null);

            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);

            holder.txtDesc = (TextView) convertView.findViewById(R.id.txtDesc);
            holder.imgAct = (ImageView) convertView.findViewById(R.id.imgAct);
            holder.imgMoon = (ImageView) convertView.findViewById(R.id.imgMoon);
            holder.imgEvent = (ImageView) convertView.findViewById(R.id.imgEvent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The talkback button is looked up on each call rather than cached, and it is hidden for
        // events that are neither kind.
        if (bean.isAstronomicalEvent || bean.isMuseumActivity) {
            convertView.findViewById(R.id.talkback_button).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.talkback_button).setVisibility(View.GONE);
        }
        // The context must be an _AbstractActivity; its language decides between the English and
        // Chinese fields, and "NIL" shows as empty text.
        if (((_AbstractActivity) mContext).isEnglish()) {

            if (!bean.eTitle.equalsIgnoreCase("NIL")) {
                holder.txtTitle.setText(bean.eTitle);
            } else {
                holder.txtTitle.setText("");
            }
            if (!bean.strStartTime.equalsIgnoreCase("NIL")) {
                // Equal start and end times show once; otherwise they show as start - end.
                if (bean.strStartTime.equals(bean.strEndTime)) {
                    holder.txtTime.setText(bean.strStartTime);
                } else {
                    holder.txtTime.setText(bean.strStartTime + " - " + bean.strEndTime);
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
                    holder.txtTime.setText(bean.strStartTime + " - " + bean.strEndTime);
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

        // set Moon
        if (bean.eTitle.toLowerCase(Locale.ENGLISH).startsWith(strNewMoon)) {
            // Reached when the lower-cased English title starts with the moonface_1 text. Prefixes
            // are tried in order moonface_1 to moonface_4, so the first match wins even for
            // Chinese titles. Each moon branch leaves only the moon icon visible.
            holder.imgMoon.setVisibility(View.VISIBLE);
            holder.imgMoon.setImageResource(R.drawable.calendar_icon_new_moon);

            holder.imgEvent.setVisibility(View.INVISIBLE);
            holder.imgAct.setVisibility(View.INVISIBLE);
        } else if (bean.eTitle.toLowerCase(Locale.ENGLISH).startsWith(strFirstMon)) {
            holder.imgMoon.setVisibility(View.VISIBLE);
            holder.imgMoon.setImageResource(R.drawable.calendar_icon_first_moon);
            holder.imgEvent.setVisibility(View.INVISIBLE);
            holder.imgAct.setVisibility(View.INVISIBLE);
        } else if (bean.eTitle.toLowerCase(Locale.ENGLISH).startsWith(strFullMoon)) {
            holder.imgMoon.setVisibility(View.VISIBLE);
            holder.imgMoon.setImageResource(R.drawable.calendar_icon_full_moon);
            holder.imgEvent.setVisibility(View.INVISIBLE);
            holder.imgAct.setVisibility(View.INVISIBLE);
        } else if (bean.eTitle.toLowerCase(Locale.ENGLISH).startsWith(strLastMoon)) {
            holder.imgMoon.setVisibility(View.VISIBLE);
            holder.imgMoon.setImageResource(R.drawable.calendar_icon_last_moon);
            holder.imgEvent.setVisibility(View.INVISIBLE);
            holder.imgAct.setVisibility(View.INVISIBLE);
        } else {
            // Set eventbean normal
            if (bean.strLevel.equalsIgnoreCase("NIL")) {
                // Level rules: "NIL" shows the activity icon, "1" always gets a star, and "2" and
                // "3" get a star only when CoreData.intLevel is above 1 or 2. At the default
                // intLevel of 3 every level gets a star. All three icons are set in each branch
                // because rows are recycled.
                holder.imgAct.setVisibility(View.VISIBLE);
                holder.imgMoon.setVisibility(View.INVISIBLE);
                holder.imgEvent.setVisibility(View.INVISIBLE);
            } else if (bean.strLevel.equalsIgnoreCase("1")) {
                holder.imgEvent.setVisibility(View.VISIBLE);
                holder.imgAct.setVisibility(View.INVISIBLE);
                holder.imgMoon.setVisibility(View.INVISIBLE);
            } else if (bean.strLevel.equalsIgnoreCase("2") && CoreData.intLevel > 1) {
                holder.imgEvent.setVisibility(View.VISIBLE);
                holder.imgAct.setVisibility(View.INVISIBLE);
                holder.imgMoon.setVisibility(View.INVISIBLE);
            } else if (bean.strLevel.equalsIgnoreCase("3") && CoreData.intLevel > 2) {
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // isMuseumActivity is checked first, so an event flagged as both opens with type 0.
        if (getItem(position).isMuseumActivity) {
            Intent i = new Intent(mContext, CalendarDetailActivity.class);
            i.putExtra("event", getItem(position));
            i.putExtra("type", 0);
            mContext.startActivity(i);
        } else if (getItem(position).isAstronomicalEvent) {
            // Events that are neither a museum activity nor an astronomical event ignore the tap.
            Intent i = new Intent(mContext, CalendarDetailActivity.class);
            i.putExtra("event", getItem(position));
            i.putExtra("type", 1);
            mContext.startActivity(i);
        }
    }

}
