/*
 * Sends a search to the shop API, parses the JSON answer into store, deal and category lists, and
 * hands all three to a SearchResultListener. Each search call makes fresh lists and returns the
 * store list at once while it is still empty; the answer fills the lists later in onResponse. The
 * store list doubles as the result marker: its identity tells which search an answer belongs to,
 * and its status field carries the outcome.
 */
package app.search;

import android.content.Context;

import com.velderen.customComponents.ListItem;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.ResultStatus;
import com.velderen.general.AppUtils;

import app.callback2.ResponseCallback;
import app.data.ShopApiClient;
import app.model.Deal;
import app.model.Shop;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchLoader implements ResponseCallback {

        SearchResultListener listener;
        TaggedList<Shop> stores;
        TaggedList<Deal> deals;
        Context context;
        ArrayList<ListItem> categories;

        public SearchLoader(Context context, SearchResultListener listener, boolean isMultiCashback) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * Expects data to be the response text. On a "Success" status, each element of the data
         * array must hold "stores", "deals" and "categories" arrays, read in three passes; two
         * elements with three stores each give six stores. A missing array or bad JSON throws into
         * the catch, which still calls the listener, with whatever was added so far and a failed
         * status.
         */
        @Override
        public void onResponse(Object data) {
            try {
                JSONObject json = new JSONObject((String) data);
                // The result status is stored on the store list as status; the deal and
                // category lists carry none.
                String status = AppUtils.getJsonString(json, "status");
                if (status.equalsIgnoreCase("Success")) {
                    JSONArray jsonData = json.getJSONArray("data");
                    for (int i = 0; i < jsonData.length(); i++) {
                        JSONObject jo = jsonData.getJSONObject(i);
                        JSONArray arr = jo.getJSONArray("stores");
                        for (int j = 0; j < arr.length(); j++) {
                            JSONObject storeObj = arr.getJSONObject(j);
                            Shop store = Shop.parse(storeObj);
                            stores.add(store);
                        }
                    }
                    for (int i = 0; i < jsonData.length(); i++) {
                        JSONObject jo = jsonData.getJSONObject(i);
                        JSONArray arr = jo.getJSONArray("deals");
                        for (int j = 0; j < arr.length(); j++) {
                            JSONObject dealObj = arr.getJSONObject(j);
                            Deal deal = Deal.fromJson(dealObj);
                            deals.add(deal);
                        }
                    }
                    for (int i = 0; i < jsonData.length(); i++) {
                        JSONObject jo = jsonData.getJSONObject(i);
                        JSONArray arr = jo.getJSONArray("categories");
                        for (int j = 0; j < arr.length(); j++) {
                            JSONObject categoryObj = arr.getJSONObject(j);
                            int id = AppUtils.getJsonInt(categoryObj, "categoryId");
                            String name = AppUtils.getJsonString(categoryObj, "name");
                            // Each category becomes a list item of its name and id.
                            ListItem category = new ListItem(name, id);
                            categories.add(category);
                        }
                    }
                    stores.status = ResultStatus.SUCCESS;
                } else if (status.equalsIgnoreCase("Failure")) {
                    stores.status = ResultStatus.FAILURE;
                } else {
                    stores.status = ResultStatus.SOME_THING_WENT_WRONG;
                }
                // The listener is called for Success, Failure and any other status alike; only the
                // store list's status differs.
                this.listener.onSearchResult(deals, stores, categories);
            } catch (JSONException ex) {
                ex.printStackTrace();
                stores.status = ResultStatus.SOME_THING_WENT_WRONG;
                this.listener.onSearchResult(deals, stores, categories);
            }
        }

        public ArrayList<ListItem> getCategories() {
            return categories;
        }

        public TaggedList<Deal> getDeals() {
            return deals;
        }

        /**
         * Replacing all three lists before the request makes this loader's getters refer to the
         * new search. If building or sending the request throws, the status is set and the
         * exception logged, but the listener is not called and the returned list stays empty.
         */
        public TaggedList<Shop> search(String q, int offset, int limit) {
            stores = new TaggedList<>();
            deals = new TaggedList<>();
            categories = new ArrayList<>();
            // Captured so the callback can tell whether a newer search has since replaced the
            // lists.
            final TaggedList<Shop> searched = stores;
            try {
                ShopApiClient loader = new ShopApiClient(this.context);
                // An answer that comes after a newer search on this loader has started is dropped,
                // so it is not added to the newer search's lists.
                loader.search(new ResponseCallback() {
                    @Override
                    public void onResponse(Object data) {
                        if (searched == stores) {
                            SearchLoader.this.onResponse(data);
                        }
                    }
                }, q, offset, limit);
            } catch (Exception ex) {
                stores.status = ResultStatus.SOME_THING_WENT_WRONG;
                AppUtils.logException(ex);
            }
            return stores;
        }

        public TaggedList<Shop> getStores() {
            return stores;
        }
    }
