package app.core.data.model;

import com.velderen.general.AppUtils;

import org.json.JSONObject;

/**
 * A gift card or gift of the cashout catalogue and how many of it are in the cart: its price in
 * balance, its value, the fees (-1 when none) and its category.
 */
public class CartItem {

    /**
     * Gift fields as parse reads them; quantity is never read from JSON.
     */
    public int id;
    public String name;
    public String category;
    public double price;
    public double value;
    public int itemFee;
    public int orderFee;
    /**
     * parse leaves this at 0.
     */
    public int quantity;

    public static CartItem parse(JSONObject obj) {
        CartItem item = new CartItem();
        item.id = AppUtils.getJsonInt(obj, "id");
        item.name = AppUtils.getJsonString(obj, "name");
        item.category = AppUtils.getJsonString(obj, "category");
        item.price = obj.optDouble("price", 0);
        item.value = obj.optDouble("value", 0);
        // -1 marks "no fee", which is different from a fee of 0.
        item.itemFee = obj.optInt("itemFee", -1);
        item.orderFee = obj.optInt("orderFee", -1);
        return item;
    }
}
