package stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in's calls of the banner and cashmail screens: banners (a banner earns once, so a
 * clicked one is no longer listed), banner shops and their clicks, the user's unread and read
 * cashmails, page texts and the deals a user can share with a personal link.
 */
class BannersRoutes {

    static void register(ApiStub stub) throws Exception {
        stub.db.put("banners", ApiStub.seed("seed-banners.json"));
        final JSONObject data = stub.db.getJSONObject("banners");

        stub.route("banners", r -> {
            JSONObject user = stub.signedIn(r);
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            JSONArray list = new JSONArray();
            for (JSONObject banner : ApiStub.items(data.getJSONArray("banners"))) {
                if (!ApiStub.contains(clicks(user), banner.getString("name"))) {
                    list.put(banner);
                }
            }
            return ApiStub.success().put("data", list);
        });
        stub.route("banners/shops", r -> stub.authorized(r) == null ? ApiStub.failure("Not signed in")
                : ApiStub.success().put("data", data.getJSONArray("shops")));
        stub.route("banners/click", r -> {
            JSONObject user = stub.signedIn(r);
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            JSONObject banner = ApiStub.find(data.getJSONArray("banners"), "name", r.param("name"));
            if (banner == null) {
                return ApiStub.failure("Unknown banner");
            }
            if (ApiStub.contains(clicks(user), banner.getString("name"))) {
                return ApiStub.failure("You already earned this banner");
            }
            clicks(user).put(banner.getString("name"));
            user.put("balance", user.getDouble("balance") + banner.getDouble("amount"));
            return ApiStub.success().put("message", "Added to your balance");
        });
        stub.route("shops/click", r -> {
            JSONObject user = stub.signedIn(r);
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            if (ApiStub.find(data.getJSONArray("shops"), "shopId", r.param("shopid")) == null) {
                return ApiStub.failure("Unknown shop");
            }
            data.getJSONArray("shopClicks").put(new JSONObject().put("userId", user.getInt("userId"))
                    .put("shopId", Integer.parseInt(r.param("shopid"))).put("type", r.param("type"))
                    .put("platform", r.param("platform")).put("version", r.param("version")));
            return ApiStub.success().put("message", "Click counted");
        });
        for (final String state : new String[]{"unread", "read"}) {
            stub.route("cashmails/" + state, r -> {
                JSONObject user = stub.signedIn(r);
                if (user == null) {
                    return ApiStub.failure("Not signed in");
                }
                JSONArray list = new JSONArray();
                for (JSONObject mail : ApiStub.items(data.getJSONArray("cashmails"))) {
                    boolean read = ApiStub.contains(mail.getJSONArray("readBy"), String.valueOf(user.getInt("userId")));
                    if (read == state.equals("read")) {
                        list.put(new JSONObject(mail.toString()).put("emailStatus", state));
                    }
                }
                return ApiStub.success().put("data", list);
            });
        }
        final JSONObject pages = data.getJSONObject("pages");
        for (java.util.Iterator<String> names = pages.keys(); names.hasNext(); ) {
            final String name = names.next();
            stub.route("content/" + name, r -> ApiStub.success().put("data", pages.getJSONObject(name)));
        }
        stub.route("delen", r -> {
            JSONObject user = stub.signedIn(r);
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            return ApiStub.success().put("data", linked(data.getJSONArray("delen"), user));
        });
    }

    /** Copies of the deals, each with the user's own link to its shop. */
    static JSONArray linked(JSONArray deals, JSONObject user) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject deal : ApiStub.items(deals)) {
            list.put(new JSONObject(deal.toString())
                    .put("storeLinkUser", deal.getString("storeLink") + "?ref=" + user.getInt("userId")));
        }
        return list;
    }

    private static JSONArray clicks(JSONObject user) throws Exception {
        if (!user.has("bannerClicks")) {
            user.put("bannerClicks", new JSONArray());
        }
        return user.getJSONArray("bannerClicks");
    }
}
