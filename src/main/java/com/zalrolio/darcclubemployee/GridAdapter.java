/*
 * Turns a list of dates into calendar grid cells. Each cell shows its day number, is shaded by
 * whether it falls in currentDate's month, and gets a marker if it matches an attendance_date in
 * allEvents. getView works out everything for a cell from its position and writes the day, month
 * and year into shared fields before matching events. Taps on a marked day reach the OnItemClick
 * set through setOnClick as an unpadded year-month-day string.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GridAdapter extends ArrayAdapter {

    private static final String TAG = "GridAdapter";
    private LayoutInflater mInflater;
    private List<Date> monthlyDates;
    private Calendar currentDate;
    private List<JSONObject> allEvents;
    private LinearLayout cell;
    private TextView eventIndicator,cellNumber,calendar_date_id,apply_id;
    private int dayValue,displayMonth,displayYear;
    OnItemClick onItemClick;
    String day,applyid,month,year;
    Dialog leavecancelDialog;

    /**
     * Receives the date of a tapped marked cell; a stored month 03 and day 05 arrive as 3 and 5,
     * without zero padding.
     */
    public interface OnItemClick {
        void onItemClick(String date);
    }

    public void setOnClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }
    SharedPreferences sharedPreferences;

    /**
     * No items are passed to the superclass; count, items and positions come from monthlyDates
     * through the overrides below, so that list alone sets the grid size.
     */
    public GridAdapter(Context context, List<Date> monthlyDates, Calendar currentDate, ArrayList<JSONObject> allEvents) {
        super(context, R.layout.single_cell_layout);
        this.monthlyDates = monthlyDates;
        this.currentDate = currentDate;
        this.allEvents = allEvents;
        mInflater = LayoutInflater.from(context);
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

    @Override
    public View getView(final int position, View rowview, ViewGroup parent) {


        Date monthDate = monthlyDates.get(position);

        Calendar dateCal = Calendar.getInstance();
        sharedPreferences = getContext().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        dateCal.setTime(monthDate);
        dayValue = dateCal.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from zero, so one is added before comparing with the one-based
        // month in attendance_date.
        displayMonth = dateCal.get(Calendar.MONTH) + 1;
        displayYear = dateCal.get(Calendar.YEAR);
        int currentMonth = currentDate.get(Calendar.MONTH) + 1;
        int currentYear = currentDate.get(Calendar.YEAR);

        // Recycled views are reused, so the event indicator and tap listeners of the date they
        // showed are cleared below before this date's events are matched.
        if (rowview == null) {
            rowview = mInflater.inflate(R.layout.single_cell_layout, parent, false);
        }
        final View cellView = rowview;

        // Only month and year are compared, so every day of currentDate's month gets the first
        // colour and the days spilling in from neighbouring months get the second.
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
        calendar_date_id.setOnClickListener(null);
        rowview.setOnClickListener(null);
        Calendar eventCalendar = Calendar.getInstance();
        // Every cell checks every event. Each attendance_date must split into three numeric parts;
        // only JSONException is caught here, so any other parse error propagates out of getView.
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
                Log.e("year", ""+year);
                Log.e("month", "" + month);
                Log.e("day", "" + day);
                // The comparison is numeric, so padded and unpadded parts are equal, and a stored
                // 03 matches month 3.
                if((displayYear == Integer.parseInt(year)) &&
                        (displayMonth == Integer.parseInt(month))
                        && (dayValue == Integer.parseInt(day)))
                {
                    eventIndicator.setVisibility(View.VISIBLE);
                    eventIndicator.setBackgroundColor(Color.parseColor("#FF4081"));


                    // Tapping the date arms the cell so that the next tap reports the event date
                    calendar_date_id.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // parseInt drops zero padding before the parts are joined with dashes,
                            // so the reported text can differ from the stored attendance_date.
                            final String date = (Integer.parseInt(year)+"-"+(Integer.parseInt(month))+"-"+(Integer.parseInt(day)));
                            cellView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    onItemClick.onItemClick(date);
                                                }
                                            });
                        }
                    });

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A recycled view comes back with its day number, background, marker and listeners all
        // rewritten for this position.
        return rowview;
    }

}
