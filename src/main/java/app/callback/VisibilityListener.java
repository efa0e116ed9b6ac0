/*
 * Declares four void, no-argument methods: onShow, onHide, onLoad and onReset.
 */
package app.callback;

public interface VisibilityListener {

    void onShow();

    void onHide();

    void onLoad();

    void onReset();

}
