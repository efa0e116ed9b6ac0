package app.model;

import com.velderen.general.AppUtils;

import org.json.JSONObject;

/**
 * A titled HTML text the API serves: a legal page (its body) or the MasterCard terms (their
 * content).
 */
public class FaqItem {

    public String title;
    public String body;
    public String content;

    /**
     * Both body and content are read. Which one holds the text depends on the call that served it.
     */
    public static FaqItem fromJson(JSONObject obj) {
        FaqItem item = new FaqItem();
        item.title = AppUtils.getJsonString(obj, "title");
        item.body = AppUtils.getJsonString(obj, "body");
        item.content = AppUtils.getJsonString(obj, "content");
        return item;
    }
}
