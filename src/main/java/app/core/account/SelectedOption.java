package app.core.account;

import com.velderen.general.AppUtils;

import org.json.JSONObject;

/**
 * One reason a user may give for closing the account; inputFlag 1 asks for a free-text answer too.
 */
public class SelectedOption {

    private int id;
    private String label = "";
    private int inputFlag;

    /**
     * Reads one reason from its id, label and inputFlag keys.
     */
    public static SelectedOption fromJson(JSONObject obj) {
        SelectedOption option = new SelectedOption();
        option.id = AppUtils.getJsonInt(obj, "id");
        option.label = AppUtils.getJsonString(obj, "label");
        // Any value other than 1 means no free-text answer is asked for.
        option.inputFlag = AppUtils.getJsonInt(obj, "inputFlag");
        return option;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public int getInputFlag() {
        return inputFlag;
    }
}
