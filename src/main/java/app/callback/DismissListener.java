/*
 * Declares one void, no-argument method, onDismiss, for implementers to supply.
 */
package app.callback;

public interface DismissListener {

    void onDismiss();

}
