/*
 * Shows a splash screen for three seconds and then sends the user on. If the saved preferences
 * mark an earlier login, it replays the stored email and password against the server in a
 * background task. Otherwise it opens LoginActivity. The "AppPrefs" file is the shared state:
 * onCreate reads the base URL, country and login flag, and Login reads the push token and writes
 * refreshed user fields back after a successful reply. The delayed runnable sets the email and
 * password fields before it starts Login, which reads them.
 */
package com.zalrolio.darcclubemployee;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    LinearLayout layoutProgress;
    ImageView imageView_malaysia, imageView_cambodia;
    String url, email, password, country;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        layoutProgress = findViewById(R.id.layoutProgress);

        imageView_malaysia = findViewById(R.id.imageView_malaysia);
        imageView_cambodia = findViewById(R.id.imageView_cambodia);

        final SharedPreferences sharedPreferences = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        url = sharedPreferences.getString("dataurl", "0");
        country = sharedPreferences.getString("country", "0");
        // When the stored country is "cambodia", the two flag images swap: whichever one is
        // showing is hidden and the other is shown. Any other value, including the default "0",
        // leaves the layout's own visibility unchanged.
        if (country.equals("cambodia")) {
            if (imageView_malaysia.getVisibility() == View.VISIBLE) {
                imageView_malaysia.setVisibility(View.GONE);
                imageView_cambodia.setVisibility(View.VISIBLE);
            } else {
                imageView_cambodia.setVisibility(View.GONE);
                imageView_malaysia.setVisibility(View.VISIBLE);
            }
        }

        final boolean loggedIn = sharedPreferences.getBoolean("loggedIn", false);
        // The Handler runs the task on the main thread after 3000 ms, so the splash stays up at
        // least three seconds. Only the not-logged-in path calls finish() here; the logged-in path
        // finishes from Login.onPostExecute when the reply succeeds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loggedIn) {
                    email = sharedPreferences.getString("email", "");
                    password = sharedPreferences.getString("password", "");
                    new Login().execute();
                    return;
                }
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                finish();
            }
        }, 3000);
    }

    // Logs in again with the stored credentials and refreshes the saved user info
    class Login extends AsyncTask<Void, Void, String> {
        /**
         * Both preference fields are built when the task object is constructed, which happens on
         * the main thread inside the runnable above.
         */
        SharedPreferences sharedPreferences = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            layoutProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            HashMap<String, String> map = new HashMap<>();
            map.put("email", email);
            Log.e("ee", email);
            map.put("password", password);
            // The token falls back to "12345" when none is stored. The request address is the
            // stored base URL with "login.php" appended directly, so the base must already end in
            // a path separator.
            map.put("token", sharedPreferences.getString("token", "12345"));
            map.put("device", "android");
            return new HttpHandler().sendPostRequest(url + "login.php", map);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            layoutProgress.setVisibility(View.GONE);
            try {
                // The reply must be a JSON object whose "Response" holds "response_code" and
                // "response". Code "1" means success, and then "UserInfo" supplies the user
                // fields. A missing key, a non-integer "unread" or a non-JSON body throws
                // JSONException, which falls to the catch below.
                JSONObject json = new JSONObject(result);
                JSONObject response = json.getJSONObject("Response");
                if (response.getString("response_code").equals("1")) {
                    JSONObject userInfo = json.getJSONObject("UserInfo");
                    String userId = userInfo.getString("user_id");
                    String firstName = userInfo.getString("first_name");
                    String image = userInfo.getString("image");
                    userInfo.getString("phone");
                    String lastName = userInfo.getString("last_name");

                    // All writes go through one editor, and apply() saves them in one batch. The
                    // credentials are written back with the values just used, so the next launch
                    // replays them again.
                    editor.putBoolean("loggedIn", true);
                    editor.putString("email", email);

                    editor.putString("phone", userInfo.getString("phone"));
                    editor.putString("password", password);
                    editor.putString("image", image);
                    editor.putString("name", firstName);
                    editor.putString("pdf_link", "http://files.example/staff/StaffAndroidissueV2.pdf");
                    editor.putString("name2", lastName);
                    editor.putString("userId", userId);
                    editor.putString("role", userInfo.getString("role"));
                    editor.putInt("unread", userInfo.getInt("unread"));
                    editor.apply();
                    startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                    finish();
                } else {
                    // For any code other than "1", the server's message is shown as a toast and
                    // LoginActivity is opened. This activity is not finished on this path.
                    ShowInfo.showToast(getApplicationContext(), response.getString("response"));
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    if (response.getString("response_code").equals("-1")) {
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that cannot be parsed also sends the user to LoginActivity instead of
                // leaving them on the splash.
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            }
            layoutProgress.setVisibility(View.GONE);
        }
    }
}
