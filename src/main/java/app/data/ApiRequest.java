package app.data;

import android.content.Context;

import app.callback2.ApiEndpoints;
import app.callback2.HttpMethod;
import app.callback2.HttpRequest;
import app.callback2.ResponseCallback;
import app.callback2.ResponseListener;
import app.core.data.SessionManager;
import app.core.model.config.GeneralLanguage;
import app.model.UserProfile;
import app.net.http.params.KeyValue;

import com.velderen.customComponents.TaggedList;
import com.velderen.general.ApiUrls;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;
import com.velderen.general.ResultStatus;
import com.velderen.helper.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's named API calls: each builds its URL, headers and parameters, sends them through
 * app.callback2.HttpRequest and hands the raw body, or the object parsed from it, to the callback.
 */
public class ApiRequest {

    private final Context context;

    public ApiRequest(Context context) {
        this.context = context;
        // Runs before any call on this instance reads a URL from ApiEndpoints.
        ApiEndpoints.initUrls();
    }

    /** The Key and Authorization headers that every call sends. */
    public static ArrayList<KeyValue> headers() {
        // Keep this order: updateUser and orderMasterCard replace index 1, assuming it is
        // Authorization. Both values are read at each call, so a new AppState.authToken applies to
        // the next request.
        ArrayList<KeyValue> headers = new ArrayList<>();
        headers.add(new KeyValue("Key", ApiUrls.apiKey));
        headers.add(new KeyValue("Authorization", AppState.authToken));
        return headers;
    }

    public static void send(Context context, HttpMethod method, String url, List<KeyValue> params, ResponseListener listener) {
        HttpRequest request = new HttpRequest(context, method, url, headers(), params);
        request.setCallback(listener);
        request.execute();
    }

    /** Reads one item of a list answer. */
    public interface ItemParser<T> {
        T parse(JSONObject obj) throws Exception;
    }

