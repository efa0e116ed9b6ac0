/*
 * Maps one testimonial JSON object onto public fields, one key per field of the same name, through
 * the AppUtils getters.
 */
package app.main.session.model;

import com.velderen.general.AppUtils;

import org.json.JSONObject;

/** One published testimonial: who wrote it, its title and text, the rating and what they saved. */
public class TestimonialItem {

    public String name;
    public String title;
    public String details;
    public String bespaard;
    public String imageUrl;
    public float rating;

    public static TestimonialItem parse(JSONObject obj) {
        TestimonialItem item = new TestimonialItem();
        item.name = AppUtils.getJsonString(obj, "name");
        item.title = AppUtils.getJsonString(obj, "title");
        item.details = AppUtils.getJsonString(obj, "details");
        item.bespaard = AppUtils.getJsonString(obj, "bespaard");
        item.imageUrl = AppUtils.getJsonString(obj, "imageUrl");
        // Kept on the API's scale, e.g. 9 stays 9; TestimonialAdapter halves it for its bar.
        item.rating = AppUtils.getJsonFloat(obj, "rating");
        return item;
    }
}
