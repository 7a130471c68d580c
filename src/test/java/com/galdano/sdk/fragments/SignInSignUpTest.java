/*
 * Robolectric tests that drive the SDK's sign-in, sign-up and password-recovery screens inside the
 * host activity, against the fake backend that SdkTestBase provides. Each test seeds accounts on
 * the backend, starts the host, and fills fields and clicks buttons through the base helpers. It
 * then checks field errors, dialog messages, the session and the game status. Server answers
 * arrive asynchronously, so each check that depends on one goes through until, and the test
 * asserts the boolean it returns.
 */
package com.galdano.sdk.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.galdano.sdk.R;
import com.galdano.sdk.SdkTestBase;
import com.galdano.sdk.managers.GameManager;
import com.galdano.sdk.managers.NotificationManager;
import com.galdano.sdk.managers.SessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class SignInSignUpTest extends SdkTestBase {

    /**
     * getError gives a CharSequence that may be null. String.valueOf turns a missing error into
     * the text "null", so a wrong expectation fails the equality check instead of throwing.
     */
    private String error(int id) {
        return String.valueOf(((EditText) host.findViewById(id)).getError());
    }

    @Test
    public void signIn() throws Exception {
        backend.addAccount("ana", "ana@example.com", "secret1");
        startHost();
        click(R.id.landingSignIn);
        assertTrue(screen() instanceof SignInAxesoFragment);
        // Both fields are empty, so validation fails before any request is made. The same message
        // is set on each field and also shown in a dialog.
        click(R.id.login);
        assertEquals("Fill in your username and password.", error(R.id.username));
        assertEquals("Fill in your username and password.", error(R.id.password));
        assertEquals("Fill in your username and password.", dialogMessage());

        field(R.id.username, "ana");
        field(R.id.password, "wrong1");
        click(R.id.login);
        // The wrong password is rejected by the backend, so the dialog only appears after a round
        // trip. The session must still be absent afterwards.
        assertTrue(until(() -> dialogMessage().equals("Wrong username or password")));
        assertNull(SessionManager.getInstance().getSession());

        field(R.id.password, "secret1");
        click(R.id.login);
        assertTrue(until(() -> GameManager.gameStatus == GameManager.GameStatus.PLAYING));
        assertTrue(SessionManager.getInstance().isSessionValid());
        // The order matters here: the sign-in event is recorded before the change to PLAYING.
        assertEquals(List.of("in ana", GameManager.GameStatus.PLAYING), events);
        // Menu notifications are fetched after a successful sign-in and land in the cache
        // asynchronously.
        assertTrue(until(() -> NotificationManager.getMenuNotifications(app) != null));
    }

    @Test
    public void signUp() throws Exception {
        backend.addAccount("bobby", "bobby@example.com", "secret1");
        startHost();
        click(R.id.landingSignUp);
        // A two-character username is below the four-character minimum. Each invalid field is
        // checked in turn, fixing the previous one first.
        field(R.id.username, "ab");
        click(R.id.signUp);
        assertEquals("The username takes 4 to 12 letters, digits or underscores.", error(R.id.username));
        field(R.id.username, "carla");
        field(R.id.email, "carla@");
        click(R.id.signUp);
        assertEquals("Enter a valid email address.", error(R.id.email));
        field(R.id.email, "carla@example.com");
        // Five characters, matching in both fields, still fails the six-character minimum.
        field(R.id.password, "abc12");
        field(R.id.repeatPassword, "abc12");
        click(R.id.signUp);
        assertEquals("The password takes at least 6 characters, the same in both fields.", error(R.id.password));

        EditText username = field(R.id.username, "bobby");
        // Losing focus with a username that is already taken starts an availability check, whose
        // answer is a list dialog of suggestions. Clicking position 1 picks the second suggestion
        // and writes it into the field.
        username.getOnFocusChangeListener().onFocusChange(username, false);
        assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("bobby2", username.getText().toString());

        field(R.id.username, "carla");
        field(R.id.password, "abc123");
        field(R.id.repeatPassword, "abc123");
        click(R.id.signUp);
        // A valid sign-up returns to the landing screen, and the backend now holds the account
        // with the given email.
        assertTrue(until(() -> screen() instanceof LandingFragment));
        assertEquals("Your account is ready. Confirm it with the email we sent you.", dialogMessage());
        assertEquals("carla@example.com", backend.account("carla").email);

        click(R.id.landingSignUp);
        field(R.id.username, "dora");
        field(R.id.email, "bobby@example.com");
        field(R.id.password, "abc123");
        field(R.id.repeatPassword, "abc123");
        click(R.id.signUp);
        // The email belongs to an existing account. The dialog's positive button then leads to
        // password recovery.
        assertTrue(until(() -> dialogMessage().startsWith("An account with this username or email already exists")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> screen() instanceof RecoverPasswordFragment));
    }

    @Test
    public void recoverPasswordThenPlayAsGuest() throws Exception {
        backend.addAccount("ana", "ana@example.com", "secret1");
        startHost();
        click(R.id.landingSignIn);
        click(R.id.recoverPassword);
        field(R.id.recoverEmail, "nobody@example.com");
        click(R.id.recoverSend);
        assertTrue(until(() -> dialogMessage().equals("No account with this email")));
        field(R.id.recoverEmail, "ana@example.com");
        click(R.id.recoverSend);
        assertTrue(until(() -> screen() instanceof SignInAxesoFragment));
        assertEquals("We sent you an email to recover your password.", dialogMessage());

        host.onBackPressed();
        assertTrue(until(() -> screen() instanceof LandingFragment));
        click(R.id.landingGuest);
        assertEquals(GameManager.GameStatus.PLAYING, GameManager.gameStatus);
        assertFalse(SessionManager.getInstance().isSessionValid());
    }
}
