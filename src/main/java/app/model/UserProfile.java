/*
 * Holds one user profile built from JSON by two factory methods. parse reads the identity, contact
 * and status fields, the session key and the balance. parseAccount runs parse and then adds the
 * address, picture and lock state, and through readDetails the card and bank fields. status,
 * message, loggedIn, dobStatus, profileUpdated and reviewSubmitted are never read from JSON here;
 * they change only through their fields or setters.
 */
package app.model;

import com.velderen.general.AppUtils;
import com.velderen.general.ResultStatus;

import org.json.JSONObject;

/**
 * The signed-up user as the API returns it and the session stores it. status and message carry
 * the outcome of the call that returned it.
 */
public class UserProfile {

    public ResultStatus status;
    public String message;

    private int userId;
    private String username;
    private String email;
    public String firstName;
    public String lastName;
    public String gender;
    public String dateOfBirth;
    private String phoneNumber;
    private String accountStatus;
    private String confirmationStatus;
    private String verificationStatus;
    private String sessionKey;
    private boolean loggedIn;

    public static UserProfile parse(JSONObject obj) {
        UserProfile profile = new UserProfile();
        profile.userId = AppUtils.getJsonInt(obj, "userId");
        profile.email = AppUtils.getJsonString(obj, "email");
        // No "username" key is read: the username is the e-mail, so getUsername and getEmail
        // return the same value.
        profile.username = profile.email;
        profile.firstName = AppUtils.getJsonString(obj, "firstName");
        profile.lastName = AppUtils.getJsonString(obj, "lastName");
        profile.gender = AppUtils.getJsonString(obj, "gender");
        // kept as the forms show and take it (dd-MM-yyyy)
        profile.dateOfBirth = AppUtils.formatDob(AppUtils.getJsonString(obj, "dateOfBirth"), "yyyy-MM-dd", "dd-MM-yyyy");
        profile.phoneNumber = AppUtils.getJsonString(obj, "phoneNumber");
        profile.accountStatus = AppUtils.getJsonString(obj, "accountStatus");
        profile.confirmationStatus = AppUtils.getJsonString(obj, "confirmationStatus");
        profile.verificationStatus = AppUtils.getJsonString(obj, "verificationStatus");
        profile.sessionKey = AppUtils.getJsonString(obj, "sessionKey");
        // balance is read here although it is declared with the account fields below, so a profile
        // from parse alone already carries it, and parseAccount does not read it again.
        profile.balance = AppUtils.getJsonFloat(obj, "balance");
        return profile;
    }

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Joins firstName and lastName with one space; for example, "A" and "B" give "A B". It does
     * not use the public name field, which holds the card holder's name.
     */
    public String getName() {
        return firstName + " " + lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    public String getConfirmationStatus() {
        return confirmationStatus;
    }

    public void setConfirmationStatus(String confirmationStatus) {
        this.confirmationStatus = confirmationStatus;
    }

    public String getVerificationStatus() {
        return verificationStatus;
    }

    public void setVerificationStatus(String verificationStatus) {
        this.verificationStatus = verificationStatus;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * loggedIn starts false and parse leaves it that way, so it is true only after a caller's
     * setLoggedIn(true).
     */
    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    // ----- address, picture, balance -----

    public String street = "";
    /**
     * The address fields and imageUrl start as "", so a profile built by parse alone holds empty
     * strings rather than null until parseAccount overwrites them.
     */
    public String houseNumber = "";
    public String suffix = "";
    public String postCode = "";
    public String city = "";
    private String imageUrl = "";
    private float balance;
    private int lockState;
    private int profileUpdated;

    /** The profile as the account calls return it: parse's fields plus address, picture and balance. */
    public static UserProfile parseAccount(JSONObject obj) {
        // Starting from parse means both methods read the same base keys; parseAccount only adds
        // the account keys after them.
        UserProfile profile = parse(obj);
        profile.street = AppUtils.getJsonString(obj, "street");
        profile.houseNumber = AppUtils.getJsonString(obj, "houseNumber");
        profile.suffix = AppUtils.getJsonString(obj, "suffix");
        profile.postCode = AppUtils.getJsonString(obj, "postCode");
        profile.city = AppUtils.getJsonString(obj, "city");
        profile.imageUrl = AppUtils.getJsonString(obj, "imageUrl");
        profile.lockState = AppUtils.getJsonInt(obj, "lockState");
        // readDetails is static and package-private and writes into the profile passed to it, so
        // it must run after the profile exists.
        readDetails(obj, profile);
        return profile;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    /** 0 while the user may still change the date of birth. */
    public int getLockState() {
        // lockState is read only by parseAccount; a profile from parse alone keeps 0.
        return lockState;
    }

    public void setProfileUpdated(int profileUpdated) {
        this.profileUpdated = profileUpdated;
    }

    // ----- MasterCard, bank account, date of birth -----

    /** The MasterCard holder's name and card number. */
    public String name;
    public String cardNumber;
    public String bankAccountName;
    public String iban;
    public String bicCode;
    /** 1 once the date of birth is saved. */
    private int dobStatus;

    /** Reads the MasterCard and bank fields of an account profile into the profile. */
    static void readDetails(JSONObject obj, UserProfile profile) {
        // The key and the field differ here: "cardName" goes into name, not into firstName or
        // lastName.
        profile.name = AppUtils.getJsonString(obj, "cardName");
        profile.cardNumber = AppUtils.getJsonString(obj, "cardNumber");
        profile.bankAccountName = AppUtils.getJsonString(obj, "bankAccountName");
        profile.iban = AppUtils.getJsonString(obj, "iban");
        profile.bicCode = AppUtils.getJsonString(obj, "bicCode");
    }

    /**
     * dobStatus is not read from JSON in this class; it stays 0 until setDobStatus is called.
     */
    public int getDobStatus() {
        return dobStatus;
    }

    public void setDobStatus(int dobStatus) {
        this.dobStatus = dobStatus;
    }

    // ----- testimonial -----

    /** "Yes" once the user has sent a testimonial, "No" before; null when not known. */
    private String reviewSubmitted;

    /**
     * reviewSubmitted starts null and is set only through setReviewSubmitted.
     */
    public String getReviewSubmitted() {
        return reviewSubmitted;
    }

    public void setReviewSubmitted(String reviewSubmitted) {
        this.reviewSubmitted = reviewSubmitted;
    }
}
