/*
 * Runs the employee home screen. onCreate reads the base URL, clock zone and profile fields from
 * the "AppPrefs" preferences, wires every button, and starts RegisterDevice to post the device
 * token. Check-in and checkout open QRCodeActivity for a result, and onActivityResult posts the
 * scanned code with the current option through RegisterAttendance. Leave buttons open
 * ExLeaveActivity. DateDialog, leaveDialog and ApplyLeave form a chain that picks a date, confirms
 * it, posts it and ends in a success or an already-applied dialog. The attendance button downloads
 * a PDF through DownloadFileFromURL once storage permission is granted, and the inner tasks share
 * the activity's url, option and layoutProgress fields.
 */
package com.zalrolio.darcclubemployee;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in plain fields that the click listeners and the inner AsyncTasks read and
 * write from the main thread, for example option, date, bookDate and date2, so a value set in one
 * callback is what a later task sees.
 */
public class HomeActivity extends AppCompatActivity implements APPConstants {

    private static String MY_PREFS_NAME;
    Runnable runnable;
    Handler handler = new Handler();

    SharedPreferences sharedPreferences;
    String url;
    /**
     * Attendance status sent by RegisterAttendance. The check-in or checkout button sets it before
     * it launches the scanner, and it is read only when the scan result arrives, so it always
     * reflects the button tapped last.
     */
    String option = "checkin";
    TextView textViewUnread;

    Calendar calendar = Calendar.getInstance();
    Button submitbutton,cancelbutton,yesbutton,nobutton,exleave,phleave,olleave,mcleave,ulleave,viewleave;
    TextView textViewProfile;
    TextClock textClock;
    MediaPlayer mp;
    //Date Picker text format yyyy-mm-dd
    String date = "";
    //Date Picker
    private int cYear,cMonth,cHour,cDay,cMinute,cAms;
    /**
     * Today's date, taken by DateDialog as the picker's starting value; mMonth is zero-based, as
     * Calendar.MONTH returns it.
     */
    int mYear,mMonth,mDay;
    private String selectedMonth, selectedYear;
    //+1 date from datepicker date value
    int date2_year,date2_month,date2_day;
    String bookDate1;
    String bookDate = "";
    String bookDate2 = "";
    String date2 = "";
    String time = "";
    //External storage
    private String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Each of these fields is replaced by a new Dialog whenever its builder method runs, and that
     * dialog's button listeners dismiss it through the field.
     */
    Dialog leaveDialog,leavecancelDialog,leavesucess,leaveapplied;
    String exheader = "Exchange Off Day";
    String phheader = "Public Holiday";
    String olheader = "Annual Leave";
    String mcheader = "Compassionate Leave";
    String ulheader = "Unpay Leave";
    String leaveDate;
    private int statuscode = 1;
    String message = "";
    String msg = "";
    String messages = "";
    /**
     * Type codes passed as the leavetype extra to ExLeaveActivity; DateDialog also uses
     * leavetypeex, leavetypeph and leavetypeul as the type handed to leaveDialog.
     */
    String leavetypeex = "Ex";
    String leavetypeph = "PH";
    String leavetypeol = "AL";
    String leavetypemc = "CL";
    String leavetypeul = "UL";

    String id;

    boolean value;
    int mFlag = 0;
    String dates = "";

    LinearLayout layoutProgress;

    IntentIntegrator intentIntegrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The date fields are still zero at this point, so date2 starts from those defaults;
        // DateDialog computes date2 again after the user picks a day.
        date2Method(date2_year, (date2_month - 1), date2_day);

        //Audio effect
        mp = MediaPlayer.create(this, R.raw.door_bell);
        textClock = findViewById(R.id.textClock);
        //text clock
        textClock.setTimeZone("Asia/Phnom_Penh");
        sharedPreferences = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        // Base for every server call. The tasks append a script name such as apply_leave.php
        // straight onto it, so the stored value must already end with a path separator.
        url = sharedPreferences.getString("dataurl", "0");

        String clockzone = sharedPreferences.getString("clockzone", "0");
        if (clockzone.equals("Asia/Phnom_Penh")) {
            textClock.setTimeZone("Asia/Phnom_Penh");
        } else {
            textClock.setTimeZone("Asia/Kuala_Lumpur");
        }
        Log.e("clockzone", clockzone);

