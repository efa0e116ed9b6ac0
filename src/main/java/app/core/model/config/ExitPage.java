package app.core.model.config;

import com.google.gson.Gson;

/**
 * The page shown when the user leaves the app, stored as JSON by PreferenceHelper.
 */
public class ExitPage {

    /**
     * Malformed JSON gives null instead of an exception; callers must check for it.
     */
    public static ExitPage fromJson(String content) {
        try {
            return new Gson().fromJson(content, ExitPage.class);
        } catch (Exception unused) {
            return null;
        }
    }
}
