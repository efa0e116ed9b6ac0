/*
 * Declares one void, no-argument method, onCancel, for implementers to supply.
 */
package app.callback;

public interface CancelListener {

    void onCancel();

}
