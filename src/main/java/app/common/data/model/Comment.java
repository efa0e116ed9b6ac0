package app.common.data.model;

import com.velderen.general.AppUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A user's comment on a news article: who wrote it, the text and the date.
 */
public class Comment implements Serializable {

    public String userName;
    public String text;
    public String date;

    public static Comment parse(JSONObject obj) {
        Comment comment = new Comment();
        comment.userName = AppUtils.getJsonString(obj, "userName");
        // The text comes from the "comment" key, not "text"; the date is kept as the server's
        // string.
        comment.text = AppUtils.getJsonString(obj, "comment");
        comment.date = AppUtils.getJsonString(obj, "date");
        return comment;
    }
}
