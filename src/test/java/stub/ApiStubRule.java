package stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import app.core.data.SessionManager;
import app.model.UserProfile;

import com.velderen.general.ApiUrls;
import com.velderen.general.AppState;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts a fresh API stand-in on a free loopback port for each test, points the app at it and
 * clears the app's process-wide state.
 */
public class ApiStubRule extends ExternalResource {

    public ApiStub stub;

    @Override
    protected void before() throws Throwable {
        stub = new ApiStub(0);
        ApiUrls.baseUrl = stub.url();
        AppState.userId = 0;
        AppState.currentUser = null;
        AppState.authToken = "";
        AppState.deviceToken = null;
        AppState.currentLanguage = null;
        // an installed app is signed: the screens log their signature's digest
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature("0123456789abcdef")};
    }

    @Override
    protected void after() {
        stub.stop();
    }

    /** Leaves a saved session behind, as an earlier sign-in would. */
    public static void saveSession(Context context, int userId, String email, String password, boolean loggedIn) throws Exception {
        UserProfile profile = UserProfile.parse(new JSONObject().put("userId", userId).put("email", email));
        profile.setLoggedIn(loggedIn);
        SessionManager sessionManager = SessionManager.getInstance(context);
        sessionManager.updateUserProfile(profile);
        sessionManager.saveUserCredentials(email, password);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_signed_in", true).commit();
    }

    /** Runs the main looper until the condition holds (at most ten seconds). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
