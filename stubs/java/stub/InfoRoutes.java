package stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in's calls of the news, help and information screens: news and their comments (a
 * posted comment is listed afterwards), contact topics and messages and missed cashback reports
 * (each becomes a help ticket of the user), help tickets, FAQ, legal pages, the WhatsApp page and
 * number, the DalveDor page, the online panel subscription and the ads.
 */
class InfoRoutes {

    static void register(ApiStub stub) throws Exception {
        stub.db.put("info", ApiStub.seed("seed-info.json"));
        final JSONObject data = stub.db.getJSONObject("info");
        JSONObject labels = data.getJSONObject("labels");
        for (java.util.Iterator<String> keys = labels.keys(); keys.hasNext(); ) {
            String key = keys.next();
            stub.db.getJSONObject("labels").put(key, labels.getString(key));
        }

        stub.route("news", r -> ApiStub.success().put("data", data.getJSONArray("news")));
        stub.route("news/comments", r -> {
            if (ApiStub.find(data.getJSONArray("news"), "id", r.param("newsid")) == null) {
                return ApiStub.failure("Unknown news item");
            }
            JSONArray list = new JSONArray();
            for (JSONObject comment : ApiStub.items(data.getJSONArray("comments"))) {
                if (comment.get("newsId").toString().equals(r.param("newsid"))) {
                    list.put(comment);
                }
            }
            return ApiStub.success().put("data", list);
        });
        stub.route("news/comment", r -> {
            JSONObject user = stub.signedIn(r);
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            if (ApiStub.find(data.getJSONArray("news"), "id", r.param("newsid")) == null) {
                return ApiStub.failure("Unknown news item");
            }
            String text = r.param("comment").trim();
            if (text.length() < 10 || text.length() > 299) {
                return ApiStub.failure("A comment must have 10 to 299 characters");
            }
            data.getJSONArray("comments").put(new JSONObject().put("newsId", Integer.parseInt(r.param("newsid")))
                    .put("userName", user.getString("firstName")).put("comment", text).put("date", today()));
            return ApiStub.success().put("message", "Thank you, your comment is posted");
        });

        stub.route("contact/topics", r -> ApiStub.success().put("data", data.getJSONArray("contactTopics")));
        stub.route("contact", r -> {
            JSONObject user = stub.signedIn(r);
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            JSONObject topic = ApiStub.find(data.getJSONArray("contactTopics"), "natureId", r.param("topicid"));
            if (topic == null) {
                return ApiStub.failure("Please choose a topic");
            }
            String message = r.param("message").trim();
            if (message.length() < 3 || message.length() > 500) {
                return ApiStub.failure("The message must have 3 to 500 characters");
            }
            int id = addTicket(data, user, topic.getString("name"), message);
            return ApiStub.success().put("message", "Your message is sent as ticket " + id);
        });
        stub.route("missed-checkin", r -> {
            JSONObject user = stub.signedIn(r);
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            if (r.param("shop").trim().isEmpty() || r.param("ordernumber").trim().isEmpty()) {
                return ApiStub.failure("Please enter the shop and the order number");
            }
            if (!r.param("orderdate").matches("\\d{2}-\\d{2}-\\d{4}")) {
                return ApiStub.failure("Please enter the order date as dd-mm-yyyy");
            }
            double amount;
            try {
                amount = Double.parseDouble(r.param("amount").replace(',', '.'));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount <= 0) {
                return ApiStub.failure("Please enter the order amount");
            }
            data.getJSONArray("missedCheckIns").put(new JSONObject().put("userId", user.getInt("userId"))
                    .put("shop", r.param("shop")).put("orderNumber", r.param("ordernumber"))
                    .put("orderDate", r.param("orderdate")).put("amount", amount));
            int id = addTicket(data, user, "Missed cashback: " + r.param("shop"),
                    "Order " + r.param("ordernumber") + " of " + r.param("orderdate") + ", amount " + amount);
            return ApiStub.success().put("message", "Your missed cashback is reported as ticket " + id);
        });
        stub.route("help/tickets", r -> {
            JSONObject user = stub.signedIn(r);
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            JSONArray list = new JSONArray();
            for (JSONObject ticket : ApiStub.items(data.getJSONArray("tickets"))) {
                if (ticket.getInt("userId") == user.getInt("userId")) {
                    list.put(ticket);
                }
            }
            return ApiStub.success().put("data", list);
        });

        stub.route("faq/categories", r -> ApiStub.success().put("data", data.getJSONArray("faqCategories")));
        stub.route("faq/top", r -> {
            List<JSONObject> faqs = ApiStub.items(data.getJSONArray("faqs"));
            faqs.sort((a, b) -> b.optInt("views") - a.optInt("views"));
            int start = Integer.parseInt(r.param("start"));
            int end = Math.min(faqs.size(), start + Integer.parseInt(r.param("limit")));
            return ApiStub.success().put("data", new JSONArray(start < end ? faqs.subList(start, end) : new ArrayList<>()));
        });
        stub.route("faq/questions", r -> {
            if (ApiStub.find(data.getJSONArray("faqCategories"), "categoryId", r.param("categoryid")) == null) {
                return ApiStub.failure("Unknown category");
            }
            JSONArray list = new JSONArray();
            for (JSONObject faq : ApiStub.items(data.getJSONArray("faqs"))) {
                if (faq.get("categoryId").toString().equals(r.param("categoryid"))) {
                    list.put(faq);
                }
            }
            return ApiStub.success().put("data", list);
        });

        final JSONObject legal = data.getJSONObject("legal");
        for (java.util.Iterator<String> names = legal.keys(); names.hasNext(); ) {
            final String name = names.next();
            stub.route("legal/" + name, r -> ApiStub.success().put("data", new JSONArray().put(legal.getJSONObject(name))));
        }

        stub.page("content/whatsapp", r -> data.getString("whatsapp"));
        stub.route("whatsapp/number", r -> {
            JSONObject user = stub.signedIn(r);
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            String phone = r.param("phone").trim();
            if (!phone.matches("\\+?\\d{8,15}")) {
                return ApiStub.failure("Please enter a valid phone number");
            }
            data.getJSONObject("whatsappNumbers").put(String.valueOf(user.getInt("userId")), phone);
            return ApiStub.success().put("message", "You will receive our deals on " + phone);
        });
        stub.page("dalvedor", r -> {
            JSONObject user = stub.signedIn(r);
            return user == null ? "<html><body><p>Please sign in</p></body></html>"
                    : data.getString("dalvedor").replace("%NAME%", user.getString("firstName"));
        });
        stub.route("subscription", r -> {
            JSONObject user = stub.signedIn(r);
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            return ApiStub.success().put("subscribed",
                    data.getJSONObject("subscriptions").optBoolean(String.valueOf(user.getInt("userId")), false));
        });
        stub.route("ads", r -> stub.signedIn(r) == null ? ApiStub.failure("Not signed in")
                : ApiStub.success().put("data", data.getJSONArray("ads")));
    }

    private static int addTicket(JSONObject data, JSONObject user, String subject, String message) throws Exception {
        int id = data.getInt("nextId");
        data.put("nextId", id + 1);
        data.getJSONArray("tickets").put(new JSONObject().put("id", id).put("userId", user.getInt("userId"))
                .put("subject", subject).put("message", message).put("answer", "").put("date", today()).put("status", "New"));
        return id;
    }

    private static String today() {
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    }
}
