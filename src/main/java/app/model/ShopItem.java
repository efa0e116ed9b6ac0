/*
 * Turns one JSON object into a ShopItem, reading shopId as an int and the seven other fields as
 * strings through AppUtils's getters.
 */
package app.model;

import com.velderen.general.AppUtils;

import org.json.JSONObject;

/**
 * A shop listed under the home banner, with the link and address its click reports.
 */
public class ShopItem {

    public int shopId;
    public String name;
    public String url;
    public String logo;
    public String category;
    public String address;
    public String city;
    public String postcode;

    /**
     * Each key equals its field name, so renaming a field here does not change the key it reads
     * unless the string is edited too.
     */
    public static ShopItem parse(JSONObject obj) {
        ShopItem shop = new ShopItem();
        shop.shopId = AppUtils.getJsonInt(obj, "shopId");
        shop.name = AppUtils.getJsonString(obj, "name");
        shop.url = AppUtils.getJsonString(obj, "url");
        shop.logo = AppUtils.getJsonString(obj, "logo");
        shop.category = AppUtils.getJsonString(obj, "category");
        shop.address = AppUtils.getJsonString(obj, "address");
        shop.city = AppUtils.getJsonString(obj, "city");
        shop.postcode = AppUtils.getJsonString(obj, "postcode");
        return shop;
    }
}
