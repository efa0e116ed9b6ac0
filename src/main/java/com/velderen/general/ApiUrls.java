package com.velderen.general;

/**
 * Where the app's back end is. The base URL is a setting: the system property "nucash.api.url"
 * when given, else a server on this machine.
 */
public class ApiUrls {

    /**
     * Read once when the class loads. A later change to the property is not seen unless baseUrl is
     * assigned again.
     */
    public static String baseUrl = System.getProperty("nucash.api.url", "http://localhost:8080/");

    /** Sent as the "Key" header of each call. */
    public static String apiKey = System.getProperty("nucash.api.key", "nucash-android");

    public static boolean webBackPressed;

    /** The "message" extra of the broadcast that tells screens the profile was fetched again. */
    public static final String PROFILE_UPDATE_MESSAGE = "profile_updated";

    /** The address of the profile picture uploaded last, shown before the stored profile's one. */
    public static String profileImage;

    /** Set once a news article's link has opened the web screen; cleared when the article is back. */
    public static boolean webDisplayOpened;
}
