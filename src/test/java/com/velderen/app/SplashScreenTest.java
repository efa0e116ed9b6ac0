/*
 * Tests where SplashScreen sends the user for different stored states. launch builds a
 * SplashScreen, waits until it finishes itself and returns the intent it started. Without a
 * session it opens Registration on the first launch and Login afterwards. A saved session is
 * checked with the server and opens Home, with the logout extra set when the server refuses it.
 */
package com.velderen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.saveSession;
import static stub.ApiStubRule.waitFor;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.velderen.general.AppState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    /**
     * Each call builds a new SplashScreen, but preferences written by an earlier call remain
     * within the same test.
     */
    private Intent launch() throws Exception {
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitFor(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void freshInstallOpensRegistrationThenLoginWithLabelsFetched() throws Exception {
        // Two launches in a row: the first changes the stored state, so the second opens Login
        // instead.
        assertEquals(Registration.class.getName(), launch().getComponent().getClassName());
        assertEquals(Login.class.getName(), launch().getComponent().getClassName());
        // Labels fetched during the splash are kept as JSON in default preferences under
        // general_language_json; the check looks for one known label.
        assertTrue(androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("general_language_json", "").contains("Review this shop"));
        // The birthday card information is also fetched and kept in the static AppState.
        assertEquals("Tell us your birthday and get a voucher on the day", AppState.birthdayCardInfo.voucherDescription);
    }

    @Test
    public void savedSessionIsValidatedAndOpensHome() throws Exception {
        saveSession(RuntimeEnvironment.getApplication(), 1001, "anna@example.com", "secret12", true);
        Intent next = launch();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("logout", false));
        assertEquals(1001, AppState.userId);
        // The static token is Basic authentication built from the saved address and password.
        assertTrue(AppState.authToken.startsWith("Basic "));
    }

    @Test
    public void sessionTheServerRefusesOpensHomeToLogOut() throws Exception {
        // The saved password differs from the server's, so validation fails. Home still opens, but
        // with logout true, which HomeActivityTest shows ends the session.
        saveSession(RuntimeEnvironment.getApplication(), 1001, "anna@example.com", "changed-elsewhere", true);
        Intent next = launch();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("logout", false));
    }

    @Test
    public void savedButLoggedOutSessionOpensLogin() throws Exception {
        saveSession(RuntimeEnvironment.getApplication(), 1001, "anna@example.com", "secret12", false);
        // commit writes synchronously, so isFirstSignIn is false before the splash reads it and
        // Login is reached without a prior launch.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("isFirstSignIn", false).commit();
        assertEquals(Login.class.getName(), launch().getComponent().getClassName());
    }
}
