package app.net.http.params;

/**
 * One name/value pair of a request header or parameter.
 */
public class KeyValue {

    /**
     * Both fields are final, so a pair cannot change after construction.
     */
    private final String name;
    private final String value;

    public KeyValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }


    /** Notes in crash reports which screen the user opened. */
    public static void init(androidx.fragment.app.Fragment screen) {
        // Only the fragment's class name is logged, as in "screen ShopListFragment".
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("screen " + screen.getClass().getSimpleName());
    }
}
