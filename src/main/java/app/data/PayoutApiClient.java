/*
 * Fetches the current user's payout history from three endpoints: yearly totals, bank cashouts and
 * gift cashouts. Each fetch method builds a GET URL from an ApiEndpoints field plus
 * AppState.userId, sends the API key and auth token as headers, and gives HttpRequest a listener
 * that turns the JSON reply into a TaggedList for the caller's ResponseCallback. The reply's
 * status field picks SUCCESS, FAILURE or SOME_THING_WENT_WRONG, with items read from data or text
 * read from message. The constructor must run first, since it touches the session and prepares the
 * endpoint URLs that the fetch methods read.
 */
package app.data;

import android.content.Context;

import app.callback2.ApiEndpoints;
import app.callback2.HttpRequest;
import app.callback2.HttpMethod;
import app.callback2.ResponseCallback;
import app.callback2.ResponseListener;
import app.core.data.SessionManager;
import app.core.model.entities.Gift;
import app.model.Offer;
import app.model.PayoutItem;

import com.velderen.customComponents.TaggedList;
import com.velderen.general.ApiUrls;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;
import com.velderen.general.ResultStatus;

import app.net.http.params.KeyValue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayoutApiClient {

    /**
     * Context given to every HttpRequest this client creates; it is the caller's context, not the
     * application context used for the session.
     */
    public Context context;


    /**
     * getInstance is called only for its side effect and its return value is discarded; initUrls
     * runs here so the ApiEndpoints fields are set up before any fetch method concatenates them.
     */
    public PayoutApiClient(Context context){
        SessionManager.getInstance(context.getApplicationContext());
        this.context = context;
        ApiEndpoints.initUrls();
    }

    /**
     * Requests the user's payouts grouped by year and delivers a TaggedList of PayoutItem; the
     * callback is invoked from the listener set on the request, not by this method itself.
     */
    public void fetchAnnualPayouts(final ResponseCallback callback){
        try {
            // The user id is appended straight onto the endpoint, so the endpoint has to end
            // where that value belongs.
            String URL = ApiEndpoints.cashoutSumByYearUrl + AppState.userId;
            // AppState.authToken is read at call time, so a token changed later applies to the
            // next fetch.
            ArrayList<KeyValue> headers = new ArrayList<>();
            headers.add(new KeyValue("Key", ApiUrls.apiKey));
            headers.add(new KeyValue("Authorization", AppState.authToken));

            // The parameter list stays empty; the user is identified only through the URL and the
            // Authorization header.
            ArrayList<KeyValue> params = new ArrayList<>();
            HttpRequest request = new HttpRequest(context, HttpMethod.GET, URL, headers, params);
            request.setCallback(new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    JSONObject jsonObject;
                    JSONArray jsonArray;
                    // status gets a value up front so it is defined even if getString throws; the
                    // result's own status is set in each branch or in the catch.
                    String status = "";
                    TaggedList<PayoutItem> payouts = new TaggedList<>();
                    try {
                        jsonObject = new JSONObject(response);
                        status = jsonObject.getString("status");
                        // Matching ignores case, so "success" also counts; any other status, for
                        // example "pending", falls to the final else.
                        if (status.equalsIgnoreCase("SUCCESS")) {
                            // SUCCESS is set before data is read; if data is missing or an item
                            // fails to parse, the catch replaces it with SOME_THING_WENT_WRONG,
                            // though items already added stay in the list.
                            payouts.status = ResultStatus.SUCCESS;
                            jsonArray = jsonObject.getJSONArray("data");
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject object = jsonArray.getJSONObject(i);
                                if (object != null) {
                                    // getJSONObject throws on any element that is not a JSON
                                    // object, which ends the loop through the catch.
                                    payouts.add(PayoutItem.parsePayout(object));
                                }
                            }
                        } else if (status.equalsIgnoreCase("Failure")) {
                            payouts.status = ResultStatus.FAILURE;
                            // On Failure the server message goes into message for the caller to
                            // show.
                            payouts.message = AppUtils.getJsonString(jsonObject, "message");
                        }
                        else{
                            payouts.status = ResultStatus.SOME_THING_WENT_WRONG;
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        payouts.status = ResultStatus.SOME_THING_WENT_WRONG;
                    }
                    callback.onResponse(payouts);
                }
            });
            request.execute();
        }
        catch (Exception ex){
            AppUtils.logException(ex);
        }
    }

    /**
     * Same flow as fetchAnnualPayouts against the bank cashout endpoint, but each data element is
     * parsed with Offer.parseCashout into a list of Offer.
     */
    public void fetchBankPayouts(final ResponseCallback callback){
        try {
            String URL = ApiEndpoints.cashoutBankDetailUrl + AppState.userId;
            ArrayList<KeyValue> headers = new ArrayList<>();
            headers.add(new KeyValue("Key", ApiUrls.apiKey));
            headers.add(new KeyValue("Authorization", AppState.authToken));

            ArrayList<KeyValue> params = new ArrayList<>();
            HttpRequest request = new HttpRequest(context, HttpMethod.GET, URL, headers, params);
            request.setCallback(new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    TaggedList<Offer> offers = new TaggedList<>();
                    JSONObject jsonObject;
                    JSONArray jsonArray;
                    String status = "";
                    try {
                        jsonObject = new JSONObject(response);
                        status = jsonObject.getString("status");
                        if (status.equalsIgnoreCase("SUCCESS")) {
                            // Here too SUCCESS precedes the data lookup, so a missing data field
                            // still ends as SOME_THING_WENT_WRONG through the catch.
                            offers.status = ResultStatus.SUCCESS;
                            jsonArray = jsonObject.getJSONArray("data");
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject object = jsonArray.getJSONObject(i);
                                if (object != null) {
                                    offers.add(Offer.parseCashout(object));
                                }
                            }
                        } else if (status.equalsIgnoreCase("Failure")) {
                            // A Failure reply needs no data field; only message is read.
                            offers.status = ResultStatus.FAILURE;
                            offers.message = AppUtils.getJsonString(jsonObject, "message");
                        }
                        else{
                            offers.status = ResultStatus.SOME_THING_WENT_WRONG;
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        offers.status = ResultStatus.SOME_THING_WENT_WRONG;
                    }
                    // As in fetchAnnualPayouts, this runs after both the parse and the catch, so malformed
                    // JSON or a missing status still answers, with SOME_THING_WENT_WRONG.
                    callback.onResponse(offers);
                }
            });
            request.execute();
        }
        catch (Exception ex){
            AppUtils.logException(ex);
        }
    }

    /**
     * Same flow for gift cashouts; each data element becomes a Gift via Gift.parse, collected in a
     * list named categories.
     */
    public void fetchGiftPayouts(final ResponseCallback callback){
        try {
            String URL = ApiEndpoints.cashoutCadeausDetailsUrl + AppState.userId;
            ArrayList<KeyValue> headers = new ArrayList<>();
            headers.add(new KeyValue("Key", ApiUrls.apiKey));
            headers.add(new KeyValue("Authorization", AppState.authToken));

            ArrayList<KeyValue> params = new ArrayList<>();
            HttpRequest request = new HttpRequest(context, HttpMethod.GET, URL, headers, params);
            request.setCallback(new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    TaggedList<Gift> categories = new TaggedList<>();
                    JSONObject jsonObject;
                    JSONArray jsonArray;
                    String status = "";
                    try {
                        jsonObject = new JSONObject(response);
                        status = jsonObject.getString("status");
                        if (status.equalsIgnoreCase("SUCCESS")) {
                            // The data array is read before the status is set, so a missing data
                            // field throws before SUCCESS is recorded and the catch reports
                            // SOME_THING_WENT_WRONG.
                            jsonArray = jsonObject.getJSONArray("data");
                            categories.status = ResultStatus.SUCCESS;
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject object = jsonArray.getJSONObject(i);
                                if (object != null) {
                                    // An exception from Gift.parse stops the loop and, through the
                                    // catch, turns the whole reply into SOME_THING_WENT_WRONG.
                                    categories.add(Gift.parse(object));
                                }
                            }
                        } else if (status.equalsIgnoreCase("Failure")) {
                            categories.status = ResultStatus.FAILURE;
                            categories.message = AppUtils.getJsonString(jsonObject, "message");
                        }
                        else{
                            categories.status = ResultStatus.SOME_THING_WENT_WRONG;
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        categories.status = ResultStatus.SOME_THING_WENT_WRONG;
                    }
                    // Runs after both the parse and the catch, so the caller always gets a result.
                    callback.onResponse(categories);
                }
            });
            request.execute();
        }
        catch (Exception ex){
            // As in the other fetch methods, a failure before or during execute is only logged and
            // the callback stays uncalled.
            AppUtils.logException(ex);
        }
    }

}
