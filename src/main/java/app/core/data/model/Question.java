package app.core.data.model;

import com.velderen.general.AppUtils;

import org.json.JSONObject;

/**
 * One question of a competition: its text, for an image question the image, for a quiz the
 * answer options (comma separated).
 */
public class Question {

    public int id;
    public String text;
    public String imageUrl;
    public String options;

    /**
     * options keeps a quiz's choices as one comma-separated string; nothing is split here.
     */
    public static Question parse(JSONObject obj) {
        Question question = new Question();
        question.id = AppUtils.getJsonInt(obj, "id");
        question.text = AppUtils.getJsonString(obj, "text");
        question.imageUrl = AppUtils.getJsonString(obj, "imageUrl");
        question.options = AppUtils.getJsonString(obj, "options");
        return question;
    }
}
