/*
 * Exercises the Login activity against the ApiStubRule server. Each test gets a fresh screen from
 * open and types credentials through signIn. Results are read from the next started activity, the
 * SessionManager profile, field errors or the latest alert. Server answers arrive asynchronously
 * and are polled with waitFor, while local validation is checked right after the click.
 * RegistrationTest reuses waitForAlert.
 */
package com.velderen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.saveSession;
import static stub.ApiStubRule.waitFor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.widget.EditText;

import com.velderen.NuCash.NL.R;
import com.velderen.helper.PreferenceHelper;

import app.core.data.SessionManager;
import app.model.UserProfile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    /**
     * Assigned anew by open before each test, so every test starts from an empty Login screen.
     */
    private Login login;
    private EditText email, password;

    @Before
    public void open() {
        login = Robolectric.buildActivity(Login.class).setup().get();
        email = login.findViewById(R.id.et_logintextfieldemail_activity_login);
        password = login.findViewById(R.id.et_logintextfieldpassword_activity_login);
    }

    /**
     * Both fields are overwritten on every call, so one test can make several attempts on the same
     * screen.
     */
    private void signIn(String user, String secret) {
        email.setText(user);
        password.setText(secret);
        login.findViewById(R.id.btn_loginbuttonsignin_activity_login).performClick();
    }

    /** Waits for an alert (not the progress dialog) whose message starts as given. */
    static void waitForAlert(String start) throws Exception {
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is a subclass of AlertDialog and may be the latest dialog while a
            // request runs, so it is excluded; startsWith allows the server's message to go on
            // past the expected start.
            return dialog != null && !(dialog instanceof ProgressDialog)
                    && shadowOf(dialog).getMessage().toString().startsWith(start);
        });
    }

    @Test
    public void rightPasswordSavesSessionAndOpensHome() throws Exception {
        signIn("anna@example.com", "secret12");
        // Login finishes itself after a successful sign-in; waiting for that ensures the
        // HomeActivity intent has been started before it is read.
        waitFor(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        UserProfile profile = SessionManager.getInstance(login).getUserProfile();
        assertTrue(profile.isLoggedIn());
        // 1001 is the id the stub server holds for this account.
        assertEquals(1001, profile.getUserId());
        assertEquals("secret12", SessionManager.getInstance(login).getUserDetails().password);
    }

    @Test
    public void wrongPasswordOrUnconfirmedAccountShowsTheServersMessage() throws Exception {
        signIn("anna@example.com", "wrong-one");
        waitForAlert("The e-mail address or password is not correct");
        // A refused sign-in leaves the screen open, so the second attempt below uses the same
        // Login.
        assertFalse(login.isFinishing());
        // This second account is one the server reports as not yet confirmed.
        signIn("ben@example.com", "secret34");
        waitForAlert("Please confirm your account");
    }

    @Test
    public void emptyShortOrMalformedInputIsRefusedBeforeAnyCall() {
        // Four local refusals in turn: an empty address, an empty password, a five-character
        // password and an address without '@'. Each sets its error on the failing field.
        signIn("", "secret12");
        assertEquals(login.getString(R.string.ENTER_USERNAME_STRING), email.getError().toString());
        signIn("anna@example.com", "");
        assertEquals(login.getString(R.string.ENTER_PASSWORD_STRING), password.getError().toString());
        signIn("anna@example.com", "12345");
        assertEquals(login.getString(R.string.PASSWORD_LENGTH_STRING), password.getError().toString());
        signIn("anna.example.com", "secret12");
        assertEquals(login.getString(R.string.INVALID_USERNAME_STRING), email.getError().toString());
        // No profile was saved by any of the four attempts.
        assertEquals(null, SessionManager.getInstance(login).getUserProfile());
    }

    @Test
    public void forgotPasswordAsksTheServerForAResetLink() throws Exception {
        email.setText("anna@example.com");
        login.findViewById(R.id.btn_forgetpasswordbuttonsignin_activity_login).performClick();
        waitForAlert("We have sent a link to reset your password");
        // The stub appends each reset request to passwordResets; index 0 is the only entry in this
        // test.
        assertEquals("anna@example.com", api.stub.db.getJSONArray("passwordResets").getString(0));
    }

    @Test
    public void biometricSignInResumesTheSavedSession() throws Exception {
        // Before the button is pressed, the test sets up a saved logged-in session, turns on the
        // biometric preference and has the shadow manager report that authentication is possible.
        saveSession(login, 1001, "anna@example.com", "secret12", true);
        new PreferenceHelper(login).setBiometricEnabled(true);
        ShadowBiometricManager biometrics = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        login.findViewById(R.id.fl_loginbuttonbiometric_activity_login).performClick();
        // Completes the prompt opened by the click as if the user's biometric were accepted.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Home is opened without the logout extra, so the saved session carries on.
        assertFalse(next.getBooleanExtra("logout", false));
    }

    @Test
    public void googleAndFacebookButtonsOpenTheirSignIn() throws Exception {
        login.findViewById(R.id.btn_loginbuttongoogle_activity_login).performClick();
        // The Google sign-in activity is read at once after the click, while the Facebook one is
        // polled for below.
        assertTrue(shadowOf(login).getNextStartedActivity().getComponent().getClassName().contains("SignInHubActivity"));
        login.findViewById(R.id.btn_loginbuttonfacebook_activity_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("com.facebook.FacebookActivity", shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
