package app.model;

import com.velderen.general.AppUtils;

import org.json.JSONObject;

/**
 * A home banner: the offer of a store (or voucher) that earns the user an amount for a click, or
 * an external link.
 */
public class Banner {

    public String name;
    public String title;
    public String imageUrl;
    public String url;
    public int storeId;
    public int voucherId;
    public boolean openExternal;
    public float amount;
    public String expiry;

    public static Banner parse(JSONObject obj) {
        Banner banner = new Banner();
        banner.name = AppUtils.getJsonString(obj, "name");
        banner.title = AppUtils.getJsonString(obj, "title");
        banner.imageUrl = AppUtils.getJsonString(obj, "imageUrl");
        banner.url = AppUtils.getJsonString(obj, "url");
        banner.storeId = AppUtils.getJsonInt(obj, "storeId");
        banner.voucherId = AppUtils.getJsonInt(obj, "voucherId");
        // optBoolean yields false when the key is missing, so openExternal defaults to false.
        banner.openExternal = obj.optBoolean("openExternal");
        // amount is what a click earns, per the type. expiry stays the server's text.
        banner.amount = AppUtils.getJsonFloat(obj, "amount");
        banner.expiry = AppUtils.getJsonString(obj, "expiry");
        return banner;
    }
}
