package app.core.data.model;

import com.velderen.general.AppUtils;

import org.json.JSONObject;

/**
 * One line of the cashback balance (a kind of cashback with its amount and coins), or one entry
 * of a line's detail list.
 */
public class CashbackItem {

    public String identifier;
    public String title;
    public String isValue;
    public String amount;
    public String coins;
    public String date;

    /**
     * Every field stays the string the server sent; amount and coins are shown as they are, not
     * parsed. isValue "1" marks a line counted in money.
     */
    public static CashbackItem parse(JSONObject obj) {
        CashbackItem item = new CashbackItem();
        item.identifier = AppUtils.getJsonString(obj, "identifier");
        item.title = AppUtils.getJsonString(obj, "title");
        item.isValue = AppUtils.getJsonString(obj, "isValue");
        item.amount = AppUtils.getJsonString(obj, "amount");
        item.coins = AppUtils.getJsonString(obj, "coins");
        item.date = AppUtils.getJsonString(obj, "date");
        return item;
    }
}
