/*
 * Builds a bare ListView in code, posts the stored user_id to the stored data folder's news.php,
 * and fills the list from the reply's news array. The JSON objects in notices and the titles in
 * the adapter are added in step. A tapped row's position therefore picks its notice for the detail
 * screen.
 */
package com.zalrolio.darcclubemployee;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the staff-portal's notices by title; a tapped notice opens NotificationDetailActivity with
 * its JSON as extra "details".
 */
public class NotificationsActivity extends AppCompatActivity {

    List<JSONObject> notices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);

        // The adapter starts empty, and rows appear only once taskEnd adds titles; ArrayAdapter
        // refreshes the list on each add.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(getApplicationContext(), NotificationDetailActivity.class)
                        .putExtra("details", notices.get(position).toString()));
            }
        });

        APICallbacks apiCallbacks = new APICallbacks() {
            @Override
            public void taskStart() {
            }

            @Override
            public void taskEnd(String apiName, String output) {
                try {
                    // An empty reply from a failed request, or a reply without news, throws
                    // JSONException here and leaves the list as it was.
                    JSONArray news = new JSONObject(output).getJSONArray("news");
                    // Both lists are cleared together so that positions stay aligned if a reply is
                    // handled again.
                    notices.clear();
                    adapter.clear();
                    for (int i = 0; i < news.length(); i++) {
                        notices.add(news.getJSONObject(i));
                        adapter.add(news.getJSONObject(i).getString("newsTitle"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        SharedPreferences sharedPreferences = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", sharedPreferences.getString("userId", "0"));
        new APIService(apiCallbacks, getApplicationContext())
                .callAPI(params, sharedPreferences.getString("dataurl", "0") + "news.php", "news");
    }
}
