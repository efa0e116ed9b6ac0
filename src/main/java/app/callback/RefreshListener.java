/*
 * Declares one void, no-argument method, onRefresh, for implementers to supply.
 */
package app.callback;

public interface RefreshListener {

    void onRefresh();

}
