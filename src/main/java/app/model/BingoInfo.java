/*
 * Holds the bingo screen's labels and messages: fromJson copies thirteen keys of one JSON object
 * into private fields with optString, and each getter returns its field unchanged. Nothing sets
 * the fields after fromJson, so an instance does not change once built.
 */
package app.model;

import org.json.JSONObject;

/**
 * The bingo screen's texts and messages, as the content call serves them.
 */
public class BingoInfo {

    /**
     * Private with getters only, so callers can read but not change the texts.
     */
    private String purchaseButtonText;
    private String numbersBottomText;
    private String winAmountText;
    private String howItWorksText;
    private String winnerBingoText;
    private String durationText;
    private String winnerText;
    private String pausedText;
    private String infoTitle;
    private String infoText;
    private String noBingoMessage;
    private String maxCardsMessage;
    private String lowBalanceMessage;

    /**
     * data must not be null. A missing key is not an error, since optString then gives an empty
     * string, so every getter returns a non-null string.
     */
    public static BingoInfo fromJson(JSONObject data) {
        BingoInfo info = new BingoInfo();
        // Keys are spelled out by hand, so a key the server renames reads as "" without any error.
        info.purchaseButtonText = data.optString("purchaseButtonText");
        info.numbersBottomText = data.optString("numbersBottomText");
        info.winAmountText = data.optString("winAmountText");
        info.howItWorksText = data.optString("howItWorksText");
        info.winnerBingoText = data.optString("winnerBingoText");
        info.durationText = data.optString("durationText");
        info.winnerText = data.optString("winnerText");
        info.pausedText = data.optString("pausedText");
        info.infoTitle = data.optString("infoTitle");
        info.infoText = data.optString("infoText");
        info.noBingoMessage = data.optString("noBingoMessage");
        info.maxCardsMessage = data.optString("maxCardsMessage");
        info.lowBalanceMessage = data.optString("lowBalanceMessage");
        return info;
    }

    public String getPurchaseButtonText() {
        return purchaseButtonText;
    }

    public String getNumbersBottomText() {
        return numbersBottomText;
    }

    public String getWinAmountText() {
        return winAmountText;
    }

    public String getHowItWorksText() {
        return howItWorksText;
    }

    public String getWinnerBingoText() {
        return winnerBingoText;
    }

    public String getDurationText() {
        return durationText;
    }

    public String getWinnerText() {
        return winnerText;
    }

    public String getPausedText() {
        return pausedText;
    }

    public String getInfoTitle() {
        return infoTitle;
    }

    public String getInfoText() {
        return infoText;
    }

    public String getNoBingoMessage() {
        return noBingoMessage;
    }

    public String getMaxCardsMessage() {
        return maxCardsMessage;
    }

    public String getLowBalanceMessage() {
        return lowBalanceMessage;
    }
}
