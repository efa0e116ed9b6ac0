/*
 * Turns one lottery JSON object into a Prediction. The scalar fields come through AppUtils's typed
 * getters, and the three optional arrays fill lists that start out empty. Prizes and winners both
 * become Prize objects, with the winners going into winnerDetail, while lots stay plain strings.
 * status and message are not read from the JSON and are left for the caller to set.
 */
package app.model;

import app.core.data.model.Prize;

import com.velderen.general.AppUtils;
import com.velderen.general.ResultStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A lottery as the lottery calls return it: the active one with the user's activated lots, or a
 * completed one with its winners. status and message carry the outcome of the call.
 */
public class Prediction {

    public ResultStatus status;
    public String message;

    public int lotteryId;
    public String title;
    public int joinCost;
    public int maxLots;
    public String headerImageUrl;
    public String informationText;
    public String closeDate;
    public String drawDate;
    public String conditions;
    /**
     * The lists are created with the object, so none of them is ever null, even when the JSON
     * lacks the matching array.
     */
    public ArrayList<Prize> prizes = new ArrayList<>();
    public ArrayList<String> activatedLots = new ArrayList<>();
    public ArrayList<Prize> winnerDetail = new ArrayList<>();

    public static Prediction fromJson(JSONObject obj) throws Exception {
        Prediction prediction = new Prediction();
        prediction.lotteryId = AppUtils.getJsonInt(obj, "lotteryId");
        prediction.title = AppUtils.getJsonString(obj, "title");
        prediction.joinCost = AppUtils.getJsonInt(obj, "joinCost");
        prediction.maxLots = AppUtils.getJsonInt(obj, "maxLots");
        prediction.headerImageUrl = AppUtils.getJsonString(obj, "headerImageUrl");
        prediction.informationText = AppUtils.getJsonString(obj, "informationText");
        prediction.closeDate = AppUtils.getJsonString(obj, "closeDate");
        prediction.drawDate = AppUtils.getJsonString(obj, "drawDate");
        prediction.conditions = AppUtils.getJsonString(obj, "conditions");
        // optJSONArray gives null for an absent key, and the null check in the loop condition then
        // skips the loop; for example, an object with two prizes and no "winners" yields a prizes
        // list of size 2 and an empty winnerDetail.
        JSONArray prizes = obj.optJSONArray("prizes");
        for (int i = 0; prizes != null && i < prizes.length(); i++) {
            // getJSONObject throws a JSONException when an element is not an object, and fromJson
            // passes it on to its caller.
            prediction.prizes.add(Prize.fromJson(prizes.getJSONObject(i)));
        }
        JSONArray lots = obj.optJSONArray("activatedLots");
        for (int i = 0; lots != null && i < lots.length(); i++) {
            prediction.activatedLots.add(lots.getString(i));
        }
        JSONArray winners = obj.optJSONArray("winners");
        for (int i = 0; winners != null && i < winners.length(); i++) {
            prediction.winnerDetail.add(Prize.fromJson(winners.getJSONObject(i)));
        }
        return prediction;
    }
}
