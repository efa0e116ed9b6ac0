/*
 * Declares one method, onText, that hands a single string to the implementer.
 */
package app.callback;

public interface TextListener {

    void onText(String text);

}
