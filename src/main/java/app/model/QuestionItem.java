package app.model;

import com.velderen.general.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One extra-information question: its text, the answers to choose from and the user's answer
 * ("" while unanswered).
 */
public class QuestionItem {

    public String question;
    public ArrayList<String> options = new ArrayList<>();
    public String answer;

    public static QuestionItem fromJson(JSONObject obj) {
        QuestionItem item = new QuestionItem();
        item.question = AppUtils.getJsonString(obj, "question");
        item.answer = AppUtils.getJsonString(obj, "answer");
        JSONArray options = obj.optJSONArray("options");
        for (int i = 0; options != null && i < options.length(); i++) {
            // optString does not throw on an odd element, unlike getString in Prediction, so one
            // bad option cannot abort the parse.
            item.options.add(options.optString(i));
        }
        return item;
    }
}
