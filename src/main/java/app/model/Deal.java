/*
 * Builds a Deal from one JSON object: fromJson copies each key into the public field of the same
 * name through the AppUtils string, int and float getters, with no check between fields. Ids,
 * cashback, rating, popularity and the social and share flags are typed as numbers, while the
 * prices, the expiry dates and locked stay strings as the API sends them.
 */
package app.model;

import com.velderen.general.AppUtils;

import org.json.JSONObject;

/**
 * A deal (voucher, tip, special or daily deal) as the deals, search and daily-deal screens read
 * it; each field is the API's key of the same name.
 */
public class Deal {

    public int voucherId;
    public int storeId;
    public String storeName;
    public String storeSlug;
    public String storeImage;
    public String name;
    public String title;
    public String imageUrl;
    public String details;
    public String description;
    public String code;
    public String urlKey;
    public String storeUserLink;
    public String voucherType;
    public String discountType;
    public String amountType;
    public String cashbackType;
    public float cashback;
    public float rating;
    public int isSocial;
    public int shareMode;
    /**
     * A string, not a boolean, so callers compare its text.
     */
    public String locked;
    /**
     * dateExpire and expiryDate are read from separate keys and kept apart; nothing here picks one
     * or merges them.
     */
    public String dateExpire;
    public String expiryDate;
    /**
     * Prices are kept as text with no parsing, so any arithmetic on them is left to the caller.
     */
    public String oldPrice;
    public String newPrice;
    public int popularity;

    /**
     * data must not be null; a missing key yields whatever the AppUtils getter returns for it, not
     * an exception from here.
     */
    public static Deal fromJson(JSONObject data) {
        Deal deal = new Deal();
        deal.voucherId = AppUtils.getJsonInt(data, "voucherId");
        deal.storeId = AppUtils.getJsonInt(data, "storeId");
        deal.storeName = AppUtils.getJsonString(data, "storeName");
        deal.storeSlug = AppUtils.getJsonString(data, "storeSlug");
        deal.storeImage = AppUtils.getJsonString(data, "storeImage");
        deal.name = AppUtils.getJsonString(data, "name");
        deal.title = AppUtils.getJsonString(data, "title");
        deal.imageUrl = AppUtils.getJsonString(data, "imageUrl");
        deal.details = AppUtils.getJsonString(data, "details");
        deal.description = AppUtils.getJsonString(data, "description");
        deal.code = AppUtils.getJsonString(data, "code");
        deal.urlKey = AppUtils.getJsonString(data, "urlKey");
        deal.storeUserLink = AppUtils.getJsonString(data, "storeUserLink");
        deal.voucherType = AppUtils.getJsonString(data, "voucherType");
        deal.discountType = AppUtils.getJsonString(data, "discountType");
        deal.amountType = AppUtils.getJsonString(data, "amountType");
        deal.cashbackType = AppUtils.getJsonString(data, "cashbackType");
        deal.cashback = AppUtils.getJsonFloat(data, "cashback");
        deal.rating = AppUtils.getJsonFloat(data, "rating");
        deal.isSocial = AppUtils.getJsonInt(data, "isSocial");
        deal.shareMode = AppUtils.getJsonInt(data, "shareMode");
        deal.locked = AppUtils.getJsonString(data, "locked");
        deal.dateExpire = AppUtils.getJsonString(data, "dateExpire");
        deal.expiryDate = AppUtils.getJsonString(data, "expiryDate");
        deal.oldPrice = AppUtils.getJsonString(data, "oldPrice");
        deal.newPrice = AppUtils.getJsonString(data, "newPrice");
        deal.popularity = AppUtils.getJsonInt(data, "popularity");
        return deal;
    }
}
