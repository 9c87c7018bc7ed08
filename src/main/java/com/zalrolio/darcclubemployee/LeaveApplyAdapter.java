/*
 * Builds calendar grid cells for choosing a leave day. Each cell shows its day number, is shaded
 * by whether it falls in currentDate's month, and gets a marker when an attendance_date in
 * allEvents matches it. Every cell's date text is clickable and reports its own date to the
 * OnItemClick callback as an unpadded year-month-day string. The date travels from getView to the
 * click handler as the view's tag and is recovered by parsing the tag's text. All getView calls
 * share one Calendar, dateCal, which is reset to each cell's date.
 */
package com.zalrolio.darcclubemployee;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveApplyAdapter extends ArrayAdapter {
    private static final String TAG = "LeaveApplyAdapter";
    private LayoutInflater mInflater;
    private List<Date> monthlyDates;
    private Calendar currentDate;
    private List<JSONObject> allEvents;
    private LinearLayout cell;
    private TextView eventIndicator,cellNumber,calendar_date_id,apply_id;
    private int dayValue,displayMonth,displayYear;
    int currentWeekDay,currentday,currentMonth,currentYear;
    OnItemClick onItemClick;
    String day,applyid,month,year,formatedDate;
    Dialog leavecancelDialog;
    /**
     * One instance reused by every getView call; it holds the date of the last cell bound, so it
     * is only meaningful right after setTime.
     */
    Calendar dateCal ;
    public interface OnItemClick {
        void onItemClick(String date);
    }

    public void setOnClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }
    SharedPreferences sharedPreferences;

    /**
     * currentday and currentWeekDay start from today's date, but getView overwrites both for every
     * cell it binds.
     */
    public LeaveApplyAdapter(Context context, List<Date> monthlyDates, Calendar currentDate, ArrayList<JSONObject> allEvents) {
        super(context, R.layout.single_cell_layout);
        this.monthlyDates = monthlyDates;
        this.currentDate = currentDate;
        this.allEvents = allEvents;
        mInflater = LayoutInflater.from(context);

        dateCal = Calendar.getInstance();
        setCurrentDayOfMonth(dateCal.get(Calendar.DAY_OF_MONTH));
        setCurrentWeekDay(dateCal.get(Calendar.DAY_OF_WEEK));
    }

    @Override
    public int getCount() {
        return monthlyDates.size();
    }

    @Override
    public Object getItem(int position) {
        return monthlyDates.get(position);
    }

    @Override
    public int getPosition(Object item) {
        return monthlyDates.indexOf(item);
    }


    private void setCurrentDayOfMonth(int currentDay) {
        this.currentday = currentDay;
    }
    public void setCurrentWeekDay(int currentWeekDay) {
        this.currentWeekDay = currentWeekDay;
    }

    @Override
    public View getView(final int position, View rowview, ViewGroup parent) {

        final Date monthDate = monthlyDates.get(position);

        sharedPreferences = getContext().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        dateCal.setTime(monthDate);
        dayValue = dateCal.get(Calendar.DAY_OF_MONTH);
        displayMonth = dateCal.get(Calendar.MONTH) + 1;
        displayYear = dateCal.get(Calendar.YEAR);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this gives 0 to 6, and it
        // describes the displayed cell, not today.
        currentWeekDay = dateCal.get(Calendar.DAY_OF_WEEK)-1;
        // Taken from the currentDate passed in, not from the device clock, so shading follows the
        // month being shown.
        currentday = currentDate.get(Calendar.DAY_OF_MONTH);
        currentMonth = currentDate.get(Calendar.MONTH) + 1;
        currentYear = currentDate.get(Calendar.YEAR);
        Log.e("CURRENTDATE", ""+currentYear+"-"+currentMonth+"-"+currentday);

        if (rowview == null) {
            rowview = mInflater.inflate(R.layout.single_cell_layout, parent, false);
        }

        if (displayMonth == currentMonth && displayYear == currentYear) {
            rowview.setBackgroundColor(Color.parseColor("#ffddce83"));
        } else {
            rowview.setBackgroundColor(Color.parseColor("#cccccc"));
        }

        cellNumber = rowview.findViewById(R.id.calendar_date_id);
        cellNumber.setText(String.valueOf(dayValue));
        cell=rowview.findViewById(R.id.cell);
        calendar_date_id = rowview.findViewById(R.id.calendar_date_id);
        eventIndicator = rowview.findViewById(R.id.event_id);
        eventIndicator.setVisibility(View.GONE);
        Calendar eventCalendar = Calendar.getInstance();

        // A new listener replaces the old one on every bind, so a recycled cell reports the date
        // it now shows and not a previous one.
        calendar_date_id.setTag(monthDate);
        calendar_date_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds the cell's Date; its toString() text is parsed back and reported as y-M-d
                final String tag = String.valueOf(view.getTag());
                // Matches the text Date.toString produces, which uses English day and month names
                // whatever the device locale; Locale.ENGLISH keeps the parse in step with it.
                DateFormat inputFormat = new SimpleDateFormat("E MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
                Date dateStr = null;
                try {
                    dateStr = inputFormat.parse(tag);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Log.e("ConvertedDate", ""+dateStr);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dateStr);
                // Calendar months count from zero, hence the +1. Parts are not padded, so the
                // fifth of March becomes year-3-5.
                formatedDate = calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH) + 1)+"-"+calendar.get(Calendar.DAY_OF_MONTH);
                    // Exceptions thrown by the callback, including the one from an unset listener,
                    // are printed and swallowed, so a tap never ends the activity from here.
                    try {
                        onItemClick.onItemClick(formatedDate);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
            }
        });

        // Only sets the marker; every cell is already clickable. Each date needs three numeric
        // dash-separated parts, and the numeric comparison treats 03 and 3 as equal.
        for(int i = 0; i<allEvents.size();i++)
        {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("YYYY-mm-dd");
                String eventDate = allEvents.get(i).getString("attendance_date");
                applyid = allEvents.get(i).getString("attendance_id");
                Log.e("applyidleave",applyid);
                Log.e("Date", eventDate);
                String[] dateParts = eventDate.split("-");
                final String year = dateParts[0];
                final String month = dateParts[1];
                final String day = dateParts[2];
                if((displayYear == Integer.parseInt(year)) &&
                        (displayMonth == Integer.parseInt(month))
                        && (dayValue == Integer.parseInt(day)))
                {
                    eventIndicator.setVisibility(View.VISIBLE);
                    eventIndicator.setBackgroundColor(Color.parseColor("#FF4081"));

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return rowview;
    }
}
