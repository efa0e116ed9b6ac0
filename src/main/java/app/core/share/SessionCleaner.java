package app.core.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.velderen.general.AppUtils;

/**
 * The social (Twitter) session the app keeps for sharing, in its own preferences, and Twitter
 * sharing of a screen: opens a tweet with the given text and tells the user it was shared.
 * isSharing (a deal of the home screen) and dealShare (a daily deal) mark a share under way; both
 * are cleared once the tweet is opened.
 */
public class SessionCleaner {

    public static boolean isSharing;
    public static boolean dealShare;

    private final Context context;
    private final SharedPreferences preferences;

    public SessionCleaner(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("social_session", Context.MODE_PRIVATE);
    }

    public void share(String message, String successMessage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(message)));
        context.startActivity(intent);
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
