/*
 * Walks the launch flow and prints each screen rather than asserting anything. It starts
 * SplashScreen and, for at most five steps, prints the current activity and signs in when a user
 * property is given and the screen allows it. It then builds the next started activity from its
 * intent. The walk ends early when waitFor throws an AssertionError because the current screen
 * started nothing.
 */
package com.velderen.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.velderen.NuCash.NL.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.ApiStubRule;

/**
 * Not a test: the README's start command. Starts the app under Robolectric against the API
 * stand-in, follows the screens it opens from SplashScreen and prints each one. Given
 * -Dnucash.user and -Dnucash.password, it goes from Registration to Login and signs in there.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        String user = System.getProperty("nucash.user");
        // Five steps bound the walk, so screens that keep starting one another cannot loop
        // forever.
        for (int step = 0; step < 5; step++) {
            System.out.println("screen: " + screen.getClass().getSimpleName());
            // The login button is pressed only when a user is given; otherwise the walk follows
            // whatever Registration starts on its own.
            if (screen instanceof Registration && user != null) {
                screen.findViewById(R.id.btn_registration_login).performClick();
            }
            if (screen instanceof Login && user != null) {
                ((EditText) screen.findViewById(R.id.et_logintextfieldemail_activity_login)).setText(user);
                ((EditText) screen.findViewById(R.id.et_logintextfieldpassword_activity_login)).setText(System.getProperty("nucash.password", ""));
                screen.findViewById(R.id.btn_loginbuttonsignin_activity_login).performClick();
                // Clearing user makes a later return to Login or Registration skip signing in
                // again.
                user = null;
            }
            final Activity current = screen;
            try {
                // peekNextStartedActivity leaves the intent queued; getNextStartedActivity below
                // then removes it.
                ApiStubRule.waitFor(() -> shadowOf(current).peekNextStartedActivity() != null);
            } catch (AssertionError stayed) {
                break;
            }
            Intent next = shadowOf(current).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            screen = Robolectric.buildActivity(type, next).setup().get();
        }
        System.out.println("reached: " + screen.getClass().getSimpleName());
    }
}
