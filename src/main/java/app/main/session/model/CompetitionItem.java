/*
 * Builds a CompetitionItem from one JSON object of the competition list: parse copies each scalar
 * field through the AppUtils getters, then appends to the inherited prizes and winners lists, both
 * read with parsePrize. Header rows go through the same code, so their competition fields hold
 * what the getters give for absent keys.
 */
package app.main.session.model;

import app.core.data.model.Competition;
import app.core.data.model.Prize;

import com.velderen.general.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row of the competition list: a section header (type "header", its text in title) or a
 * competition with the short label the list shows beside it.
 */
public class CompetitionItem extends Competition {

    /**
     * Starts as "" so an item made without parse shows an empty label.
     */
    public String label = "";

    public static CompetitionItem parse(JSONObject obj) throws Exception {
        CompetitionItem item = new CompetitionItem();
        item.id = AppUtils.getJsonInt(obj, "id");
        item.type = AppUtils.getJsonString(obj, "type");
        item.title = AppUtils.getJsonString(obj, "title");
        item.label = AppUtils.getJsonString(obj, "label");
        item.shortText = AppUtils.getJsonString(obj, "shortText");
        item.bannerUrl = AppUtils.getJsonString(obj, "bannerUrl");
        item.termsAndConditions = AppUtils.getJsonString(obj, "termsAndConditions");
        item.endDate = AppUtils.getJsonString(obj, "endDate");
        item.completionDate = AppUtils.getJsonString(obj, "completionDate");
        item.joined = AppUtils.getJsonString(obj, "joined");
        item.joinType = AppUtils.getJsonString(obj, "joinType");
        item.joinCost = AppUtils.getJsonFloat(obj, "joinCost");
        item.participants = AppUtils.getJsonInt(obj, "participants");
        item.storeId = AppUtils.getJsonInt(obj, "storeId");
        item.uploadRequired = AppUtils.getJsonInt(obj, "uploadRequired");
        item.prizeType = AppUtils.getJsonString(obj, "prizeType");
        item.prizeAmount = AppUtils.getJsonFloat(obj, "prizeAmount");
        item.productPrize = AppUtils.getJsonString(obj, "productPrize");
        item.otherPrize = AppUtils.getJsonString(obj, "otherPrize");
        item.cashmailData = AppUtils.getJsonString(obj, "cashmailData");
        item.extraParameter = AppUtils.getJsonString(obj, "extraParameter");
        // optJSONArray gives null when the key is missing or not an array, and the null test in
        // the loop condition turns that into no passes instead of an exception.
        JSONArray prizes = obj.optJSONArray("prizes");
        for (int i = 0; prizes != null && i < prizes.length(); i++) {
            // getJSONObject throws if an element is not an object, and parse passes that on.
            item.prizes.add(parsePrize(prizes.getJSONObject(i)));
        }
        JSONArray winners = obj.optJSONArray("winners");
        for (int i = 0; winners != null && i < winners.length(); i++) {
            item.winners.add(parsePrize(winners.getJSONObject(i)));
        }
        return item;
    }

    private static Prize parsePrize(JSONObject obj) {
        // name and type are set after fromJson, from the same object, overriding whatever fromJson
        // gave them.
        Prize prize = Prize.fromJson(obj);
        prize.name = AppUtils.getJsonString(obj, "name");
        prize.type = AppUtils.getJsonString(obj, "type");
        return prize;
    }
}
