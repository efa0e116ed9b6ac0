package app.core.model.config;

import com.google.gson.Gson;

/**
 * The app's translated labels as the API's translations call returns them, stored as JSON by
 * PreferenceHelper.
 */
public class GeneralLanguage {

    public static GeneralLanguage fromJson(String content) {
        try {
            return new Gson().fromJson(content, GeneralLanguage.class);
        } catch (Exception unused) {
            return null;
        }
    }

    /** The label shown for a deal that is locked for the user (translations key "message"). */
    public String message;
}
