/*
 * Declares two methods: onDone with no arguments, and onError, which receives a message string.
 */
package app.callback;

public interface ResultListener {

    void onDone();

    void onError(String msg);

}
