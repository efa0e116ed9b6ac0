package app.core.data.model;

import com.velderen.general.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One prize of a lottery: its place (1 for the first prize), an amount of cash coins or, when
 * the amount is 0, a text, and for a drawn lottery the name of the user who won it. Serializable,
 * since a list of them travels in an Intent extra.
 */
public class Prize implements Serializable {

    public int position;
    public float amount;
    public String text;
    public String userName;

    /**
     * Reads a lottery prize only; name and type are left empty here, since they belong to
     * competition prizes.
     */
    public static Prize fromJson(JSONObject obj) {
        Prize prize = new Prize();
        prize.position = AppUtils.getJsonInt(obj, "position");
        // An amount of exactly 0 means the prize is described by its text instead of coins.
        prize.amount = AppUtils.getJsonFloat(obj, "amount");
        prize.text = AppUtils.getJsonString(obj, "text");
        prize.userName = AppUtils.getJsonString(obj, "userName");
        return prize;
    }

    // ----- competitions -----

    /** A competition prize's name and type ("Product", "Other" or cash coins). */
    public String name = "";
    public String type = "";
}
