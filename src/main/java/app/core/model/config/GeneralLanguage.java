package app.core.model.config;

import com.google.gson.Gson;

/**
 * The app's translated labels as the API's translations call returns them, stored as JSON by
 * PreferenceHelper.
 */
public class GeneralLanguage {

    /**
     * Malformed JSON gives null; callers must check before reading any label.
     */
    public static GeneralLanguage fromJson(String content) {
        try {
            return new Gson().fromJson(content, GeneralLanguage.class);
        } catch (Exception unused) {
            return null;
        }
    }

    /** The label shown for a deal that is locked for the user. */
    @com.google.gson.annotations.SerializedName("lbl_store_access_restricted")
    public String message;

    // ----- the WhatsApp number dialog's labels -----

    private String lbl_whatsapp_popup_topLabel;
    /**
     * Without SerializedName these private fields are matched by their exact names, so renaming
     * one leaves its label null.
     */
    private String lbl_phone_number_format;
    private String lbl_whatsapp_popup_enterYourNumber;
    private String lbl_invalid_phonenumber;

    public String getDialogTitle() {
        return lbl_whatsapp_popup_topLabel;
    }

    public String getDialogDescription() {
        // Only the description falls back to ""; the other getters may return null when a label is
        // absent.
        return lbl_phone_number_format == null ? "" : lbl_phone_number_format;
    }

    public String getEmptyNumberError() {
        return lbl_whatsapp_popup_enterYourNumber;
    }

    public String getInvalidNumberError() {
        return lbl_invalid_phonenumber;
    }

    // ----- competition file upload -----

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
