package app.model;

import com.velderen.general.AppUtils;

import org.json.JSONObject;

/**
 * A titled HTML text the API serves, such as the MasterCard terms.
 */
public class FaqItem {

    public String title;
    public String content;

    public static FaqItem fromJson(JSONObject obj) {
        FaqItem item = new FaqItem();
        item.title = AppUtils.getJsonString(obj, "title");
        item.content = AppUtils.getJsonString(obj, "content");
        return item;
    }
}
