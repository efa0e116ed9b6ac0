package app.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad of the ads list: its details (title, image), its rating and the link it leads to.
 */
public class Ad {

    /** Title and image of the ad. */
    public static class Details {
        private String title;
        private String imageUrl;

        public String getTitle() {
            return title;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }

    /** The ad's rating, 0 to 5. */
    public static class Rating {
        private float value;

        public float getValue() {
            return value;
        }
    }

    /** Where the ad leads. */
    public static class Link {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    private final Details details = new Details();
    private final Rating rating = new Rating();
    private final Link link = new Link();

    public Details getDetails() {
        return details;
    }

    public Rating getRating() {
        return rating;
    }

    public Link getLink() {
        return link;
    }

    /**
     * A missing title or url throws JSONException. A missing or JSON-null imageUrl gives null, and
     * a missing rating gives 0.
     */
    public static Ad fromJson(JSONObject obj) throws JSONException {
        Ad ad = new Ad();
        ad.details.title = obj.getString("title");
        // isNull covers both an absent key and JSON null, so neither becomes the text "null".
        ad.details.imageUrl = obj.isNull("imageUrl") ? null : obj.optString("imageUrl", null);
        // optDouble also gives 0 when the value is not a number.
        ad.rating.value = (float) obj.optDouble("rating", 0);
        ad.link.url = obj.getString("url");
        return ad;
    }
}
