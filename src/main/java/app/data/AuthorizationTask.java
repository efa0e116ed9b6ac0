package app.data;

import android.content.Context;

import app.callback.TextListener;
import app.callback2.ApiEndpoints;
import app.callback2.HttpMethod;
import app.callback2.NetworkUtils;
import app.callback2.ResponseListener;
import app.net.http.params.KeyValue;

import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.velderen.general.AppState;

import java.util.ArrayList;

/**
 * Hands the PayPal profile-sharing authorization to the API, which reads the PayPal account with
 * it, and passes the answer ({"verified", "email", "name", "address"}) to the listener; without a
 * network the answer is {"verified":"NoInternet"}.
 */
public class AuthorizationTask {

    private final Context context;
    public TextListener listener;

    public AuthorizationTask(Context context) {
        this.context = context;
        ApiEndpoints.initUrls();
    }

    public void execute(PayPalAuthorization authorization) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            listener.onText("{\"verified\":\"NoInternet\"}");
            return;
        }
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("userid", String.valueOf(AppState.userId)));
        params.add(new KeyValue("code", authorization.getAuthorizationCode()));
        params.add(new KeyValue("environment", authorization.getEnvironment()));
        ApiRequest.send(context, HttpMethod.POST, ApiEndpoints.paypalAuthorizationUrl, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                listener.onText(response);
            }
        });
    }
}
