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

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        this.layoutProgress = (LinearLayout) findViewById(R.id.layoutProgress);

        imageView_malaysia = (ImageView) findViewById(R.id.imageView_malaysia);
        imageView_cambodia = (ImageView) findViewById(R.id.imageView_cambodia);

        final SharedPreferences sharedPreferences = getSharedPreferences("AppPrefs", 0);
        url = sharedPreferences.getString("dataurl", "0");
        country = sharedPreferences.getString("country", "0");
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
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (loggedIn) {
                    email = sharedPreferences.getString("email", "");
                    password = sharedPreferences.getString("password", "");
                    new Login().execute();
                    return;
                }
                SplashActivity splashActivity = SplashActivity.this;
                splashActivity.startActivity(new Intent(splashActivity.getApplicationContext(), LoginActivity.class));
                SplashActivity.this.finish();
            }
        }, 3000);
    }

    // Logs in again with the stored credentials and refreshes the saved user info
    class Login extends AsyncTask<Void, Void, String> {
        SharedPreferences sharedPreferences = SplashActivity.this.getSharedPreferences("AppPrefs", 0);
        SharedPreferences.Editor editor = this.sharedPreferences.edit();

        protected void onPreExecute() {
            super.onPreExecute();
            SplashActivity.this.layoutProgress.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(Void... voids) {
            String tokenKey = "token";
            HashMap hashMap = new HashMap();
            hashMap.put("email", SplashActivity.this.email);
            Log.e("ee", SplashActivity.this.email);
            hashMap.put("password", SplashActivity.this.password);
            hashMap.put(tokenKey, this.sharedPreferences.getString(tokenKey, "12345"));
            hashMap.put("device", "android");
            return new HttpHandler().sendPostRequest(SplashActivity.this.url + "login.php", hashMap);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            SplashActivity.this.layoutProgress.setVisibility(View.GONE);
            try {
                JSONObject json = new JSONObject(result);
                JSONObject response = json.getJSONObject("Response");
                if (response.getString("response_code").equals("1")) {
                    JSONObject userInfo = json.getJSONObject("UserInfo");
                    String userId = userInfo.getString("user_id");
                    String firstName = userInfo.getString("first_name");
                    String image = userInfo.getString("image");
                    userInfo.getString("phone");
                    String lastName = userInfo.getString("last_name");

                    this.editor.putBoolean("loggedIn", true);
                    this.editor.putString("email", SplashActivity.this.email);

                    this.editor.putString("phone", userInfo.getString("phone"));
                    this.editor.putString("password", SplashActivity.this.password);
                    this.editor.putString("image", image);
                    this.editor.putString("name", firstName);
                    this.editor.putString("pdf_link", "http://files.example/staff/StaffAndroidissueV2.pdf");
                    this.editor.putString("name2", lastName);
                    this.editor.putString("userId", userId);
                    this.editor.putString("role", userInfo.getString("role"));
                    this.editor.putInt("unread", userInfo.getInt("unread"));
                    this.editor.apply();
                    SplashActivity.this.startActivity(new Intent(SplashActivity.this.getApplicationContext(), HomeActivity.class));
                    SplashActivity.this.finish();
                } else {
                    ShowInfo.showToast(SplashActivity.this.getApplicationContext(), response.getString("response"));
                    SplashActivity.this.startActivity(new Intent(SplashActivity.this.getApplicationContext(), LoginActivity.class));
                    if (response.getString("response_code").equals("-1")) {
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                SplashActivity.this.startActivity(new Intent(SplashActivity.this.getApplicationContext(), LoginActivity.class));
            }
            SplashActivity.this.layoutProgress.setVisibility(View.GONE);
        }
    }
}
