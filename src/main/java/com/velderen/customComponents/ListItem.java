package com.velderen.customComponents;

/**
 * One row of a sectioned category list: type 1 is a section header, type 0 a category; id is the
 * category's id and info the header's image.
 */
public class ListItem {

    public int type;
    public String text;
    public String info;
    public int id;

    public ListItem(int type, String text, String info, int id) {
        this.type = type;
        this.text = text;
        this.info = info;
        this.id = id;
    }

    public ListItem(int type, String text, int id) {
        this(type, text, null, id);
    }

    /**
     * A category row: type 0, no header image.
     */
    public ListItem(String text, int id) {
        this(0, text, null, id);
    }

    /**
     * Returns text so adapters that show toString display the row's text.
     */
    @Override
    public String toString() {
        return text;
    }
}
