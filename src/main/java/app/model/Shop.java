package app.model;

import com.velderen.general.AppUtils;

import org.json.JSONObject;

/**
 * A shop as the API lists it: its cashback, rating and, for the signed-in user, whether it is a
 * favourite and whether the user has reviewed it.
 */
public class Shop {

    /**
     * The key here is storeId, as in Deal, while ShopItem uses shopId.
     */
    public int storeId;
    public String name;
    public String imageUrl;
    public float cashBack;
    /** "percentage" or "amount". */
    public String cashbackType;
    public float rating;
    public String shortDesc;
    public String description;
    public String storeLink;
    public boolean favourite;
    public int isReview;

    public static Shop parse(JSONObject obj) {
        Shop shop = new Shop();
        shop.storeId = AppUtils.getJsonInt(obj, "storeId");
        shop.name = AppUtils.getJsonString(obj, "name");
        shop.imageUrl = AppUtils.getJsonString(obj, "imageUrl");
        shop.cashBack = AppUtils.getJsonFloat(obj, "cashBack");
        shop.cashbackType = AppUtils.getJsonString(obj, "cashbackType");
        shop.rating = AppUtils.getJsonFloat(obj, "rating");
        shop.shortDesc = AppUtils.getJsonString(obj, "shortDesc");
        shop.description = AppUtils.getJsonString(obj, "description");
        shop.storeLink = AppUtils.getJsonString(obj, "storeLink");
        shop.favourite = obj.optBoolean("favourite");
        shop.isReview = AppUtils.getJsonInt(obj, "isReview");
        return shop;
    }

    /** The cashback as shown: "5.00%" or "€ 2.50". */
    public String cashbackText() {
        // Anything other than exactly "percentage", null included, is shown as a euro amount; the
        // literal-first equals cannot throw on null.
        if ("percentage".equals(cashbackType)) {
            // Locale.US keeps a dot as the decimal separator, and %% prints a literal percent
            // sign. So 5 gives "5.00%" and 2.5 gives "€ 2.50".
            return String.format(java.util.Locale.US, "%.2f%%", cashBack);
        }
        return String.format(java.util.Locale.US, "€ %.2f", cashBack);
    }
}
