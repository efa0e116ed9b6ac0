package com.velderen.left_menu.account;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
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

    public static void signIn(ApiStubRule api) throws Exception {
        AppState.sessionState = 1001;
        AppState.lastMessage = AppUtils.buildAuthToken("anna@example.com", "secret12");
        ApiStubRule.saveSession(RuntimeEnvironment.getApplication(), 1001, "anna@example.com", "secret12", true);
        UserProfile profile = UserProfile.parseAccount(api.stub.findUser("anna@example.com"));
        profile.setLoggedIn(true);
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).updateUserProfile(profile);
    }

    public static AppCompatActivity host(Fragment fragment) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }
}
