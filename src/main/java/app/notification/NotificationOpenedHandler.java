/*
 * Handles a tap on a push notification by reading typeOf, typeID and, for manual links, typeURL
 * from the notification's additionalData JSON. It then restarts the app at the splash screen with
 * these values as extras. The values are kept in fields, so a notification whose JSON lacks a key
 * leaves the value from an earlier tap in place for that extra.
 */
package app.notification;

import android.content.Context;
import android.content.Intent;

import com.velderen.app.SplashScreen;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationOpenedHandler implements OneSignal.OSNotificationOpenedHandler {

    private Context context;
    private String type = "";
    private String id = "";
    private String url = "";

    public NotificationOpenedHandler(Context context) {
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        result.getAction().getType();
        JSONObject data = result.getNotification().toJSONObject();
        JSONObject customized = null;

        try {
            // A notification without additionalData logs the exception and leaves customized null,
            // so the splash screen still starts with the previously stored values.
            customized = data.getJSONObject("additionalData");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        if(customized != null) {
            try {
                // getString throws if typeOf or typeID is missing, and the catch then skips the
                // keys after it; a type read before the failure stays set.
                type = customized.getString("typeOf");
                id = customized.getString("typeID");

                // The URL is read only for manual links, matched ignoring case, so other types
                // keep whatever url an earlier tap stored.
                if(type.equalsIgnoreCase("manual")) {
                    url = customized.getString("typeURL");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        Intent i = new Intent(context, SplashScreen.class);
        // FLAG_ACTIVITY_NEW_TASK is required by Android when an activity is started from a context
        // that is not an Activity, as this handler's context may be.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.putExtra("typeOf", type);
        i.putExtra("typeID", id);
        // The extra key is spelled "launchURl" exactly, and the splash screen must read it with
        // the same spelling.
        i.putExtra("launchURl", url);
        context.startActivity(i);
    }
}
