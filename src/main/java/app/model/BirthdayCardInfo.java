package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * The texts of the birthday voucher screen: the call to fill in the date of birth, the text shown
 * once it is set, and the voucher's description, as the translations call returns them.
 */
public class BirthdayCardInfo {

    /**
     * The serialized names are the server's keys and must stay as they are; the field names may
     * change. The "" defaults remain when Gson finds no such key.
     */
    @SerializedName("set_dob_image_text")
    public String fillDetailsText = "";
    @SerializedName("lbl_dob_already_set")
    public String daysRemainingText = "";
    @SerializedName("lbl_birthday_desc")
    public String voucherDescription = "";
}
