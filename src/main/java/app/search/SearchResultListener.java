/*
 * Callback through which a search delivers its deal, store and category results together.
 */
package app.search;

import com.velderen.customComponents.ListItem;
import com.velderen.customComponents.TaggedList;

import app.model.Deal;
import app.model.Shop;

import java.util.ArrayList;

public interface SearchResultListener {
    void onSearchResult(TaggedList<Deal> deals, TaggedList<Shop> stores, ArrayList<ListItem> categories);
}
