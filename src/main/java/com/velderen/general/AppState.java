/*
 * Process-wide static state read and written from anywhere with no synchronisation: the signed-in
 * user's id, tokens and profile, the language, display scale values and birthday voucher texts.
 */
package com.velderen.general;

import app.model.UserProfile;
import app.core.model.config.GeneralLanguage;

public class AppState {
    public static int userId;
    public static String deviceToken;
    /**
     * Starts at -1, unlike density and fontScale, which start at 0.
     */
    public static float screenScale=-1;
    public static UserProfile currentUser;
    public static GeneralLanguage currentLanguage;
    public static String authToken = "";
    public static float density;
    public static float fontScale;


    /** The texts of the birthday voucher screen. */
    public static app.model.BirthdayCardInfo birthdayCardInfo = new app.model.BirthdayCardInfo();
}
