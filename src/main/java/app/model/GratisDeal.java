package app.model;

import com.velderen.general.AppUtils;

import org.json.JSONObject;

/** A free product of a shop, as the gratis list shows it: valuation is its rating, amount its cashback. */
public class GratisDeal {

    public int storeId;
    public String name;
    public String imageUrl;
    public float valuation;
    public float amount;

    public static GratisDeal parse(JSONObject object) {
        GratisDeal deal = new GratisDeal();
        deal.storeId = AppUtils.getJsonInt(object, "storeId");
        deal.name = AppUtils.getJsonString(object, "name");
        deal.imageUrl = AppUtils.getJsonString(object, "imageUrl");
        // The keys are valuation and amount. Screens show valuation as the rating and amount as
        // the cashback, so keep that mapping when renaming.
        deal.valuation = AppUtils.getJsonFloat(object, "valuation");
        deal.amount = AppUtils.getJsonFloat(object, "amount");
        return deal;
    }
}
