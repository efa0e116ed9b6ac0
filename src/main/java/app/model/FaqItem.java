package app.model;

import com.velderen.general.AppUtils;

import org.json.JSONObject;

/**
 * A page of text from the API: its title and HTML body.
 */
public class FaqItem {

    public String title;
    public String body;

    public static FaqItem fromJson(JSONObject obj) {
        FaqItem item = new FaqItem();
        item.title = AppUtils.getJsonString(obj, "title");
        item.body = AppUtils.getJsonString(obj, "body");
        return item;
    }
}
