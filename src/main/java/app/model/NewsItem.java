/*
 * Builds a NewsItem from one JSON object by reading id as an int and title, date and content as
 * strings, each under a key named like its field; being Serializable lets a whole item be put into
 * an Intent or Bundle.
 */
package app.model;

import com.velderen.general.AppUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One news article: its id, title, publication date (dd-MM-yyyy) and HTML content.
 */
public class NewsItem implements Serializable {

    public int id;
    public String title;
    public String date;
    public String content;

    public static NewsItem parse(JSONObject obj) {
        NewsItem item = new NewsItem();
        item.id = AppUtils.getJsonInt(obj, "id");
        item.title = AppUtils.getJsonString(obj, "title");
        item.date = AppUtils.getJsonString(obj, "date");
        item.content = AppUtils.getJsonString(obj, "content");
        return item;
    }
}
