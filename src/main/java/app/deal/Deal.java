/*
 * Holds one deal read from an org.json JSONObject. fromJson builds an empty Deal, reads each key
 * through the AppUtils helpers and passes each value to a setter. Only eight setters store their
 * value: cash back, cashback type, image URL, max coins, name, old commission, store id and store
 * user link. Those eight are what the getters return, and every other setter leaves the object
 * unchanged. No setter depends on another, so the order of the reads has no effect on the result.
 */
package app.deal;

import com.velderen.general.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Its fields are Strings and one int, which Java serialization can write without any extra
 * handling.
 */
public class Deal implements Serializable {

    private String cashBack;
    private String cashbackType;
    private String imageUrl;
    private String maxCoins;
    private String name;
    private String oldCommission;
    /**
     * Primitive int, so a Deal made by the constructor and never given a store id reports 0 rather
     * than null.
     */
    private int storeId;
    private String storeLinkUser;

    public Deal() {
    }

    /**
     * Reads twenty-eight keys but keeps only eight. For example, the value under "title" goes to
     * setTitle, which stores nothing, so no getter can return it. What a missing key yields
     * depends on the AppUtils helpers, not on this method.
     */
    public static Deal fromJson(JSONObject data) {
        Deal deal = new Deal();
        deal.setRating(AppUtils.getJsonFloat(data, "rating"));
        deal.setUrlKey(AppUtils.getJsonString(data, "urlKey"));
        deal.setShortDesc(AppUtils.getJsonString(data, "shortDesc"));
        deal.setShowToMembers(AppUtils.getJsonString(data, "showToMembers"));
        deal.setCashbackType(AppUtils.getJsonString(data, "cashbackType"));
        deal.setCoinType(AppUtils.getJsonString(data, "coinType"));
        deal.setStoreLinkUser(AppUtils.getJsonString(data, "storeLinkUser"));
        deal.setTitle(AppUtils.getJsonString(data, "title"));
        deal.setExpiryDate(AppUtils.getJsonString(data, "expiryDate"));
        deal.setCommission(AppUtils.getJsonString(data, "commission"));
        deal.setMinCoins(AppUtils.getJsonString(data, "minCoins"));
        deal.setDetails(AppUtils.getJsonString(data, "details"));
        deal.setMaxCoins(AppUtils.getJsonString(data, "maxCoins"));
        deal.setType(AppUtils.getJsonString(data, "type"));
        // This key starts with a capital W, unlike the other keys. JSON keys are case-sensitive,
        // so "webShopInfo" would not match.
        deal.setWebShopInfo(AppUtils.getJsonString(data, "WebShopInfo"));
        deal.setIsSocial(AppUtils.getJsonString(data, "isSocial"));
        deal.setReviewCount(AppUtils.getJsonString(data, "reviewCount"));
        // storeId is the only key read as an int, which matches the primitive field it fills.
        deal.setStoreId(AppUtils.getJsonInt(data, "storeId"));
        deal.setOldCommission(AppUtils.getJsonString(data, "oldCommission"));
        deal.setDealId(AppUtils.getJsonString(data, "dealId"));
        deal.setCashBack(AppUtils.getJsonString(data, "cashBack"));
        deal.setCurrencySymbol(AppUtils.getJsonString(data, "currencySymbol"));
        deal.setDateCreated(AppUtils.getJsonString(data, "dateCreated"));
        deal.setCategories(AppUtils.getJsonString(data, "categories"));
        deal.setName(AppUtils.getJsonString(data, "name"));
        deal.setImageUrl(AppUtils.getJsonString(data, "imageUrl"));
        deal.setShowMax(AppUtils.getJsonString(data, "showMax"));
        deal.setStoreLink(AppUtils.getJsonString(data, "storeLink"));
        return deal;
    }

    public String getCashBack() {
        return this.cashBack;
    }

    public String getCashbackType() {
        return this.cashbackType;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getName() {
        return this.name;
    }

    public String getMaxCoins() {
        return this.maxCoins;
    }

    public String getOldCommission() {
        return this.oldCommission;
    }

    public int getStoreId() {
        return this.storeId;
    }

    public String getStoreLinkUser() {
        return this.storeLinkUser;
    }

    /**
     * Like the other setters with an empty body, this accepts the value and keeps nothing, so
     * calling it has no effect anyone can observe.
     */
    public void setIsSocial(String value) {
    }

    public void setReviewCount(String value) {
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public void setOldCommission(String oldCommission) {
        this.oldCommission = oldCommission;
    }

    public void setDealId(String value) {
    }

    public void setCashBack(String cashBack) {
        this.cashBack = cashBack;
    }

    public void setCurrencySymbol(String value) {
    }

    public void setDateCreated(String value) {
    }

    public void setCategories(String value) {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setShowMax(String value) {
    }

    public void setStoreLink(String value) {
    }

    public void setCoinType(String value) {
    }

    public void setWebShopInfo(String value) {
    }

    public void setType(String value) {
    }

    public void setDetails(String value) {
    }

    public void setMaxCoins(String maxCoins) {
        this.maxCoins = maxCoins;
    }

    public void setMinCoins(String value) {
    }

    public void setTitle(String value) {
    }

    public void setCommission(String value) {
    }

    public void setExpiryDate(String value) {
    }

    public void setShowToMembers(String value) {
    }

    public void setRating(float f) {
    }

    public void setStoreLinkUser(String storeLinkUser) {
        this.storeLinkUser = storeLinkUser;
    }

    public void setCashbackType(String cashbackType) {
        this.cashbackType = cashbackType;
    }

    public void setUrlKey(String value) {
    }

    public void setShortDesc(String value) {
    }

}
