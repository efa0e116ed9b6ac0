/*
 * Holds a theme's title, description and full-size image, which Gson fills from JSON through the
 * @SerializedName keys. Four setters with empty bodies take values and keep nothing.
 */
package app.store;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StoreTheme implements Serializable {

    @SerializedName("description")
    private String description;

    @SerializedName("fullImage")
    private String fullImage;

    @SerializedName("themeTitle")
    private String themeTitle;

    /**
     * No field holds a banner URL, so the value passed here is dropped.
     */
    public void setBannerUrl(String value) {
    }

    public void setColor(String value) {
    }

    public void setSortOrder(String value) {
    }

    public void setSubtitle(String value) {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public void setFullImage(String fullImage) {
        this.fullImage = fullImage;
    }

    public String getFullImage() {
        return this.fullImage;
    }

    public void setThemeTitle(String themeTitle) {
        this.themeTitle = themeTitle;
    }

    public String getThemeTitle() {
        return this.themeTitle;
    }

}
