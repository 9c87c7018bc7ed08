/*
 * Tests the two calendar grid adapters on a 42-day March 2024 layout with one attendance event on
 * the fifth, and tests the session's string store. Each adapter is checked for day numbers,
 * backgrounds and the event marker, for how a tap reports a date, and for rebinding a reused cell
 * to a day without an event. The session test reads the THD preferences directly to prove where
 * values are written.
 */
package com.zalrolio.darcclubemployee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdaptersAndSessionTest {

    /** March 2024 as the calendar screens lay it out: 42 days from Sunday 25 February. */
    private static final Calendar MARCH = new Calendar.Builder().setDate(2024, Calendar.MARCH, 1).build();
    /**
     * Index of the fifth of March in the grid: index 0 is 25 February, index 4 is 29 February and
     * index 5 is 1 March, so the fifth is 9.
     */
    private static final int FIFTH = 9;

    private static List<Date> days() {
        List<Date> days = new ArrayList<>();
        Calendar day = (Calendar) MARCH.clone();
        // 1 March 2024 is a Friday (DAY_OF_WEEK 6), so stepping back 5 days lands on the Sunday
        // that starts the grid.
        day.add(Calendar.DAY_OF_MONTH, -(day.get(Calendar.DAY_OF_WEEK) - 1));
        while (days.size() < 42) {
            days.add(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    private static ArrayList<JSONObject> events() throws Exception {
        ArrayList<JSONObject> events = new ArrayList<>();
        // The single event falls on the fifth, the cell that checkedFifth expects to be marked.
        events.add(new JSONObject().put("attendance_id", "1").put("attendance_date", "2024-03-05"));
        return events;
    }

    /** Checks the first cell (another month's) and the fifth of March (an event day); returns the latter. */
    private static View checkedFifth(ArrayAdapter<?> adapter) {
        FrameLayout parent = new FrameLayout(Host.app());
        View otherMonth = adapter.getView(0, null, parent);
        View fifth = adapter.getView(FIFTH, null, parent);
        assertEquals("25", ((TextView) otherMonth.findViewById(R.id.calendar_date_id)).getText().toString());
        // Expects different fixed backgrounds for a day outside the month and for an event day,
        // and the event marker only on the latter.
        assertEquals(0xffcccccc, ((ColorDrawable) otherMonth.getBackground()).getColor());
        assertEquals(View.GONE, otherMonth.findViewById(R.id.event_id).getVisibility());
        assertEquals("5", ((TextView) fifth.findViewById(R.id.calendar_date_id)).getText().toString());
        assertEquals(0xffddce83, ((ColorDrawable) fifth.getBackground()).getColor());
        assertEquals(View.VISIBLE, fifth.findViewById(R.id.event_id).getVisibility());
        return fifth;
    }

    /** Binds the fifth's cell again, as a scrolled grid would, to the first day, which has no event. */
    private static void recycledAsFirst(ArrayAdapter<?> adapter, View fifth) {
        // assertSame proves the passed view is reused rather than a new one inflated, and the
        // checks after it show that the old event state was reset.
        assertSame(fifth, adapter.getView(0, fifth, new FrameLayout(Host.app())));
        assertEquals("25", ((TextView) fifth.findViewById(R.id.calendar_date_id)).getText().toString());
        assertEquals(View.GONE, fifth.findViewById(R.id.event_id).getVisibility());
    }

    @Test
    public void leaveApplyAdapterMarksEventsAndReportsTappedDay() throws Exception {
        LeaveApplyAdapter adapter = new LeaveApplyAdapter(Host.app(), days(), MARCH, events());
        String[] tapped = new String[1];
        adapter.setOnClick(date -> tapped[0] = date);
        View fifth = checkedFifth(adapter);
        fifth.findViewById(R.id.calendar_date_id).performClick();
        // The reported date has an unpadded, one-based month and day.
        assertEquals("2024-3-5", tapped[0]);
        recycledAsFirst(adapter, fifth);
    }

    @Test
    public void gridAdapterReportsAnEventDayOnceArmed() throws Exception {
        GridAdapter adapter = new GridAdapter(Host.app(), days(), MARCH, events());
        String[] tapped = new String[1];
        adapter.setOnClick(date -> tapped[0] = date);
        View fifth = checkedFifth(adapter);
        // Tapping the cell before its date text reports nothing. A tap on the date text arms the
        // cell, and only then does a tap on the cell report the day.
        fifth.performClick();
        assertEquals(null, tapped[0]);
        fifth.findViewById(R.id.calendar_date_id).performClick();
        fifth.performClick();
        assertEquals("2024-3-5", tapped[0]);

        tapped[0] = null;
        // After the cell is rebound to a day without an event, the same two taps report nothing.
        recycledAsFirst(adapter, fifth);
        fifth.findViewById(R.id.calendar_date_id).performClick();
        fifth.performClick();
        assertEquals(null, tapped[0]);
    }

    @Test
    public void sessionKeepsStringsInThdPreferences() {
        DarcSession session = DarcSession.getInstance(Host.app());
        session.putString("shift", "night");
        assertEquals("night", Host.app().getSharedPreferences("THD", 0).getString("shift", null));
        assertEquals("night", session.getString("shift"));
        // A key that was never stored reads back as an empty string, not null.
        assertEquals("", session.getString("absent"));
    }
}
