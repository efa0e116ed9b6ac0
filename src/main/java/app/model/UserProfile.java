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
        profile.username = profile.email;
        profile.firstName = AppUtils.getJsonString(obj, "firstName");
        profile.lastName = AppUtils.getJsonString(obj, "lastName");
        profile.gender = AppUtils.getJsonString(obj, "gender");
        profile.dateOfBirth = AppUtils.getJsonString(obj, "dateOfBirth");
        profile.phoneNumber = AppUtils.getJsonString(obj, "phoneNumber");
        profile.accountStatus = AppUtils.getJsonString(obj, "accountStatus");
        profile.confirmationStatus = AppUtils.getJsonString(obj, "confirmationStatus");
        profile.verificationStatus = AppUtils.getJsonString(obj, "verificationStatus");
        profile.sessionKey = AppUtils.getJsonString(obj, "sessionKey");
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

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    // ----- balance (cash coins) -----
    public float balance;

    public float getBalance() {
        return balance;
    // ----- banners and cashmail area -----

    public String getFirstName() {
        return firstName;
    }
}
