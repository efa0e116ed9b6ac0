/*
 * Wraps the shop, category, review, gratis, search and competition endpoints: each public method
 * puts its arguments into a list of KeyValue parameters, calls ApiRequest.send with a URL field of
 * ApiEndpoints, and in the ResponseListener turns the body into the object handed to the
 * ResponseCallback. List results go through ApiRequest.parseList with a per-type ItemParser, and
 * single results are parsed inline. Parse errors are logged or mapped to a failure status rather
 * than thrown, so every response reaches the callback. The paged loadShops is the one method that
 * also writes to the session, through SessionManager.
 */
package app.data;

import android.content.Context;

import app.callback2.ApiEndpoints;
import app.callback2.HttpMethod;
import app.callback2.ResponseCallback;
import app.callback2.ResponseListener;
import app.common.storage.model.Review;
import app.core.data.SessionManager;
import app.model.ApiResponse;
import app.model.Offer;
import app.model.Shop;
import app.net.http.params.KeyValue;

import com.velderen.customComponents.TaggedList;
import com.velderen.general.AppUtils;
import com.velderen.general.ResultStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * API client of the shops, their categories and reviews: each call builds its URL and
 * parameters, sends them and hands the parsed result to the callback.
 */
public class ShopApiClient {

    /** Where the user's favourite shops are kept in the session. */
    public static final String FAVOURITE_LIST = "FavouriteList";

    /**
     * Handed to every ApiRequest.send, and in the paged loadShops to SessionManager.getInstance.
     */
    private final Context context;

    public ShopApiClient(Context context) {
        this.context = context;
        // Runs in the constructor, so it has already run before any method of this client reads a
        // URL field of ApiEndpoints.
        ApiEndpoints.initUrls();
    }

