package app.core.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.core.auth.LoginRequest;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * The Facebook session of a screen: starts the Facebook login, passes its activity result back
 * to the SDK, and signs the user in to the API once Facebook has identified them.
 */
public class FacebookHelper {

    /**
     * Holds the helper of the last screen that asked; a new screen replaces it.
     */
    private static FacebookHelper instance;

    private final Activity activity;
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    private FacebookHelper(Activity activity) {
        this.activity = activity;
    }

    /** One manager per screen, so that the login's result reaches the callback that started it. */
    public static synchronized FacebookHelper getInstance(Activity activity) {
        // The SDK has to be initialised before the CallbackManager and LoginManager are used.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
        // Reference comparison: the same screen keeps its helper, so the callback registered in
        // startLogin stays reachable.
        if (instance == null || instance.activity != activity) {
            instance = new FacebookHelper(activity);
        }
        return instance;
    }

    /** The screen, when it is a FacebookCallback, hears how the login went. */
    @SuppressWarnings("unchecked")
    public void startLogin() {
        if (activity instanceof FacebookCallback) {
            // Registered on every start; the cast needs the screen to implement
            // FacebookCallback<LoginResult>, not one for another result type.
            LoginManager.getInstance().registerCallback(callbackManager, (FacebookCallback<LoginResult>) activity);
        }
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"));
    }

    /**
     * Must be called from the screen's onActivityResult, or the login result never reaches the
     * registered callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /** Reads the user's e-mail address and name from Facebook, then signs in to the API. */
    public void onLoginSuccess(LoginResult loginResult) {
        final AccessToken token = loginResult.getAccessToken();
        // The Graph call runs asynchronously; when no user object comes back, no API sign-in
        // happens.
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (object != null) {
                    // optString gives "" when a field is absent, for example an e-mail address the
                    // user did not share.
                    LoginRequest.socialLogin(activity, "facebook", token.getUserId(), object.optString("email"), object.optString("name"));
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private String successMessage;

    /** The message shown once a share has been handed to Facebook. */
    public void setSuccessMessage(String message) {
        successMessage = message;
    }

    /** Opens Facebook's share page for the link, with the text as its quote. */
    public void share(String text, String description, String siteUrl, String linkUrl, String imageUrl) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://www.facebook.com/sharer/sharer.php?u="
                + android.net.Uri.encode(linkUrl) + "&quote=" + android.net.Uri.encode(text))));
        // Shown as soon as the share page opens; whether the user actually posts is not known
        // here.
        if (successMessage != null) {
            com.velderen.general.AppUtils.showMessage(activity, successMessage);
        }
    }

    /** Ends the Facebook session. */
    public void clearAll() {
        // Unlike logout, this keeps the stored Facebook name.
        LoginManager.getInstance().logOut();
    }

    /** Signs out of Facebook and forgets the linked Facebook account. */
    public void logout() {
        LoginManager.getInstance().logOut();
        app.core.data.SessionManager.getInstance(activity).setFacebookName(null);
    }

    // ----- sharing -----

    private String shareMessage = "";

    /** The title of the chooser the next shareLink shows. */
    public void setShareMessage(String shareMessage) {
        this.shareMessage = shareMessage;
    }

    /** Shares the link with its caption and text through the apps that take text. */
    public void shareLink(String caption, String text, String description, String link, String imageUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, caption);
        // The link follows the text after one space; the caption travels as the subject.
        intent.putExtra(Intent.EXTRA_TEXT, text + " " + link);
        activity.startActivity(Intent.createChooser(intent, shareMessage));
    }
}
