package app.data;

import android.content.Context;

import app.callback2.ApiEndpoints;
import app.callback2.HttpMethod;
import app.callback2.ResponseCallback;
import app.callback2.ResponseListener;
import app.model.ApiResponse;
import app.net.http.params.KeyValue;

import com.velderen.general.AppState;

import java.util.ArrayList;
import java.util.List;

/**
 * The jackpot and bingo games' API calls: each builds its URL and parameters, sends them through
 * app.data.ApiRequest.send (Key and Authorization headers) and hands the raw body, or the
 * ApiResponse parsed from it, to the callback.
 */
public class BingoApi {

    private final Context context;

    public BingoApi(Context context) {
        this.context = context;
        ApiEndpoints.initUrls();
    }

    /** Today's jackpot, its winners and settings; hands on the raw body. */
    public void getJackpot(final ResponseCallback callback) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("userid", String.valueOf(AppState.sessionState)));
        ApiRequest.send(context, HttpMethod.GET, ApiEndpoints.jackpotUrl, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                callback.onResponse(response);
            }
        });
    }

    /** Claims today's jackpot for the signed-in user; hands on an ApiResponse. */
    public void claimPrize(ResponseCallback callback) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("userid", String.valueOf(AppState.sessionState)));
        postForResponse(ApiEndpoints.jackpotClaimUrl, params, callback);
    }

    /** Buys a jackpot ticket with the given parameters (userid); hands on an ApiResponse. */
    public void requestTicket(ResponseCallback callback, List<KeyValue> params) {
        postForResponse(ApiEndpoints.jackpotTicketUrl, params, callback);
    }

    private void postForResponse(String url, List<KeyValue> params, final ResponseCallback callback) {
        ApiRequest.send(context, HttpMethod.POST, url, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                callback.onResponse(ApiResponse.from(response));
            }
        });
    }
}