    /** A page of all shops for the user; the user's favourites among them are kept in the session. */
    public void loadShops(final ResponseCallback callback, int offset, int limit, int userId) {
        // Each number is sent as a string made with String.valueOf; for example offset 20, limit
        // 10 and user 7 go as "20", "10" and "7", in that order.
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("offset", String.valueOf(offset)));
        params.add(new KeyValue("limit", String.valueOf(limit)));
        params.add(new KeyValue("userid", String.valueOf(userId)));
        ApiRequest.send(context, HttpMethod.GET, ApiEndpoints.shopsUrl, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                TaggedList<Shop> shops = parseShops(response);
                ArrayList<Shop> favourites = new ArrayList<>();
                // The favourites are gathered before the status is checked; on a failed response
                // they are simply not saved.
                for (Shop shop : shops) {
                    if (shop.favourite) {
                        favourites.add(shop);
                    }
                }
                // Only a successful response reaches saveFavouriteShops, so a failed call leaves
                // the session untouched. A successful page with no favourite shop still passes an
                // empty list, and only this page's favourites are passed, not those of earlier
                // pages.
                if (shops.status == ResultStatus.SUCCESS) {
                    SessionManager.getInstance(context).saveFavouriteShops(FAVOURITE_LIST, favourites);
                }
                // The callback gets the whole list whatever its status, so the caller checks
                // shops.status itself.
                callback.onResponse(shops);
            }
        });
    }

    /** The shops of a category: a category id, or "new", "exclusive", "favorite" or "best". */
    public void loadShops(final ResponseCallback callback, String category) {
        // The category goes as given, with no offset, limit or user id, so this overload asks for
        // no page and leaves the session's favourites alone.
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("category", category));
        ApiRequest.send(context, HttpMethod.GET, ApiEndpoints.shopsUrl, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                callback.onResponse(parseShops(response));
            }
        });
    }

    /** One shop, or null when the call fails. */
    public void loadShop(final ResponseCallback callback, int storeId) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("storeid", String.valueOf(storeId)));
        ApiRequest.send(context, HttpMethod.GET, ApiEndpoints.shopUrl, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // Stays null unless status is SUCCESS in any letter case and data parses, so a
                // failure status, a body that is not JSON and a missing key all give the callback
                // null.
                Shop shop = null;
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("status").equalsIgnoreCase("SUCCESS")) {
                        shop = Shop.parse(object.getJSONObject("data"));
                    }
                } catch (Exception e) {
                    // Only logged; control falls through so the callback still runs.
                    AppUtils.logException(e);
                }
                callback.onResponse(shop);
            }
        });
    }

    /** The shop categories (sections have parentId 0). */
    public void loadCategories(final ResponseCallback callback) {
        ApiRequest.send(context, HttpMethod.GET, ApiEndpoints.shopCategoriesUrl, new ArrayList<KeyValue>(), new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // Each element becomes an Offer through Offer.parseCategory, and the TaggedList
                // from parseList is handed on as it is.
                TaggedList<Offer> categories = ApiRequest.parseList(response, new ApiRequest.ItemParser<Offer>() {
                    @Override
                    public Offer parse(JSONObject obj) throws Exception {
                        return Offer.parseCategory(obj);
                    }
                });
                callback.onResponse(categories);
            }
        });
    }

    /** The reviews of a store, newest first. */
    public void fetchReviews(final ResponseCallback callback, int storeId, int userId) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("storeid", String.valueOf(storeId)));
        params.add(new KeyValue("userid", String.valueOf(userId)));
        ApiRequest.send(context, HttpMethod.GET, ApiEndpoints.shopReviewsUrl, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // Elements keep the order of the response; nothing here sorts them.
                TaggedList<Review> reviews = ApiRequest.parseList(response, new ApiRequest.ItemParser<Review>() {
                    @Override
                    public Review parse(JSONObject obj) throws Exception {
                        return Review.parse(obj);
                    }
                });
                callback.onResponse(reviews);
            }
        });
    }

    /** Posts the user's review of a store (ratings 2 to 10) and hands on the outcome. */
    public void submitReview(final ResponseCallback callback, int userId, String storeId, String name, String shopRating,
                             String priceRating, String shippingRating, String serviceRating, String cashbackRating, String review) {
        // storeId and the five ratings pass through as given, so the caller keeps the ratings in
        // their range.
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("userid", String.valueOf(userId)));
        params.add(new KeyValue("storeid", storeId));
        params.add(new KeyValue("name", name));
        params.add(new KeyValue("shop", shopRating));
        params.add(new KeyValue("price", priceRating));
        params.add(new KeyValue("shipping", shippingRating));
        params.add(new KeyValue("service", serviceRating));
        params.add(new KeyValue("cashback", cashbackRating));
        params.add(new KeyValue("review", review));
        // A POST, where the loaders here use GET.
        ApiRequest.send(context, HttpMethod.POST, ApiEndpoints.addShopReviewUrl, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // Same mapping as ApiResponse.from: for example "success" gives SUCCESS, "Failure"
                // gives FAILURE and "pending" gives SOME_THING_WENT_WRONG.
                ApiResponse result = new ApiResponse();
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if (status.equalsIgnoreCase("SUCCESS")) {
                        result.status = ResultStatus.SUCCESS;
                    } else if (status.equalsIgnoreCase("FAILURE")) {
                        result.status = ResultStatus.FAILURE;
                    } else {
                        result.status = ResultStatus.SOME_THING_WENT_WRONG;
                    }
                    result.message = AppUtils.getJsonString(object, "message");
                } catch (Exception e) {
                    // A body that is not JSON or has no status lands here, and message then stays
                    // null.
                    result.status = ResultStatus.SOME_THING_WENT_WRONG;
                }
                callback.onResponse(result);
            }
        });
    }

    /**
     * Shared by both loadShops overloads, so a change to how shops parse reaches the paged and the
     * category call alike.
     */
    private static TaggedList<Shop> parseShops(String response) {
        TaggedList<Shop> shops = ApiRequest.parseList(response, new ApiRequest.ItemParser<Shop>() {
            @Override
            public Shop parse(JSONObject obj) throws Exception {
                return Shop.parse(obj);
            }
        });
        return shops;
    }

    /** The gratis categories (the tabs after the first), as an ArrayList of GratisCategory. */
    public void loadGratisCategories(final ResponseCallback callback) {
        ApiRequest.send(context, HttpMethod.GET, ApiEndpoints.gratisCategoriesUrl, new ArrayList<KeyValue>(), new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // Unlike the other list loaders this collects into a plain ArrayList with no
                // status, so if an element fails, the items parsed before it are handed on and the
                // caller cannot tell that from a short list.
                ArrayList<app.client.model.GratisCategory> categories = new ArrayList<>();
                try {
                    // The status key is not read, so a data array is used whatever status comes
                    // with it.
                    JSONArray data = new JSONObject(response).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        categories.add(app.client.model.GratisCategory.parse(data.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
                callback.onResponse(categories);
            }
        });
    }

    /** The gratis products of a category id (0: all), as a TaggedList of GratisDeal. */
    public void loadGratis(final ResponseCallback callback, int type) {
        ArrayList<KeyValue> params = new ArrayList<>();
        // The id goes as its decimal string, 0 as "0".
        params.add(new KeyValue("category", String.valueOf(type)));
        ApiRequest.send(context, HttpMethod.GET, ApiEndpoints.gratisUrl, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                TaggedList<app.model.GratisDeal> deals = ApiRequest.parseList(response, new ApiRequest.ItemParser<app.model.GratisDeal>() {
                    @Override
                    public app.model.GratisDeal parse(JSONObject obj) throws Exception {
                        return app.model.GratisDeal.parse(obj);
                    }
                });
                callback.onResponse(deals);
            }
        });
    }

    /** Searches stores, deals and categories; hands on the raw body. */
    public void search(final ResponseCallback callback, String query, int offset, int limit) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("q", query));
        params.add(new KeyValue("offset", String.valueOf(offset)));
        params.add(new KeyValue("limit", String.valueOf(limit)));
        ApiRequest.send(context, HttpMethod.GET, ApiEndpoints.searchUrl, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // The body goes on unparsed, so the caller reads the JSON of the search results
                // itself.
                callback.onResponse(response);
            }
        });
    }

    // ----- competitions -----

    /** The questions of a competition; hands on a TaggedList of Question with the call's status. */
    public void loadQuestions(final ResponseCallback callback, int competitionId) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("competitionid", String.valueOf(competitionId)));
        ApiRequest.send(context, HttpMethod.GET, ApiEndpoints.competitionQuestionsUrl, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // Each element goes through Question.parse, the same pattern as the shop and
                // review loaders.
                TaggedList<app.core.data.model.Question> questions = ApiRequest.parseList(response, new ApiRequest.ItemParser<app.core.data.model.Question>() {
                    @Override
                    public app.core.data.model.Question parse(JSONObject obj) throws Exception {
                        return app.core.data.model.Question.parse(obj);
                    }
                });
                callback.onResponse(questions);
            }
        });
    }

    /**
     * Joins the user to a competition with the answers (question ids and answers comma
     * separated), the join cost and, for a store transaction, the uploaded file's path; hands on
     * an ApiResponse.
     */
    public void joinCompetition(final ResponseCallback callback, int competitionId, String questionIds, String answers, String open,
                                String joinType, float joinCost, String type, String extraParameter, String pdfPath) {
        ArrayList<KeyValue> params = new ArrayList<>();
        // The user id is read from the static AppState.userId, not passed in, so it must be set
        // before this is called.
        params.add(new KeyValue("userid", String.valueOf(com.velderen.general.AppState.userId)));
        params.add(new KeyValue("competitionid", String.valueOf(competitionId)));
        params.add(new KeyValue("questionids", questionIds));
        params.add(new KeyValue("answers", answers));
        params.add(new KeyValue("open", open));
        params.add(new KeyValue("jointype", joinType));
        // The float goes through String.valueOf, so 2.5f is sent as "2.5" and 0 as "0.0".
        params.add(new KeyValue("joincost", String.valueOf(joinCost)));
        params.add(new KeyValue("type", type));
        params.add(new KeyValue("extra", extraParameter));
        params.add(new KeyValue("pdfpath", pdfPath));
        ApiRequest.send(context, HttpMethod.POST, ApiEndpoints.competitionJoinUrl, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // ApiResponse.from does the status and message mapping that submitReview writes
                // out inline.
                callback.onResponse(ApiResponse.from(response));
            }
        });
    }
}
