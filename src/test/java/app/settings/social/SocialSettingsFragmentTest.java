/*
 * Robolectric tests of the social accounts settings. The screen reads the linked names from the
 * SessionManager instance and shows each row either as linked with "Sign out" or as unlinked with
 * a link prompt and "Sign in"; a "Sign out" click clears the stored name and resets that row. The
 * last test checks that the fragment does not keep its activity reachable after the activity is
 * destroyed.
 */
package app.settings.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velderen.NuCash.NL.R;
import com.velderen.app.HomeActivity;

import app.core.data.SessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class SocialSettingsFragmentTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    /**
     * Reads the text of the TextView with the given id.
     */
    private String text(AppCompatActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens the screen through the home menu, waits for the Twitter row, then rebuilds the options
     * menu and idles the main looper so posted view updates have run before the assertions.
     */
    private AppCompatActivity openFromTheHomeMenu() throws Exception {
        final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView menu = activity.findViewById(R.id.home_menu);
        for (int i = 0; i < menu.getCount(); i++) {
            if ("Social accounts".equals(menu.getItemAtPosition(i))) {
                menu.performItemClick(null, i, i);
            }
        }
        waitFor(() -> activity.findViewById(R.id.social_settings_twitterLayout) != null);
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void homeMenuShowsTheLinkedAccountsAndUnlinksTwitter() throws Exception {
        // The name is set before the screen opens, because the rows are checked straight after it
        // appears.
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        session.setTwitterName("@anna");
        AppCompatActivity activity = openFromTheHomeMenu();
        assertEquals("Link your Facebook account", text(activity, R.id.social_settings_facebooklayout_name));
        assertEquals("Sign in", text(activity, R.id.social_settings_facebooklayout_logout));
        assertEquals("@anna", text(activity, R.id.social_settings_twitterlayout_name));
        assertEquals("Sign out", text(activity, R.id.social_settings_twitterlayout_logout));

        // Signing out must reset the row text to the link prompt and clear the name stored in the
        // session.
        activity.findViewById(R.id.social_settings_twitterlayout_logout).performClick();
        assertEquals("Link your Twitter account", text(activity, R.id.social_settings_twitterlayout_name));
        assertEquals("Sign in", text(activity, R.id.social_settings_twitterlayout_logout));
        assertNull(session.getTwitterName());
    }

    @Test
    public void signingOutOfFacebookResetsItsRow() throws Exception {
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        session.setFacebookName("Anna Visser");
        AppCompatActivity activity = openFromTheHomeMenu();
        assertEquals("Sign out", text(activity, R.id.social_settings_facebooklayout_logout));
        activity.findViewById(R.id.social_settings_facebooklayout_logout).performClick();
        assertEquals("Link your Facebook account", text(activity, R.id.social_settings_facebooklayout_name));
        assertEquals("Sign in", text(activity, R.id.social_settings_facebooklayout_logout));
        assertNull(session.getFacebookName());
    }

    @Test
    public void aClosedScreenLetsItsActivityGo() throws Exception {
        // A plain AppCompatActivity hosts the fragment, so nothing but the fragment and the test
        // can hold the activity.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup because AppCompat views need an AppCompat theme when they
        // are inflated.
        controller.get().setTheme(R.style.AppTheme);
        controller.setup().get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new SocialSettingsFragment()).commitNow();
        // A weak reference observes the activity without keeping it reachable.
        WeakReference<AppCompatActivity> closed = new WeakReference<>(controller.get());
        controller.pause().stop().destroy();
        // Dropping the controller removes the test's own strong reference to the activity.
        controller = null;
        // System.gc is only a request, so it is repeated up to 20 times, 50 ms apart, about one
        // second in all, until the reference clears.
        for (int i = 0; i < 20 && closed.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(closed.get());
    }
}
