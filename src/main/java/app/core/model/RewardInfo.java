package app.core.model;

/**
 * A reward offered to the user, shown by RewardPopupDialog.
 */
public class RewardInfo {

    /**
     * Plain holder; a field nobody sets stays null.
     */
    public String title;
    public String description;

}
