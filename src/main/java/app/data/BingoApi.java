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
        params.add(new KeyValue("userid", String.valueOf(AppState.userId)));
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
        params.add(new KeyValue("userid", String.valueOf(AppState.userId)));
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

    // ----- bingo -----

    /** The game's running iteration (price, prize, ids); hands on the raw body. */
    public void getGameInfo(ResponseCallback callback) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("userid", String.valueOf(AppState.userId)));
        sendForBody(HttpMethod.GET, ApiEndpoints.bingoGameUrl, params, callback);
    }

    /** The bingo screen's texts (content "bingo"); hands on the raw body. */
    public void getBingoContent(ResponseCallback callback) {
        sendForBody(HttpMethod.GET, ApiEndpoints.contentUrl + "bingo", new ArrayList<KeyValue>(), callback);
    }

    /** The numbers drawn in the iteration, its winner and timing; hands on the raw body. */
    public void getIterationDetails(ResponseCallback callback, int iterationId) {
        sendForBody(HttpMethod.GET, ApiEndpoints.bingoIterationUrl, iterationParams(iterationId), callback);
    }

    /** The signed-in user's cards of the iteration and their marked cells; hands on the raw body. */
    public void getCards(ResponseCallback callback, int iterationId) {
        sendForBody(HttpMethod.GET, ApiEndpoints.bingoCardsUrl, iterationParams(iterationId), callback);
    }

    /** The winner of the iteration; hands on the raw body. */
    public void getWinner(ResponseCallback callback, int iterationId) {
        sendForBody(HttpMethod.GET, ApiEndpoints.bingoWinnerUrl, iterationParams(iterationId), callback);
    }

    /** Buys a card in the iteration with the given parameters; hands on the raw body. */
    public void buyCard(ResponseCallback callback, List<KeyValue> params) {
        sendForBody(HttpMethod.POST, ApiEndpoints.bingoBuyCardUrl, params, callback);
    }

    /** Claims bingo in the iteration with the given parameters; hands on the raw body. */
    public void claimBingo(ResponseCallback callback, List<KeyValue> params) {
        sendForBody(HttpMethod.POST, ApiEndpoints.bingoClaimUrl, params, callback);
    }

    /** Marks the drawn number at the card cell key ("c1n7"); hands on the raw body. */
    public void selectNumber(ResponseCallback callback, int number, String cardKey, int iterationId) {
        ArrayList<KeyValue> params = iterationParams(iterationId);
        params.add(new KeyValue("number", String.valueOf(number)));
        params.add(new KeyValue("key", cardKey));
        sendForBody(HttpMethod.POST, ApiEndpoints.bingoSelectUrl, params, callback);
    }

    private ArrayList<KeyValue> iterationParams(int iterationId) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("userid", String.valueOf(AppState.userId)));
        params.add(new KeyValue("iterationid", String.valueOf(iterationId)));
        return params;
    }

    private void sendForBody(HttpMethod method, String url, List<KeyValue> params, final ResponseCallback callback) {
        ApiRequest.send(context, method, url, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                callback.onResponse(response);
            }
        });
    }
}
