/*
 * Describes a promotional banner for a store, which Gson fills from JSON with each field bound to
 * the key in its @SerializedName. Gson writes the fields directly, so the setters only serve
 * instances built in code. Several setters have empty bodies and drop their value, so only the
 * nine annotated fields can be read back.
 */
package app.store;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StoreBanner implements Serializable {

    @SerializedName("activeDealsCount")
    private Integer activeDealsCount;

    /**
     * bannerImage and bannerType are the fields only a banner has. Apart from storeLinkUser, the
     * other fields share their names with StoreSummary's.
     */
    @SerializedName("bannerImage")
    private String bannerImage;

    @SerializedName("bannerType")
    private String bannerType;

    /**
     * A missing cashBack leaves null, and unboxing it into a float throws NullPointerException.
     */
    @SerializedName("cashBack")
    private Float cashBack;

    @SerializedName("cashbackType")
    private String cashbackType;

    @SerializedName("imageUrl")
    private String imageUrl;

    @SerializedName("name")
    private String name;

    /**
     * An Integer, so storeId is null, not 0, when the key is absent.
     */
    @SerializedName("storeId")
    private Integer storeId;

    @SerializedName("storeLinkUser")
    private String storeLinkUser;

    public void setCode(String value) {
    }

    public void setColor(String value) {
    }

    public void setDescription(String value) {
    }

    public void setEndDate(String value) {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSortOrder(String value) {
    }

    public void setStoreId(Integer v) {
        this.storeId = v;
    }

    public void setCashBack(Float cashBack) {
        this.cashBack = cashBack;
    }

    public void setCashbackType(String cashbackType) {
        this.cashbackType = cashbackType;
    }

    public void setCurrency(String value) {
    }

    public void setActiveDealsCount(Integer activeDealsCount) {
        this.activeDealsCount = activeDealsCount;
    }

    public void setStoreLinkUser(String storeLinkUser) {
        this.storeLinkUser = storeLinkUser;
    }

    public Integer getActiveDealsCount() {
        return this.activeDealsCount;
    }

    public String getBannerImage() {
        return this.bannerImage;
    }

    public String getBannerType() {
        return this.bannerType;
    }

    public void setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
    }

    /**
     * Stores the value without any check, so any string is accepted as a banner type.
     */
    public void setBannerType(String v) {
        this.bannerType = v;
    }

    public Float getCashBack() {
        return this.cashBack;
    }

    public String getName() {
        return this.name;
    }

    public String getCashbackType() {
        return this.cashbackType;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Integer getStoreId() {
        return this.storeId;
    }

    public String getStoreLinkUser() {
        return this.storeLinkUser;
    }

    /** Like setCode, these drop the value: a banner has no title or voucher type to read back. */
    public void setTitle(String value) {
    }

    public void setVoucherType(String value) {
    }
}
