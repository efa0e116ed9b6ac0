/*
 * Summarises one store for a listing, and Gson fills it from JSON with each private field bound to
 * its @SerializedName key. Gson sets the fields directly, so the setters serve instances built in
 * code. Four of the setters have empty bodies and keep nothing.
 */
package app.store;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StoreSummary implements Serializable {

    @SerializedName("activeDealsCount")
    private Integer activeDealsCount;

    /**
     * A primitive float, unlike the Float used in StoreBanner, CouponDetail and Voucher. An absent
     * cashBack therefore reads as 0.0, and getCashBack never returns null.
     */
    @SerializedName("cashBack")
    private float cashBack;

    @SerializedName("cashbackType")
    private String cashbackType;

    @SerializedName("imageUrl")
    private String imageUrl;

    @SerializedName("name")
    private String name;

    /**
     * Boxed, so rating stays null when its key is missing, and a caller that unboxes it must check
     * for null first.
     */
    @SerializedName("rating")
    private Float rating;

    /**
     * Primitive int, so a missing key yields 0.
     */
    @SerializedName("showToMembers")
    private int showToMembers;

    @SerializedName("storeId")
    private Integer storeId;

    @SerializedName("shortDesc")
    private String shortDesc;

    public void setDescription(String value) {
    }

    public void setEndDate(String value) {
    }

    public void setCategory(String value) {
    }

    /**
     * There is no urlKey field in this class, so the value passed here cannot be read back.
     */
    public void setUrlKey(String value) {
    }

    public void setCashBack(float f) {
        this.cashBack = f;
    }

    public void setCashbackType(String cashbackType) {
        this.cashbackType = cashbackType;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    public void setShowToMembers(int v) {
        this.showToMembers = v;
    }

    public void setStoreId(Integer storeId) {
        this.storeId = storeId;
    }

    public void setActiveDealsCount(Integer activeDealsCount) {
        this.activeDealsCount = activeDealsCount;
    }

    public Integer getActiveDealsCount() {
        return this.activeDealsCount;
    }

    public float getCashBack() {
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

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public Float getRating() {
        return this.rating;
    }

    public String getShortDesc() {
        return this.shortDesc;
    }

    public int getShowToMembers() {
        return this.showToMembers;
    }

    public Integer getStoreId() {
        return this.storeId;
    }

}
