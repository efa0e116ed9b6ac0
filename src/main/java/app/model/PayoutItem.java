package app.model;

import com.velderen.general.AppUtils;

import org.json.JSONObject;

/**
 * The sum of the payouts of one year, as the annual payout overview lists it.
 */
public class PayoutItem {

    public String year;
    public String amount;

    public static PayoutItem parsePayout(JSONObject obj) {
        PayoutItem item = new PayoutItem();
        // year and amount stay text, so the overview shows the server's formatting unchanged.
        item.year = AppUtils.getJsonString(obj, "year");
        item.amount = AppUtils.getJsonString(obj, "amount");
        return item;
    }
}
