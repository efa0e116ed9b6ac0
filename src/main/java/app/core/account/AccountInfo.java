/*
 * Reads the texts of the account-closing page from one JSON object through AppUtils.getJsonString
 * and exposes them through getters. Nothing changes after parsing.
 */
package app.core.account;

import com.velderen.general.AppUtils;

import org.json.JSONObject;

/**
 * The texts of the account-closing page (the "accountClose" content): description, question,
 * button labels and the texts about the reward for staying, where %REWARD% stands for its amount.
 */
public class AccountInfo {

    /**
     * These four start as empty strings, so an AccountInfo made with new rather than fromJson
     * returns "" from their getters, while reactivateText and terminateText start as null.
     */
    private String description = "";
    private String question = "";
    private String buttonText = "";
    private String reactivateText;
    private String terminateText;
    private String alreadyAvailText = "";

    /**
     * Each field takes whatever getJsonString returns for its key and replaces the default above.
     */
    public static AccountInfo fromJson(JSONObject obj) {
        AccountInfo info = new AccountInfo();
        info.description = AppUtils.getJsonString(obj, "description");
        info.question = AppUtils.getJsonString(obj, "question");
        info.buttonText = AppUtils.getJsonString(obj, "buttonText");
        info.reactivateText = AppUtils.getJsonString(obj, "reactivateText");
        info.terminateText = AppUtils.getJsonString(obj, "terminateText");
        info.alreadyAvailText = AppUtils.getJsonString(obj, "alreadyAvailText");
        return info;
    }

    public String getDescription() {
        return description;
    }

    public String getQuestion() {
        return question;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getReactivateText() {
        return reactivateText;
    }

    public String getTerminateText() {
        return terminateText;
    }

    public String getAlreadyAvailText() {
        return alreadyAvailText;
    }
}
