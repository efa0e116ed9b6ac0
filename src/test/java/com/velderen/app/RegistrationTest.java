/*
 * Tests the Registration and RegistrationConfirmation screens against the ApiStubRule server. fill
 * builds a new Registration, types fixed names with the given address and password, submits and
 * returns the screen. Server outcomes are awaited with waitFor or LoginTest.waitForAlert, while
 * local refusals are read from field errors at once. The confirmation test calls the stub's
 * confirm URL over HTTP, acting as the user who follows the link.
 */
package com.velderen.app;

import static com.velderen.app.LoginTest.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.saveSession;
import static stub.ApiStubRule.waitFor;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;

import app.core.data.SessionManager;
import app.model.UserProfile;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    /**
     * Each call builds its own activity, so two calls in one test give two independent screens.
     */
    private Registration fill(String email, String password) {
        Registration registration = Robolectric.buildActivity(Registration.class).setup().get();
        ((EditText) registration.findViewById(R.id.et_registration_first_name)).setText("Carla");
        ((EditText) registration.findViewById(R.id.et_registration_last_name)).setText("Smit");
        ((EditText) registration.findViewById(R.id.et_registration_email)).setText(email);
        ((EditText) registration.findViewById(R.id.et_registration_password)).setText(password);
        registration.findViewById(R.id.btn_registration_submit).performClick();
        return registration;
    }

    @Test
    public void signUpRegistersTheAccountAndOpensConfirmation() throws Exception {
        final Registration registration = fill("carla@example.com", "secret56");
        // RegistrationConfirmation is started for a result, so the for-result queue is polled
        // rather than the plain started-activity queue.
        waitFor(() -> shadowOf(registration).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(registration).getNextStartedActivityForResult().intent;
        assertEquals(RegistrationConfirmation.class.getName(), next.getComponent().getClassName());
        UserProfile saved = SessionManager.getInstance(registration).getUserProfile();
        assertEquals("carla@example.com", saved.getEmail());
        // The new account is saved with its address but is not marked logged in.
        assertFalse(saved.isLoggedIn());
        // The saved id must equal the one the stub assigned, which shows the profile was taken
        // from the server's answer.
        assertEquals(saved.getUserId(), api.stub.findUser("carla@example.com").getInt("userId"));
    }

    @Test
    public void takenAddressIsRefusedByTheServerAndBadInputLocally() throws Exception {
        fill("anna@example.com", "secret56");
        waitForAlert("An account with this e-mail address already exists");
        // "carla" has no '@', so it fails local address validation; findUser returning null below
        // shows that no account was created.
        Registration registration = fill("carla", "secret56");
        assertEquals(registration.getString(R.string.INVALID_USERNAME_STRING),
                ((EditText) registration.findViewById(R.id.et_registration_email)).getError().toString());
        assertNull(api.stub.findUser("carla"));
    }

    @Test
    public void confirmationIsCheckedWithTheServerUntilTheLinkWasFollowed() throws Exception {
        // The saved session is not logged in, which matches an account that is waiting for
        // confirmation.
        saveSession(RuntimeEnvironment.getApplication(), 1002, "ben@example.com", "secret34", false);
        ActivityController<RegistrationConfirmation> controller = Robolectric.buildActivity(RegistrationConfirmation.class).setup();
        final RegistrationConfirmation screen = controller.get();
        final TextView message = screen.findViewById(R.id.tv_registration_conformation);
        screen.findViewById(R.id.check_for_conformation).performClick();
        // This first check runs before the link is followed, so the server still reports the
        // account as unconfirmed.
        waitFor(() -> message.getText().toString().startsWith("Your account is not confirmed yet"));

        // Opens the stub's confirm endpoint with the account's code, as a browser following the
        // link would; a SUCCESS status shows the stub accepted it.
        HttpURLConnection link = (HttpURLConnection) new URL(api.stub.url() + "confirm?code=ben-link").openConnection();
        assertEquals("SUCCESS", new JSONObject(new String(link.getInputStream().readAllBytes())).getString("status"));

        screen.findViewById(R.id.check_for_conformation).performClick();
        // The screen sets RESULT_OK once the server reports confirmation; waiting for it first
        // ensures the stored profile has been updated before it is read.
        waitFor(() -> shadowOf(screen).getResultCode() == RegistrationConfirmation.RESULT_OK);
        assertEquals("confirmed", SessionManager.getInstance(screen).getUserProfile().getConfirmationStatus());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.ACCOUNT_REGISTRATION_STRING), shadowOf(dialog).getMessage().toString());
        // The isConformationPhase preference is removed after a successful confirmation.
        assertFalse(androidx.preference.PreferenceManager.getDefaultSharedPreferences(screen).contains("isConformationPhase"));
    }
}
