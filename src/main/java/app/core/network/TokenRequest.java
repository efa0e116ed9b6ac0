/*
 * Registers the device by POSTing its Android ID and the platform name "android" to the token
 * endpoint, stores the token from the JSON reply in the shared AppState.deviceToken and passes it
 * on to the callback.
 */
package app.core.network;

import android.content.Context;
import android.provider.Settings;

import app.callback2.ApiEndpoints;
import app.callback2.HttpMethod;
import app.callback2.ResponseCallback;
import app.callback2.ResponseListener;
import app.data.ApiRequest;
import app.net.http.params.KeyValue;

import com.velderen.general.AppState;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Registers this device with the API and keeps the device token it issues in
 * AppState.deviceToken; the callback gets the token, or null when none was issued.
 */
public class TokenRequest {

    private final Context context;

    public TokenRequest(Context context) {
        this.context = context;
        // Prepares ApiEndpoints' URLs here, since fetchToken reads ApiEndpoints.tokenUrl.
        ApiEndpoints.initUrls();
    }

    public void fetchToken(final ResponseCallback callback) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
        params.add(new KeyValue("platform", "android"));
        ApiRequest.send(context, HttpMethod.POST, ApiEndpoints.tokenUrl, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // A reply that is not JSON or has no "token" only logs the exception, leaving
                    // AppState.deviceToken at whatever value it held before.
                    AppState.deviceToken = new JSONObject(response).getString("token");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs whether parsing worked or not, so the callback may get an earlier token or
                // null.
                callback.onResponse(AppState.deviceToken);
            }
        });
    }
}
