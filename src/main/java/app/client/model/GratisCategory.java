/*
 * Holds a gratis category's id and title, read from the JSON keys categoryId and title; the id is
 * what a gratis tab passes to its product list.
 */
package app.client.model;

import com.velderen.general.AppUtils;

import org.json.JSONObject;

/** One tab of the gratis screen: a category of free products. */
public class GratisCategory {

    private int id;
    private String title;

    public static GratisCategory parse(JSONObject object) {
        GratisCategory category = new GratisCategory();
        category.id = AppUtils.getJsonInt(object, "categoryId");
        category.title = AppUtils.getJsonString(object, "title");
        return category;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
