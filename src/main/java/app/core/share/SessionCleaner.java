package app.core.share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The social (Twitter) session the app keeps for sharing, in its own preferences.
 */
public class SessionCleaner {

    private final SharedPreferences preferences;

    public SessionCleaner(Context context) {
        preferences = context.getSharedPreferences("social_session", Context.MODE_PRIVATE);
    }

    /** Forgets the social session. */
    public void clear() {
        preferences.edit().clear().apply();
    }
}
