package stub;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in's promo calls: the testimonial and referral texts and the theme pages (content/
 * <name>), the competitions (list with the caller's joins, questions, file upload, the store
 * transaction check and joining, which costs the join cost and is refused twice or with missing
 * answers) and testimonials (list, photo upload, posting one, listed afterwards). Data under db
 * "promo" from seed-promo.json.
 */
class PromoRoutes {

    static void register(ApiStub stub) throws Exception {
        stub.db.put("promo", ApiStub.seed("seed-promo.json"));
        final JSONObject data = stub.db.getJSONObject("promo");

        for (final String name : new String[]{"testimonial", "cashboost"}) {
            stub.route("content/" + name, r -> {
                if (stub.authorized(r) == null) {
                    return ApiStub.failure("Not signed in");
                }
                return ApiStub.success().put("data", data.getJSONObject("content").getJSONObject(name));
            });
        }
        JSONArray themes = data.getJSONArray("themes");
        for (int i = 0; i < themes.length(); i++) {
            final JSONObject theme = themes.getJSONObject(i);
            stub.route("content/" + theme.getInt("id"), r -> {
                JSONObject answer = new JSONObject(theme.toString());
                answer.remove("id");
                return stub.authorized(r) == null ? ApiStub.failure("Not signed in") : answer.put("status", "SUCCESS");
            });
        }

        stub.route("competitions", r -> {
            JSONObject user = stub.authorized(r);
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            JSONArray running = new JSONArray().put(header("Running competitions"));
            JSONArray finished = new JSONArray().put(header("Finished competitions"));
            for (JSONObject competition : ApiStub.items(data.getJSONArray("competitions"))) {
                JSONObject row = new JSONObject(competition.toString());
                row.remove("questions");
                row.remove("joinedBy");
                row.put("joined", joined(competition, user) ? "yes" : "no");
                (ended(competition) ? finished : running).put(row);
            }
            for (int i = 0; i < finished.length(); i++) {
                running.put(finished.get(i));
            }
            return ApiStub.success().put("data", running);
        });
        stub.route("competition/questions", r -> {
            JSONObject competition = find(data, r.param("competitionid"));
            if (stub.authorized(r) == null || competition == null) {
                return ApiStub.failure("Unknown competition");
            }
            return ApiStub.success().put("data", competition.getJSONArray("questions"));
        });
        stub.route("competition/upload", r -> {
            JSONObject user = stub.authorized(r);
            if (user == null || find(data, r.param("competitionid")) == null) {
                return ApiStub.failure("Unknown competition");
            }
            byte[] file = Base64.getDecoder().decode(r.param("file"));
            if (!new String(file, StandardCharsets.ISO_8859_1).startsWith("%PDF")) {
                return ApiStub.failure("Only PDF files can be uploaded");
            }
            String path = "uploads/" + user.getInt("userId") + "_" + r.param("competitionid") + "_" + r.param("filename");
            data.getJSONArray("uploads").put(path);
            return ApiStub.success().put("path", path);
        });
        stub.route("competition/status", r -> {
            JSONObject user = stub.authorized(r);
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            int count = 0;
            for (JSONObject purchase : ApiStub.items(data.getJSONArray("transactions"))) {
                if (purchase.getInt("userId") == user.getInt("userId") && r.param("storeid").equals(String.valueOf(purchase.getInt("storeId")))
                        && purchase.getString("date").compareTo(r.param("date")) <= 0) {
                    count++;
                }
            }
            if (count == 0) {
                return ApiStub.failure("You have no purchase at this shop before " + r.param("date"));
            }
            return ApiStub.success().put("data", new JSONObject().put("transactions", count));
        });
        stub.route("competition/join", r -> {
            JSONObject user = stub.authorized(r);
            JSONObject competition = find(data, r.param("competitionid"));
            if (user == null || competition == null || ended(competition)) {
                return ApiStub.failure("This competition is closed");
            }
            if (joined(competition, user)) {
                return ApiStub.failure("You have already joined this competition");
            }
            String type = competition.getString("type");
            if (type.matches("(?i)question|image|quiz")) {
                JSONArray questions = competition.getJSONArray("questions");
                StringBuilder ids = new StringBuilder();
                for (int i = 0; i < questions.length(); i++) {
                    ids.append(i == 0 ? "" : ",").append(questions.getJSONObject(i).getInt("id"));
                }
                if (!ids.toString().equals(r.param("questionids")) || r.param("answers").split(",", -1).length != questions.length()
                        || r.param("answers").matches(".*(^|,)\\s*(,|$).*")) {
                    return ApiStub.failure("Please answer every question");
                }
            }
            if (type.equalsIgnoreCase("StoreTransaction") && competition.getInt("uploadRequired") == 1
                    && !ApiStub.contains(data.getJSONArray("uploads"), r.param("pdfpath"))) {
                return ApiStub.failure("Please upload your receipt first");
            }
            double cost = competition.getString("joinType").equalsIgnoreCase("Free") ? 0 : competition.getDouble("joinCost");
            if (user.getDouble("balance") < cost) {
                return ApiStub.failure("Your balance is too low to join");
            }
            user.put("balance", user.getDouble("balance") - cost);
            competition.getJSONArray("joinedBy").put(user.getInt("userId"));
            competition.put("participants", competition.getInt("participants") + 1);
            return ApiStub.success().put("message", "You have joined " + competition.getString("title"));
        });

        stub.route("testimonials", r -> {
            if (stub.authorized(r) == null) {
                return ApiStub.failure("Not signed in");
            }
            return ApiStub.success().put("data", data.getJSONArray("testimonials"));
        });
        stub.route("testimonial/image", r -> {
            JSONObject user = stub.authorized(r);
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            if (Base64.getDecoder().decode(r.param("image")).length == 0) {
                return ApiStub.failure("The photo is empty");
            }
            String path = user.getInt("userId") + "_" + UUID.randomUUID() + ".jpg";
            data.getJSONArray("images").put(path);
            return ApiStub.success().put("path", path);
        });
        stub.route("testimonial/add", r -> {
            JSONObject user = stub.authorized(r);
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            if (ApiStub.contains(data.getJSONArray("testimonialsSent"), String.valueOf(user.getInt("userId")))) {
                return ApiStub.failure("You have already sent a testimonial");
            }
            if (!ApiStub.contains(data.getJSONArray("images"), user.getInt("userId") + "_" + r.param("testimonial_image"))) {
                return ApiStub.failure("Please add a photo of yourself");
            }
            if (r.param("details").length() < 200 || r.param("storeids").isEmpty()) {
                return ApiStub.failure("Please write at least 200 characters and choose your shops");
            }
            JSONObject testimonial = new JSONObject().put("name", r.param("name")).put("title", r.param("title"))
                    .put("details", r.param("details")).put("bespaard", r.param("bespaard"))
                    .put("imageUrl", "testimonials/" + r.param("testimonial_image"))
                    .put("rating", Double.parseDouble(r.param("rating"))).put("storeIds", r.param("storeids"));
            JSONArray testimonials = data.getJSONArray("testimonials");
            JSONArray newestFirst = new JSONArray().put(testimonial);
            for (int i = 0; i < testimonials.length(); i++) {
                newestFirst.put(testimonials.get(i));
            }
            data.put("testimonials", newestFirst);
            data.getJSONArray("testimonialsSent").put(String.valueOf(user.getInt("userId")));
            return ApiStub.success().put("message", "Thank you for your testimonial");
        });
    }

    private static JSONObject header(String title) throws Exception {
        return new JSONObject().put("type", "header").put("title", title);
    }

    /** Ended when its end date (dd-MM-yyyy) lies before today. */
    private static boolean ended(JSONObject competition) throws Exception {
        Date end = new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(competition.getString("endDate"));
        Date today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        return end.before(today);
    }

    private static boolean joined(JSONObject competition, JSONObject user) throws Exception {
        return ApiStub.contains(competition.getJSONArray("joinedBy"), String.valueOf(user.getInt("userId")));
    }

    private static JSONObject find(JSONObject data, String id) throws Exception {
        return ApiStub.find(data.getJSONArray("competitions"), "id", id);
    }
}
