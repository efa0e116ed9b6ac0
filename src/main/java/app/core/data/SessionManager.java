package app.core.data;

import android.content.Context;
import android.content.SharedPreferences;

import app.model.UserDetails;
import app.model.UserProfile;

import com.google.gson.Gson;

/**
 * The signed-in user's session, kept in the app's private preferences: the profile the API
 * returned, the credentials that sign API calls and how the user signed in.
 */
public class SessionManager {

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private SessionManager(Context context) {
        // The application context keeps no Activity alive. All managers share the one "session"
        // file.
        preferences = context.getApplicationContext().getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    /** The preferences hold the state, so each call may hand out a new manager over them. */
    public static SessionManager getInstance(Context context) {
        // Cheap, because the platform caches SharedPreferences per name.
        return new SessionManager(context);
    }

    public UserProfile getUserProfile() {
        // Null when no profile was ever stored.
        return gson.fromJson(preferences.getString("user_profile", null), UserProfile.class);
    }

    public void updateUserProfile(UserProfile profile) {
        // apply() writes in the background, but reads in this process see the new value at once.
        preferences.edit().putString("user_profile", gson.toJson(profile)).apply();
    }

    public UserDetails getUserDetails() {
        UserDetails details = new UserDetails();
        // Empty strings, never null, when nothing is stored; getAuthToken relies on this.
        details.username = preferences.getString("username", "");
        details.password = preferences.getString("password", "");
        return details;
    }

    public void saveUserCredentials(String username, String password) {
        preferences.edit().putString("username", username).putString("password", password).apply();
    }

    /** "email", "facebook" or "google". */
    public void setLoginType(String loginType) {
        preferences.edit().putString("login_type", loginType).apply();
    }

    public boolean isFacebookLogin() {
        return "facebook".equals(preferences.getString("login_type", ""));
    }

    public boolean isGoogleLogin() {
        return "google".equals(preferences.getString("login_type", ""));
    }

    public boolean isSessionVerified() {
        return preferences.getBoolean("session_verified", false);
    }

    public boolean isSessionCheckSkipped() {
        return preferences.getBoolean("session_check_skipped", false);
    }

    /**
     * Ends the session: the stored profile stays, marked as logged out, and the credentials are
     * forgotten.
     */
    public void clearSession() {
        UserProfile profile = getUserProfile();
        if (profile != null) {
            profile.setLoggedIn(false);
            updateUserProfile(profile);
        }
        // Removing login_type makes getLoginType() report "AppLogin" afterwards.
        preferences.edit().remove("username").remove("password").remove("login_type").apply();
    }

    /** Keeps the user's favourite shops under the list's name. */
    public void saveFavouriteShops(String listName, java.util.List<app.model.Shop> shops) {
        preferences.edit().putString(listName, gson.toJson(shops)).apply();
    }

    /** The favourite shops kept under the list's name, from offset on, ordered by name. */
    public com.velderen.customComponents.TaggedList<app.model.Shop> getFavouriteShops(String listName, boolean ascending, int offset) {
        return favouriteShops(listName, ascending, offset, new java.util.Comparator<app.model.Shop>() {
            @Override
            public int compare(app.model.Shop a, app.model.Shop b) {
                // A shop without a name throws NullPointerException here.
                return a.name.compareToIgnoreCase(b.name);
            }
        });
    }

    /** The favourite shops kept under the list's name, from offset on, ordered by cashback. */
    public com.velderen.customComponents.TaggedList<app.model.Shop> getFavouriteShopsSorted(String listName, boolean ascending, int offset) {
        return favouriteShops(listName, ascending, offset, new java.util.Comparator<app.model.Shop>() {
            @Override
            public int compare(app.model.Shop a, app.model.Shop b) {
                return Float.compare(a.cashBack, b.cashBack);
            }
        });
    }

    private com.velderen.customComponents.TaggedList<app.model.Shop> favouriteShops(String listName, boolean ascending, int offset,
                                                                                  java.util.Comparator<app.model.Shop> order) {
        com.velderen.customComponents.TaggedList<app.model.Shop> shops = new com.velderen.customComponents.TaggedList<>();
        // An unsaved list reads as "[]", giving an empty result instead of null.
        app.model.Shop[] saved = gson.fromJson(preferences.getString(listName, "[]"), app.model.Shop[].class);
        java.util.List<app.model.Shop> sorted = new java.util.ArrayList<>(java.util.Arrays.asList(saved));
        // The sort is stable, so shops with equal keys keep their saved order in both directions.
        java.util.Collections.sort(sorted, ascending ? order : java.util.Collections.reverseOrder(order));
        // The offset applies after sorting: 5 shops with offset 2 give the last 3. An offset past
        // the end gives an empty list, and a negative one throws IndexOutOfBoundsException.
        for (int i = offset; i < sorted.size(); i++) {
            shops.add(sorted.get(i));
        }
        // Always SUCCESS, even for an empty list.
        shops.status = com.velderen.general.ResultStatus.SUCCESS;
        return shops;
    }

    /** Counts the user's clicks on the home banner. */
    public void registerBannerClick() {
        // Starts from 0 when nothing is counted yet.
        preferences.edit().putInt("banner_clicks", preferences.getInt("banner_clicks", 0) + 1).apply();
    }

    /** Remembers that the user clicked through the cashmail campaign with this id. */
    public void logCampaignClick(String campaignId) {
        // The set from getStringSet must not be modified, so a copy is changed and written back. A
        // repeated id is kept once.
        java.util.Set<String> clicked = new java.util.HashSet<>(preferences.getStringSet("clicked_campaigns", new java.util.HashSet<String>()));
        clicked.add(campaignId);
        preferences.edit().putStringSet("clicked_campaigns", clicked).apply();
    }

    // ----- account -----

    /** Keeps the uploaded profile picture's address in the stored profile. */
    public void setProfileImagePath(String path) {
        // A profile must already be stored, or this throws NullPointerException.
        UserProfile profile = getUserProfile();
        profile.setImageUrl(path);
        updateUserProfile(profile);
    }

    /** Keeps the balance the API last returned in the stored profile. */
    public void setUserPoints(float balance) {
        // A profile must already be stored, or this throws NullPointerException.
        UserProfile profile = getUserProfile();
        profile.setBalance(balance);
        updateUserProfile(profile);
    }

    /** Keeps the personal details the user sent in the stored profile. */
    public void saveProfile(String firstName, String lastName, String houseNumber, String suffix, String street,
                            String dateOfBirth, String city, String postCode, String phone, String gender) {
        // A profile must already be stored, or this throws NullPointerException.
        UserProfile profile = getUserProfile();
        profile.firstName = firstName;
        profile.lastName = lastName;
        profile.houseNumber = houseNumber;
        profile.suffix = suffix;
        profile.street = street;
        profile.dateOfBirth = dateOfBirth;
        profile.city = city;
        profile.postCode = postCode;
        profile.setPhoneNumber(phone);
        profile.gender = gender;
        updateUserProfile(profile);
    }

    /** The bingo game's last loaded iteration, cards and draw state. */
    public void saveIterationInfo(app.model.IterationInfo info) {
        preferences.edit().putString("bingo_iteration", gson.toJson(info)).apply();
    }

    public void saveWinnerInfo(app.model.WinnerInfo info) {
        preferences.edit().putString("bingo_winner", gson.toJson(info)).apply();
    }

    public void saveCardsData(app.model.CardsData cards) {
        preferences.edit().putString("bingo_cards", gson.toJson(cards)).apply();
    }

    /** The Facebook access token of the user signed in with Facebook, or null. */
    public com.facebook.AccessToken getFacebookToken() {
        // Null for e-mail or Google sign-in, even if the Facebook SDK holds a token.
        return isFacebookLogin() ? com.facebook.AccessToken.getCurrentAccessToken() : null;
    }

    // ----- login type, bank details, tokens, closing the account -----

    /** How the user signed in, as the screens compare it: "AppLogin", "FacebookLogin" or "GoogleLogin". */
    public String getLoginType() {
        // With nothing stored it defaults to "email", so it reports "AppLogin", as it also does
        // after clearSession or clearSettings.
        String type = preferences.getString("login_type", "email");
        return type.equals("facebook") ? "FacebookLogin" : type.equals("google") ? "GoogleLogin" : "AppLogin";
    }

    /** Keeps the bank payout details the API accepted in the stored profile. */
    public void updateBankDetails(String iban, String accountName, String bicCode, String city) {
        // A profile must already be stored, or this throws NullPointerException.
        UserProfile profile = getUserProfile();
        profile.iban = iban;
        profile.bankAccountName = accountName;
        profile.bicCode = bicCode;
        // The same city field saveProfile writes; the last call wins.
        profile.city = city;
        updateUserProfile(profile);
    }

    /** The social sign-in's token, or null. */
    public String getLoginToken() {
        return preferences.getString("login_token", null);
    }

    public void setLoginToken(String token) {
        preferences.edit().putString("login_token", token).apply();
    }

    /** The push service's device token, or null. */
    public String getPushToken() {
        return preferences.getString("push_token", null);
    }

    public void setPushToken(String token) {
        preferences.edit().putString("push_token", token).apply();
    }

    public boolean isLoggedIn() {
        UserProfile profile = getUserProfile();
        return profile != null && profile.isLoggedIn();
    }

    public void setLoggedIn(boolean loggedIn) {
        UserProfile profile = getUserProfile();
        if (profile != null) {
            profile.setLoggedIn(loggedIn);
            updateUserProfile(profile);
        }
    }

    /** Forgets the credentials that sign API calls. */
    public void clearUserData() {
        // Unlike clearSession, this keeps the login type and the profile's signed-in flag.
        preferences.edit().remove("username").remove("password").apply();
    }

    /** Replaces the stored profile with an empty, signed-out one. */
    public void clearProfile() {
        updateUserProfile(new UserProfile());
    }

    /** Forgets the banner clicks and the cashmail campaigns clicked. */
    public void clearCache() {
        preferences.edit().remove("banner_clicks").remove("clicked_campaigns").apply();
    }

    /** Forgets whether the session was verified or its check skipped. */
    public void clearPreferences() {
        preferences.edit().remove("session_verified").remove("session_check_skipped").apply();
    }

    /** Forgets how the user signed in. */
    public void clearSettings() {
        preferences.edit().remove("login_type").apply();
    }

    // ----- linked social accounts (null when not linked) -----

    public String getFacebookName() {
        return preferences.getString("facebook_name", null);
    }

    public void setFacebookName(String name) {
        preferences.edit().putString("facebook_name", name).apply();
    }

    public String getTwitterName() {
        return preferences.getString("twitter_name", null);
    }

    public void setTwitterName(String name) {
        preferences.edit().putString("twitter_name", name).apply();
    }

    // ----- competitions, testimonials, referral -----

    /** The cashmail the user opened from a competition, to credit when they come back. */
    public void saveCashmailId(String cashmailId) {
        preferences.edit().putString("cashmail_id", cashmailId).apply();
    }

    /** Remembers that the user joined the competition. */
    public void saveJoinedCompetition(app.core.data.model.Competition competition) {
        java.util.Set<String> joined = new java.util.HashSet<>(preferences.getStringSet("joined_competitions", new java.util.HashSet<String>()));
        // Kept by id, so joining the same competition twice leaves one entry.
        joined.add(String.valueOf(competition.id));
        preferences.edit().putStringSet("joined_competitions", joined).apply();
    }

    /** The Authorization value of the stored credentials, or null when none are stored. */
    public String getAuthToken() {
        UserDetails details = getUserDetails();
        // Null once the credentials are cleared; an empty password still gives a token.
        return details.username.isEmpty() ? null : com.velderen.general.AppUtils.buildAuthToken(details.username, details.password);
    }

    public void cacheTestimonials(java.util.List<app.main.session.model.TestimonialItem> testimonials) {
        preferences.edit().putString("testimonials", gson.toJson(testimonials)).apply();
    }

    /** The testimonials last fetched. */
    public com.velderen.customComponents.TaggedList<app.main.session.model.TestimonialItem> getCachedTestimonials() {
        // The TypeToken carries the element type through erasure, so Gson builds TestimonialItem
        // objects; nothing cached gives an empty list.
        return gson.fromJson(preferences.getString("testimonials", "[]"),
                new com.google.gson.reflect.TypeToken<com.velderen.customComponents.TaggedList<app.main.session.model.TestimonialItem>>() {
                }.getType());
    }
}
