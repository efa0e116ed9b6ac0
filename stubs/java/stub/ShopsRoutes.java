package stub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in's shops calls: the shop lists (all, by tab or by category), one shop, the shop
 * categories, and the reviews of a shop, read and posted.
 */
class ShopsRoutes {

    static void register(ApiStub stub) throws Exception {
        stub.db.put("shops", ApiStub.seed("seed-shops.json"));
        JSONObject data = stub.db.getJSONObject("shops");

        stub.route("shops", r -> {
            JSONObject user = stub.authorized(r);
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            String category = r.param("category");
            List<JSONObject> shops = new ArrayList<>();
            for (JSONObject shop : ApiStub.items(data.getJSONArray("shops"))) {
                if (category.isEmpty()
                        || category.equals("new") && shop.getBoolean("isNew")
                        || category.equals("exclusive") && shop.getBoolean("exclusive")
                        || category.equals("favorite") && isFavourite(data, user, shop)
                        || category.equals("best") && rating(data, shop) >= 8
                        || category.matches("\\d+") && ApiStub.contains(shop.getJSONArray("categories"), category)) {
                    shops.add(shop);
                }
            }
            if (!category.matches("|new|exclusive|favorite|best") && !isCategory(data, category)) {
                return ApiStub.failure("Unknown category");
            }
            // the best shops by rating, the others by popularity
            Map<JSONObject, Double> order = new IdentityHashMap<>();
            for (JSONObject shop : shops) {
                order.put(shop, category.equals("best") ? -rating(data, shop) : -shop.getInt("clicks"));
            }
            shops.sort(Comparator.comparingDouble(order::get));
            int offset = r.param("offset").isEmpty() ? 0 : Integer.parseInt(r.param("offset"));
            int limit = r.param("limit").isEmpty() ? shops.size() : Integer.parseInt(r.param("limit"));
            JSONArray answer = new JSONArray();
            for (int i = offset; i < shops.size() && i < offset + limit; i++) {
                answer.put(view(data, user, shops.get(i)));
            }
            return ApiStub.success().put("data", answer);
        });
        stub.route("shop", r -> {
            JSONObject user = stub.authorized(r);
            JSONObject shop = findShop(data, r.param("storeid"));
            if (user == null || shop == null) {
                return ApiStub.failure(user == null ? "Not signed in" : "Unknown shop");
            }
            return ApiStub.success().put("data", view(data, user, shop));
        });
        stub.route("shop/categories", r -> ApiStub.success().put("data", data.getJSONArray("categories")));
        stub.route("shop/reviews", r -> {
            JSONObject shop = findShop(data, r.param("storeid"));
            if (shop == null) {
                return ApiStub.failure("Unknown shop");
            }
            JSONArray answer = new JSONArray();
            List<JSONObject> reviews = ApiStub.items(data.getJSONArray("reviews"));
            for (int i = reviews.size() - 1; i >= 0; i--) {
                JSONObject review = reviews.get(i);
                if (review.getInt("storeId") == shop.getInt("storeId")) {
                    answer.put(new JSONObject().put("name", review.getString("name")).put("rating", overall(review))
                            .put("review", review.getString("review")).put("date", review.getString("date")));
                }
            }
            return ApiStub.success().put("data", answer);
        });
        stub.route("shop/review", r -> {
            JSONObject user = stub.signedIn(r);
            JSONObject shop = findShop(data, r.param("storeid"));
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            if (shop == null) {
                return ApiStub.failure("Unknown shop");
            }
            if (reviewOf(data, user, shop) != null) {
                return ApiStub.failure("You have already reviewed " + shop.getString("name"));
            }
            JSONObject review = new JSONObject().put("storeId", shop.getInt("storeId")).put("userId", user.getInt("userId"));
            for (String part : new String[]{"shop", "price", "shipping", "service", "cashback"}) {
                String value = r.param(part);
                if (!value.matches("\\d+") || Integer.parseInt(value) < 2 || Integer.parseInt(value) > 10) {
                    return ApiStub.failure("Please rate every part with 1 to 5 stars");
                }
                review.put(part, Integer.parseInt(value));
            }
            if (r.param("name").trim().isEmpty()) {
                return ApiStub.failure("Please enter your name");
            }
            if (r.param("review").trim().length() < 200) {
                return ApiStub.failure("Your review must be at least 200 characters long");
            }
            review.put("name", r.param("name").trim()).put("review", r.param("review").trim())
                    .put("date", LocalDate.now().toString());
            data.getJSONArray("reviews").put(review);
            return ApiStub.success().put("message", "Thank you for your review");
        });
        stub.route("content/storeReview", r -> ApiStub.success().put("data", data.getJSONObject("reviewForm")));
    }

    /** A shop as the app sees it: its rating from its reviews, and the user's favourite and review marks. */
    private static JSONObject view(JSONObject data, JSONObject user, JSONObject shop) throws Exception {
        JSONObject answer = new JSONObject();
        for (String key : new String[]{"storeId", "name", "imageUrl", "cashBack", "cashbackType", "shortDesc",
                "description", "storeLink"}) {
            answer.put(key, shop.get(key));
        }
        return answer.put("rating", rating(data, shop)).put("favourite", isFavourite(data, user, shop))
                .put("isReview", reviewOf(data, user, shop) == null ? 0 : 1);
    }

    /** The average of the shop's reviews, or its seed rating while it has none. */
    private static double rating(JSONObject data, JSONObject shop) throws Exception {
        double sum = 0;
        int count = 0;
        for (JSONObject review : ApiStub.items(data.getJSONArray("reviews"))) {
            if (review.getInt("storeId") == shop.getInt("storeId")) {
                sum += overall(review);
                count++;
            }
        }
        return count == 0 ? shop.getDouble("rating") : sum / count;
    }

    private static double overall(JSONObject review) throws Exception {
        return (review.getInt("shop") + review.getInt("price") + review.getInt("shipping") + review.getInt("service")
                + review.getInt("cashback")) / 5.0;
    }

    private static JSONObject reviewOf(JSONObject data, JSONObject user, JSONObject shop) throws Exception {
        for (JSONObject review : ApiStub.items(data.getJSONArray("reviews"))) {
            if (review.getInt("storeId") == shop.getInt("storeId") && review.getInt("userId") == user.getInt("userId")) {
                return review;
            }
        }
        return null;
    }

    private static boolean isFavourite(JSONObject data, JSONObject user, JSONObject shop) throws Exception {
        JSONArray ids = data.getJSONObject("favourites").optJSONArray(String.valueOf(user.getInt("userId")));
        return ids != null && ApiStub.contains(ids, String.valueOf(shop.getInt("storeId")));
    }

    private static boolean isCategory(JSONObject data, String id) throws Exception {
        return ApiStub.find(data.getJSONArray("categories"), "categoryId", id) != null;
    }

    private static JSONObject findShop(JSONObject data, String storeId) throws Exception {
        return ApiStub.find(data.getJSONArray("shops"), "storeId", storeId);
    }
}
