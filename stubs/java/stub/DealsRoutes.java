package stub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in's deals calls: the deals of a type, one deal, the clicks out to a shop, the daily
 * deals with their category and city pickers, the gratis products and their categories, and the
 * search over shops, deals and shop categories.
 */
class DealsRoutes {

    static void register(ApiStub stub) throws Exception {
        stub.db.put("deals", ApiStub.seed("seed-deals.json"));
        final JSONObject data = stub.db.getJSONObject("deals");

        stub.route("deals", r -> {
            if (stub.authorized(r) == null) {
                return ApiStub.failure("Not signed in");
            }
            String type = r.param("type");
            if (!type.matches("new|tip|latest|special|kortingscodes")) {
                return ApiStub.failure("Unknown deal type");
            }
            JSONArray answer = new JSONArray();
            for (JSONObject deal : ApiStub.items(data.getJSONArray("deals"))) {
                if (deal.getJSONArray("types").toString().contains("\"" + type + "\"")) {
                    answer.put(deal);
                }
            }
            return ApiStub.success().put("data", answer);
        });
        stub.route("doublecashback", r -> {
            JSONObject user = stub.signedIn(r);
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            return ApiStub.success().put("data", BannersRoutes.linked(data.getJSONArray("doubleCashback"), user));
        });
        stub.route("deal", r -> {
            JSONArray answer = new JSONArray();
            JSONObject deal = ApiStub.find(data.getJSONArray("deals"), "voucherId", r.param("voucherid"));
            if (deal != null) {
                answer.put(deal);
            }
            return ApiStub.success().put("data", answer);
        });
        stub.route("deals/click", r -> {
            JSONObject user = stub.signedIn(r);
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            JSONArray shops = stub.db.getJSONObject("shops").getJSONArray("shops");
            if (ApiStub.find(shops, "storeId", r.param("storeid")) == null) {
                return ApiStub.failure("Unknown shop");
            }
            data.getJSONArray("clicks").put(new JSONObject().put("userId", user.getInt("userId"))
                    .put("type", r.param("type")).put("id", r.param("id")).put("storeId", Integer.parseInt(r.param("storeid"))));
            return ApiStub.success().put("message", "Click counted");
        });
        stub.route("dailydeals", r -> {
            List<JSONObject> deals = new ArrayList<>();
            for (JSONObject deal : ApiStub.items(data.getJSONArray("dailyDeals"))) {
                if ((r.param("category").isEmpty() || r.param("category").equals(deal.get("categoryId").toString()))
                        && (r.param("city").isEmpty() || r.param("city").equals(deal.get("cityId").toString()))) {
                    deals.add(deal);
                }
            }
            int offset = r.param("offset").isEmpty() ? 0 : Integer.parseInt(r.param("offset"));
            int limit = r.param("limit").isEmpty() ? deals.size() : Integer.parseInt(r.param("limit"));
            JSONArray answer = new JSONArray();
            for (int i = offset; i < deals.size() && i < offset + limit; i++) {
                answer.put(deals.get(i));
            }
            return ApiStub.success().put("data", answer);
        });
        stub.route("dailydeals/categories", r -> ApiStub.success().put("data", data.getJSONArray("dailyCategories")));
        stub.route("dailydeals/cities", r -> ApiStub.success().put("data", data.getJSONArray("cities")));
        stub.route("gratis/categories", r -> ApiStub.success().put("data", data.getJSONArray("gratisCategories")));
        stub.route("gratis", r -> {
            String category = r.param("category");
            if (!category.equals("0") && ApiStub.find(data.getJSONArray("gratisCategories"), "categoryId", category) == null) {
                return ApiStub.failure("Unknown category");
            }
            JSONArray answer = new JSONArray();
            for (JSONObject item : ApiStub.items(data.getJSONArray("gratis"))) {
                if (category.equals("0") || category.equals(item.get("categoryId").toString())) {
                    answer.put(item);
                }
            }
            return ApiStub.success().put("data", answer);
        });
        stub.route("search", r -> {
            String q = r.param("q").trim().toLowerCase();
            if (q.isEmpty()) {
                return ApiStub.failure("Nothing to search for");
            }
            JSONObject shopsData = stub.db.getJSONObject("shops");
            JSONObject found = new JSONObject()
                    .put("stores", matching(shopsData.getJSONArray("shops"), q, "name"))
                    .put("deals", matching(data.getJSONArray("deals"), q, "title", "storeName"))
                    .put("categories", matching(shopsData.getJSONArray("categories"), q, "name"));
            return ApiStub.success().put("data", new JSONArray().put(found));
        });
    }

    /** The items whose named text fields contain the query. */
    private static JSONArray matching(JSONArray items, String q, String... fields) throws Exception {
        JSONArray answer = new JSONArray();
        for (JSONObject item : ApiStub.items(items)) {
            for (String field : fields) {
                if (item.optString(field).toLowerCase().contains(q)) {
                    answer.put(item);
                    break;
                }
            }
        }
        return answer;
    }
}
