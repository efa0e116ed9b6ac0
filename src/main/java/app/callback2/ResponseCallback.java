package app.callback2;

/**
 * Receives the result of an API call: the raw body or the object parsed from it.
 */
public interface ResponseCallback {

    /**
     * Each caller casts info to the type its request delivers, such as ApiResponse.
     */
    void onResponse(Object info);

}
