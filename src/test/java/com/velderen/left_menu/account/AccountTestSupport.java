package com.velderen.left_menu.account;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.app.HomeActivity;
import com.velderen.app.Login;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;

import app.core.data.SessionManager;
import app.model.UserProfile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.ApiStubRule;

/** Signs anna in with her stand-in profile and hosts fragments, for the account tests. */
public class AccountTestSupport {

    /**
     * Signs in without the Login screen. It sets AppState and the saved session directly, then
     * stores the stub's record as the profile so screens show the stub's data.
     */
    public static void signIn(ApiStubRule api) throws Exception {
        AppState.userId = 1001;
        AppState.authToken = AppUtils.buildAuthToken("anna@example.com", "secret12");
        ApiStubRule.saveSession(RuntimeEnvironment.getApplication(), 1001, "anna@example.com", "secret12", true);
        UserProfile profile = UserProfile.parseAccount(api.stub.findUser("anna@example.com"));
        // Marked logged in before storing, to match the saved session.
        profile.setLoggedIn(true);
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).updateUserProfile(profile);
    }

    /** Signs anna in at the Login screen, as a user does. */
    public static void signInAtLogin() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.et_logintextfieldemail_activity_login)).setText("anna@example.com");
        ((EditText) login.findViewById(R.id.et_logintextfieldpassword_activity_login)).setText("secret12");
        login.findViewById(R.id.btn_loginbuttonsignin_activity_login).performClick();
        ApiStubRule.waitFor(login::isFinishing);
    }

    /** Opens the home screen and taps its menu entry of the title; returns once its screen shows or starts. */
    public static HomeActivity openFromHomeMenu(int title) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView menu = home.findViewById(R.id.home_menu);
        int entry = 0;
        // The title must be one of the menu's entries; the search has no upper bound.
        while (!home.getString(title).equals(menu.getItemAtPosition(entry))) {
            entry++;
        }
        // Neither a view nor an id is needed for the click; only the position counts.
        menu.performItemClick(null, entry, 0);
        // An entry either hides the menu to show its screen inside Home, or starts another
        // activity.
        ApiStubRule.waitFor(() -> menu.getVisibility() == View.GONE || shadowOf(home).peekNextStartedActivity() != null);
        return home;
    }

    /** Shows another screen in the hosted fragment's place, keeping it on the back stack; popBackStackImmediate makes its view anew. */
    public static void leave(AppCompatActivity activity) {
        // Replaces the content container, which is where host adds the fragment.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        // Runs the transaction now, so the fragment's view is gone before this returns.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    public static AppCompatActivity host(Fragment fragment) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme must be set before setup creates the views.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        // commitNow makes the fragment's view exist by the time host returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }
}
