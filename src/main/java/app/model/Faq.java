package app.model;

import com.velderen.general.AppUtils;

import org.json.JSONObject;

/**
 * An FAQ category (categoryId, name) or one of its questions with the answer.
 */
public class Faq {

    public int categoryId;
    public String name;
    public String question;
    public String answer;

    /**
     * The same parse serves categories and questions; each shape simply lacks the other's keys.
     */
    public static Faq parse(JSONObject obj) {
        Faq faq = new Faq();
        faq.categoryId = AppUtils.getJsonInt(obj, "categoryId");
        faq.name = AppUtils.getJsonString(obj, "name");
        faq.question = AppUtils.getJsonString(obj, "question");
        faq.answer = AppUtils.getJsonString(obj, "answer");
        return faq;
    }
}
