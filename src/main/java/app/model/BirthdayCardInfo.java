package app.model;

/**
 * The texts of the birthday voucher screen: the call to fill in the date of birth, the text shown
 * once it is set, and the voucher's description.
 */
public class BirthdayCardInfo {

    public String fillDetailsText = "";
    public String daysRemainingText = "";
    public String voucherDescription = "";
}
