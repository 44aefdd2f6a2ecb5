/*
 * Drives the login, stored-session, password-recovery, sign-up and logout screens under
 * Robolectric against the shared test server, with an account of its own for each test. Each test
 * builds its activities directly, types into their fields and clicks. It then polls with waitFor
 * until the expected string resource shows in the dialog text, because the screens answer only
 * after the server replies.
 */
package com.taltania.zcanitappenterprise;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.taltania.zcanitappenterprise.activity.CreateAccountActivity;
import com.taltania.zcanitappenterprise.activity.LoginActivity;
import com.taltania.zcanitappenterprise.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    /**
     * Builds and sets up a new LoginActivity, fills both fields and taps the login button without
     * waiting for the outcome. Callers must poll for the resulting dialog or started screen
     * themselves.
     */
    private static LoginActivity typeLogin(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.editTextEmail)).setText(email);
        ((TextView) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void logsInAndAWrongPasswordIsRefused() throws Exception {
        // The account's password is known, so the same email can be tried first with a wrong
        // password and then with the right one.
        String email = newAccount("secreto123");

        LoginActivity login = typeLogin(email, "otra-clave");
        // The refusal only appears as a dialog message, so the test polls for it; asserting at
        // once would depend on when the reply arrives.
        waitFor(() -> dialogText().contains(login.getString(R.string.login_email_pasword_error)));
        // A refused login must start no screen at all, in particular not MainActivity.
        assertNull(shadowOf(login).getNextStartedActivity());

        // The right password reaches the main screen; finding its bottom navigation shows that the
        // main layout was inflated.
        MainActivity main = login(email, "secreto123");
        assertNotNull(main.findViewById(R.id.bottomNavigation));
    }

    @Test
    public void aStoredSessionGoesStraightToTheMainScreen() throws Exception {
        String email = newAccount("secreto123");
        // This login stores the session that the next LoginActivity reads.
        login(email, "secreto123");

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Nothing is typed or clicked on this new login screen, so any started activity must come
        // from the stored session alone.
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void recoversThePasswordOfAKnownEmailOnly() throws Exception {
        String email = newAccount("secreto123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // First an unknown email, then the account's own. Each pass reopens the forgot-password
        // dialog and expects the not-found message for the first and the success message for the
        // second.
        for (String typed : new String[]{"nadie@empresa.mx", email}) {
            login.findViewById(R.id.textViewForgotPassword).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            waitFor(dialog::isShowing);
            ((TextView) dialog.findViewById(R.id.editTextEmail)).setText(typed);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            int expected = typed.equals(email) ? R.string.change_password_email_success
                    : R.string.change_password_email_not_found_error;
            waitFor(() -> dialogText().contains(login.getString(expected)));
        }
        // The known email is typed second, so the last mail the server recorded must be addressed
        // to it.
        assertEquals(email, SERVER.store().mails.get(SERVER.store().mails.size() - 1).path("to").asText());
    }

    @Test
    public void createsAnAccountThatLogsInAndRefusesATakenEmail() throws Exception {
        // nanoTime makes the address unique, so the first sign-up cannot collide with an account
        // left in the store by another test.
        String email = "nueva" + System.nanoTime() + "@empresa.mx";
        // The same sign-up runs twice: attempt 0 must succeed, and attempt 1 must be refused
        // because the email is now taken.
        for (int attempt = 0; attempt < 2; attempt++) {
            CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
            ((TextView) create.findViewById(R.id.editTextProfileName)).setText("Mi Empresa");
            ((TextView) create.findViewById(R.id.editTextRfc)).setText("MEM010101AB1");
            ((TextView) create.findViewById(R.id.editTextEmail)).setText(email);
            ((TextView) create.findViewById(R.id.editTextPassword)).setText("secreto123");
            ((TextView) create.findViewById(R.id.editTextConfirmPassword)).setText("secreto123");
            // A click toggles the terms checkbox. Each attempt builds a new activity, so each
            // attempt ticks it from its initial state.
            create.findViewById(R.id.checkBoxTermsAndConditions).performClick();
            shadowOf(create).clickMenuItem(R.id.action_save);
            int expected = attempt == 0 ? R.string.account_create_success : R.string.account_create_email_error;
            waitFor(() -> dialogText().contains(create.getString(expected)));
        }
        // The account created on the first attempt logs in with the password given at sign-up.
        assertNotNull(login(email, "secreto123"));
    }

    @Test
    public void logsOutBackToTheLoginScreen() throws Exception {
        MainActivity main = login(newAccount("secreto123"), "secreto123");

        shadowOf(main).clickMenuItem(R.id.action_logout);

        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Logout also finishes the main screen, so it does not stay behind the login screen.
        assertTrue(main.isFinishing());
        // A fresh login screen now starts nothing, which shows that logout cleared the stored
        // session.
        assertNull(shadowOf(Robolectric.buildActivity(LoginActivity.class).setup().get()).getNextStartedActivity());
    }
}
