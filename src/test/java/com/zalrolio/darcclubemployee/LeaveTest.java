/*
 * Tests leave application through ExLeaveActivity and leave cancellation through the app's
 * CalendarView screen against the portal. Before each test it logs in and starts home. Leaves are
 * seeded by posting straight to the portal, and days are picked by calling the calendar library's
 * day-click listener. Results are read both from the screen's dialog fields and from the portal's
 * view_leave_details reply. The library's CalendarProperties is reached by reflection because the
 * calendar view keeps it private.
 */
package com.zalrolio.darcclubemployee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.utils.CalendarProperties;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeaveTest extends WithPortal {

    private HomeActivity home;

    @Before
    public void logIn() throws Exception {
        Host.logIn(portal, Host.EMAIL, Host.PASSWORD);
        home = Host.start(HomeActivity.class, new Intent(Host.app(), HomeActivity.class));
    }

    /**
     * Returns today plus fromToday days at midnight, so two calls for the same day give equal
     * dates and the same yyyy-MM-dd text.
     */
    private static Calendar day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private static String text(Calendar day) {
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    /**
     * Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key.
     */
    private String post(String script, String... pairs) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return new HttpHandler().sendPostRequest(portal.url("my") + script, params);
    }

    private static CalendarProperties calendar(Activity activity) throws Exception {
        // This is the calendar library's CalendarView, not the app's screen of the same simple
        // name used further down.
        Field properties = com.applandeo.materialcalendarview.CalendarView.class.getDeclaredField("calendarProperties");
        properties.setAccessible(true);
        return (CalendarProperties) properties.get(activity.findViewById(R.id.calendar_grid));
    }

    private static boolean marked(CalendarProperties calendar, Calendar day) {
        for (EventDay event : calendar.getEventDays()) {
            // Days are compared by their text, so the time of day on an event does not matter.
            if (text(event.getCalendar()).equals(text(day))) {
                return true;
            }
        }
        return false;
    }

    private static boolean showing(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    @Test
    public void eachLeaveButtonOpensItsTypeAndSubmitApplies() throws Exception {
        String[][] buttons = {{"Exchange Off Day", "Ex"}, {"Public Holiday", "PH"}, {"Annual Leave", "AL"},
                {"Compassionate Leave", "CL"}, {"Unpay Leave", "UL"}};
        // Button ids are listed in the same order as buttons. The third, olleave, is the Annual
        // Leave button, and its intent is kept for the rest of the test.
        int[] ids = {R.id.exleave, R.id.phleave, R.id.olleave, R.id.mcleave, R.id.ulleave};
        Intent annual = null;
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            Intent intent = Host.nextStarted();
            assertEquals(ExLeaveActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(buttons[i][0], intent.getStringExtra("headers"));
            assertEquals(buttons[i][1], intent.getStringExtra("leavetype"));
            annual = i == 2 ? intent : annual;
        }
        // A Public Holiday leave two days ahead is posted before the Annual Leave screen opens,
        // and that day is still marked, so a leave of another type is shown too.
        post("apply_leave.php", "empId", "7", "leavetype", "PH", "applydate", text(day(2)));
        ExLeaveActivity leave = Host.start(ExLeaveActivity.class, annual);
        assertEquals("Annual Leave", ((TextView) leave.findViewById(R.id.add_calendar_event)).getText().toString());
        CalendarProperties calendar = calendar(leave);
        // Waits until the screen has set its day-click listener, which the taps below call
        // directly.
        Host.await(() -> calendar.getOnDayClickListener() != null);
        assertTrue(marked(calendar, day(2)));

        // A free future day opens leaveDialog. Submitting it shows leavesucess, and the portal
        // then lists that day.
        calendar.getOnDayClickListener().onDayClick(new EventDay(day(3)));
        assertTrue(showing(leave.leaveDialog));
        leave.leaveDialog.findViewById(R.id.submitbutton).performClick();
        Host.await(() -> showing(leave.leavesucess));
        assertTrue(post("view_leave_details.php", "empId", "7").contains("\"attendance_date\":\"" + text(day(3)) + "\""));

        // Tapping the already-applied day shows leaveapplied instead of the apply dialog.
        calendar.getOnDayClickListener().onDayClick(new EventDay(day(2)));
        assertTrue(showing(leave.leaveapplied));
    }

    @Test
    public void refusedPastAndLeftDays() throws Exception {
        home.findViewById(R.id.exleave).performClick();
        ExLeaveActivity leave = Host.start(ExLeaveActivity.class, Host.nextStarted());
        CalendarProperties calendar = calendar(leave);
        Host.await(() -> calendar.getOnDayClickListener() != null);

        calendar.getOnDayClickListener().onDayClick(new EventDay(day(-1)));
        // Yesterday is refused before any dialog is made, so leaveDialog stays null.
        assertNull(leave.leaveDialog);

        // This day is applied on the portal after the screen loaded, so the screen still offers
        // it. Submitting then ends in leaveapplied and no success dialog.
        post("apply_leave.php", "empId", "7", "leavetype", "AL", "applydate", text(day(4)));
        calendar.getOnDayClickListener().onDayClick(new EventDay(day(4)));
        leave.leaveDialog.findViewById(R.id.submitbutton).performClick();
        Host.await(() -> showing(leave.leaveapplied));
        assertNull(leave.leavesucess);

        calendar.getOnDayClickListener().onDayClick(new EventDay(day(6)));
        leave.leaveDialog.findViewById(R.id.submitbutton).performClick();
        // The screen is left right after submitting. The request still reaches the portal, but no
        // success dialog is made for the finished screen.
        leave.findViewById(R.id.imageViewBack).performClick();
        assertTrue(leave.isFinishing());
        Host.settle();
        assertTrue(post("view_leave_details.php", "empId", "7").contains(text(day(6))));
        assertNull(leave.leavesucess);
    }

    @Test
    public void viewLeaveCancelsATappedDayOnYesOnly() throws Exception {
        post("apply_leave.php", "empId", "7", "leavetype", "AL", "applydate", text(day(5)));
        post("apply_leave.php", "empId", "7", "leavetype", "AL", "applydate", text(day(-1)));
        post("apply_leave.php", "empId", "7", "leavetype", "AL", "applydate", text(day(6)));
        home.findViewById(R.id.viewleave).performClick();
        Intent intent = Host.nextStarted();
        // View leave opens the app's CalendarView activity.
        assertEquals(CalendarView.class.getName(), intent.getComponent().getClassName());
        CalendarView view = Host.start(CalendarView.class, intent);
        CalendarProperties calendar = calendar(view);
        // Waits for the loaded leaves to be marked, using day five as the sign.
        Host.await(() -> marked(calendar, day(5)));

        calendar.getOnDayClickListener().onDayClick(new EventDay(day(-1)));
        // A past day opens no cancel dialog, even though it has a leave.
        assertNull(view.leavecancelDialog);

        calendar.getOnDayClickListener().onDayClick(new EventDay(day(5)));
        // No closes the dialog, and the leave stays on the portal.
        view.leavecancelDialog.findViewById(R.id.nobutton).performClick();
        assertFalse(view.leavecancelDialog.isShowing());
        assertTrue(post("view_leave_details.php", "empId", "7").contains(text(day(5))));

        calendar.getOnDayClickListener().onDayClick(new EventDay(day(5)));
        // Yes cancels the leave on the portal and shows leavecancelsuccess.
        view.leavecancelDialog.findViewById(R.id.yesbutton).performClick();
        Host.await(() -> showing(view.leavecancelsuccess));
        assertFalse(post("view_leave_details.php", "empId", "7").contains(text(day(5))));

        // The dialog is kept to show that a cancel confirmed just before leaving still reaches the
        // portal but creates no new success dialog.
        Dialog cancelled = view.leavecancelsuccess;
        calendar.getOnDayClickListener().onDayClick(new EventDay(day(6)));
        view.leavecancelDialog.findViewById(R.id.yesbutton).performClick();
        view.findViewById(R.id.imageViewBack).performClick();
        Host.settle();
        assertFalse(post("view_leave_details.php", "empId", "7").contains(text(day(6))));
        assertSame(cancelled, view.leavecancelsuccess);
    }
}
