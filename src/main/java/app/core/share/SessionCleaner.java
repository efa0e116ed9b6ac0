package app.core.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import app.core.data.SessionManager;

/**
 * The Twitter session of a screen: starts the Twitter sign-in in the browser and forgets the
 * linked Twitter account.
 */
public class SessionCleaner {

    private final Activity activity;

    public SessionCleaner(Activity activity, Fragment fragment) {
        this.activity = activity;
    }

    /** Opens Twitter's sign-in page for the app's consumer key. */
    public void authenticate(String consumerKey, String consumerSecret) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://api.twitter.com/oauth/authenticate?oauth_consumer_key=" + Uri.encode(consumerKey))));
    }

    /** Forgets the linked Twitter account. */
    public void logout() {
        SessionManager.getInstance(activity).setTwitterName(null);
    }
}
