package app.core.content.language;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The labels of the testimonial screens as the "testimonial" content call returns them.
 * Serializable, since the form receives them in an Intent extra.
 */
public class LanguageModel implements Serializable {

    /**
     * Gson fills the fields by these keys, so fields can be renamed but the keys must match the
     * API. A missing key leaves its getter returning null.
     */
    @SerializedName("lbl_testimonial_favorite")
    private String favoriteText;
    @SerializedName("lbl_testimonial_title")
    private String titleText;
    @SerializedName("lbl_testimonial_extra_info")
    private String extraInfoHtml;
    @SerializedName("lbl_testimonial_review")
    private String reviewText;
    @SerializedName("lbl_testimonial_saved")
    private String savedText;

    public String getFavoriteText() {
        return favoriteText;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getExtraInfoHtml() {
        return extraInfoHtml;
    }

    public String getReviewText() {
        return reviewText;
    }

    public String getSavedText() {
        return savedText;
    }
}
