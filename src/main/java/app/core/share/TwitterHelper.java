package app.core.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import app.core.data.SessionManager;

import com.velderen.general.AppUtils;

/**
 * The Twitter session of a screen, kept in its own preferences: starts the Twitter sign-in in the
 * browser, forgets the linked account, and shares a tweet with the given text, telling the user it
 * was shared. isSharing (a deal of the home screen) and dealShare (a daily deal) mark a share under
 * way; both are cleared once the tweet is opened.
 */
public class TwitterHelper {

    /**
     * Static, so the flags are shared by every instance and outlive the screen that set them.
     */
    public static boolean isSharing;
    public static boolean dealShare;

    private final Context context;
    private final SharedPreferences preferences;

    public TwitterHelper(Context context) {
        this.context = context;
        // A separate preferences file; clear() empties only this file.
        preferences = context.getSharedPreferences("social_session", Context.MODE_PRIVATE);
    }

    public TwitterHelper(Context context, Fragment fragment) {
        this(context);
    }

    /** Opens Twitter's sign-in page for the app's consumer key. */
    public void authenticate(String consumerKey, String consumerSecret) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://api.twitter.com/oauth/authenticate?oauth_consumer_key=" + Uri.encode(consumerKey))));
    }

    /** Forgets the linked Twitter account. */
    public void logout() {
        // Only the stored name is cleared; the preferences file is left as it is.
        SessionManager.getInstance(context).setTwitterName(null);
    }

    public void share(String message, String successMessage) {
        // The message is URL-encoded into the tweet page's text parameter.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(message)));
        context.startActivity(intent);
        // Both flags are cleared and success is shown once the page opens, whether or not the
        // tweet is posted.
        isSharing = false;
        dealShare = false;
        AppUtils.showMessage(context, successMessage);
    }

    public void shareTweet(String message, String successMessage) {
        share(message, successMessage);
    }

    /** Forgets the social session. */
    public void clear() {
        preferences.edit().clear().apply();
    }
}
