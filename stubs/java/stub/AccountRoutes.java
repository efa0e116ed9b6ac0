package stub;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The account calls of the stand-in: balance and its details, the profile (address, picture),
 * bank and gift payouts and their sums per year, the cashout catalogue, gift orders paid from the
 * balance, and PayPal payouts. A PayPal account counts as verified only when a test puts its
 * authorization code under "paypalAccounts".
 */
class AccountRoutes {

    static void register(ApiStub stub) throws Exception {
        JSONObject account = ApiStub.seed("seed-account.json");
        stub.db.put("account", account);
        for (JSONObject user : stub.users()) {
            JSONObject extra = account.getJSONObject("users").optJSONObject(String.valueOf(user.getInt("userId")));
            for (String key : new String[]{"street", "houseNumber", "suffix", "postCode", "city", "imageUrl"}) {
                user.put(key, extra == null ? "" : extra.getString(key));
            }
            user.put("coins", extra == null ? 0 : extra.getInt("coins"));
            user.put("lockState", extra == null ? 0 : extra.getInt("lockState"));
        }

        stub.route("balance", r -> {
            JSONObject user = stub.authorized(r);
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            JSONArray lines = new JSONArray(listOf(account, "balanceLines", user).toString());
            lines.put(new JSONObject().put("identifier", "total").put("title", "Total balance")
                    .put("amount", money(user.getDouble("balance"))).put("coins", "0"));
            lines.put(new JSONObject().put("identifier", "coins").put("title", "Cash coins")
                    .put("amount", "0").put("coins", String.valueOf(user.getInt("coins"))));
            return ApiStub.success().put("data", lines);
        });
        stub.route("balance/detail", r -> {
            JSONObject user = stub.authorized(r);
            JSONObject details = user == null ? null : account.getJSONObject("balanceDetails").optJSONObject(String.valueOf(user.getInt("userId")));
            if (details == null || !details.has(r.param("identifier"))) {
                return ApiStub.failure("No details");
            }
            return ApiStub.success().put("data", details.getJSONArray(r.param("identifier")));
        });
        stub.route("user/profile", r -> {
            JSONObject user = stub.authorized(r);
            return user == null ? ApiStub.failure("Not signed in") : ApiStub.success().put("data", accountProfile(user));
        });
        stub.route("user/image", r -> {
            JSONObject user = stub.authorized(r);
            if (user == null || r.param("image").isEmpty()) {
                return ApiStub.failure(user == null ? "Not signed in" : "No image received");
            }
            String path = "images/" + user.getInt("userId") + "-" + r.param("image").length() + ".jpg";
            user.put("imageUrl", path);
            return ApiStub.success().put("path", path).put("resource_path", path);
        });
        stub.route("user/update", r -> {
            JSONObject user = stub.authorized(r);
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            for (String key : new String[]{"first_name", "last_name", "street1", "house_number", "postcode", "city", "phone"}) {
                if (r.param(key).trim().isEmpty()) {
                    return ApiStub.failure("Please fill in all required fields");
                }
            }
            user.put("firstName", r.param("first_name")).put("lastName", r.param("last_name"))
                    .put("street", r.param("street1")).put("houseNumber", r.param("house_number"))
                    .put("suffix", r.param("suffix")).put("postCode", r.param("postcode")).put("city", r.param("city"))
                    .put("phoneNumber", r.param("phone")).put("dateOfBirth", r.param("dob")).put("gender", r.param("gender"));
            return ApiStub.success().put("message", "Your details are saved");
        });
        stub.route("session", r -> stub.authorized(r) == null
                ? ApiStub.failure("Your session has expired") : ApiStub.success().put("message", "Session active"));
        stub.route("payouts/bank", r -> {
            JSONObject user = stub.authorized(r);
            return user == null ? ApiStub.failure("Not signed in") : ApiStub.success().put("data", listOf(account, "bankPayouts", user));
        });
        stub.route("payouts/gifts", r -> {
            JSONObject user = stub.authorized(r);
            return user == null ? ApiStub.failure("Not signed in") : ApiStub.success().put("data", listOf(account, "giftOrders", user));
        });
        // the paid bank payouts summed per year of payment
        stub.route("payouts/annual", r -> {
            JSONObject user = stub.authorized(r);
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            JSONObject sums = new JSONObject();
            JSONArray payouts = listOf(account, "bankPayouts", user);
            for (int i = 0; i < payouts.length(); i++) {
                JSONObject payout = payouts.getJSONObject(i);
                if (payout.getString("status").equals("betaald")) {
                    String year = payout.getString("paymentDate").substring(0, 4);
                    sums.put(year, sums.optDouble(year, 0) + payout.getDouble("paidAmount"));
                }
            }
            JSONArray data = new JSONArray();
            for (String year : new java.util.TreeSet<>(sums.keySet())) {
                data.put(new JSONObject().put("year", year).put("amount", money(sums.getDouble(year))));
            }
            return ApiStub.success().put("data", data);
        });
        stub.route("cashout/catalogue", r -> ApiStub.success().put("data", account.getJSONObject("catalogue")));
        stub.route("cashout/bonus", r -> ApiStub.success().put("data", account.getJSONArray("bonusTiers")));
        // a cart paid from the balance: priced from the catalogue, refused when the balance is too low
        stub.route("cashout/order", r -> {
            JSONObject user = stub.authorized(r);
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            JSONArray lines = new JSONArray(r.param("items"));
            JSONArray items = account.getJSONObject("catalogue").getJSONArray("items");
            double total = 0;
            JSONArray orders = new JSONArray();
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                for (int j = 0; j < items.length(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    if (item.getInt("id") == line.getInt("id") && line.getInt("quantity") > 0) {
                        total += item.getDouble("price") * line.getInt("quantity");
                        orders.put(new JSONObject().put("name", line.getInt("quantity") + " x " + item.getString("name"))
                                .put("amount", money(item.getDouble("value") * line.getInt("quantity")))
                                .put("date", today()).put("status", "onverzonden"));
                    }
                }
            }
            if (orders.length() == 0) {
                return ApiStub.failure("Your cart is empty");
            }
            if (total > user.getDouble("balance")) {
                return ApiStub.failure("Your balance is too low for this order");
            }
            user.put("balance", user.getDouble("balance") - total);
            JSONObject giftOrders = account.getJSONObject("giftOrders");
            String id = String.valueOf(user.getInt("userId"));
            if (!giftOrders.has(id)) {
                giftOrders.put(id, new JSONArray());
            }
            for (int i = 0; i < orders.length(); i++) {
                giftOrders.getJSONArray(id).put(orders.get(i));
            }
            return ApiStub.success().put("message", "Your order of " + money(total) + " is placed");
        });
        stub.route("cashout/paypal", r -> {
            JSONObject user = stub.authorized(r);
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            if (!r.param("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return ApiStub.failure("Please verify your PayPal account first");
            }
            double amount = Double.parseDouble(r.param("amount").replace(".", "").replace(',', '.'));
            if (amount > user.getDouble("balance")) {
                return ApiStub.failure("Your balance is too low for this payout");
            }
            user.put("balance", user.getDouble("balance") - amount);
            account.getJSONArray("paypalPayouts").put(new JSONObject().put("userId", user.getInt("userId"))
                    .put("email", r.param("email")).put("amount", amount));
            return ApiStub.success().put("message", "Your payout of " + money(amount) + " to " + r.param("email") + " is requested");
        });
        // PayPal can't be reached: an authorization is verified only when a test has put its code in the data
        stub.route("paypal/authorization", r -> {
            JSONObject paypal = account.getJSONObject("paypalAccounts").optJSONObject(r.param("code"));
            return paypal == null ? new JSONObject().put("verified", "false") : new JSONObject(paypal.toString()).put("verified", "true");
        });
    }

    private static JSONArray listOf(JSONObject account, String key, JSONObject user) throws Exception {
        JSONArray list = account.getJSONObject(key).optJSONArray(String.valueOf(user.getInt("userId")));
        return list == null ? new JSONArray() : list;
    }

    private static JSONObject accountProfile(JSONObject user) throws Exception {
        JSONObject profile = ApiStub.profile(user);
        for (String key : new String[]{"imageUrl", "lockState"}) {
            profile.put(key, user.get(key));
        }
        return profile;
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static String today() {
        Calendar now = Calendar.getInstance();
        return String.format(Locale.US, "%04d-%02d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
    }
}
