/*
 * Holds the text labels for a store review form, which Gson parses from a JSON string whose keys
 * carry an lbl_ prefix. Gson fills the private fields directly from the keys named in
 * @SerializedName, and the getters return those fields unchanged.
 */
package app.deal;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ReviewFormLabels {

    /**
     * A key that is absent from the JSON leaves its field null, so each getter may return null
     * even when parsing succeeds.
     */
    @SerializedName("lbl_price")
    private String price;

    @SerializedName("lbl_submit")
    private String submit;

    @SerializedName("lbl_comments")
    private String comments;

    @SerializedName("lbl_your_name")
    private String yourName;

    @SerializedName("lbl_cashback_speed")
    private String cashbackSpeed;

    @SerializedName("lbl_rating")
    private String rating;

    @SerializedName("lbl_service")
    private String service;

    @SerializedName("lbl_review_instruction")
    private String reviewInstruction;

    @SerializedName("lbl_shipping_price")
    private String shippingPrice;

    @SerializedName("lbl_review_store")
    private String reviewStore;

    // Returns null when the content cannot be parsed.
    public static ReviewFormLabels fromJson(String content) {
        // Every exception is caught here, malformed JSON included, so a caller sees the same null
        // whatever the cause of the failure.
        try {
            Gson gson = new Gson();
            return gson.fromJson(content, ReviewFormLabels.class);
        } catch (Exception unused) {
            return null;
        }
    }

    public String getCashbackSpeed() {
        return this.cashbackSpeed;
    }

    public String getComments() {
        return this.comments;
    }

    public String getPrice() {
        return this.price;
    }

    public String getRating() {
        return this.rating;
    }

    public String getReviewInstruction() {
        return this.reviewInstruction;
    }

    public String getReviewStore() {
        return this.reviewStore;
    }

    public String getService() {
        return this.service;
    }

    public String getShippingPrice() {
        return this.shippingPrice;
    }

    public String getSubmit() {
        return this.submit;
    }

    public String getYourName() {
        return this.yourName;
    }

}