    /**
     * The answer's "data" items as a TaggedList whose status is SUCCESS, FAILURE with the
     * server's message, or SOME_THING_WENT_WRONG (with no items) when the answer can't be read.
     */
    public static <T> TaggedList<T> parseList(String response, ItemParser<T> parser) {
        TaggedList<T> items = new TaggedList<>();
        try {
            JSONObject object = new JSONObject(response);
            String status = object.getString("status");
            // The status match ignores case, so "success" also counts as SUCCESS.
            if (status.equalsIgnoreCase("SUCCESS")) {
                JSONArray data = object.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    items.add(parser.parse(data.getJSONObject(i)));
                }
                // A SUCCESS answer without a "data" array throws and ends up as
                // SOME_THING_WENT_WRONG.
                items.status = ResultStatus.SUCCESS;
            } else if (status.equalsIgnoreCase("FAILURE")) {
                items.status = ResultStatus.FAILURE;
                items.message = AppUtils.getJsonString(object, "message");
            } else {
                items.status = ResultStatus.SOME_THING_WENT_WRONG;
            }
        } catch (Exception e) {
            // Any exception, including one thrown by the item parser partway through, clears the
            // list. Callers therefore never get a half-filled list with an error status.
            items.clear();
            items.status = ResultStatus.SOME_THING_WENT_WRONG;
        }
        return items;
    }

    /** GETs the url and hands on parseList's TaggedList of the answer. */
    private <T> void getList(String url, List<KeyValue> params, final ItemParser<T> parser, final ResponseCallback callback) {
        send(context, HttpMethod.GET, url, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                callback.onResponse(parseList(response, parser));
            }
        });
    }

    /** GETs the url and hands on the raw body. */
    private void getRaw(String url, List<KeyValue> params, final ResponseCallback callback) {
        send(context, HttpMethod.GET, url, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                callback.onResponse(response);
            }
        });
    }

    /** Hands the raw body to the callback. */
    private void post(String url, List<KeyValue> params, final ResponseCallback callback) {
        send(context, HttpMethod.POST, url, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * Fetches the labels of the given keys (a quoted, comma separated list), stores them as the
     * app's GeneralLanguage and hands it on; a failed call hands on the labels stored before.
     */
    public void fetchTranslations(final ResponseCallback callback, String keys) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("keys", keys));
        send(context, HttpMethod.POST, ApiEndpoints.translationsUrl, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // The labels are stored before they are read back, so on success the callback gets
                // the new labels.
                PreferenceHelper helper = new PreferenceHelper(context);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("status").equalsIgnoreCase("SUCCESS")) {
                        helper.setGeneralLanguageJson(object.getJSONObject("data").toString());
                        // The same "data" object is read a second time as BirthdayCardInfo. If
                        // that throws, the labels stored just before stay stored and
                        // birthdayCardInfo keeps its old value.
                        AppState.birthdayCardInfo = new com.google.gson.Gson().fromJson(object.getJSONObject("data").toString(),
                                app.model.BirthdayCardInfo.class);
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
                AppState.currentLanguage = helper.getGeneralLanguage();
                callback.onResponse(AppState.currentLanguage);
            }
        });
    }

    public void validateSession(ResponseCallback callback, String username, String authToken, String deviceToken) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("username", username));
        // The session's auth token travels as "hash".
        params.add(new KeyValue("hash", authToken));
        params.add(new KeyValue("token", deviceToken));
        post(ApiEndpoints.validateSessionUrl, params, callback);
    }

    /** Sends the items that were kept while offline. */
    public void uploadPendingItems(ResponseCallback callback, ArrayList<String> items) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("userid", String.valueOf(AppState.userId)));
        // The kept items go as one JSON array string, for example ["a","b"].
        params.add(new KeyValue("items", new JSONArray(items).toString()));
        post(ApiEndpoints.pendingItemsUrl, params, callback);
    }

    public void register(ResponseCallback callback, String firstName, String lastName, String email, String password) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("firstName", firstName));
        params.add(new KeyValue("lastName", lastName));
        params.add(new KeyValue("email", email));
        params.add(new KeyValue("password", password));
        post(ApiEndpoints.registerUrl, params, callback);
    }

    /**
     * Asks whether the stored user's account is confirmed; hands on a UserProfile whose status
     * is SUCCESS with the account's statuses, FAILURE with the server's message, or
     * SOME_THING_WENT_WRONG.
     */
    public void checkRegistrationConfirmation(final ResponseCallback callback) {
        UserProfile stored = SessionManager.getInstance(context).getUserProfile();
        ArrayList<KeyValue> params = new ArrayList<>();
        // With no stored profile, the server is asked about user id 0.
        params.add(new KeyValue("userid", String.valueOf(stored == null ? 0 : stored.getUserId())));
        send(context, HttpMethod.POST, ApiEndpoints.registrationConfirmationUrl, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // Starts empty, so the FAILURE and error paths hand on a profile with only status
                // and message set. If UserProfile.parse throws, this empty profile is handed on
                // with SOME_THING_WENT_WRONG.
                UserProfile profile = new UserProfile();
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if (status.equalsIgnoreCase("SUCCESS")) {
                        profile = UserProfile.parse(object.getJSONObject("data"));
                        profile.status = ResultStatus.SUCCESS;
                    } else if (status.equalsIgnoreCase("FAILURE")) {
                        profile.status = ResultStatus.FAILURE;
                        profile.message = AppUtils.getJsonString(object, "message");
                    } else {
                        profile.status = ResultStatus.SOME_THING_WENT_WRONG;
                    }
                } catch (Exception e) {
                    profile.status = ResultStatus.SOME_THING_WENT_WRONG;
                }
                callback.onResponse(profile);
            }
        });
    }

    /** Activates (action "add") the user's reward and hands on the server's message. */
    public void sendRewardRequest(final ResponseCallback callback, String action) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("userid", String.valueOf(AppState.userId)));
        params.add(new KeyValue("action", action));
        send(context, HttpMethod.POST, ApiEndpoints.rewardUrl, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    callback.onResponse(new JSONObject(response).getString("message"));
                } catch (Exception e) {
                    // A body that isn't JSON or has no "message" gives the app's own generic
                    // message.
                    callback.onResponse(AppUtils.getString(context, com.velderen.NuCash.NL.R.string.SOMETHING_WENT_WRONG_MSG));
                }
            }
        });
    }

    /** Fetches the content (labels, texts) of the named screen and hands on the raw body. */
    public void fetchContent(ResponseCallback callback, String content) {
        // content is appended to the URL exactly as given, so it must already be fit for a URL.
        getRaw(ApiEndpoints.contentUrl + content, new ArrayList<KeyValue>(), callback);
    }

    // ----- jackpot and lottery -----

    /**
     * Fetches the active lottery with the user's activated lots; hands on a Prediction whose
     * status is SUCCESS, DATABASE_EMPTY (no lottery is open; the server's message) or
     * SOME_THING_WENT_WRONG.
     */
    public void getActiveLottery(final ResponseCallback callback) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("userid", String.valueOf(AppState.userId)));
        send(context, HttpMethod.GET, ApiEndpoints.activeLotteryUrl, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                app.model.Prediction lottery = new app.model.Prediction();
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if (status.equalsIgnoreCase("SUCCESS")) {
                        lottery = app.model.Prediction.fromJson(object.getJSONObject("data"));
                        lottery.status = ResultStatus.SUCCESS;
                    } else if (status.equalsIgnoreCase("FAILURE")) {
                        // A FAILURE answer here means no lottery is open. It is mapped to
                        // DATABASE_EMPTY, not FAILURE, and callers test for that.
                        lottery.status = ResultStatus.DATABASE_EMPTY;
                        lottery.message = AppUtils.getJsonString(object, "message");
                    } else {
                        lottery.status = ResultStatus.SOME_THING_WENT_WRONG;
                    }
                } catch (Exception e) {
                    lottery.status = ResultStatus.SOME_THING_WENT_WRONG;
                }
                callback.onResponse(lottery);
            }
        });
    }

    /** Fetches the drawn lotteries with their winners; hands on a TaggedList of Prediction. */
    public void getCompletedLotteries(final ResponseCallback callback) {
        getList(ApiEndpoints.completedLotteriesUrl, new ArrayList<KeyValue>(), new ItemParser<app.model.Prediction>() {
            @Override
            public app.model.Prediction parse(JSONObject obj) throws Exception {
                return app.model.Prediction.fromJson(obj);
            }
        }, callback);
    }

    /** Activates the given number of lots of the lottery; hands on an ApiResponse. */
    public void joinLottery(final ResponseCallback callback, int lotteryId, int lots) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("userid", String.valueOf(AppState.userId)));
        params.add(new KeyValue("lotteryid", String.valueOf(lotteryId)));
        params.add(new KeyValue("lots", String.valueOf(lots)));
        send(context, HttpMethod.POST, ApiEndpoints.joinLotteryUrl, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                callback.onResponse(app.model.ApiResponse.from(response));
            }
        });
    }

    // ----- balance, profile, cashout -----

    /**
     * The user's cashback balance lines, the last two being the total and the coins; hands on a
     * TaggedList of CashbackItem with the call's status.
     */
    public void getBalanceList(final ResponseCallback callback) {
        // The balance list is requested for the signed-in user through infoUserParams.
        getList(ApiEndpoints.balanceUrl, infoUserParams(), new ItemParser<app.core.data.model.CashbackItem>() {
            @Override
            public app.core.data.model.CashbackItem parse(JSONObject obj) {
                return app.core.data.model.CashbackItem.parse(obj);
            }
        }, callback);
    }

    /** The entries of one balance line; hands on a list of CashbackItem, or null when the call fails. */
    public void getCashbackDetails(final ResponseCallback callback, String value, String identifier) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("userid", String.valueOf(AppState.userId)));
        params.add(new KeyValue("identifier", identifier));
        params.add(new KeyValue("isValue", value));
        send(context, HttpMethod.GET, ApiEndpoints.balanceDetailUrl, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // Stays null when the body isn't JSON or the status isn't SUCCESS. A SUCCESS
                // answer with no entries gives an empty list, so callers can tell the two apart.
                ArrayList<app.core.data.model.CashbackItem> items = null;
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("status").equalsIgnoreCase("SUCCESS")) {
                        items = new ArrayList<>();
                        JSONArray data = object.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            items.add(app.core.data.model.CashbackItem.parse(data.getJSONObject(i)));
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
                callback.onResponse(items);
            }
        });
    }

    /**
     * The signed-in user's profile with address and balance; hands on a UserProfile whose status
     * is SUCCESS, FAILURE with the server's message, or SOME_THING_WENT_WRONG.
     */
    public void fetchUserProfile(final ResponseCallback callback) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("userid", String.valueOf(AppState.userId)));
        send(context, HttpMethod.GET, ApiEndpoints.userProfileUrl, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                UserProfile profile = new UserProfile();
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if (status.equalsIgnoreCase("SUCCESS")) {
                        profile = UserProfile.parseAccount(object.getJSONObject("data"));
                        // The answer is the signed-in user's own account, so the parsed profile is
                        // marked as logged in.
                        profile.setLoggedIn(true);
                        profile.status = ResultStatus.SUCCESS;
                    } else if (status.equalsIgnoreCase("FAILURE")) {
                        profile.status = ResultStatus.FAILURE;
                        profile.message = AppUtils.getJsonString(object, "message");
                    } else {
                        profile.status = ResultStatus.SOME_THING_WENT_WRONG;
                    }
                } catch (Exception e) {
                    profile.status = ResultStatus.SOME_THING_WENT_WRONG;
                }
                callback.onResponse(profile);
            }
        });
    }

    /** Uploads the new profile picture (JPEG, Base64); hands on the raw body. */
    public void uploadProfileImage(ResponseCallback callback, android.graphics.Bitmap bitmap) {
        uploadJpeg(ApiEndpoints.profileImageUploadUrl, bitmap, callback);
    }

    /** Posts the signed-in user's id and the picture as Base64 JPEG to url; hands on the raw body. */
    private void uploadJpeg(String url, android.graphics.Bitmap bitmap, ResponseCallback callback) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // JPEG at quality 90 on the 0–100 scale.
        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("userid", String.valueOf(AppState.userId)));
        // NO_WRAP keeps the Base64 text on one line, with no line breaks inside the form value.
        params.add(new KeyValue("image", android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.NO_WRAP)));
        post(url, params, callback);
    }

    /** Sends the personal details with the given Authorization; hands on the raw body. */
    public void updateUser(final ResponseCallback callback, String authorization, ArrayList<KeyValue> params) {
        ArrayList<KeyValue> headers = headers();
        // Replaces only Authorization, at index 1 of headers(); Key stays as it is.
        headers.set(1, new KeyValue("Authorization", authorization));
        // The caller's list is changed in place. Passing the same list again sends "userid" twice.
        params.add(new KeyValue("userid", String.valueOf(AppState.userId)));
        HttpRequest request = new HttpRequest(context, HttpMethod.POST, ApiEndpoints.updateUserUrl, headers, params);
        request.setCallback(new ResponseListener() {
            @Override
            public void onResponse(String response) {
                callback.onResponse(response);
            }
        });
        request.execute();
    }

    /** Checks that the user's session is still open; hands on an ApiResponse. */
    public void fetchSession(ResponseCallback callback, int userId) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("userid", String.valueOf(userId)));
        // sendForResponse always POSTs.
        sendForResponse(ApiEndpoints.sessionUrl, params, callback);
    }

    /** The gift order bonus tiers; hands on a TaggedList of BonusTier (empty when the call fails). */
    public void getBonusTiers(final ResponseCallback callback) {
        getList(ApiEndpoints.bonusTiersUrl, new ArrayList<KeyValue>(), new ItemParser<app.core.data.model.BonusTier>() {
            @Override
            public app.core.data.model.BonusTier parse(JSONObject obj) {
                return app.core.data.model.BonusTier.parse(obj);
            }
        }, callback);
    }

    /** Orders the cart's gift cards or gifts paid from the balance; hands on the raw body. */
    public void placeCashoutOrder(ResponseCallback callback, double total, int quantity, float serviceCharge, int userId,
                                  ArrayList<app.core.data.model.CartItem> items, Context caller, double bonus, String category) {
        JSONArray lines = new JSONArray();
        try {
            for (app.core.data.model.CartItem item : items) {
                // Each cart line becomes {"id":..,"quantity":..}, for example
                // [{"id":12,"quantity":2}].
                lines.put(new JSONObject().put("id", item.id).put("quantity", item.quantity));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("userid", String.valueOf(userId)));
        // String.valueOf on a double gives "12.5" or "10.0", and for 10,000,000 and above it
        // switches to the form "1.0E7".
        params.add(new KeyValue("total", String.valueOf(total)));
        params.add(new KeyValue("quantity", String.valueOf(quantity)));
        params.add(new KeyValue("serviceCharge", String.valueOf(serviceCharge)));
        params.add(new KeyValue("bonus", String.valueOf(bonus)));
        params.add(new KeyValue("category", category));
        params.add(new KeyValue("items", lines.toString()));
        post(ApiEndpoints.cashoutOrderUrl, params, callback);
    }

    /** Asks for a PayPal payout of the amount to the account; hands on an ApiResponse. */
    public void requestPaypalPayout(ResponseCallback callback, String accountName, String city, String country, String amount, String email) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("userid", String.valueOf(AppState.userId)));
        params.add(new KeyValue("name", accountName));
        params.add(new KeyValue("city", city));
        params.add(new KeyValue("country", country));
        params.add(new KeyValue("amount", amount));
        params.add(new KeyValue("email", email));
        sendForResponse(ApiEndpoints.paypalCashoutUrl, params, callback);
    }

    /** Posts and hands on an ApiResponse with the call's status and the server's message. */
    private void sendForResponse(String url, List<KeyValue> params, final ResponseCallback callback) {
        send(context, HttpMethod.POST, url, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                app.model.ApiResponse result = new app.model.ApiResponse();
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    // Any status other than SUCCESS or FAILURE, compared ignoring case, counts as
                    // SOME_THING_WENT_WRONG. The server's message is kept in every case.
                    result.status = status.equalsIgnoreCase("SUCCESS") ? ResultStatus.SUCCESS
                            : status.equalsIgnoreCase("FAILURE") ? ResultStatus.FAILURE : ResultStatus.SOME_THING_WENT_WRONG;
                    result.message = AppUtils.getJsonString(object, "message");
                } catch (Exception e) {
                    result.status = ResultStatus.SOME_THING_WENT_WRONG;
                    // Only a body that can't be read, or has no "status", gets the app's generic
                    // message.
                    result.message = AppUtils.getString(context, com.velderen.NuCash.NL.R.string.SOMETHING_WENT_WRONG_MSG);
                }
                callback.onResponse(result);
            }
        });
    }

    // ----- bank, MasterCard, date of birth, extra questions, closing the account -----

    /** Sends the bank details (info_type "updatebank") as a user update; hands on the raw body. */
    public void updateUserInfo(ResponseCallback callback, ArrayList<KeyValue> params) {
        // The caller's list is changed in place, as in updateUser.
        params.add(new KeyValue("userid", String.valueOf(AppState.userId)));
        post(ApiEndpoints.updateUserUrl, params, callback);
    }

    /** Links the MasterCard with the given number to the account; hands on an ApiResponse. */
    public void postMasterCard(ResponseCallback callback, String cardNumber) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("userid", String.valueOf(AppState.userId)));
        params.add(new KeyValue("cardnumber", cardNumber));
        sendForResponse(ApiEndpoints.masterCardUrl, params, callback);
    }

    /** Orders a MasterCard with the given Authorization; hands on the raw body. */
    public void orderMasterCard(final ResponseCallback callback, String authorization, ArrayList<KeyValue> params) {
        ArrayList<KeyValue> headers = headers();
        // Same header swap as updateUser, but here no "userid" is added. params must already hold
        // everything the order needs.
        headers.set(1, new KeyValue("Authorization", authorization));
        HttpRequest request = new HttpRequest(context, HttpMethod.POST, ApiEndpoints.masterCardOrderUrl, headers, params);
        request.setCallback(new ResponseListener() {
            @Override
            public void onResponse(String response) {
                callback.onResponse(response);
            }
        });
        request.execute();
    }

    /** The MasterCard terms; hands on the raw body. */
    public void fetchTerms(final ResponseCallback callback) {
        getRaw(ApiEndpoints.masterCardTermsUrl, new ArrayList<KeyValue>(), callback);
    }

    /** Saves the date of birth the form shows (dd-MM-yyyy) in the API's form; hands on an ApiResponse. */
    public void updateDateOfBirth(ResponseCallback callback, String dateOfBirth) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("userid", String.valueOf(AppState.userId)));
        params.add(new KeyValue("dob", AppUtils.formatDob(dateOfBirth)));
        sendForResponse(ApiEndpoints.dateOfBirthUrl, params, callback);
    }

    /** The extra-information questions with the user's answers; hands on a TaggedList of QuestionItem. */
    public void fetchExtraQuestions(final ResponseCallback callback) {
        getList(ApiEndpoints.extraQuestionsUrl, infoUserParams(), new ItemParser<app.model.QuestionItem>() {
            @Override
            public app.model.QuestionItem parse(JSONObject obj) throws Exception {
                return app.model.QuestionItem.fromJson(obj);
            }
        }, callback);
    }

    /** Sends the extra-information answers (JSON keyed by question position); hands on an ApiResponse. */
    public void submitExtraAnswers(ResponseCallback callback, String answers) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("userid", String.valueOf(AppState.userId)));
        params.add(new KeyValue("answers", answers));
        // Same URL as fetchExtraQuestions, but sent as POST.
        sendForResponse(ApiEndpoints.extraQuestionsUrl, params, callback);
    }

    /** The reasons for closing the account and the offer for staying; hands on a TerminateResponse. */
    public void fetchTerminateOptions(final ResponseCallback callback) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("userid", String.valueOf(AppState.userId)));
        send(context, HttpMethod.GET, ApiEndpoints.terminateOptionsUrl, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                app.core.account.TerminateResponse result = new app.core.account.TerminateResponse();
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if (status.equalsIgnoreCase("SUCCESS")) {
                        result.options = new ArrayList<>();
                        JSONArray data = object.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            result.options.add(app.core.account.SelectedOption.fromJson(data.getJSONObject(i)));
                        }
                        // isNull is true for both a missing key and a JSON null. Checking it first
                        // keeps optString from turning a JSON null into the text "null".
                        result.setReward(object.isNull("reward") ? null : object.optString("reward", null));
                        result.setAnswerRequired(AppUtils.getJsonString(object, "answerRequired"));
                        result.status = ResultStatus.SUCCESS;
                    } else if (status.equalsIgnoreCase("FAILURE")) {
                        result.status = ResultStatus.FAILURE;
                        result.message = AppUtils.getJsonString(object, "message");
                    } else {
                        result.status = ResultStatus.SOME_THING_WENT_WRONG;
                    }
                } catch (Exception e) {
                    result.status = ResultStatus.SOME_THING_WENT_WRONG;
                }
                callback.onResponse(result);
            }
        });
    }

    /**
     * Closes the account with the chosen reason and answer (ANSWER), or takes the offer for
     * staying (REACTIVATE); hands on an ApiResponse.
     */
    public void sendPromptAction(ResponseCallback callback, app.action.PromptAction action, int optionId, String answer) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("userid", String.valueOf(AppState.userId)));
        // The enum constant's name is sent as given, for example "ANSWER". Renaming a constant
        // changes what the server receives.
        params.add(new KeyValue("action", action.name()));
        params.add(new KeyValue("optionid", String.valueOf(optionId)));
        params.add(new KeyValue("answer", answer));
        sendForResponse(ApiEndpoints.terminateUrl, params, callback);
    }

    /**
     * Reloads the user's account profile into the session (signed in); hands on an ApiResponse
     * with the call's status and message.
     */
    public void fetchUserDetails(final ResponseCallback callback, int userId) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("userid", String.valueOf(userId)));
        send(context, HttpMethod.GET, ApiEndpoints.userProfileUrl, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                app.model.ApiResponse result = app.model.ApiResponse.from(response);
                // The profile is stored only on SUCCESS. If parsing it throws, the callback still
                // gets the SUCCESS result and the session keeps its old profile.
                if (result.status == ResultStatus.SUCCESS) {
                    try {
                        UserProfile profile = UserProfile.parseAccount(new JSONObject(response).getJSONObject("data"));
                        profile.setLoggedIn(true);
                        SessionManager.getInstance(context).updateUserProfile(profile);
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                }
                callback.onResponse(result);
            }
        });
    }


    /** Sends a user update (e-mail or password) signed as the session is; hands on the raw body. */
    public void updateUser(ResponseCallback callback, ArrayList<KeyValue> params) {
        // Uses the session's current token as the Authorization.
        updateUser(callback, AppState.authToken, params);
    }

    // ----- news, help, FAQ, legal pages, WhatsApp, subscription, ads -----

    private static ArrayList<KeyValue> infoUserParams() {
        // A new list on each call, so callers may append their own parameters to it.
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("userid", String.valueOf(AppState.userId)));
        return params;
    }

    /** The news articles; hands on a TaggedList of NewsItem. */
    public void fetchNews(ResponseCallback callback) {
        getList(ApiEndpoints.newsUrl, new ArrayList<KeyValue>(), new ItemParser<app.model.NewsItem>() {
            @Override
            public app.model.NewsItem parse(JSONObject obj) {
                return app.model.NewsItem.parse(obj);
            }
        }, callback);
    }

    /** The comments of a news article; hands on a TaggedList of Comment. */
    public void fetchComments(ResponseCallback callback, int newsId) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("newsid", String.valueOf(newsId)));
        getList(ApiEndpoints.newsCommentsUrl, params, new ItemParser<app.common.data.model.Comment>() {
            @Override
            public app.common.data.model.Comment parse(JSONObject obj) {
                return app.common.data.model.Comment.parse(obj);
            }
        }, callback);
    }

    /** Posts the user's comment on a news article; hands on an ApiResponse. */
    public void postComment(ResponseCallback callback, int newsId, String comment) {
        ArrayList<KeyValue> params = infoUserParams();
        params.add(new KeyValue("newsid", String.valueOf(newsId)));
        params.add(new KeyValue("comment", comment));
        sendForResponse(ApiEndpoints.addNewsCommentUrl, params, callback);
    }

    /** The topics of the contact form; hands on the raw body. */
    public void getContactTopics(ResponseCallback callback) {
        getRaw(ApiEndpoints.contactTopicsUrl, new ArrayList<KeyValue>(), callback);
    }

    /** Sends the user's contact message on the topic; hands on an ApiResponse. */
    public void sendContactMessage(ResponseCallback callback, int sessionUserId, String userId, String message, String topicId,
                                   String password, String appName) {
        ArrayList<KeyValue> params = new ArrayList<>();
        // sessionid is the signed-in user's id, while userid is whatever string the form passes.
        params.add(new KeyValue("sessionid", String.valueOf(sessionUserId)));
        params.add(new KeyValue("userid", userId));
        params.add(new KeyValue("message", message));
        params.add(new KeyValue("topicid", topicId));
        params.add(new KeyValue("password", password));
        params.add(new KeyValue("app", appName));
        sendForResponse(ApiEndpoints.contactUrl, params, callback);
    }

    /** Reports a purchase whose cashback was not registered; hands on an ApiResponse. */
    public void sendMissedCheckIn(ResponseCallback callback, String shop, String orderNumber, String orderDate, String amount) {
        ArrayList<KeyValue> params = infoUserParams();
        params.add(new KeyValue("shop", shop));
        params.add(new KeyValue("ordernumber", orderNumber));
        params.add(new KeyValue("orderdate", orderDate));
        params.add(new KeyValue("amount", amount));
        sendForResponse(ApiEndpoints.missedCheckInUrl, params, callback);
    }

    /** The user's help tickets; hands on a TaggedList of HelpTicket. */
    public void getHelpTickets(ResponseCallback callback) {
        getList(ApiEndpoints.helpTicketsUrl, infoUserParams(), new ItemParser<app.model.HelpTicket>() {
            @Override
            public app.model.HelpTicket parse(JSONObject obj) {
                return app.model.HelpTicket.parse(obj);
            }
        }, callback);
    }

    /**
     * One parser is shared by the three FAQ calls. It holds no state, so sharing it is fine.
     */
    private static final ItemParser<app.model.Faq> INFO_FAQ_PARSER = new ItemParser<app.model.Faq>() {
        @Override
        public app.model.Faq parse(JSONObject obj) {
            return app.model.Faq.parse(obj);
        }
    };

    /** The FAQ categories; hands on a TaggedList of Faq. */
    public void getFaqCategories(ResponseCallback callback) {
        getList(ApiEndpoints.faqCategoriesUrl, new ArrayList<KeyValue>(), INFO_FAQ_PARSER, callback);
    }

    /** The most asked questions, limit of them from start; hands on a TaggedList of Faq. */
    public void getTopFaqs(ResponseCallback callback, int start, int limit) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("start", String.valueOf(start)));
        params.add(new KeyValue("limit", String.valueOf(limit)));
        getList(ApiEndpoints.topFaqsUrl, params, INFO_FAQ_PARSER, callback);
    }

    /** The questions of an FAQ category; hands on a TaggedList of Faq. */
    public void getFaqQuestions(ResponseCallback callback, int categoryId) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("categoryid", String.valueOf(categoryId)));
        getList(ApiEndpoints.faqQuestionsUrl, params, INFO_FAQ_PARSER, callback);
    }

    /** A page (terms, privacy ...) at the url; hands on the raw body. */
    public void getPageContent(ResponseCallback callback, String url) {
        getRaw(url, new ArrayList<KeyValue>(), callback);
    }

    /** Sends the user's phone number for WhatsApp messages; hands on the raw body. */
    public void sendWhatsAppNumber(ResponseCallback callback, String phoneNumber) {
        ArrayList<KeyValue> params = infoUserParams();
        params.add(new KeyValue("phone", phoneNumber));
        post(ApiEndpoints.whatsAppNumberUrl, params, callback);
    }

    /** The DalveDor page (HTML); hands on the raw body. */
    public void fetchDalveDor(ResponseCallback callback) {
        getRaw(ApiEndpoints.dalvedorUrl, infoUserParams(), callback);
    }

    /** The user's subscription to the online panel; hands on the raw body. */
    public void fetchSubscription(ResponseCallback callback) {
        getRaw(ApiEndpoints.subscriptionUrl, infoUserParams(), callback);
    }

    /** The ads; hands on an ArrayList of Ad, or null when the call fails. */
    public void fetchAds(final ResponseCallback callback) {
        send(context, HttpMethod.GET, ApiEndpoints.adsUrl, infoUserParams(), new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // Stays null when the body isn't JSON or the status isn't SUCCESS.
                ArrayList<app.entity.Ad> ads = null;
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("status").equalsIgnoreCase("SUCCESS")) {
                        ads = app.ads.AdsJsonParser.parseAds(object.getJSONArray("data"));
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
                callback.onResponse(ads);
            }
        });
    }

    // ----- competitions and testimonials -----

    /**
     * The competition list: a header row, the running competitions, a header row and the finished
     * ones; hands on a TaggedList of CompetitionItem with the call's status.
     */
    public void getCompetitions(final ResponseCallback callback) {
        getList(ApiEndpoints.competitionsUrl, infoUserParams(), new ItemParser<app.main.session.model.CompetitionItem>() {
            @Override
            public app.main.session.model.CompetitionItem parse(JSONObject obj) throws Exception {
                return app.main.session.model.CompetitionItem.parse(obj);
            }
        }, callback);
    }

    /** Uploads the file (Base64) a competition asks for; hands on the raw body with its "path". */
    public void uploadFile(ResponseCallback callback, String fileName, byte[] bytes, int competitionId) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("userid", String.valueOf(AppState.userId)));
        params.add(new KeyValue("competitionid", String.valueOf(competitionId)));
        params.add(new KeyValue("filename", fileName));
        params.add(new KeyValue("file", android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP)));
        post(ApiEndpoints.competitionUploadUrl, params, callback);
    }

    /** Asks whether the user bought at the store by the date (yyyy-MM-dd); hands on the raw body. */
    public void getCompetitionStatus(final ResponseCallback callback, String completionDate, String storeId) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("userid", String.valueOf(AppState.userId)));
        params.add(new KeyValue("date", completionDate));
        params.add(new KeyValue("storeid", storeId));
        getRaw(ApiEndpoints.competitionStatusUrl, params, callback);
    }

    /**
     * The published testimonials, newest first; hands on a TaggedList of TestimonialItem with the
     * call's status, and keeps a successful list in the session.
     */
    public void getTestimonials(final ResponseCallback callback) {
        send(context, HttpMethod.GET, ApiEndpoints.testimonialsUrl, new ArrayList<KeyValue>(), new ResponseListener() {
            @Override
            public void onResponse(String response) {
                TaggedList<app.main.session.model.TestimonialItem> items = parseList(response, new ItemParser<app.main.session.model.TestimonialItem>() {
                    @Override
                    public app.main.session.model.TestimonialItem parse(JSONObject obj) throws Exception {
                        return app.main.session.model.TestimonialItem.parse(obj);
                    }
                });
                // Only a successful list replaces the cached testimonials, so a failed call keeps
                // the last good ones. The callback gets the list either way.
                if (items.status == ResultStatus.SUCCESS) {
                    SessionManager.getInstance(context).cacheTestimonials(items);
                }
                callback.onResponse(items);
            }
        });
    }

    /** Uploads the testimonial's photo (JPEG, Base64); hands on the raw body with its "path". */
    public void uploadImage(ResponseCallback callback, android.graphics.Bitmap bitmap) {
        uploadJpeg(ApiEndpoints.testimonialImageUrl, bitmap, callback);
    }

    /** Posts the testimonial form; hands on an ApiResponse. */
    public void addTestimonial(final ResponseCallback callback, ArrayList<KeyValue> params) {
        send(context, HttpMethod.POST, ApiEndpoints.addTestimonialUrl, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                callback.onResponse(app.model.ApiResponse.from(response));
            }
        });
    }
}