        intentIntegrator = new IntentIntegrator(this);

        layoutProgress = findViewById(R.id.layoutProgress);
        View imageButtonLogout = findViewById(R.id.imageButtonLogout);
        imageButtonLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logout.logout(HomeActivity.this);
            }
        });

        // Request code 1 links the scanner's result back to onActivityResult. option is set before
        // the launch because RegisterAttendance reads it only after the scan returns.
        findViewById(R.id.buttonCheckIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option = "checkin";
                startActivityForResult(new Intent(getApplicationContext(), QRCodeActivity.class)
                        .putExtra("status", "CheckIn"), 1);
            }
        });

        findViewById(R.id.buttonCheckout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option = "checkout";
                startActivityForResult(new Intent(getApplicationContext(), QRCodeActivity.class)
                        .putExtra("status", "Checkout"), 1);
            }
        });

        // Shows the profile card and gives it focus, so that the focus listener below can hide it
        // again when focus moves elsewhere.
        findViewById(R.id.imageButtonProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewProfile.setVisibility(View.VISIBLE);
                textViewProfile.requestFocus();
            }
        });

        findViewById(R.id.imageButtonAlerts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), NotificationsActivity.class));
            }
        });

        textViewUnread = findViewById(R.id.textViewUnread);
        TextView textViewDate = findViewById(R.id.textViewDate);
        textViewProfile = findViewById(R.id.textViewProfile);
        exleave = findViewById(R.id.exleave);
        phleave = findViewById(R.id.phleave);
        olleave = findViewById(R.id.olleave);
        mcleave = findViewById(R.id.mcleave);
        ulleave = findViewById(R.id.ulleave);
        viewleave = findViewById(R.id.viewleave);

        // Builds the profile text once from the fields stored at login; a missing key shows as
        // empty text, and the OffDay and Section labels are appended with no value.
        textViewProfile.setText("Name : " + sharedPreferences.getString("name", "") + " "
                + sharedPreferences.getString("name2", ""));
        textViewProfile.append("\nStaff ID : " + sharedPreferences.getString("staff_id", ""));
        textViewProfile.append("\nIC No : " + sharedPreferences.getString("ic", ""));
        textViewProfile.append("\nPosition : " + sharedPreferences.getString("role", ""));
        textViewProfile.append("\nNational : " + sharedPreferences.getString("nationality", ""));
        textViewProfile.append("\nGender : " + sharedPreferences.getString("gender", ""));
        textViewProfile.append("\nPhone : " + sharedPreferences.getString("phone", ""));
        textViewProfile.append("\nOffDay : ");
        textViewProfile.append("\nSection : ");

        // Starts date as today's yyyy-MM-dd string, shown in the header until DateDialog
        // overwrites the field.
        date = getCurrentDate();
        textViewDate.setText(date);

        // Every leave button opens the same ExLeaveActivity and differs only in the headers title
        // and the leavetype code extras; the four listeners below follow the same pattern.
        exleave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HomeActivity.this, ExLeaveActivity.class);
            Bundle extras = new Bundle();
            extras.putString("headers",exheader);
            extras.putString("leavetype",leavetypeex);
            i.putExtras(extras);
            startActivity(i);
            }
        });
        phleave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i1 = new Intent(HomeActivity.this, ExLeaveActivity.class);
                Bundle extras1 = new Bundle();
                extras1.putString("headers",phheader);
                extras1.putString("leavetype",leavetypeph);
                i1.putExtras(extras1);
                startActivity(i1);
            }
        });
        olleave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i2 = new Intent(HomeActivity.this, ExLeaveActivity.class);
                Bundle extras2 = new Bundle();
                extras2.putString("headers",olheader);
                extras2.putString("leavetype",leavetypeol);
                i2.putExtras(extras2);
                startActivity(i2);
            }
        });
        mcleave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i3 = new Intent(HomeActivity.this, ExLeaveActivity.class);
                Bundle extras3 = new Bundle();
                extras3.putString("headers",mcheader);
                extras3.putString("leavetype",leavetypemc);

                i3.putExtras(extras3);
                startActivity(i3);
            }
        });
        ulleave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i4 = new Intent(HomeActivity.this, ExLeaveActivity.class);
                Bundle extras4 = new Bundle();
                extras4.putString("headers",ulheader);
                extras4.putString("leavetype",leavetypeul);
                i4.putExtras(extras4);
                startActivity(i4);
            }
        });
        viewleave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myintent = new Intent(HomeActivity.this, CalendarView.class);
                startActivity(myintent);
            }
        });

        // Hides the profile card once it loses focus, so it closes as soon as another view takes
        // focus.
        textViewProfile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    textViewProfile.setVisibility(View.GONE);
                }
            }

        });

        // A tap on the background layout also hides the card, including when focus has not moved.
        findViewById(R.id.layoutUI).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewProfile.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.buttonAttendanceHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), AttendanceHistoryActivity.class));
            }
        });

        findViewById(R.id.buttonAttendance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.outWidth = 24;
                options.outHeight = 24;
                options.inScaled = true;
                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.button_back, options);
                new CustomTabsIntent.Builder()
                        .addDefaultShareMenuItem()
                        .setToolbarColor(getResources().getColor(R.color.colorPrimary))
                        .setShowTitle(false)
                        .setCloseButtonIcon(icon)
                        .build();

                //download pdf file and view
                if (ContextCompat.checkSelfPermission(HomeActivity.this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                    // Permission is already granted, so the download starts straight away from the
                    // stored pdf_link, or from the built-in default address when none is stored.
                    new DownloadFileFromURL().execute(sharedPreferences.getString("pdf_link", "http://files.example/ca/admin/pdfimage/pdf.pdf"));
                } else {
                    // Request code 99 is matched in onRequestPermissionsResult, which starts the
                    // same download once the user grants access.
                    ActivityCompat.requestPermissions(HomeActivity.this, permissions, 99);
                }
            }
        });

        // Posts the push token every time the screen is created; the task shows layoutProgress
        // until the server replies.
        new RegisterDevice().execute();
    }

    /**
     * Formats the current instant in the device's default time zone with zero-padded month and
     * day; for example, year 2024, month index 0 and day 7 give "2024-01-07".
     */
    public String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = simpleDateFormat.format(calendar.getTime());
        return strDate;
    }

    /**
     * Opens a date picker that starts on today and blocks earlier days. On a pick it writes the
     * yyyy-MM-dd day into date and bookDate, recomputes date2 and opens leaveDialog. Only the
     * codes Ex, PH, OL, MC and UL lead to a dialog; any other leavetype ends the pick there.
     */
    public void DateDialog(final String leavetype) {
        calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months are zero-based, and the branches below pad month and day to
                // two digits; for example, year 2024, month 2 and day 5 give monthval 3 and
                // "2024-03-05".
                int monthval = month + 1;
                if (monthval < 10) {
                    if(day < 10){
                        date = year + "-" + "0" + monthval + "-" + "0" + day;
                        bookDate = year + "-" + "0" + monthval + "-" + "0" + day;
                    } else{
                        date = year + "-" + "0" + monthval + "-" + day;
                        bookDate = year + "-" + "0" + monthval + "-" + day;
                    }
                }
                else{
                    if(day < 10){
                        date = year + "-" + monthval + "-" + "0" + day;
                        bookDate = year + "-" + monthval + "-" + "0" + day;
                    } else{
                        date = year + "-" + monthval + "-" + day;
                        bookDate = year + "-" + monthval + "-" + day;
                    }
                }
                // Passes the zero-based month; date2Method makes it one-based itself.
                date2Method(year, month, day);
                if (leavetype.equals("Ex")) {
                    leaveDialog(leavetypeex,bookDate);
                } else if (leavetype.equals("PH")) {
                    leaveDialog(leavetypeph,bookDate);
                } else if (leavetype.equals("OL")) {
                    leaveDialog("OL",bookDate);
                } else if (leavetype.equals("MC")) {
                    leaveDialog("MC",bookDate);
                } else if (leavetype.equals("UL")) {
                    leaveDialog(leavetypeul,bookDate);
                }
            }
        };
        DatePickerDialog mDatePicker2 = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
        mDatePicker2.setTitle(getResources().getString(R.string.title_dialog));
        // The minimum is the current instant, so today can still be picked but every past day is
        // disabled.
        mDatePicker2.getDatePicker().setMinDate(calendar.getTimeInMillis());
        mDatePicker2.show();
    }

    /**
     * Full-screen confirmation for one leave request. type and date are final captures, so the
     * submit click posts exactly the pick that opened this dialog, even if the fields change
     * later.
     */
    private void leaveDialog(final String type,final String date) {
        leaveDialog = new Dialog(HomeActivity.this, R.style.DialogTheme);
        leaveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_leave, null, false);
        // Touches outside are ignored, so the submit and cancel buttons are the only ways to close
        // the dialog.
        leaveDialog.setCanceledOnTouchOutside(false);
        Window window = leaveDialog.getWindow();
        leaveDialog.setContentView(view);
        // A transparent window background lets the inflated layout's own shape show. Combined with
        // the MATCH_PARENT layout below, the dialog fills the whole screen.
        leaveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        leaveDialog.getWindow().getAttributes().windowAnimations =
                R.style.DialogAnimation;
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        cancelbutton = leaveDialog.findViewById(R.id.cancelbutton);
        submitbutton = leaveDialog.findViewById(R.id.submitbutton);

        submitbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post runs on its own. ApplyLeave opens the success or applied dialog when
                // the reply arrives, independently of this dismissed dialog.
                new ApplyLeave().execute(type+"",date+"");
                leaveDialog.dismiss();
            }
        });

        cancelbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveDialog.dismiss();
            }
        });
        leaveDialog.show();
    }

    /**
     * Shown by ApplyLeave when statuscode is "1"; since outside touches are ignored, OK is the
     * only way to close it.
     */
    private void successviewDialog() {
        leavesucess = new Dialog(HomeActivity.this, R.style.DialogTheme);
        leavesucess.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_leavesuccess, null, false);
        leavesucess.setCanceledOnTouchOutside(false);
        Window window = leavesucess.getWindow();
        leavesucess.setContentView(view);
        leavesucess.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        leavesucess.getWindow().getAttributes().windowAnimations =
                R.style.DialogAnimation;
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        Button okbutton = leavesucess.findViewById(R.id.okbutton);
        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leavesucess.dismiss();
            }
        });
        leavesucess.show();
    }

    /**
     * Shown by ApplyLeave for any statuscode other than "1".
     */
    private void appliedleaveDialog() {
        leaveapplied = new Dialog(HomeActivity.this, R.style.DialogTheme);
        leaveapplied.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_leaveapplied, null, false);
        leaveapplied.setCanceledOnTouchOutside(false);
        Window window = leaveapplied.getWindow();
        leaveapplied.setContentView(view);
        leaveapplied.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        leaveapplied.getWindow().getAttributes().windowAnimations =
                R.style.DialogAnimation;
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        Button okbutton = leaveapplied.findViewById(R.id.okbutton);
        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveapplied.dismiss();
            }
        });
        leaveapplied.show();
    }

    /**
     * A yes/no prompt set up like the other dialogs; each of its two buttons only dismisses it.
     */
    private void leavecancelDialog(final String type) {
        leavecancelDialog = new Dialog(HomeActivity.this, R.style.DialogTheme);
        leavecancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_cancelleave, null, false);
        leavecancelDialog.setCanceledOnTouchOutside(false);
        Window window = leavecancelDialog.getWindow();
        leavecancelDialog.setContentView(view);
        leavecancelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        leavecancelDialog.getWindow().getAttributes().windowAnimations =
                R.style.DialogAnimation;
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        nobutton = leavecancelDialog.findViewById(R.id.nobutton);
        yesbutton = leavecancelDialog.findViewById(R.id.yesbutton);

        yesbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leavecancelDialog.dismiss();
            }
        });

        nobutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leavecancelDialog.dismiss();
            }
        });
        leavecancelDialog.show();
    }

    /**
     * Sets date2 to the day after the given date in yyyy-MM-dd form, taking a zero-based month.
     * Day 31 rolls to the first of the next month, and month index 11 rolls to January of the next
     * year. Days 28 and 29 roll to the first of March only in February, and any other day just has
     * one added.
     */
    public void date2Method(int date2_year, int date2_month, int date2_day) {
        //        + 1 date from datepicker date value
        if (date2_day == 31) {
            // Makes the month one-based; the branches below add one more to reach the following
            // month. For example, index 4 with day 31 gives 5 here and prints 06-01.
            date2_month = (date2_month + 1);
            if (date2_month == 12) {
                // Because + runs left to right and both left operands are ints, year + 1 is added
                // before the string join; for example, 2024 gives "2025-01-01".
                date2 = date2_year + 1 + "-" + "01" + "-" + "01";
            } else if (date2_month < 9) {
                // 01 is an int literal equal to 1, so it prints as "1" after the "0" prefix,
                // giving day "01".
                date2 = date2_year + "-" + "0" + (date2_month + 1) + "-" + "0" + 01;
            } else if (date2_month == 9) {
                date2 = date2_year + "-" + (date2_month + 1) + "-" + "0" + 01;
            } else if (date2_month == 10) {
                date2 = date2_year + "-" + (date2_month + 1) + "-" + "0" + 01;
            } else if (date2_month == 11) {
                date2 = date2_year + "-" + (date2_month + 1) + "-" + "0" + 01;
            }
        } else if ((date2_day == 28) || (date2_day == 29)) {
//            + 1 date from datepicker date value
            date2_month = (date2_month + 1);
            // February 28 or 29 goes to the first of March; 3 needs only the single "0" prefix.
            if (date2_month == 2) {
                date2 = date2_year + "-" + "0" + (date2_month + 1) + "-" + "0" + 01;
            } else if (date2_month < 10) {
                // In this branch the day is already 28 or 29, so after adding one it is at least
                // 29 and only the two-digit form below is reached.
                date2_day = (date2_day + 1);
                if (date2_day < 10) {
                    date2 = date2_year + "-" + "0" + date2_month + "-" + "0" + date2_day;
                } else {
                    date2 = date2_year + "-" + "0" + date2_month + "-" + date2_day;
                }
            } else {
                date2_day = (date2_day + 1);
                if (date2_day < 10) {
                    date2 = date2_year + "-" + date2_month + "-" + "0" + date2_day;
                } else {
                    date2 = date2_year + "-" + date2_month + "-" + date2_day;
                }
            }
        } else {
//            + 1 date from datepicker date value
            date2_month = (date2_month + 1);
            if (date2_month < 10) {
                date2_day = (date2_day + 1);
                if (date2_day < 10) {
                    date2 = date2_year + "-" + "0" + date2_month + "-" + "0" + date2_day;
                } else {
                    date2 = date2_year + "-" + "0" + date2_month + "-" + date2_day;
                }
            } else {
                date2_day = (date2_day + 1);
                if (date2_day < 10) {
                    date2 = date2_year + "-" + date2_month + "-" + "0" + date2_day;
                } else {
                    date2 = date2_year + "-" + date2_month + "-" + date2_day;
                }
            }
        }
        Log.i("date2",date2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 99) {
            if (grantResults.length > 0) {
                boolean readExternalStorage = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (readExternalStorage) {
                    new DownloadFileFromURL().execute(sharedPreferences.getString("pdf_link", "http://files.example/ca/admin/pdfimage/pdf.pdf"));
                }
            }
        }
    }

    /**
     * Runs the PDF download off the main thread while layoutProgress is visible, then opens
     * PDFActivity with the saved path. filePath carries the result from doInBackground to
     * onPostExecute.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Written in doInBackground and read in onPostExecute; null there means the download
         * threw.
         */
        public String filePath,filename;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            layoutProgress.setVisibility(View.VISIBLE);
        }

        /**
         * Downloads the PDF at f_url[0] into a ".download" folder under the app's external files
         * directory, naming it by the current time in milliseconds so each download gets a new
         * file. It always returns null; a failure is logged and clears filePath, so no viewer opens.
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                Log.i("URL",f_url[0]);
                filename = System.currentTimeMillis() + ".pdf";
                URLConnection connection = url.openConnection();
                // Asks for an unencoded body, so the reported content length matches the bytes
                // read; that length is the divisor for the progress percentage below.
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.connect();
                int fileLength = connection.getContentLength();
                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                File file = getApplication().getExternalFilesDir(null);
                filePath = file.getPath() + "/.download/" + filename;
                File fileOrDirectory = new File(filePath);
                String pdf = Environment.getExternalStorageDirectory().toString() + "/.lkf";

                String pdfDirPath = file.getPath() + "/.download/";
                File pdfDir = new File(pdfDirPath);
                // mkdir creates only the last folder, which is enough because getExternalFilesDir
                // creates the app's own folder when it returns it.
                if (!pdfDir.exists()) {
                    pdfDir.mkdir();
                }

                // Output stream
                OutputStream output = new FileOutputStream(file.getPath() + "/.download/" + filename);
                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / fileLength));
                    ShowInfo.showLog("file", "" + (int) ((total * 100) / fileLength));
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                Log.e("Error: ", "" + e.getMessage());
                filePath = null;
            }

            return null;
        }

        /**
         * Logs download progress
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            ShowInfo.showLog("progress", progress[0]);
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // The spinner hides whatever the outcome, and PDFActivity opens only when a path
            // survived the download.
            layoutProgress.setVisibility(View.GONE);
            ShowInfo.showLog("file", filePath);
            if (filePath != null) {
                File file = new File(filePath);
                Intent returnIntent = new Intent(getApplicationContext(), PDFActivity.class);
                returnIntent.putExtra("file", filePath);
                startActivity(returnIntent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK counts: the bell plays and the text in the code extra
        // is posted with the current option. A cancelled scan does nothing.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                mp.start();
                new RegisterAttendance().execute(data.getStringExtra("code"));
            }
        }
    }

    /**
     * Posts empId, leavetype and applydate to apply_leave.php; the arguments are the type code
     * first, then the yyyy-MM-dd date.
     */
    class ApplyLeave extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            HashMap<String, String> values = new HashMap<>();
            values.put("empId", "" + sharedPreferences.getString("userId", ""));
            values.put("leavetype", strings[0]);
            values.put("applydate", strings[1]);
            Log.e("values", "" + values);
            return new HttpHandler().sendPostRequest(url + "apply_leave.php", values);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // No dialog is built while the activity is finishing, because a dialog needs a live
            // window to attach to.
            if (isFinishing()) return;
            try {
                // A reply that is not valid JSON, or one without statuscode, throws JSONException,
                // which is only printed, so the user sees no dialog.
                JSONObject jsonObject = new JSONObject(s);
                // Status code "1" means the leave was accepted and its status text is kept in
                // message; any other code shows the already-applied dialog.
                if(jsonObject.getString("statuscode").equals("1")) {
                    message = jsonObject.getString("status");
                    successviewDialog();
                }else{
                    appliedleaveDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the stored token, the fixed device value "android" and the user id to
     * register_device.php; the reply is not examined, and the spinner hides when it arrives.
     */
    class RegisterDevice extends AsyncTask<Void, Void, String> {

        /**
         * A separate preferences handle, taken on the main thread when the task object is created.
         */
        SharedPreferences sharedPreferences = getSharedPreferences("AppPrefs", MODE_PRIVATE);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            layoutProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            HashMap<String, String> values = new HashMap<>();
            values.put("token", sharedPreferences.getString("token", "12345"));
            values.put("device", "android");
            values.put("user_id", sharedPreferences.getString("userId", "0"));
            return new HttpHandler().sendPostRequest(url + "register_device.php", values);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            layoutProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the scanned code, the option field and the user id to register_attendance.php, then
     * shows the server's message field in a dialog.
     */
    class RegisterAttendance extends AsyncTask<String, Void, String> {

        SharedPreferences sharedPreferences = getSharedPreferences("AppPrefs", MODE_PRIVATE);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            layoutProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            HashMap<String, String> values = new HashMap<>();
            values.put("code", strings[0]);
            values.put("status", option);
            // The default "0" is sent when no userId is stored.
            values.put("user_id", sharedPreferences.getString("userId", "0"));
            return new HttpHandler().sendPostRequest(url + "register_attendance.php", values);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isFinishing()) return;
            try {
                // If parsing fails, no dialog is shown, but the spinner below still hides, because
                // the catch does not return.
                JSONObject jsonObject = new JSONObject(s);
                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this, R.style.MyDialogTheme);
                builder.setMessage(jsonObject.getString("message"));
                // OK has no action of its own; the builder's dialog closes on any button press.
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            layoutProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, for example after NotificationsActivity, so the
        // badge shows the current stored unread count each time.
        SharedPreferences sharedPreferences = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        // The badge is visible only while there are unread items.
        int unread = sharedPreferences.getInt("unread", 0);
        if (unread > 0) {
            textViewUnread.setVisibility(View.VISIBLE);
            textViewUnread.setText("" + unread);
        } else {
            textViewUnread.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player created in onCreate; mp is null only when MediaPlayer.create could
        // not build it.
        if (mp != null) mp.release();
    }
}
