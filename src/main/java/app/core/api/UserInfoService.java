/*
 * Asks the API for the current user's profile and passes the response body on unparsed to the
 * caller's callback.
 */
package app.core.api;

import android.content.Context;

import app.callback2.ApiEndpoints;
import app.callback2.HttpMethod;
import app.callback2.ResponseCallback;
import app.callback2.ResponseListener;
import app.data.ApiRequest;
import app.net.http.params.KeyValue;

import com.velderen.general.AppState;

import java.util.ArrayList;

/** Fetches the signed-in user's profile again (after a screen is re-created); hands on the raw body. */
public class UserInfoService {

    private final Context context;

    public UserInfoService(Context context) {
        this.context = context;
        ApiEndpoints.initUrls();
    }

    public void fetch(final ResponseCallback callback) {
        ArrayList<KeyValue> params = new ArrayList<>();
        // Uses whatever AppState.userId holds when fetch is called, so LoginRequest's startSession
        // or other code must have set it first.
        params.add(new KeyValue("userid", String.valueOf(AppState.userId)));
        ApiRequest.send(context, HttpMethod.GET, ApiEndpoints.userProfileUrl, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // No parsing or error handling is done here, so the callback gets the body exactly
                // as received.
                callback.onResponse(response);
            }
        });
    }
}
