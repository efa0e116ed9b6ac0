package app.core.account;

import com.velderen.general.ResultStatus;

import java.util.ArrayList;

/**
 * The account-closing reasons the API offers, the reward for staying (an amount as text, or null)
 * and whether that offer is still open ("yes"), with the call's status and message.
 */
public class TerminateResponse {

    public ResultStatus status;
    public String message;
    public ArrayList<SelectedOption> options;
    /**
     * Null when no reward is offered; the amount is text, to be put where %REWARD% stands.
     */
    private String reward;
    /**
     * Starts as an empty string, not null, so comparing it with "yes" never meets null.
     */
    private String answerRequired = "";

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getAnswerRequired() {
        return answerRequired;
    }

    public void setAnswerRequired(String answerRequired) {
        this.answerRequired = answerRequired;
    }
}
