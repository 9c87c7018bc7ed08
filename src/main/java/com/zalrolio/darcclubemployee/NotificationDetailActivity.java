/*
 * Shows one news item whose title and HTML description come from a JSON string passed in the
 * details extra. The back image behaves like the system back button.
 */
package com.zalrolio.darcclubemployee;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDetailActivity extends AppCompatActivity {

    private ImageView imageViewBack;
    private TextView textView2, textViewTitle, textViewDesc, textViewTime;

    /**
     * Looks up the views once so onCreate can wire them. It must run after setContentView, because
     * before that every lookup returns null.
     */
    private void findViews() {
        imageViewBack = findViewById(R.id.imageViewBack);
        textView2 = findViewById(R.id.textView2);
        textViewTitle = findViewById(R.id.textViewTitle);
        textViewDesc = findViewById(R.id.textViewDesc);
        textViewTime = findViewById(R.id.textViewTime);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);

        findViews();

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        try {
            // newsDescription is rendered as HTML, so markup such as bold text or links displays
            // formatted. A missing key or malformed JSON lands in the catch; any field set before
            // the failure keeps its new text, and the rest stay as laid out.
            JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("details"));
            textViewTitle.setText(jsonObject.getString("newsTitle"));
            textViewDesc.setText(Html.fromHtml(jsonObject.getString("newsDescription")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
