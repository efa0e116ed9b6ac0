/*
 * Keeps one helper per Activity in a static field and signs a Google user in to the API.
 * handleActivityResult reads the signed-in account from the sign-in screen's result Intent and
 * passes its id, e-mail and display name to LoginRequest.socialLogin with the provider "google"; a
 * failed sign-in shows a generic error message instead.
 */
package app.core.social;

import android.app.Activity;
import android.content.Intent;

import app.core.auth.LoginRequest;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.velderen.NuCash.NL.R;
import com.velderen.general.AppUtils;

/**
 * Takes the result of Google's sign-in screen and signs the Google user in to the API.
 */
public class GoogleSignInHelper {

    private static GoogleSignInHelper instance;

    private final Activity activity;

    private GoogleSignInHelper(Activity activity) {
        this.activity = activity;
    }

    public static synchronized GoogleSignInHelper getInstance(Activity activity) {
        // Compared by identity: a call from another Activity replaces the helper, so it never
        // holds a screen other than the one asking.
        if (instance == null || instance.activity != activity) {
            instance = new GoogleSignInHelper(activity);
        }
        return instance;
    }

    /** Lets go of the screen when it stops. */
    public void release() {
        synchronized (GoogleSignInHelper.class) {
            // A release from an older helper after another screen has already replaced it leaves
            // the newer instance in place.
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; requestCode and
            // resultCode are not checked.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            LoginRequest.socialLogin(activity, "google", account.getId(), account.getEmail(), account.getDisplayName());
        } catch (ApiException e) {
            AppUtils.showMessage(activity, AppUtils.getString(activity, R.string.SOMETHING_WENT_WRONG_MSG));
        }
    }
}
