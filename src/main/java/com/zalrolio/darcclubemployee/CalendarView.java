/*
 * Shows the stored user's leave days as marked dates on a material calendar and lets the user
 * cancel one that is today or later. onCreate reads the base URL, starts CalendarEvent to fetch
 * the records, and builds the calendar right away from the still-empty calenderevent_list.
 * CalendarEvent's onPostExecute then builds it again from the fetched records. Tapping a marked
 * date opens a confirm dialog whose Yes button runs CancelLeave, and a reply with statuscode "1"
 * opens a success dialog.
 */
package com.zalrolio.darcclubemployee;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarView extends AppCompatActivity {
    /**
     * Count of consecutive days collected into dayValueInCells, starting from the Sunday on or
     * before the 1st of the current month.
     */
    private static final int MAX_CALENDAR_COLUMN = 42;
    private Context context;
    private TextView addEventButton;
    private com.applandeo.materialcalendarview.CalendarView calendarGridView;
    private SimpleDateFormat formatter = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
    private Calendar cal = Calendar.getInstance(Locale.ENGLISH);
    private int month, year;
    private static final String TAG = CalendarView.class.getSimpleName();
    private ImageView previousButton, nextButton;
    private TextView currentDate;
    ImageView imageViewBack;

    /**
     * Kept as fields so the button listeners can dismiss the dialog instance that was shown; each
     * call to the builder method replaces it.
     */
    Dialog leavecancelDialog,leavecancelsuccess;
    SharedPreferences sharedPreferences;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_view);

        // Stored in a field because both background tasks read userId from it when they send their
        // requests.
        sharedPreferences=getSharedPreferences("AppPrefs",MODE_PRIVATE);
        url = sharedPreferences.getString("dataurl", "0");

        initializeUILayout();
        // execute runs onPreExecute on this thread before returning, so the list is cleared before
        // setUpCalendarAdapter below; that first build has no events, and the fetched ones appear
        // when onPostExecute builds again.
        new CalendarEvent().execute();
        setUpCalendarAdapter();
        setGridCellClickEvents();

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });
    }

    private void initializeUILayout() {
        addEventButton = findViewById(R.id.add_calendar_event);
        calendarGridView = findViewById(R.id.calendar_grid);
        imageViewBack=findViewById(R.id.imageViewBack);
    }

    /**
     * Full-screen confirm dialog with a transparent background; date is the yyyy-MM-dd string of
     * the tapped day and goes unchanged to CancelLeave when Yes is pressed.
     */
    private void leavecancelDialog(String date) {

        leavecancelDialog = new Dialog(this, R.style.DialogTheme);

        leavecancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_cancelleave, null, false);
        // Outside touches do not close it, so the user must press a button or Back.
        leavecancelDialog.setCanceledOnTouchOutside(false);
        Window window = leavecancelDialog.getWindow();
        leavecancelDialog.setContentView(view);
        leavecancelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        leavecancelDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        Button nobutton = leavecancelDialog.findViewById(R.id.nobutton);

        Button yesbutton = leavecancelDialog.findViewById(R.id.yesbutton);
        yesbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request runs off the UI thread and the dialog closes at once without
                // waiting; the outcome is handled later by CancelLeave's onPostExecute.
                new CancelLeave().execute(date+"");
                leavecancelDialog.dismiss();

            }
        });

        nobutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leavecancelDialog.dismiss();

            }
        });

        leavecancelDialog.show();

    }


    /**
     * Same full-screen window setup as the confirm dialog, with the cancellation-success layout
     * and a single OK button that only dismisses it.
     */
    private void successcancelDialog() {

        leavecancelsuccess = new Dialog(this, R.style.DialogTheme);

        leavecancelsuccess.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_leavecancel, null, false);
        leavecancelsuccess.setCanceledOnTouchOutside(false);
        Window window = leavecancelsuccess.getWindow();
        leavecancelsuccess.setContentView(view);
        leavecancelsuccess.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        leavecancelsuccess.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        Button okbutton = leavecancelsuccess.findViewById(R.id.okbutton);

        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leavecancelsuccess.dismiss();

            }
        });

        leavecancelsuccess.show();

    }

    private void setUpCalendarAdapter() {
        // Example: if the 1st is a Wednesday, DAY_OF_WEEK is 4, so the offset is 3 and the walk
        // starts three days earlier on Sunday, then adds 42 consecutive dates, one per loop.
        List<Date> dayValueInCells = new ArrayList<Date>();
        // Cloned so moving to the 1st and walking the days does not change the cal field.
        Calendar mCal = (Calendar) cal.clone();
        mCal.set(Calendar.DAY_OF_MONTH, 1);
        int firstDayOfTheMonth = mCal.get(Calendar.DAY_OF_WEEK) - 1;
        mCal.add(Calendar.DAY_OF_MONTH, -firstDayOfTheMonth);
        while (dayValueInCells.size() < MAX_CALENDAR_COLUMN) {
            dayValueInCells.add(mCal.getTime());
            mCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        Log.d(TAG, "Number of date " + dayValueInCells.size());
        formatter.format(cal.getTime());

        List<EventDay> events = new ArrayList<>();
        List<String> eventDates= new ArrayList<>();
        // Each record yields a circle marker for the calendar and its raw date string in
        // eventDates for tap lookup; a record that throws is skipped by the outer catch and the
        // loop continues.
        for(JSONObject eventObj:calenderevent_list)
        {
            try {
                String attendanceDate = eventObj.getString("attendance_date");
                // The value is discarded, but getString throws when the key is absent, so a record
                // without attendance_id is skipped before anything is added for it.
                eventObj.getString("attendance_id");
                System.out.println("**** = "+attendanceDate);
                if(attendanceDate!=null)
                {
                    eventDates.add(attendanceDate);
                    try {
                        Calendar calendar = Calendar.getInstance();
                        // Parsed as yyyy-MM-dd in the default time zone, so the marker lands on
                        // that local day; if parsing fails only the marker is lost, since the date
                        // string was already added to eventDates.
                        calendar.setTimeInMillis(new SimpleDateFormat("yyyy-MM-dd").parse(attendanceDate).getTime());

                        // Empty text means only the circle background is drawn.
                        events.add(new EventDay(calendar, DrawableUtils.getCircleDrawableWithText(CalendarView.this,"")));
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }


        // Minimum is this moment yesterday; the tap handler below separately ignores any day
        // before today's midnight.
        Calendar minDate = Calendar.getInstance();
        minDate.add(Calendar.DAY_OF_MONTH, -1);
        calendarGridView.setMinimumDate(minDate);
        calendarGridView.setEvents(events);

        // Each build registers a new listener that captures that build's eventDates.
        calendarGridView.setOnDayClickListener(new OnDayClickListener() {
            @Override
            public void onDayClick(final EventDay eventDay) {
                try {
                    Long timeInMs = eventDay.getCalendar().getTimeInMillis();
                    long currentLong = new Date().getTime();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String clickedCalendar = sdf.format(new Date(timeInMs));
                    String currentDateTime = sdf.format(new Date(currentLong));
                    // Formatting now as yyyy-MM-dd and parsing it back yields today's local
                    // midnight, so any time this afternoon becomes 00:00 of today.
                    Date currentTime = sdf.parse(currentDateTime);
                    long currentTimeMS = currentTime.getTime();
                    // days before today cannot be selected
                    boolean beforeToday = currentTimeMS >timeInMs;

                    // The comparison is strict, so a tapped day whose time equals today's midnight
                    // counts as today and is not blocked.
                    if (beforeToday) {
                        System.out.println("clicked disabled date");
                    } else if (eventDates.contains(clickedCalendar)) {
                        leavecancelDialog(clickedCalendar);
                        System.out.println("clicked event date");

                    } else {

                        System.out.println("clicked normal date");
                    }

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setGridCellClickEvents() {
    }


    /**
     * Filled by CalendarEvent's background thread and read by setUpCalendarAdapter on the UI
     * thread.
     */
    ArrayList<JSONObject> calenderevent_list = new ArrayList<>();
    /**
     * Built by CalendarEvent as parallel lists, one id and one date per record at the same index,
     * then placed together in eventiddate_list.
     */
    ArrayList<String> eventid_list=new ArrayList<>();
    ArrayList<String> eventdate_list=new ArrayList<>();
    ArrayList<ArrayList<String>> eventiddate_list=new ArrayList<>();
    /**
     * Fetches the user's leave records: clears the shared list, posts empId to
     * view_leave_details.php, appends each element of the reply's "data" array, and rebuilds the
     * calendar when done.
     */
    class CalendarEvent extends AsyncTask<String, Void, ArrayList<JSONObject>> {
        JSONObject jsonObject, jsonChildObject;
        JSONArray jsonArray;
        HashMap<String, String> arrayList = new HashMap<>();


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            calenderevent_list.clear();

        }

        @Override
        protected ArrayList<JSONObject> doInBackground(String... strings) {

            HashMap<String,String> postDataParams=new HashMap<>();
            postDataParams.put("empId", ""+sharedPreferences.getString("userId",""));
            Log.e("values",""+postDataParams);

            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            String jsonStr = sh.sendPostRequest(url + "view_leave_details.php", postDataParams);

            try {
                Log.i("Response", "" + jsonStr);

                // Any failure from here on, including a missing "data" array or a non-object
                // element, is caught below, and the records added before it stay in the list.
                jsonObject = new JSONObject(jsonStr);

                jsonArray = jsonObject.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        // jsonObject is reused as the loop variable, so after the loop it no
                        // longer holds the whole reply.
                        jsonObject = jsonArray.getJSONObject(i);

                        calenderevent_list.add(jsonObject);


                    }



                    for (int x = 0; x < jsonArray.length(); x++) {

                        jsonObject = jsonArray.getJSONObject(x);
                        String id = jsonObject.getString("attendance_id");
                        String date = jsonObject.getString("attendance_date");
                        eventid_list.add(id);
                        eventdate_list.add(date);


                            Log.i("applyid array", "idarray:" + eventid_list);
                            Log.i("applyid array", "idarray:" + eventdate_list);
                    }

                    eventiddate_list.add(eventid_list);
                    eventiddate_list.add(eventdate_list);


                    Log.e("applyidDate", "iddate:" + eventiddate_list);
            } catch (final JSONException e) {

                e.printStackTrace();
            } catch (final NullPointerException e) {

                e.printStackTrace();
            } catch (final Exception e) {

                e.printStackTrace();
            }
            // Returns the shared field itself; onPostExecute rebuilds from the field rather than
            // from this argument.
            return calenderevent_list;
        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> jsonArrayList) {
            super.onPostExecute(jsonArrayList);
            // Runs on the UI thread after doInBackground, so this build sees the filled list.
            setUpCalendarAdapter();

        }
    }

    /**
     * Posts empId and the tapped yyyy-MM-dd date to date_cancel_leave.php and hands the raw reply
     * to onPostExecute.
     */
    class CancelLeave extends AsyncTask<String,Void,String>
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {

            HashMap<String,String> postDataParams=new HashMap<>();
            postDataParams.put("empId",  ""+sharedPreferences.getString("userId",""));

            postDataParams.put("leavedate",  strings[0]);


            Log.e("values",""+postDataParams);
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            String jsonStr = sh.sendPostRequest(url + "date_cancel_leave.php", postDataParams);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            // A dialog needs a live activity window, so nothing is shown once the activity is
            // finishing.
            if (isFinishing()) return;

            try {
                JSONObject jsonObject=new JSONObject(jsonStr);
                // Only statuscode "1" opens the success dialog; other codes show nothing, and a
                // reply that is not valid JSON is only logged.
                if (jsonObject.getString("statuscode").equals("1")) {

                    // The value is discarded, but getString throws when "status" is missing, which
                    // skips the success dialog.
                    jsonObject.getString("status");

                    successcancelDialog();



                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
