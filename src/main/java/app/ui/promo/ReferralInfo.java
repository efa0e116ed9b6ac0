/*
 * Holds the referral heading and description, filled by Gson from a JSON object whose
 * lbl_referral_heading and lbl_referral_desc keys map onto the two fields; absent keys leave them
 * null.
 */
package app.ui.promo;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class ReferralInfo {
    @SerializedName("lbl_referral_heading")
    private String heading;
    @SerializedName("lbl_referral_desc")
    private String description;

    public static ReferralInfo fromJson(JSONObject json) {
        String jsonData = json.toString();
        Gson gson = new Gson();
        return gson.fromJson(jsonData, ReferralInfo.class);
    }


    public String getDescription() {
        return description;
    }

    public String getHeading() {
        return heading;
    }
}
