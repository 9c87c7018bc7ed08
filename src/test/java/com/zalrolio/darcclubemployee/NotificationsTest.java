/*
 * Robolectric tests of the notices screens and of MyFirebaseMessagingService against the portal
 * that WithPortal starts. One test opens the notices list from HomeActivity, waits for news.php's
 * items, opens the first and backs out of its detail screen. The other two feed the service a new
 * token and a data message. They check the token the portal stored, the unread count kept in
 * prefs, and the notification posted, which a logged-out user must not get.
 */
package com.zalrolio.darcclubemployee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends WithPortal {

    @Test
    public void noticesAreListedAndOpened() throws Exception {
        Host.logIn(portal, Host.EMAIL, Host.PASSWORD);
        // Clicking the alerts button on HomeActivity is expected to start NotificationsActivity.
        // That activity is built from the intent Host.nextStarted returns.
        Host.start(HomeActivity.class, new Intent(Host.app(), HomeActivity.class))
                .findViewById(R.id.imageButtonAlerts).performClick();
        NotificationsActivity notices = Host.start(NotificationsActivity.class, Host.nextStarted());
        // The list has no id of its own here. It is reached as the first child of
        // android.R.id.content, which holds the view given to setContentView.
        ListView list = (ListView) ((android.view.ViewGroup) notices.findViewById(android.R.id.content)).getChildAt(0);
        // The adapter fills only after news.php answers, so its count is awaited. Two notices are
        // expected, the second titled "New uniforms".
        Host.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("New uniforms", list.getAdapter().getItem(1));

        // A null view and an id of 0 are enough to fire the item listener for position 0. The
        // detail intent carries the whole notice as a JSON string under "details".
        list.performItemClick(null, 0, 0);
        Intent detail = Host.nextStarted();
        assertEquals("Year-end party", new JSONObject(detail.getStringExtra("details")).getString("newsTitle"));
        NotificationDetailActivity shown = Host.start(NotificationDetailActivity.class, detail);
        assertEquals("Year-end party", ((TextView) shown.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("The party is on 20 December in the main hall.",
                ((TextView) shown.findViewById(R.id.textViewDesc)).getText().toString());
        shown.findViewById(R.id.imageViewBack).performClick();
        assertTrue(shown.isFinishing());
    }

    /**
     * Builds a data-only message (title, body, icon) and hands it straight to onMessageReceived.
     * The icon names a file that is not the handbook, so the portal treats it as an unknown script
     * and answers 404.
     */
    private MyFirebaseMessagingService receive() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("staff@fcm.googleapis.com")
                .addData("title", "Shift change").addData("body", "Your Friday shift starts at 2 pm")
                .addData("icon", portal.url("my") + "missing-icon.png").build());
        return service;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushTokenIsSentAndMessagesAreCountedAndPosted() {
        // onNewToken is expected to keep the token in prefs under "token". The login that follows
        // sends it, and login.php stores it for user "7".
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-from-firebase");
        assertEquals("token-from-firebase", Host.prefs().getString("token", ""));
        Host.logIn(portal, Host.EMAIL, Host.PASSWORD);
        assertEquals("token-from-firebase", portal.token("7"));

        receive();
        // One message while logged in gives 3, against 1 while logged out below. So the count is
        // expected to be 2 after login, which SplashActivityTest also checks after a stored login.
        assertEquals(3, Host.prefs().getInt("unread", 0));
        Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Shift change", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your Friday shift starts at 2 pm", posted.extras.getString(Notification.EXTRA_TEXT));
        // There is no big picture, because the icon URL got the portal's 404.
        assertNull(posted.extras.get(Notification.EXTRA_PICTURE));
        // The tap target is read through Robolectric's shadow of the PendingIntent, whose saved
        // intent must name NotificationsActivity.
        assertEquals(NotificationsActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void loggedOutMessagesAreCountedButNotPosted() {
        receive();
        assertEquals(1, Host.prefs().getInt("unread", 0));
        // The message still counts as unread, but no notification is posted while no one is logged
        // in.
        assertEquals(0, shadowOf(notifications()).size());
    }
}
