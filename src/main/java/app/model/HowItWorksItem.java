package app.model;

/**
 * One row of the how-it-works list: step number icon, icon, title and description.
 */
public class HowItWorksItem {

    public int countIcon;
    public int icon;
    public String title;
    public String description;

    /**
     * countIcon is the icon showing the step number, not a count.
     */
    public HowItWorksItem(int countIcon, int icon, String title, String description) {
        this.countIcon = countIcon;
        this.icon = icon;
        this.title = title;
        this.description = description;
    }
}
