/*
 * Shows a month calendar of the signed-in employee's recorded leave days and lets them apply for
 * leave on a chosen day. On creation it reads the header text and leave type from the intent and
 * the base URL from preferences, then starts CalendarEvent. CalendarEvent posts the employee id,
 * fills calenderevent_list from the response and then calls setUpCalendarAdapter on the main
 * thread. That method marks each recorded date and installs the day-click listener, so no day can
 * be chosen until the fetch ends. A click on a free day opens leaveDialog, whose submit runs
 * ApplyLeave, and the server's reply picks the success or the already-applied dialog.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.applandeo.materialcalendarview.CalendarView;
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

public class ExLeaveActivity extends AppCompatActivity
{

    SharedPreferences sharedPreferences;
    private Context context;
    private CalendarView calendarGridView;
    /**
     * Six rows of seven days, enough cells for any month whatever weekday it starts on.
     */
    private static final int MAX_CALENDAR_COLUMN = 42;
    private int month, year;
    private static final String TAG = CalendarView.class.getSimpleName();
    private SimpleDateFormat formatter = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
    private Calendar cal = Calendar.getInstance(Locale.ENGLISH);
    TextView add_calendar_event;
    /**
     * typeleave comes from the launching intent and is sent unchanged with every leave request;
     * url is a base prefix that endpoint file names are appended to directly, so a stored value
     * must already end with its separator.
     */
    String typeleave,url;
    Dialog leaveDialog,leaveapplied,leavesucess;
    ImageView imageViewBack;

    /**
     * Raw leave records from the last fetch; cleared in CalendarEvent.onPreExecute and refilled in
     * doInBackground before the calendar is built from it.
     */
    ArrayList<JSONObject> calenderevent_list = new ArrayList<>();
    /**
     * Parallel with eventdate_list: index i in both comes from the same response element.
     */
    ArrayList<String> eventid_list = new ArrayList<>();
    ArrayList<String> eventdate_list = new ArrayList<>();
    /**
     * Holds eventid_list and then eventdate_list as its two entries; add stores the list objects
     * themselves, so later changes to them show through here.
     */
    ArrayList<ArrayList<String>> eventiddate_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ex_leave);
        Bundle extras = getIntent().getExtras();
        // getExtras() is used without a check, so the launching intent must carry extras; a
        // missing key leaves the header text or leave type null.
        final String headers = extras.getString("headers");
        typeleave = extras.getString("leavetype");
        sharedPreferences = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        // The fallback is concatenated as a prefix exactly like a stored value; nothing checks it
        // before requests are sent.
        url = sharedPreferences.getString("dataurl", "0");
        calendarGridView = findViewById(R.id.calendar_grid);
        add_calendar_event = findViewById(R.id.add_calendar_event);
        imageViewBack=findViewById(R.id.imageViewBack);
        add_calendar_event.setText(headers);
        // The fetch runs off the main thread; the calendar receives its markers and click listener
        // only in onPostExecute, after onCreate has returned.
        new CalendarEvent().execute();
        setGridCellClickEvents();

    imageViewBack.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    });
    }


    /**
     * Builds a fresh full-screen dialog on each call to confirm leave of the given type on the
     * given yyyy-MM-dd date.
     */
    private void leaveDialog(String type,String date)
    {
        leaveDialog = new Dialog(ExLeaveActivity.this, R.style.DialogTheme);
        // Has to come before setContentView, because Android rejects window feature requests once
        // content has been added.
        leaveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.dialog_leave, null, false);
        leaveDialog.setCanceledOnTouchOutside(false);
        Window window = leaveDialog.getWindow();
        leaveDialog.setContentView(view);
        leaveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        leaveDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // MATCH_PARENT in both directions stretches the transparent window over the whole screen,
        // so only the inflated layout's own drawing is visible.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Button cancelbutton = leaveDialog.findViewById(R.id.cancelbutton);
        Button submitbutton = leaveDialog.findViewById(R.id.submitbutton);
        submitbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Concatenating with an empty string turns a null type into the text null instead
                // of throwing. The dialog closes at once; the result arrives later as a separate
                // dialog from ApplyLeave.onPostExecute.
                new ApplyLeave().execute("" + type,""+date);
                leaveDialog.dismiss();
            }
        });
        cancelbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                leaveDialog.dismiss();
            }
        });
        leaveDialog.show();
    }
    /**
     * Shown when the apply request returns statuscode 1; built the same way as leaveDialog, with
     * one button that only dismisses it.
     */
    private void successviewDialog()
    {
        leavesucess = new Dialog(ExLeaveActivity.this,R.style.DialogTheme);
        leavesucess.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.dialog_leavesuccess, null, false);
        leavesucess.setCanceledOnTouchOutside(false);
        Window window = leavesucess.getWindow();
        leavesucess.setContentView(view);
        leavesucess.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        leavesucess.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Button okbutton=leavesucess.findViewById(R.id.okbutton);
        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                leavesucess.dismiss();
            }
        });

        leavesucess.show();
    }
    /**
     * Shown both for a click on an already recorded date and for any reply whose statuscode is not
     * 1.
     */
    private void appliedleaveDialog()
    {
        leaveapplied = new Dialog(ExLeaveActivity.this,R.style.DialogTheme);
        leaveapplied.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.dialog_leaveapplied, null, false);
        leaveapplied.setCanceledOnTouchOutside(false);
        Window window = leaveapplied.getWindow();
        leaveapplied.setContentView(view);
        leaveapplied.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        leaveapplied.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Button okbutton=leaveapplied.findViewById(R.id.okbutton);
        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                leaveapplied.dismiss();
            }
        });

        leaveapplied.show();
    }
    private void setGridCellClickEvents() {

    }
    /**
     * Turns calenderevent_list into calendar markers and wires day clicks; it is called only from
     * CalendarEvent.onPostExecute, so it always sees the finished list.
     */
    private void setUpCalendarAdapter()
    {
        final List<Date> dayValueInCells = new ArrayList<>();
        Calendar mCal = (Calendar) cal.clone();
        mCal.set(Calendar.DAY_OF_MONTH, 1);
        int firstDayOfTheMonth = mCal.get(Calendar.DAY_OF_WEEK) - 1;
        mCal.add(Calendar.DAY_OF_MONTH, -firstDayOfTheMonth);
        while (dayValueInCells.size() < MAX_CALENDAR_COLUMN) {
            dayValueInCells.add(mCal.getTime());
            mCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        Log.d(TAG, "Number of date " + dayValueInCells.size());
        String sDate = formatter.format(cal.getTime());
        List<EventDay> events = new ArrayList<>();
        final List<String> eventDates = new ArrayList<String>();

        for (JSONObject eventObj : calenderevent_list)
        {
            try {

                // A record lacking either key throws JSONException and is skipped by the outer
                // catch, so it gets neither a marker nor a place in eventDates.
                String attendance_date = eventObj.getString("attendance_date");
                String leaveid =  eventObj.getString("attendance_id");
                System.out.println("**** = " +attendance_date);

                if (attendance_date != null) {
                    // The raw string is kept for exact text matching on click, so a server date
                    // matches only if it is zero-padded yyyy-MM-dd like the click format.
                    eventDates.add(attendance_date);
                    try {
                        Calendar calendar = Calendar.getInstance();
                        // A date that fails to parse is logged and gets no marker, but its string
                        // stays in eventDates, so clicking that day still opens the
                        // already-applied dialog.
                        calendar.setTimeInMillis(new SimpleDateFormat("yyyy-MM-dd").parse(attendance_date).getTime());
                        events.add(new EventDay(calendar, DrawableUtils.getCircleDrawableWithText(this, "")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Days before today cannot be selected
        Calendar calendar = Calendar.getInstance();
        // With yesterday as the minimum, today stays selectable in the view; the click handler
        // below makes its own day-level check.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        calendarGridView.setMinimumDate(calendar);
        calendarGridView.setEvents(events);
        calendarGridView.setOnDayClickListener(new OnDayClickListener() {
            @Override
            public void onDayClick(EventDay eventDay)
            {
                try {
                    long clickedTimeMs = eventDay.getCalendar().getTimeInMillis();
                    Date currentDate = new Date();
                    long currentTimeMs = currentDate.getTime();
                    SimpleDateFormat dateformatcon = new SimpleDateFormat("yyyy-MM-dd");
                    String content = dateformatcon.format(new Date(clickedTimeMs));
                    // Formatting and then parsing drops the time of day and gives today's local
                    // midnight. Any earlier day has a smaller time and is ignored, while today and
                    // later days pass.
                    Date myDate = dateformatcon.parse(dateformatcon.format(new Date(currentTimeMs)));
                    long disable = myDate.getTime();
                    // The past check comes first, so a recorded date in the past opens no dialog
                    // at all.
                    if (disable > clickedTimeMs) {
                        System.out.println("clicked disabled date");

                    } else if (eventDates.contains(content)) {

                        appliedleaveDialog();

                        System.out.println("clicked event date");
                    } else {

                        // content is the clicked day as yyyy-MM-dd and becomes the applydate that
                        // ApplyLeave sends.
                        leaveDialog(typeleave,content);
                        System.out.println("clicked normal date");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Posts empId to view_leave_details.php, keeps each element of the data array as a leave
     * record, and hands the result to setUpCalendarAdapter.
     */
    class CalendarEvent extends AsyncTask<String, Void, ArrayList<JSONObject>>
    {
        JSONArray jsonArray;
        JSONObject jsonObject,jsonObject2;
        HashMap<String, String> map;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Cleared on the main thread before the background run starts, so the list never mixes
            // records from an earlier fetch with new ones.
            calenderevent_list.clear();
        }

        @Override
        protected ArrayList<JSONObject> doInBackground(String... strings)
        {
            HashMap<String, String> parms = new HashMap<>();
            // A missing userId is sent as an empty empId.
            parms.put("empId", ""+sharedPreferences.getString("userId",""));
            Log.e("values", parms.toString());
            HttpHandler sh = new HttpHandler();
            String jsonStr = sh.sendPostRequest(url + "view_leave_details.php",parms);
            try {
                Log.i("Response", "" + jsonStr);
                // Any failure from here on, including a null response, is logged and swallowed.
                // Records added before the failure stay in the list, and onPostExecute still
                // builds the calendar from them.
                jsonObject = new JSONObject(jsonStr);
                jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject2 = jsonArray.getJSONObject(i);
                    calenderevent_list.add(jsonObject2);
                }

                // A second pass over the same array fills the parallel id and date lists; a
                // missing key throws and stops the pass at that element.
                for (int i = 0; i<jsonArray.length(); i++)
                {
                    jsonObject2 = jsonArray.getJSONObject(i);
                    String aid = jsonObject2.getString("attendance_id");
                    String adate = jsonObject2.getString("attendance_date");
                    eventid_list.add(aid);
                    eventdate_list.add(adate);
                    Log.i("applyid array","idarray:"+ eventid_list);
                    Log.i("applyid array","idarray:"+ eventdate_list);
                }
                eventiddate_list.add(eventid_list);
                eventiddate_list.add(eventdate_list);
                Log.e("applyidDate","iddate:"+eventiddate_list);

            } catch (final JSONException e) {
                e.printStackTrace();
            } catch (final NullPointerException e) {
                e.printStackTrace();
            } catch (final Exception e) {
                e.printStackTrace();
            }
            // Returns the shared field itself, so eventList in onPostExecute is the same object as
            // calenderevent_list.
            return calenderevent_list;
        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> eventList) {
            super.onPostExecute(eventList);
            setUpCalendarAdapter();
        }
    }


    /**
     * Posts one leave application; index 0 must hold the leave type and index 1 the yyyy-MM-dd
     * date, in the order leaveDialog passes them.
     */
    class ApplyLeave extends AsyncTask<String,Void,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... strings)
        {

            HashMap<String, String> parms = new HashMap<>();
            parms.put("empId", ""+sharedPreferences.getString("userId",""));
            parms.put("leavetype", strings[0]);
            parms.put("applydate", strings[1]);
            Log.e("values", parms.toString());
            HttpHandler sh = new HttpHandler();
            // The raw reply goes to onPostExecute and is parsed there on the main thread.
            String jsonStr = sh.sendPostRequest(url + "apply_leave.php",parms);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Shows no dialog once the activity is closing, because a dialog cannot be shown on a
            // finishing activity's window.
            if (isFinishing()) return;
            JSONObject jsonObject1;
            try {
                jsonObject1 = new JSONObject(s);
                String statuscode = jsonObject1.getString("statuscode");
                // Only the string 1 counts as success; any other code shows the already-applied
                // dialog. A reply with no statuscode throws JSONException, which is logged, and no
                // dialog appears.
                if(statuscode.equals("1"))
                {
                    String message = jsonObject1.getString("status");
                    successviewDialog();
                }
                else {
                    appliedleaveDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
    private void initializeUILayout(String headers) {

    }
}
