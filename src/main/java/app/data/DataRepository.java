/*
 * Every list load goes through `fetchList`, which sends a GET with Key and Authorization headers
 * and a single userid parameter. It turns the body into a `TaggedList` using
 * `ApiRequest.parseList` and a per-call item parser. `sendBannerClick` instead posts through
 * `ApiRequest.send` and builds its `ApiResponse` by hand. The cashmail calls chain
 * `fetchCashmails` to `fetchCashmailsOfType` to `getCashmails` to `fetchList`, building the URL
 * from the caller's base URL. The banner, shop and deal calls take the user id and token from
 * `AppState`, whereas the cashmail calls take both from the caller.
 */
package app.data;

import android.content.Context;

import app.callback2.ApiEndpoints;
import app.callback2.HttpMethod;
import app.callback2.HttpRequest;
import app.callback2.ResponseCallback;
import app.callback2.ResponseListener;
import app.deal.Deal;
import app.model.ApiResponse;
import app.model.Banner;
import app.model.Campaign;
import app.model.ShopItem;
import app.net.http.params.KeyValue;

import com.velderen.customComponents.TaggedList;
import com.velderen.general.ApiUrls;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;
import com.velderen.general.ResultStatus;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * API client of the banner and cashmail screens: banners, banner shops and banner clicks,
 * cashmails (unread and read), the deals to share and the double-cashback deals. Each list call hands the callback a
 * TaggedList whose status is the call's outcome (and message the server's text on FAILURE).
 */
public class DataRepository {

    private final Context context;

    public DataRepository(Context context) {
        this.context = context;
        ApiEndpoints.initUrls();
    }

    /**
     * The user id comes from the caller, but the authorization token always comes from
     * `AppState.authToken`.
     */
    public void getBanners(ResponseCallback callback, int userId) {
        fetchList(callback, ApiEndpoints.bannersUrl, userId, AppState.authToken, new ApiRequest.ItemParser<Object>() {
            @Override
            public Object parse(JSONObject object) {
                return Banner.parse(object);
            }
        });
    }

    public void getBannerShops(ResponseCallback callback) {
        fetchList(callback, ApiEndpoints.bannerShopsUrl, AppState.userId, AppState.authToken, new ApiRequest.ItemParser<Object>() {
            @Override
            public Object parse(JSONObject object) {
                return ShopItem.parse(object);
            }
        });
    }

    /** Reports a click on the named banner; hands on an ApiResponse. */
    public void sendBannerClick(final ResponseCallback callback, String name, float amount, String expiry) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("userid", String.valueOf(AppState.userId)));
        params.add(new KeyValue("name", name));
        params.add(new KeyValue("amount", String.valueOf(amount)));
        params.add(new KeyValue("expiry", expiry));
        ApiRequest.send(context, HttpMethod.POST, ApiEndpoints.bannerClickUrl, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                ApiResponse result = new ApiResponse();
                try {
                    JSONObject json = new JSONObject(response);
                    // Any status other than "SUCCESS", compared without regard to case, becomes
                    // FAILURE. For example, "ERROR" yields FAILURE with the server's message.
                    result.status = json.getString("status").equalsIgnoreCase("SUCCESS") ? ResultStatus.SUCCESS : ResultStatus.FAILURE;
                    // The message is read for success as well as failure, so a success message
                    // also reaches the callback.
                    result.message = AppUtils.getJsonString(json, "message");
                } catch (Exception e) {
                    // An unparseable body or a missing status leads here, leaving `message` unset.
                    result.status = ResultStatus.SOME_THING_WENT_WRONG;
                }
                // Called once on every path, whether success, failure or parse error.
                callback.onResponse(result);
            }
        });
    }

    /** The user's unread cashmails. */
    public void fetchCashmails(ResponseCallback callback, int userId, String authorization, String baseUrl) {
        fetchCashmailsOfType(callback, userId, authorization, baseUrl, "unread");
    }

    /** The user's cashmails in the given state ("unread" or "read"). */
    public void fetchCashmailsOfType(ResponseCallback callback, int userId, String authorization, String baseUrl, String state) {
        // The URL is built by plain concatenation, so `baseUrl` must end with a slash. For
        // example, a base of "X/" with state "read" gives "X/cashmails/read".
        getCashmails(callback, userId, authorization, baseUrl + "cashmails/" + state);
    }

    /** The user's cashmails at the given URL. */
    public void getCashmails(ResponseCallback callback, int userId, String authorization, String url) {
        fetchList(callback, url, userId, authorization, new ApiRequest.ItemParser<Object>() {
            @Override
            public Object parse(JSONObject object) {
                return Campaign.parse(object);
            }
        });
    }

    /**
     * This shared parser is stateless, so one instance serves both `loadDelens` and
     * `loadDoubleCashback`. It builds `app.deal.Deal`, not the `app.model.Deal` used by
     * `DealApiClient`.
     */
    private static final ApiRequest.ItemParser<Object> DEAL_PARSER = new ApiRequest.ItemParser<Object>() {
        @Override
        public Object parse(JSONObject object) {
            return Deal.fromJson(object);
        }
    };

    /** The deals the user can share. */
    public void loadDelens(ResponseCallback callback) {
        fetchList(callback, ApiEndpoints.delenUrl, AppState.userId, AppState.authToken, DEAL_PARSER);
    }

    /** Today's double-cashback deals. */
    public void loadDoubleCashback(ResponseCallback callback) {
        fetchList(callback, ApiEndpoints.doubleCashbackUrl, AppState.userId, AppState.authToken, DEAL_PARSER);
    }

    /**
     * Headers are built here rather than through `ApiRequest.send`, so the caller's authorization
     * value is sent as given, and the Key header uses `ApiUrls.apiKey`.
     */
    private void fetchList(final ResponseCallback callback, String url, int userId, String authorization, final ApiRequest.ItemParser<Object> parser) {
        ArrayList<KeyValue> headers = new ArrayList<>();
        headers.add(new KeyValue("Key", ApiUrls.apiKey));
        headers.add(new KeyValue("Authorization", authorization));
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("userid", String.valueOf(userId)));
        // Always a GET whose only parameter is userid; no paging or filter is sent.
        HttpRequest request = new HttpRequest(context, HttpMethod.GET, url, headers, params);
        request.setCallback(new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // The parsed `TaggedList`, with its status and possible FAILURE message, is passed
                // straight to the callback.
                callback.onResponse(ApiRequest.parseList(response, parser));
            }
        });
        request.execute();
    }
}
