/*
 * Carries one voucher that Gson fills from JSON, with each private field bound to the key in its
 * @SerializedName. Gson writes the fields directly, so the setters matter only when code builds or
 * edits a Voucher itself. The fields match CouponDetail's one for one, so values can be copied
 * across by pairing each getter with its setter; setRating exists only in CouponDetail. Setters
 * with empty bodies accept a value and store nothing.
 */
package app.store;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Voucher implements Serializable {

    /**
     * A missing activeDealsCount stays null, and unboxing it to an int throws
     * NullPointerException.
     */
    @SerializedName("activeDealsCount")
    private Integer activeDealsCount;

    /**
     * cashBack may be null in the same way.
     */
    @SerializedName("cashBack")
    private Float cashBack;

    @SerializedName("cashbackType")
    private String cashbackType;

    @SerializedName("code")
    private String code;

    @SerializedName("details")
    private String details;

    @SerializedName("expiryDate")
    private String expiryDate;

    @SerializedName("imageUrl")
    private String imageUrl;

    @SerializedName("isSocial")
    private String isSocial;

    /**
     * Primitive, so a missing showToMembers reads as 0 and cannot be told apart from an explicit
     * 0.
     */
    @SerializedName("showToMembers")
    private int showToMembers;

    /**
     * A String, unlike the Integer storeId in StoreSummary and StoreBanner, so matching a voucher
     * to a store needs a conversion.
     */
    @SerializedName("storeId")
    private String storeId;

    @SerializedName("storeLinkUser")
    private String storeLinkUser;

    @SerializedName("title")
    private String title;

    @SerializedName("urlKey")
    private String urlKey;

    /**
     * Primitive, so an absent voucherId also reads as 0.
     */
    @SerializedName("voucherId")
    private int voucherId;

    @SerializedName("voucherType")
    private String voucherType;

    @SerializedName("name")
    private String name;

    /**
     * There is no category field, so this call changes nothing. The same holds for the three
     * setters after it.
     */
    public void setCategory(String value) {
    }

    public void setDealType(String value) {
    }

    public void setDescription(String value) {
    }

    public void setEndDate(String value) {
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsSocial(String isSocial) {
        this.isSocial = isSocial;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowToMembers(int v) {
        this.showToMembers = v;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setStoreLinkUser(String storeLinkUser) {
        this.storeLinkUser = storeLinkUser;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrlKey(String urlKey) {
        this.urlKey = urlKey;
    }

    public void setVoucherId(int v) {
        this.voucherId = v;
    }

    public void setVoucherType(String voucherType) {
        this.voucherType = voucherType;
    }

    public Integer getActiveDealsCount() {
        return this.activeDealsCount;
    }

    public Float getCashBack() {
        return this.cashBack;
    }

    public String getCashbackType() {
        return this.cashbackType;
    }

    public String getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }

    public String getDetails() {
        return this.details;
    }

    public String getExpiryDate() {
        return this.expiryDate;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getIsSocial() {
        return this.isSocial;
    }

    public int getShowToMembers() {
        return this.showToMembers;
    }

    public String getStoreId() {
        return this.storeId;
    }

    public String getStoreLinkUser() {
        return this.storeLinkUser;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrlKey() {
        return this.urlKey;
    }

    public int getVoucherId() {
        return this.voucherId;
    }

    public String getVoucherType() {
        return this.voucherType;
    }

    /**
     * Accepts null, after which getActiveDealsCount returns null.
     */
    public void setActiveDealsCount(Integer activeDealsCount) {
        this.activeDealsCount = activeDealsCount;
    }

    public void setCashBack(Float cashBack) {
        this.cashBack = cashBack;
    }

    public void setCashbackType(String cashbackType) {
        this.cashbackType = cashbackType;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    /**
     * Stores the expiry date string exactly as given; no date parsing or validation happens here.
     */
    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

}
