/*
 * One Serializable model shared by four JSON record shapes. Deals, vouchers, categories and
 * cashouts each have a static parse method that fills only the fields that shape uses and leaves
 * the rest at their defaults. Several fields are reused across shapes, so what name, storeId,
 * currencySymbol and description hold depends on which parser built the object. Keys gives the
 * JSON key names that the parsers read.
 */
package app.model;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import com.velderen.general.AppUtils;

public class Offer implements Serializable {

    public String name;
    // Deal details for deals, payment date for cashouts
    public String description;

    public String currencySymbol;
    /**
     * Defaults to -1; only parseVoucher reads a value for it from JSON.
     */
    public int showToMembers = -1;

    public int parentId;
    public int storeId;
    public int voucherId;
    public int social;
    public float cashBack;
    public float rating;
    public int bonus;
    public String code;
    public String detailsTitle;
    public String title;
    public String details;

    public String cashbackType;
    public String discountType;
    public String expiryDate;
    public String dateCreated;
    public String imageUrl;
    public String storeLink;
    public String voucherType;

    /**
     * dateFormat is created only by the no-argument constructor, so objects built by parseDeal
     * through the other constructor have it null.
     */
    public Date date;
    public DateFormat dateFormat;

    public int minAmount;
    
    public Offer() {
        dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    }

    /**
     * Used by parseDeal; it sets showToMembers to -1 again and does not create dateFormat.
     */
    public Offer (String name, String description, String storeLink, int storeId, float cashBack, String cashbackType, String currencySymbol) {
        this.name = name;
        this.description = description;
        this.storeLink = storeLink;
        this.storeId = storeId;
        this.cashBack = cashBack;
        this.cashbackType = cashbackType;
        this.currencySymbol = currencySymbol;
        this.showToMembers = -1;
    }

    /**
     * storeId holds the deal id and cashbackType the deal type. The boxed commission is unboxed to
     * float by the constructor, so a null value would throw NullPointerException.
     */
    public static Offer parseDeal(JSONObject obj) {
        Float commission = AppUtils.getJsonFloat(obj, Offer.Keys.commission);
        String details = AppUtils.getJsonString(obj, Offer.Keys.details);
        int dealId = AppUtils.getJsonInt(obj, Offer.Keys.dealId);
        String currencySymbol = AppUtils.getJsonString(obj, Offer.Keys.currencySymbol);
        String title = AppUtils.getJsonString(obj, Offer.Keys.title);
        String type = AppUtils.getJsonString(obj, Offer.Keys.type);
        String storeLink = AppUtils.getJsonString(obj, Offer.Keys.storeLink);
        return new Offer(title, details, storeLink, dealId, commission, type, currencySymbol);
    }

    /**
     * Each voucher field comes from its own key; rating is read with getJsonInt and widened to
     * float.
     */
    public static Offer parseVoucher (JSONObject obj) {
        Offer offer = new Offer();
        offer.social = AppUtils.getJsonInt(obj, Offer.Keys.isSocial);
        offer.code = AppUtils.getJsonString(obj, Offer.Keys.code);
        offer.rating = AppUtils.getJsonInt(obj, Offer.Keys.rating);
        offer.title = AppUtils.getJsonString(obj, Offer.Keys.title);
        AppUtils.getJsonInt(obj, Offer.Keys.currencyid);
        offer.voucherType = AppUtils.getJsonString(obj, Keys.voucherType);
        offer.imageUrl = AppUtils.getJsonString(obj, Offer.Keys.imageUrl);
        offer.storeId = AppUtils.getJsonInt(obj, Offer.Keys.storeId);
        offer.expiryDate = AppUtils.getJsonString(obj, Offer.Keys.expiryDate);
        offer.voucherId = AppUtils.getJsonInt(obj, Offer.Keys.voucherId);
        offer.name = AppUtils.getJsonString(obj, Offer.Keys.name);
        // cashBack arrives as text. Float.parseFloat turns text such as 2.5 into 2.5f, and throws
        // NumberFormatException for text that is not a number, which then leaves parseVoucher.
        offer.cashBack = Float.parseFloat(AppUtils.getJsonString(obj, Offer.Keys.cashBack));
        offer.details = AppUtils.getJsonString(obj, Offer.Keys.details);
        AppUtils.getJsonString(obj, Offer.Keys.storeLinkUser);
        offer.currencySymbol = AppUtils.getJsonString (obj, Offer.Keys.currencySymbol);
        offer.cashbackType = AppUtils.getJsonString(obj, Offer.Keys.cashbackType);
        AppUtils.getJsonString(obj, Keys.direct_url);
        offer.storeLink = AppUtils.getJsonString (obj, Offer.Keys.storeLink);
        offer.discountType = AppUtils.getJsonString(obj, Keys.discountType);
        offer.showToMembers = AppUtils.getJsonInt(obj, Keys.showToMembers);
        return offer;
    }

    /**
     * A category reuses storeId for its category id; parentId is filled only here.
     */
    public static Offer parseCategory (JSONObject obj) {
        Offer offer = new Offer();
        offer.storeId = AppUtils.getJsonInt(obj, Keys.categoryId);
        offer.name = AppUtils.getJsonString(obj, Keys.name);
        offer.parentId = AppUtils.getJsonInt(obj, Keys.parentId);
        offer.imageUrl = AppUtils.getJsonString(obj, Keys.imageUrl);
        return offer;
    }

    /**
     * Cashout values go into reused fields: status into name, cashoutid into storeId, paidAmount
     * as text into currencySymbol, and paymentDate into description; only dateCreated has its own
     * field.
     */
    public static  Offer parseCashout(JSONObject obj) {
        Offer offer = new Offer();
        offer.name = AppUtils.getJsonString(obj, Keys.status);
        offer.storeId = AppUtils.getJsonInt(obj, Keys.cashoutid);
        offer.currencySymbol = AppUtils.getJsonString(obj, Keys.paidAmount);
        offer.description = AppUtils.getJsonString(obj, Keys.paymentDate);
        offer.dateCreated = AppUtils.getJsonString(obj, Keys.dateCreated);
        return offer;
    }

    /**
     * JSON key names. type and commission are read only by parseDeal, and cashoutid, paidAmount
     * and paymentDate only by parseCashout.
     */
    public static class Keys {
        public static final String cashbackType = "cashbackType";
        public static final String dealId = "dealId";
        public static final String commission = "commission";
        public static final String type = "type";
        public static final String isSocial = "isSocial";
        public static final String code = "code";
        public static final String rating = "rating";
        public static final String title = "title";
        public static final String currencyid = "currencyid";
        public static final String imageUrl = "imageUrl";
        public static final String storeId = "storeId";
        public static final String expiryDate = "expiryDate";
        public static final String voucherId = "voucherId";
        public static final String name = "name";
        public static final String cashBack = "cashBack";
        public static final String details = "details";
        public static final String currencySymbol = "currencySymbol";
        public static final String storeLinkUser = "storeLinkUser";
        public static final String storeLink = "storeLink";
        public static final String categoryId = "categoryId";
        public static final String parentId = "parentId";
        public static final String status = "status";
        public static final String cashoutid = "cashoutid";
        public static final String paidAmount = "paidAmount";
        public static final String paymentDate = "paymentDate";
        public static final String dateCreated = "dateCreated";
        public static final String discountType = "discountType";
        public static final String voucherType = "voucherType";
        public static final String direct_url = "direct_url";
        public static final String showToMembers = "showToMembers";
    }

}
