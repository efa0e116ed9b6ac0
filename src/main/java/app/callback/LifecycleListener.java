/*
 * Pairs two void, no-argument methods, onStart and onStop, that implementers supply together.
 */
package app.callback;

public interface LifecycleListener {

    void onStart();

    void onStop();

}
