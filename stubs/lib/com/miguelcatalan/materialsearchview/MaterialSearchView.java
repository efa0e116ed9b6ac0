package com.miguelcatalan.materialsearchview;

/**
 * Stand-in for the search box of com.miguelcatalan:materialsearchview, which no registry serves:
 * only the listener the app's search screen implements. The box hands it the typed text.
 */
public class MaterialSearchView {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }
}
