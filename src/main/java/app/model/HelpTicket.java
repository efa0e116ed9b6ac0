package app.model;

import com.velderen.general.AppUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A help request of the user: subject, message, the support answer, date and status (Open,
 * Answered, New or Closed).
 */
public class HelpTicket implements Serializable {

    public int id;
    public String subject;
    public String message;
    public String answer;
    public String date;
    public String status;

    public static HelpTicket parse(JSONObject obj) {
        HelpTicket ticket = new HelpTicket();
        ticket.id = AppUtils.getJsonInt(obj, "id");
        ticket.subject = AppUtils.getJsonString(obj, "subject");
        ticket.message = AppUtils.getJsonString(obj, "message");
        ticket.answer = AppUtils.getJsonString(obj, "answer");
        ticket.date = AppUtils.getJsonString(obj, "date");
        // status stays the server's text, one of Open, Answered, New or Closed, and is not turned
        // into an enum. date is likewise unparsed.
        ticket.status = AppUtils.getJsonString(obj, "status");
        return ticket;
    }
}
