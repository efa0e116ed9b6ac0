package app.core.model.entities;

import com.velderen.general.AppUtils;

import org.json.JSONObject;

/**
 * One gift payout: what was ordered, its value, the order date and whether it was sent
 * ("verzonden") or not yet ("onverzonden").
 */
public class Gift {

    public String name;
    public String amount;
    public String date;
    public String status;

    public static Gift parse(JSONObject obj) {
        Gift gift = new Gift();
        gift.name = AppUtils.getJsonString(obj, "name");
        gift.amount = AppUtils.getJsonString(obj, "amount");
        gift.date = AppUtils.getJsonString(obj, "date");
        // Status holds the server's words "verzonden" or "onverzonden" as sent; amount and date
        // stay unparsed strings.
        gift.status = AppUtils.getJsonString(obj, "status");
        return gift;
    }
}
