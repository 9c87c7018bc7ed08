/*
 * Robolectric tests of LoginActivity against the StaffPortal server that WithPortal starts before
 * each test. Each test types into the screen's fields and clicks its views, then checks the
 * toasts, the URL and clock zone picked per country, the activity started and the shared
 * preferences written. Refusals that the form makes itself are checked right after the click.
 * Answers that come back from the portal are waited for through Host.await.
 */
package com.zalrolio.darcclubemployee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends WithPortal {

    private LoginActivity login;

    @Before
    public void start() throws Exception {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /**
     * Putting text first in text.equals(...) means that while no toast has been shown yet, the
     * null latest text only fails the condition and does not throw.
     */
    private void awaitToast(String text) {
        Host.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logInStoresUserInfoAndOpensHome() {
        // The push token is stored before logging in. The portal's login.php saves the form's
        // token under the user's id, so the last assert proves the app sent it with the
        // credentials.
        Host.prefs().edit().putString("token", "push-token-1").apply();
        Host.logIn(portal, Host.EMAIL, Host.PASSWORD);
        assertEquals(true, Host.prefs().getBoolean("loggedIn", false));
        assertEquals("7", Host.prefs().getString("userId", ""));
        assertEquals("Aina", Host.prefs().getString("name", ""));
        assertEquals("DC007", Host.prefs().getString("staff_id", ""));
        assertEquals("900101-14-5678", Host.prefs().getString("ic", ""));
        // dataurl keeps the whole base URL of the chosen country's folder. With no country
        // clicked, the app uses Malaysia's folder "my".
        assertEquals(portal.url("my"), Host.prefs().getString("dataurl", ""));
        assertEquals("Asia/Kuala_Lumpur", Host.prefs().getString("clockzone", ""));
        assertEquals("malaysia", Host.prefs().getString("country", ""));
        assertEquals("push-token-1", portal.token("7"));
    }

    @Test
    public void countryLabelsSwitchAddressClockAndFlagAndLoginStoresThem() {
        // Clicking the country label shows Cambodia. The click* views then switch to the other
        // country: clickcambodia goes to Malaysia and clickmalaysia goes back to Cambodia, as the
        // URL, clock and flag asserts show.
        login.findViewById(R.id.cambodia).performClick();
        assertEquals("https://staff-portal.example/ca/ktvemployee/webservices/", login.url);
        assertEquals(View.VISIBLE, login.findViewById(R.id.cambodia_imageView).getVisibility());
        login.findViewById(R.id.clickcambodia).performClick();
        assertEquals("https://staff-portal.example/my/ktvemployee/webservices/", login.url);
        assertEquals("Asia/Kuala_Lumpur", login.clock);
        assertEquals(View.VISIBLE, login.findViewById(R.id.malaysia_imageView).getVisibility());
        login.findViewById(R.id.clickmalaysia).performClick();
        assertEquals("https://staff-portal.example/ca/ktvemployee/webservices/", login.url);
        assertEquals(View.VISIBLE, login.findViewById(R.id.cambodia_imageView).getVisibility());

        // Only the URL is pointed at the local portal's Cambodian folder. The clock zone and
        // country set by the clicks above stay as they are, and the three asserts after the login
        // check exactly those.
        login.url = portal.url("ca");
        type(R.id.editTextEmail, Host.EMAIL);
        type(R.id.editTextPassword, Host.PASSWORD);
        login.findViewById(R.id.buttonLogin).performClick();
        Host.nextStarted();
        assertEquals(portal.url("ca"), Host.prefs().getString("dataurl", ""));
        assertEquals("Asia/Phnom_Penh", Host.prefs().getString("clockzone", ""));
        assertEquals("cambodia", Host.prefs().getString("country", ""));
    }

    @Test
    public void refusedLogins() {
        login.url = portal.url("my");
        type(R.id.editTextEmail, Host.EMAIL);
        // With the password still empty, the form is refused locally. The toast is checked at once
        // without waiting, and the progress layout must stay hidden.
        login.findViewById(R.id.buttonLogin).performClick();
        assertEquals("Fill all fields", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.layoutProgress).getVisibility());

        // A wrong password reaches the portal's login.php, which answers response_code "0" with
        // "Wrong email or password". No activity may be started and loggedIn must stay false.
        type(R.id.editTextPassword, "wrong");
        login.findViewById(R.id.buttonLogin).performClick();
        awaitToast("Wrong email or password");
        assertNull(Host.started());
        assertEquals(false, Host.prefs().getBoolean("loggedIn", false));
    }

    @Test
    public void forgotPasswordSendsTheEmailAndShowsTheAnswer() {
        login.url = portal.url("my");
        login.findViewById(R.id.textViewForgot).performClick();
        // The forgot-password dialog is the latest AlertDialog Robolectric recorded. Its email
        // field and submit button are looked up in the dialog, not in the activity.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextEmail)).setText("not-an-email");
        // An address that is not an email is turned down inside the dialog, so its toast is there
        // without waiting.
        dialog.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Invalid Email", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.editTextEmail)).setText(Host.EMAIL);
        // A known address gets the text that forgot_password.php builds when staffByEmail finds an
        // account.
        dialog.findViewById(R.id.buttonSubmit).performClick();
        awaitToast("A password reset link has been sent to " + Host.EMAIL);
    }

    @Test
    public void resendMailSendsTheEmailAndShowsTheAnswer() {
        login.url = portal.url("my");
        type(R.id.editTextEmail, "aina@");
        // "aina@" has no domain, so it is refused before any request and the toast is checked at
        // once.
        login.findViewById(R.id.textViewResendMail).performClick();
        assertEquals("Enter valid email", ShadowToast.getTextOfLatestToast());

        // The address is well formed but no staff entry has it, so staffByEmail gives null and
        // resend_email.php answers "No account uses ...".
        type(R.id.editTextEmail, "nobody@darc.example");
        login.findViewById(R.id.textViewResendMail).performClick();
        awaitToast("No account uses nobody@darc.example");
    }
}
