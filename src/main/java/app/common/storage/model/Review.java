package app.common.storage.model;

import com.velderen.general.AppUtils;

import org.json.JSONObject;

/**
 * One user's review of a store: the name given, the overall rating (2 to 10), the text and the
 * date it was posted.
 */
public class Review {

    public String name;
    public float rating;
    public String review;
    public String date;

    public static Review parse(JSONObject obj) {
        Review review = new Review();
        review.name = AppUtils.getJsonString(obj, "name");
        // Kept on the 2 to 10 scale here; ReviewAdapter halves it for its star bar.
        review.rating = AppUtils.getJsonFloat(obj, "rating");
        review.review = AppUtils.getJsonString(obj, "review");
        review.date = AppUtils.getJsonString(obj, "date");
        return review;
    }
}
