package app.settings.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velderen.NuCash.NL.R;
import com.velderen.left_menu.account.AccountTestSupport;

import app.core.data.SessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class SocialSettingsFragmentTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    private String text(AppCompatActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheLinkedAccountsAndUnlinksTwitter() throws Exception {
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        session.setTwitterName("@anna");
        AppCompatActivity activity = AccountTestSupport.host(new SocialSettingsFragment());
        assertEquals("Link your Facebook account", text(activity, R.id.social_settings_facebooklayout_name));
        assertEquals("Sign in", text(activity, R.id.social_settings_facebooklayout_logout));
        assertEquals("@anna", text(activity, R.id.social_settings_twitterlayout_name));
        assertEquals("Sign out", text(activity, R.id.social_settings_twitterlayout_logout));

        activity.findViewById(R.id.social_settings_twitterlayout_logout).performClick();
        assertEquals("Link your Twitter account", text(activity, R.id.social_settings_twitterlayout_name));
        assertEquals("Sign in", text(activity, R.id.social_settings_twitterlayout_logout));
        assertNull(session.getTwitterName());
    }
}
