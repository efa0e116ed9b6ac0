/*
 * Checks that HomeActivity, started with the logout extra over a saved logged-in session, opens
 * Login and ends the session. After the logout the logged-in flag is off, the stored password is
 * empty and AppState.userId is back to 0.
 */
package com.velderen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.saveSession;

import android.content.Intent;

import com.velderen.general.AppState;

import app.core.data.SessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    @Test
    public void logoutExtraEndsTheSessionAndReturnsToLogin() throws Exception {
        saveSession(RuntimeEnvironment.getApplication(), 1001, "anna@example.com", "secret12", true);
        // The static id is set to a non-zero value so that the final check shows the logout path
        // reset it.
        AppState.userId = 1001;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("logout", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SessionManager.getInstance(home).getUserProfile().isLoggedIn());
        assertEquals("", SessionManager.getInstance(home).getUserDetails().password);
        assertEquals(0, AppState.userId);
    }
}
