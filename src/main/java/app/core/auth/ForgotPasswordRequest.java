package app.core.auth;

import android.app.Activity;

import app.callback2.ApiEndpoints;
import app.callback2.HttpMethod;
import app.callback2.ResponseListener;
import app.data.ApiRequest;
import app.net.http.params.KeyValue;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Asks the API, as soon as it is made, to send a password reset to the e-mail address, and shows
 * the server's answer.
 */
public class ForgotPasswordRequest {

    public ForgotPasswordRequest(final Activity activity, String email) {
        ApiEndpoints.initUrls();
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("email", email));
        ApiRequest.send(activity, HttpMethod.POST, ApiEndpoints.forgotPasswordUrl, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // The server's message is shown whatever the status, for success and refusal
                    // alike; a body without a message, or not JSON, shows the generic text.
                    AppUtils.showAlert(activity, new JSONObject(response).getString("message"));
                } catch (Exception e) {
                    AppUtils.showAlert(activity, AppUtils.getString(activity, R.string.SOMETHING_WENT_WRONG_MSG));
                }
            }
        });
    }
}
