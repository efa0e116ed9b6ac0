package app.callback2;

/**
 * Receives the body of one HTTP response on the main thread.
 */
public interface ResponseListener {

    /**
     * response is the body as one string, unparsed.
     */
    void onResponse(String response);

}
