/*
 * Holds the heading and short description of the delen summary, which Gson fills from a
 * JSONObject's text using the SerializedName keys; a key missing from the data leaves its field
 * null.
 */
package app.banners.ui;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class DelenSummary {
    @SerializedName("lbl_delen_heading")
    private String heading;
    @SerializedName("txt_delen_short_desc")
    private String shortDesc;

    public static DelenSummary fromJson(JSONObject json) {
        Gson gson = new Gson();
        return gson.fromJson(json.toString(), DelenSummary.class);
    }

    public String getHeading() {
        return heading;
    }

    public String getShortDesc() {
        return shortDesc;
    }
}
