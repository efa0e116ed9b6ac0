package app.model;

/** A city or a category of the daily-deal pickers: its id and the name shown. */
public class City {

    public int id;
    public String name;

    /**
     * Leaves id 0 and name null.
     */
    public City() {
    }

    public City(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
