/*
 * Shows the stored user's attendance history in a pull-to-refresh list. onCreate reads the user id
 * and base URL from the "AppPrefs" preferences and attaches an adapter that shares the
 * listAttendance list. It requests the history at once and again on each swipe. The callback
 * drives the refresh spinner and, for replies tagged "attendance", refills the shared list from
 * the reply's "attendance" array before notifying the adapter.
 */
package com.zalrolio.darcclubemployee;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceHistoryActivity extends AppCompatActivity implements APPConstants {

    /**
     * The adapter holds this same list object, so it is cleared and refilled in place; assigning a
     * new list here would leave the adapter showing the old one.
     */
    List<JSONObject> listAttendance = new ArrayList<>();
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_history);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SharedPreferences sharedPreferences = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        String userId = sharedPreferences.getString("userId", "0");
        // Base endpoint prefix; callApi appends the script name to it, so it must be set before
        // the first callApi below.
        url = sharedPreferences.getString("dataurl", "0");

        RecyclerView recyclerViewVertical = findViewById(R.id.recyclerViewVertical);

        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipe);

        AttendanceHistoryAdapter attendanceHistoryAdapter = new AttendanceHistoryAdapter();
        attendanceHistoryAdapter.setActivity(AttendanceHistoryActivity.this);
        attendanceHistoryAdapter.setListAttendance(listAttendance);

        recyclerViewVertical.setAdapter(attendanceHistoryAdapter);

        APICallbacks apiCallbacks = new APICallbacks() {
            @Override
            public void taskStart() {
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void taskEnd(String url, String output) {
                // Stopped before parsing so a malformed reply still ends the spinner.
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONObject jsonObject = new JSONObject(output);

                    if (url.equals("attendance")) {
                        // Cleared first so a refresh replaces the rows instead of appending
                        // duplicates.
                        listAttendance.clear();
                        JSONArray attendance = jsonObject.getJSONArray("attendance");
                        for (int i = 0; i < attendance.length(); i++) {
                            JSONObject object = attendance.getJSONObject(i);
                            listAttendance.add(object);
                        }
                        attendanceHistoryAdapter.notifyDataSetChanged();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        APIService apiService = new APIService(apiCallbacks, getApplicationContext());

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callApi(apiService, userId);
            }
        });

        callApi(apiService, userId);
    }

    /**
     * Posts user_id as the only field to the base URL plus attendance_history.php, tagged
     * "attendance" so taskEnd recognizes the reply.
     */
    void callApi(APIService apiService, String userId) {

        HashMap<String, String> partMap = new HashMap<>();
        partMap.put("user_id", userId);

        apiService.callAPI(partMap, url + "attendance_history.php", "attendance");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate acts like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
