package app.model;

/**
 * A topic the user can choose for a contact message.
 */
public class ContactTopic {

    /**
     * id identifies the topic; name is the text shown.
     */
    public int id;
    public String name;
}
