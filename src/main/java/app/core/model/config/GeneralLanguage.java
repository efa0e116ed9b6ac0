package app.core.model.config;

import com.google.gson.Gson;

/**
 * The app's translated labels as the API's translations call returns them, stored as JSON by
 * PreferenceHelper.
 */
public class GeneralLanguage {

    public static GeneralLanguage fromJson(String content) {
        try {
            return new Gson().fromJson(content, GeneralLanguage.class);
        } catch (Exception unused) {
            return null;
        }
    }

    // ----- promo: competition file upload -----

    @com.google.gson.annotations.SerializedName("lbl_upload_pdf_file")
    private String selectFileText;
    @com.google.gson.annotations.SerializedName("err_upload_pdf_file")
    private String uploadFileMessage;

    public String getSelectFileText() {
        return selectFileText;
    }

    public String getUploadFileMessage() {
        return uploadFileMessage;
    }
}
