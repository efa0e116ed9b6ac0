package app.data;

import android.content.Context;

import app.callback2.ApiEndpoints;
import app.callback2.HttpMethod;
import app.callback2.ResponseCallback;
import app.callback2.ResponseListener;
import app.model.Deal;
import app.net.http.params.KeyValue;

import com.velderen.customComponents.TaggedList;
import com.velderen.general.AppState;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * API client of the deals: the deals of a type, one deal, the daily deals (all, of a category or
 * of a city) and the daily-deal categories and cities. Deal lists are handed on as a TaggedList of
 * Deal, the pickers' lists as the raw body.
 */
public class DealApiClient {

    private final Context context;

    public DealApiClient(Context context) {
        this.context = context;
        ApiEndpoints.initUrls();
    }

    /** The deals of a DealFilters type. */
    public void loadDeals(ResponseCallback callback, String type) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("type", type));
        params.add(new KeyValue("userid", String.valueOf(AppState.userId)));
        fetch(callback, ApiEndpoints.dealsUrl, params);
    }

    /** The deal of a voucher id, as a list of one (empty when there is none). */
    public void fetchDealDetail(ResponseCallback callback, String voucherId) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("voucherid", voucherId));
        params.add(new KeyValue("userid", String.valueOf(AppState.userId)));
        fetch(callback, ApiEndpoints.dealUrl, params);
    }

    public void fetchDeals(int offset, int limit, ResponseCallback callback) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("offset", String.valueOf(offset)));
        params.add(new KeyValue("limit", String.valueOf(limit)));
        fetch(callback, ApiEndpoints.dailyDealsUrl, params);
    }

    public void fetchDealsByCategory(ResponseCallback callback, int categoryId) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("category", String.valueOf(categoryId)));
        fetch(callback, ApiEndpoints.dailyDealsUrl, params);
    }

    public void fetchDealsByCity(ResponseCallback callback, int cityId) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("city", String.valueOf(cityId)));
        fetch(callback, ApiEndpoints.dailyDealsUrl, params);
    }

    /** The daily-deal categories of the API at baseUrl; hands on the raw body. */
    public void getCategories(ResponseCallback callback, String baseUrl) {
        fetchRaw(callback, baseUrl + "dailydeals/categories");
    }

    /** The daily-deal cities of the API at baseUrl; hands on the raw body. */
    public void getCities(ResponseCallback callback, String baseUrl) {
        fetchRaw(callback, baseUrl + "dailydeals/cities");
    }

    private void fetchRaw(final ResponseCallback callback, String url) {
        ApiRequest.send(context, HttpMethod.GET, url, new ArrayList<KeyValue>(), new ResponseListener() {
            @Override
            public void onResponse(String response) {
                callback.onResponse(response);
            }
        });
    }

    private void fetch(final ResponseCallback callback, String url, ArrayList<KeyValue> params) {
        ApiRequest.send(context, HttpMethod.GET, url, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                TaggedList<Deal> deals = ApiRequest.parseList(response, new ApiRequest.ItemParser<Deal>() {
                    @Override
                    public Deal parse(JSONObject obj) throws Exception {
                        return Deal.fromJson(obj);
                    }
                });
                callback.onResponse(deals);
            }
        });
    }
}
