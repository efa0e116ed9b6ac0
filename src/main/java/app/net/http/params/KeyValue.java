package app.net.http.params;

/**
 * One name/value pair of a request header or parameter.
 */
public class KeyValue {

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
}
