/*
 * Tests the attendance history screen against the portal after a log-in. A check-in posted
 * straight to the portal is shown when Home's history button opens the screen. A checkout followed
 * by a pull-to-refresh reformats the row with times, a refresh from a different folder leaves the
 * row alone, and the home button finishes the screen. Pulls are driven by calling the swipe
 * layout's listener, and each wait runs the main looper through Host.await.
 */
package com.zalrolio.darcclubemployee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttendanceHistoryActivityTest extends WithPortal {

    @Before
    public void logIn() throws Exception {
        Host.logIn(portal, Host.EMAIL, Host.PASSWORD);
    }

    private void attend(String status) {
        HashMap<String, String> params = new HashMap<>();
        params.put("code", "DARC-CLUB-FRONT-DOOR");
        params.put("status", status);
        params.put("user_id", "7");
        // Records attendance for user 7 directly, skipping the QR scan that Home would use.
        new HttpHandler().sendPostRequest(portal.url("my") + "register_attendance.php", params);
    }

    private String row(RecyclerView list, int id) {
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    /** Pulls down to refresh, as the swipe gesture would, and waits for the spinner to stop. */
    private void pull(SwipeRefreshLayout swipe) throws Exception {
        // setRefreshing(true) only shows the spinner and does not call the listener. The private
        // listener is therefore read by reflection and called as a swipe would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Host.await(() -> !swipe.isRefreshing());
    }

    @Test
    public void listsRecordedDaysAndReloadsOnPull() throws Exception {
        attend("checkin");
        Host.start(HomeActivity.class, new Intent(Host.app(), HomeActivity.class))
                .findViewById(R.id.buttonAttendanceHistory).performClick();
        AttendanceHistoryActivity history = Host.start(AttendanceHistoryActivity.class, Host.nextStarted());
        RecyclerView list = history.findViewById(R.id.recyclerViewVertical);
        SwipeRefreshLayout swipe = history.findViewById(R.id.swipe);
        Host.await(() -> !swipe.isRefreshing() && list.getChildCount() == 1);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // With only a check-in, both columns show the check-in text with the yyyy-MM-dd date.
        assertEquals("Checked in - " + today, row(list, R.id.textViewIn));
        assertEquals("Checked in - " + today, row(list, R.id.textViewOut));

        attend("checkout");
        pull(swipe);
        Host.await(() -> row(list, R.id.textViewOut).contains("\n"));
        String day = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        // Once the day is checked out, each column shows the dd-MM-yyyy date, a line break and a
        // 12-hour time such as 9:05 AM.
        assertTrue(row(list, R.id.textViewIn).matches(day + "\n\\d{1,2}:\\d\\d [AP]M"));
        assertTrue(row(list, R.id.textViewOut).matches(day + "\n\\d{1,2}:\\d\\d [AP]M"));

        history.url = portal.url("my") + "missing/";
        pull(swipe);
        // After a refresh from the other folder, the list still holds the one earlier row.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(row(list, R.id.textViewOut).startsWith(day));

        shadowOf(history).clickMenuItem(android.R.id.home);
        assertTrue(history.isFinishing());
        // Leaving through the home button also stops the spinner.
        assertFalse(swipe.isRefreshing());
    }
}
