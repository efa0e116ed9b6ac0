/*
 * Robolectric test that tapping a push, which arrives through the OneSignal library's
 * NotificationOpenedReceiver, ends in the splash screen started with the payload's routing fields
 * as extras. The payload nests the app data under "custom", whose "a" object holds typeOf, typeID
 * and typeURL.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.app.Application;
import android.content.Intent;

import com.onesignal.NotificationOpenedReceiver;
import com.velderen.app.SplashScreen;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class NotificationOpenedHandlerTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    @Test
    public void openedPushRoutesThroughSplashWithItsDeepLink() throws Exception {
        // typeURL in the payload must reach the splash screen under the launchURl extra.
        JSONObject data = new JSONObject().put("typeOf", "manual").put("typeID", "7").put("typeURL", "https://example.com/deal");
        JSONObject custom = new JSONObject().put("i", "5e1c6a3e-1b7c-4d6e-9a53-3f0c2b8f6d21").put("a", data);
        // custom is stored as a JSON string, not an object, so it is serialised before it is
        // added.
        JSONObject payload = new JSONObject().put("alert", "New deal").put("title", "NuCash").put("custom", custom.toString());
        Application app = RuntimeEnvironment.getApplication();
        Intent tap = new Intent(app, NotificationOpenedReceiver.class)
                .putExtra("onesignalData", payload.toString())
                .putExtra("androidNotificationId", 12);
        // setup runs the receiver's lifecycle, and that is what handles the opened notification.
        Robolectric.buildActivity(NotificationOpenedReceiver.class, tap).setup();

        // A one-element array lets the lambda record the intent it finds.
        final Intent[] splash = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Each poll drains every started intent, because other activities may start before or
            // after the splash; only a SplashScreen intent that carries typeOf counts.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                // A null component is read as no class name, so an implicit intent is skipped
                // instead of throwing.
                if (SplashScreen.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())
                        && next.hasExtra("typeOf")) {
                    splash[0] = next;
                }
            }
            return splash[0] != null;
        });
        assertEquals("manual", splash[0].getStringExtra("typeOf"));
        assertEquals("7", splash[0].getStringExtra("typeID"));
        assertEquals("https://example.com/deal", splash[0].getStringExtra("launchURl"));
    }
}
