package app.core.info;

import com.velderen.general.AppUtils;

import org.json.JSONObject;

/**
 * The texts of the jackpot screen as the content call returns them: the heading (with the
 * placeholder %JACKTICKETPRICE%), the ticket button, the winner label and the three values put
 * into the intro text.
 */
public class JackpotInfo {

    private String headingText;
    private String ticketButtonText;
    private String winnerLabel;
    private String introFirstValue;
    private String introSecondValue;
    private String introThirdValue;

    /**
     * Fields are set only here and have no setters, so an instance is read-only after parsing.
     */
    public static JackpotInfo fromJson(JSONObject obj) {
        JackpotInfo info = new JackpotInfo();
        // The heading still contains %JACKTICKETPRICE%; the ticket price has to be put in before
        // the text is shown.
        info.headingText = AppUtils.getJsonString(obj, "headingText");
        info.ticketButtonText = AppUtils.getJsonString(obj, "ticketButtonText");
        info.winnerLabel = AppUtils.getJsonString(obj, "winnerLabel");
        info.introFirstValue = AppUtils.getJsonString(obj, "introFirstValue");
        info.introSecondValue = AppUtils.getJsonString(obj, "introSecondValue");
        info.introThirdValue = AppUtils.getJsonString(obj, "introThirdValue");
        return info;
    }

    public String getHeadingText() {
        return headingText;
    }

    public String getTicketButtonText() {
        return ticketButtonText;
    }

    public String getWinnerLabel() {
        return winnerLabel;
    }

    public String getIntroFirstValue() {
        return introFirstValue;
    }

    public String getIntroSecondValue() {
        return introSecondValue;
    }

    public String getIntroThirdValue() {
        return introThirdValue;
    }
}
