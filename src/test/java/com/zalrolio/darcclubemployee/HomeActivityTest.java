/*
 * Tests the home screen after a log-in through Host. It covers the date, clock zone, unread badge
 * and profile panel the screen shows, and the device token it sends to the portal. It also covers
 * check-in and checkout by QR code, with the scanner's result fed back by hand, and logout with
 * its confirm dialog. The scan helper drives QRCodeActivity as a camera decode would, then reads
 * the dialog home shows once the portal answers.
 */
package com.zalrolio.darcclubemployee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextClock;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends WithPortal {

    @Before
    public void logIn() throws Exception {
        // Gives every sound a 600 ms length and no preparation delay, since Robolectric's
        // MediaPlayer shadow needs media info for a source before it can play it. Home's player
        // can then be seen playing after a scan.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
        Host.logIn(portal, Host.EMAIL, Host.PASSWORD);
    }

    private HomeActivity home() {
        return Host.start(HomeActivity.class, new Intent(Host.app(), HomeActivity.class));
    }

    @Test
    public void homeShowsDateClockProfileBadgeAndRegistersDevice() {
        // The token is stored before home starts so that home can send it to the portal.
        Host.prefs().edit().putString("token", "push-token-2").apply();
        HomeActivity home = home();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                ((TextView) home.findViewById(R.id.textViewDate)).getText().toString());
        // Right after this log-in the clock follows Asia/Kuala_Lumpur; the last step shows that a
        // fresh home takes its zone from the clockzone preference.
        assertEquals("Asia/Kuala_Lumpur", ((TextClock) home.findViewById(R.id.textClock)).getTimeZone());
        assertEquals("2", ((TextView) home.findViewById(R.id.textViewUnread)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.textViewUnread).getVisibility());

        TextView profile = home.findViewById(R.id.textViewProfile);
        // The profile button reveals the panel with the staff ID and IC number lines. Losing focus
        // hides the panel, and so does a tap on the layout behind it.
        home.findViewById(R.id.imageButtonProfile).performClick();
        assertEquals(View.VISIBLE, profile.getVisibility());
        assertTrue(profile.getText().toString().contains("Staff ID : DC007\nIC No : 900101-14-5678"));
        profile.clearFocus();
        assertEquals(View.GONE, profile.getVisibility());
        home.findViewById(R.id.imageButtonProfile).performClick();
        home.findViewById(R.id.layoutUI).performClick();
        assertEquals(View.GONE, profile.getVisibility());

        // Device registration runs in the background, so the test waits until the portal holds the
        // token for user 7.
        Host.await(() -> "push-token-2".equals(portal.token("7")));

        Host.prefs().edit().putString("clockzone", "Asia/Phnom_Penh").apply();
        assertEquals("Asia/Phnom_Penh", ((TextClock) home().findViewById(R.id.textClock)).getTimeZone());
    }

    /** Scans code through QRCodeActivity, hands its result back to home, and returns the dialog's message. */
    private String scan(HomeActivity home, int button, String status, String code) throws Exception {
        home.findViewById(button).performClick();
        Intent scanIntent = Host.nextStarted();
        assertEquals(QRCodeActivity.class.getName(), scanIntent.getComponent().getClassName());
        assertEquals(status, scanIntent.getStringExtra("status"));
        QRCodeActivity scanner = Host.start(QRCodeActivity.class, scanIntent);
        // setContentView put the scanner view as the content frame's first child.
        ZXingScannerView view = (ZXingScannerView) ((android.view.ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        // The result handler registered in onResume is private, so it is read by reflection and
        // handed a decoded QR Result, as the camera would.
        Field handler = ZXingScannerView.class.getDeclaredField("mResultHandler");
        handler.setAccessible(true);
        ((ZXingScannerView.ResultHandler) handler.get(view)).handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals(code, shadowOf(scanner).getResultIntent().getStringExtra("code"));

        // Clears earlier dialogs so that the latest one found is the reply to this scan.
        ShadowAlertDialog.reset();
        // The result is delivered against the original scan intent so that home sees the request
        // it started. The sound starts at once, before the portal answers.
        shadowOf(home).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertTrue(home.mp.isPlaying());
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void checkInAndOutByQrCode() throws Exception {
        HomeActivity home = home();
        assertTrue(scan(home, R.id.buttonCheckIn, "CheckIn", "DARC-CLUB-FRONT-DOOR").startsWith("Checked in at "));
        assertTrue(scan(home, R.id.buttonCheckout, "Checkout", "DARC-CLUB-FRONT-DOOR").startsWith("Checked out at "));

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", "7");
        // Only one attendance day exists, and its checkout time starts with that day's date.
        JSONArray days = new JSONObject(new HttpHandler().sendPostRequest(portal.url("my") + "attendance_history.php", params))
                .getJSONArray("attendance");
        assertEquals(1, days.length());
        assertTrue(days.getJSONObject(0).getString("attendance_checkout").startsWith(days.getJSONObject(0).getString("attendance_date")));

        home.findViewById(R.id.buttonCheckIn).performClick();
        ShadowAlertDialog.reset();
        // A third scan result reaches home, which is finished before the reply arrives; after
        // settling, no dialog may have been shown.
        shadowOf(home).receiveResult(Host.nextStarted(), Activity.RESULT_OK, new Intent().putExtra("code", "DARC-CLUB-FRONT-DOOR"));
        home.finish();
        Host.settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void logoutAsksThenClearsTheLogin() {
        HomeActivity home = home();
        home.findViewById(R.id.imageButtonLogout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing No keeps the login and starts no screen.
        assertEquals(true, Host.prefs().getBoolean("loggedIn", false));
        assertNull(Host.started());

        home.findViewById(R.id.imageButtonLogout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, Host.prefs().getBoolean("loggedIn", true));
        // Choosing Yes stores the text null for dataurl and country rather than removing them,
        // opens login in a fresh task, and finishes home.
        assertEquals("null", Host.prefs().getString("dataurl", ""));
        assertEquals("null", Host.prefs().getString("country", ""));
        Intent login = Host.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(home.isFinishing());
    }
}
