package app.core.data.model;

import org.json.JSONObject;

/**
 * A range of gift order values (both ends included) and the bonus that orders in it get.
 */
public class BonusTier {

    public double minAmount;
    public double maxAmount;
    public double bonus;

    public static BonusTier parse(JSONObject obj) {
        BonusTier tier = new BonusTier();
        // A missing key counts as 0, so a tier without bounds covers only an order value of 0.
        tier.minAmount = obj.optDouble("minAmount", 0);
        tier.maxAmount = obj.optDouble("maxAmount", 0);
        tier.bonus = obj.optDouble("bonus", 0);
        return tier;
    }
}
