/*
 * Signs a user in, either with e-mail and password through the constructor or through a social
 * provider with socialLogin. Both build their parameters and funnel into send. On SUCCESS, send
 * passes the parsed profile to startSession. startSession stores the session, sets the shared
 * AppState fields and replaces the calling screen with HomeActivity.
 */
package app.core.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import app.callback2.ApiEndpoints;
import app.callback2.HttpMethod;
import app.callback2.ResponseListener;
import app.core.data.SessionManager;
import app.data.ApiRequest;
import app.model.UserProfile;
import app.net.http.params.KeyValue;

import com.velderen.NuCash.NL.R;
import com.velderen.app.HomeActivity;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;
import com.velderen.helper.PreferenceHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Signs the user in with e-mail and password as soon as it is made: on SUCCESS the session is
 * saved and HomeActivity opens, otherwise the server's message is shown.
 */
public class LoginRequest {

    public LoginRequest(Activity activity, String username, String password) {
        ApiEndpoints.initUrls();
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("username", username));
        params.add(new KeyValue("password", password));
        // The device token goes with both kinds of sign-in and is whatever AppState.deviceToken
        // holds when the request is made.
        params.add(new KeyValue("token", AppState.deviceToken));
        send(activity, ApiEndpoints.loginUrl, params, username, password, "email");
    }

    /**
     * Signs in a user whom Facebook or Google ("facebook", "google") has identified; the API
     * finds or makes the account by e-mail address and gives a session key that then signs the
     * calls in place of a password.
     */
    public static void socialLogin(Activity activity, String loginType, String socialId, String email, String name) {
        ApiEndpoints.initUrls();
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("type", loginType));
        params.add(new KeyValue("socialId", socialId));
        params.add(new KeyValue("email", email));
        params.add(new KeyValue("name", name));
        params.add(new KeyValue("token", AppState.deviceToken));
        // With no password, send takes the session key from the response as the credential, and
        // the e-mail stands in as the username.
        send(activity, ApiEndpoints.socialLoginUrl, params, email, null, loginType);
    }

    private static void send(final Activity activity, String url, ArrayList<KeyValue> params,
                             final String username, final String password, final String loginType) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(AppUtils.getString(activity, R.string.AUTHENTICATION_LOADING_STRING));
        // The dialog cannot be cancelled, so the user waits for the answer. It is dismissed first
        // in the listener, before any parsing, so no outcome leaves it open.
        progressDialog.setCancelable(false);
        progressDialog.show();
        ApiRequest.send(activity, HttpMethod.POST, url, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("status").equalsIgnoreCase("SUCCESS")) {
                        UserProfile profile = UserProfile.parseAccount(object.getJSONObject("data"));
                        // For example, a social login passes password as null, so the credential
                        // becomes profile.getSessionKey(), while an e-mail login keeps the typed
                        // password.
                        startSession(activity, profile, username, password == null ? profile.getSessionKey() : password, loginType);
                    } else {
                        AppUtils.showAlert(activity, AppUtils.getJsonString(object, "message"));
                    }
                } catch (Exception e) {
                    // Any parsing failure ends here with the generic message, such as a body that
                    // is not JSON or that lacks status or data.
                    AppUtils.showAlert(activity, AppUtils.getString(activity, R.string.SOMETHING_WENT_WRONG_MSG));
                }
            }
        });
    }

    /**
     * The profile is marked logged in before it is saved, so the stored copy reports isLoggedIn.
     * finish() takes the sign-in screen off the back stack once HomeActivity starts.
     */
    private static void startSession(Activity activity, UserProfile profile, String username, String credential, String loginType) {
        profile.setLoggedIn(true);
        SessionManager sessionManager = SessionManager.getInstance(activity);
        sessionManager.updateUserProfile(profile);
        sessionManager.saveUserCredentials(username, credential);
        sessionManager.setLoginType(loginType);
        new PreferenceHelper(activity).setSignedIn(true);
        AppState.userId = profile.getUserId();
        AppState.currentUser = profile;
        // The same username and credential pair was just stored, so SessionManager.getAuthToken
        // later rebuilds this same value from the stored pair.
        AppState.authToken = AppUtils.buildAuthToken(username, credential);
        activity.startActivity(new Intent(activity, HomeActivity.class));
        activity.finish();
    }
}
