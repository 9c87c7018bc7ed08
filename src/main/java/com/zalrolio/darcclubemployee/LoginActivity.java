/*
 * Signs a staff member in against one of two regional web services and stores the returned profile
 * for the rest of the app. Four country labels act as a two-way toggle that rewrites the shared
 * url, clock and country fields. The login button then runs the Login task, which posts the
 * credentials to url plus login.php on a background thread. When response_code is 1, Login writes
 * the profile into the AppPrefs preferences and opens HomeActivity. The forgot-password dialog and
 * the resend-verification link run the Forgot and Resend tasks the same way: each shows
 * layoutProgress while its request is in flight, then shows the server's response text as a toast.
 */
package com.zalrolio.darcclubemployee;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements APPConstants {

    /**
     * The click handlers fill these just before starting a task, and that task's doInBackground
     * reads them. Each handler must therefore assign them before calling execute.
     */
    String email = "", password = "";
    LinearLayout layoutProgress;
    TextView textViewVerify;
    TextView textView_malaysia_select;
    TextView textView_click_malaysia_select;
    TextView textView_cambodia_select;
    TextView textView_click_cambodia_select;
    ImageView cambodia_imageView, malaysia_imageView;
    /**
     * The defaults select the Malaysia service. Each country click rewrites all three fields
     * together, so url, clock and country name the same region when Login saves them.
     */
    String clock = "Asia/Kuala_Lumpur", url = "https://staff-portal.example/my/ktvemployee/webservices/", country = "malaysia";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Asks for SMS and external storage access as soon as the screen opens. The request is
        // skipped when every permission is already granted.
        checkPermissions();


        EditText editTextEmail = findViewById(R.id.editTextEmail);
        EditText editTextPass = findViewById(R.id.editTextPassword);
        TextView textViewForgot = findViewById(R.id.textViewForgot);
        textViewVerify = findViewById(R.id.textViewResendMail);
        Button buttonLogin = findViewById(R.id.buttonLogin);
        Button buttonRegister = findViewById(R.id.buttonRegister);
        layoutProgress = findViewById(R.id.layoutProgress);
        textView_malaysia_select = findViewById(R.id.malaysia);
        textView_click_malaysia_select = findViewById(R.id.clickmalaysia);
        textView_cambodia_select = findViewById(R.id.cambodia);
        textView_click_cambodia_select = findViewById(R.id.clickcambodia);
        cambodia_imageView = findViewById(R.id.cambodia_imageView);
        malaysia_imageView = findViewById(R.id.malaysia_imageView);


        // Selecting Cambodia changes the endpoint, time zone and country on every tap. The label
        // swap below happens only while the highlighted Malaysia label is showing, so repeated
        // taps leave the views as they are.
        textView_cambodia_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                url = "https://staff-portal.example/ca/ktvemployee/webservices/";
                clock = "Asia/Phnom_Penh";
                country = "cambodia";

                Log.e("clock", clock);
                // Swaps which of each country's two labels is shown: plain Malaysia becomes
                // visible and highlighted Cambodia replaces plain Cambodia. The flag image is
                // switched the same way.
                if (textView_click_malaysia_select.getVisibility() == View.VISIBLE) {
                    textView_click_malaysia_select.setVisibility(View.GONE);
                    textView_malaysia_select.setVisibility(View.VISIBLE);
                    textView_cambodia_select.setVisibility(View.GONE);
                    textView_click_cambodia_select.setVisibility(View.VISIBLE);
                    if (malaysia_imageView.getVisibility() == View.VISIBLE) {
                        malaysia_imageView.setVisibility(View.GONE);
                        cambodia_imageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Tapping the highlighted Cambodia label switches the selection back to Malaysia and
        // reverses the label and flag swap.
        textView_click_cambodia_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clock = "Asia/Kuala_Lumpur";
                url = "https://staff-portal.example/my/ktvemployee/webservices/";
                country = "malaysia";
                if (textView_click_cambodia_select.getVisibility() == View.VISIBLE) {
                    textView_click_cambodia_select.setVisibility(View.GONE);
                    textView_malaysia_select.setVisibility(View.GONE);
                    textView_click_malaysia_select.setVisibility(View.VISIBLE);
                    textView_cambodia_select.setVisibility(View.VISIBLE);
                    if (cambodia_imageView.getVisibility() == View.VISIBLE) {
                        cambodia_imageView.setVisibility(View.GONE);
                        malaysia_imageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Has the same effect as tapping the highlighted Cambodia label: it picks the Malaysia
        // service and restores the Malaysia labels and flag.
        textView_malaysia_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clock = "Asia/Kuala_Lumpur";
                url = "https://staff-portal.example/my/ktvemployee/webservices/";
                country = "malaysia";

                Log.e("clock", clock);
                if (textView_click_cambodia_select.getVisibility() == View.VISIBLE) {
                    textView_click_cambodia_select.setVisibility(View.GONE);
                    textView_cambodia_select.setVisibility(View.VISIBLE);
                    textView_malaysia_select.setVisibility(View.GONE);
                    textView_click_malaysia_select.setVisibility(View.VISIBLE);
                    if (cambodia_imageView.getVisibility() == View.VISIBLE) {
                        cambodia_imageView.setVisibility(View.GONE);
                        malaysia_imageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Tapping the highlighted Malaysia label moves the selection to Cambodia, mirroring the
        // plain Cambodia label's handler.
        textView_click_malaysia_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                url = "https://staff-portal.example/ca/ktvemployee/webservices/";
                clock = "Asia/Phnom_Penh";
                country = "cambodia";
                if (textView_click_malaysia_select.getVisibility() == View.VISIBLE) {
                    textView_click_malaysia_select.setVisibility(View.GONE);
                    textView_cambodia_select.setVisibility(View.GONE);
                    textView_click_cambodia_select.setVisibility(View.VISIBLE);
                    textView_malaysia_select.setVisibility(View.VISIBLE);
                    if (malaysia_imageView.getVisibility() == View.VISIBLE) {
                        malaysia_imageView.setVisibility(View.GONE);
                        cambodia_imageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are trimmed, so input made only of spaces counts as empty in the
                // check below.
                email = editTextEmail.getText().toString().trim();
                password = editTextPass.getText().toString().trim();

                // Starts the network login only when both fields are non-empty. Otherwise a toast
                // is shown and no request is made.
                if (!(email.equals("") || password.equals("")))
                    new Login().execute();
                else ShowInfo.showToast(getApplicationContext(), "Fill all fields");
            }
        });

        textViewForgot.setOnClickListener(new ForgotClickListener());
        textViewVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address is validated before Resend runs, because that task posts whatever
                // email holds.
                email = editTextEmail.getText().toString();

                if (InputValidator.isValidEmail(email))
                    new Resend().execute();
                else ShowInfo.showToast(getApplicationContext(), "Enter valid email");
            }
        });

    }

    /**
     * Changes the process-wide default zone, which affects every later date formatting in the app.
     * TimeZone.getTimeZone falls back to GMT for an unrecognised ID.
     */
    private void setupTimeZone(String countryID) {
        TimeZone timeZone = TimeZone.getTimeZone(countryID);
        TimeZone.setDefault(timeZone);
    }

    /**
     * Builds a modal dialog from dialog_forgot_password. Its submit button writes the entered
     * address into the shared email field and then starts Forgot.
     */
    void forgotDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_forgot_password, null);

        Button buttonSubmit = view.findViewById(R.id.buttonSubmit);
        EditText editTextEmail = view.findViewById(R.id.editTextEmail);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);

        final AlertDialog alertDialog = builder.create();
        // Taps outside the dialog don't dismiss it, so it closes only through a submit with a
        // valid address or through the back button.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                email = editTextEmail.getText().toString().trim();

                // The dialog is dismissed only for a valid address. An invalid one keeps it open
                // and shows a toast, so the user can correct the entry.
                if (InputValidator.isValidEmail(email)) {
                    alertDialog.dismiss();
                    new Forgot().execute();
                } else ShowInfo.showToast(getApplicationContext(), "Invalid Email");
            }
        });
    }

    class ForgotClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            forgotDialog();
        }
    }

    /**
     * Posts the credentials, then parses the JSON reply on the main thread. It either saves the
     * session and opens HomeActivity or shows the server's message.
     */
    class Login extends AsyncTask<Void, Void, String> {

        /**
         * Opened when the task object is constructed on the main thread. doInBackground reads the
         * stored token from it, and onPostExecute writes the session through editor.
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
            map.put("password", password);
            // Sends the messaging token saved by MyFirebaseMessagingService.onNewToken, or the
            // fixed literal when no token has been stored yet.
            map.put("token", sharedPreferences.getString("token", "12345"));
            map.put("device", "android");

            HttpHandler httpHandler = new HttpHandler();
            // The endpoint follows the selected country: after choosing Cambodia, the request goes
            // to the Cambodia base url plus login.php.
            return httpHandler.sendPostRequest(url+"login.php", map);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                JSONObject jsonObject = new JSONObject(s);

                JSONObject respObj = jsonObject.getJSONObject("Response");

                // The code is compared as a string, so only a literal "1" counts as success. Any
                // other value leads to the toast branch.
                if (respObj.getString("response_code").equals("1")) {
                    // Each getString or getInt here throws JSONException if its key is missing.
                    // That skips the whole save and navigation and leaves the user on this screen.
                    JSONObject jsonObj = jsonObject.getJSONObject("UserInfo");
                    String userId = jsonObj.getString("user_id");
                    String name = jsonObj.getString("first_name");
                    String name2 = jsonObj.getString("last_name");
                    String image = jsonObj.getString("image");
                    String phone = jsonObj.getString("phone");
                    editor.putBoolean("loggedIn", true);
                    editor.putString("email", email);
                    editor.putString("phone", jsonObj.getString("phone"));
                    editor.putString("password", password);
                    editor.putString("image", image);
                    editor.putString("name", name);
                    editor.putString("name2", name2);
                    editor.putString("userId", userId);
                    editor.putString("pdf_link", "http://docs-portal.example/ktvemployee/StaffAndroidissueV2.pdf");

                    editor.putString("gender", jsonObj.getString("gender"));
                    editor.putString("nationality", jsonObj.getString("nationality"));
                    editor.putString("ic", jsonObj.getString("employee_ic"));
                    editor.putString("staff_id", jsonObj.getString("staff_id"));
                    editor.putString("role", jsonObj.getString("role"));
                    editor.putInt("unread", jsonObj.getInt("unread"));
                    // The chosen region is saved with the session so later screens use the same
                    // endpoint and zone. Logout resets dataurl and country.
                    editor.putString("clockzone", clock);
                    editor.putString("dataurl", url);
                    editor.putString("country", country);

                    Log.e("clock", clock);
                    // Applied before HomeActivity starts so the next screen reads the new session
                    // values. apply updates the in-memory preferences at once and writes to disk
                    // asynchronously.
                    editor.apply();

                    startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                    // Removes the login screen from the back stack, so pressing back from home
                    // doesn't return here.
                    finish();
                } else {
                    ShowInfo.showToast(getApplicationContext(), respObj.getString("response"));
                    respObj.getString("response_code").equals("-1");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached after success, after failure and after a caught parse error, so the spinner
            // is hidden in all three cases.
            layoutProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Requests a password-reset email for the address the dialog stored in email, then shows the
     * response text from the reply.
     */
    class Forgot extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            layoutProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            HashMap<String, String> map = new HashMap<>();
            map.put("email", email);

            HttpHandler httpHandler = new HttpHandler();
            return httpHandler.sendPostRequest(url+"forgot_password.php", map);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                // A reply that isn't JSON or lacks response ends in the catch with no toast, and
                // the spinner is still hidden.
                JSONObject jsonObject = new JSONObject(s);
                ShowInfo.showToast(getApplicationContext(), jsonObject.getString("response"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            layoutProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the server to resend the verification email to the address in email. It uses the same
     * progress and toast flow as Forgot.
     */
    class Resend extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            layoutProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> map = new HashMap<>();
            map.put("email", email);

            HttpHandler httpHandler = new HttpHandler();
            return httpHandler.sendPostRequest(url+"resend_email.php", map);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                JSONObject jsonObject = new JSONObject(s);
                ShowInfo.showToast(getApplicationContext(), jsonObject.getString("response"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            layoutProgress.setVisibility(View.GONE);
        }
    }

    public void checkPermissions() {
        String permissions[] = {
                android.Manifest.permission.READ_SMS,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!hasPermissions(this, permissions)) {
            // Request code 1 identifies this request in the permission result callback.
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    /**
     * Returns false at the first permission that isn't granted. Below Android 6.0, or with a null
     * context or array, it returns true without checking, because those versions grant permissions
     * at install time.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
