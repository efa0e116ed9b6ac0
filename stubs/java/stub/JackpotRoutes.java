package stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in's jackpot and lottery calls: the jackpot page's texts, today's jackpot and its
 * winners, claiming it and buying tickets; the active lottery with the caller's lots, joining it
 * (the lots still free go down, a join over them is refused) and the drawn lotteries. Data under
 * db "jackpot" from seed-jackpot.json.
 */
class JackpotRoutes {

    static void register(ApiStub stub) throws Exception {
        stub.db.put("jackpot", ApiStub.seed("seed-jackpot.json"));
        final JSONObject data = stub.db.getJSONObject("jackpot");
        final JSONObject jackpot = data.getJSONObject("jackpot");
        final JSONObject lottery = data.getJSONObject("lottery");

        stub.route("content/jackpot", r -> {
            if (stub.authorized(r) == null) {
                return ApiStub.failure("Not signed in");
            }
            return ApiStub.success().put("data", data.getJSONObject("content").getJSONObject("jackpot"));
        });
        stub.route("jackpot", r -> {
            if (stub.authorized(r) == null) {
                return ApiStub.failure("Not signed in");
            }
            JSONObject answer = new JSONObject();
            for (String key : new String[]{"todayValue", "todayWinner", "allWinner", "jpSettings"}) {
                answer.put(key, jackpot.get(key));
            }
            return ApiStub.success().put("data", answer);
        });
        stub.route("jackpot/claim", r -> {
            JSONObject user = stub.authorized(r);
            JSONObject winner = jackpot.getJSONObject("todayWinner");
            if (user == null || winner.getInt("userid") != user.getInt("userId")) {
                return ApiStub.failure("Only today's winner can claim the jackpot");
            }
            if (winner.getInt("is_claim") == 1) {
                return ApiStub.failure("You have already claimed today's jackpot");
            }
            winner.put("is_claim", 1);
            user.put("balance", user.getDouble("balance") + jackpot.getDouble("todayValue"));
            return ApiStub.success().put("message", "You have won " + jackpot.getString("todayValue") + " cash coins");
        });
        stub.route("jackpot/ticket", r -> {
            JSONObject user = stub.authorized(r);
            if (user == null || !r.param("userid").equals(String.valueOf(user.getInt("userId")))) {
                return ApiStub.failure("Not signed in");
            }
            double cost = jackpot.getJSONArray("jpSettings").getJSONObject(0).getDouble("value");
            if (user.getDouble("balance") < cost) {
                return ApiStub.failure("Your balance is too low for a ticket");
            }
            user.put("balance", user.getDouble("balance") - cost);
            jackpot.getJSONArray("tickets").put(user.getInt("userId"));
            return ApiStub.success().put("message", "Your ticket for today's jackpot is booked");
        });
        stub.route("lottery/active", r -> {
            JSONObject user = stub.authorized(r);
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            if (!lottery.has("active")) {
                return ApiStub.failure("There is no lottery open right now");
            }
            JSONObject active = new JSONObject(lottery.getJSONObject("active").toString());
            return ApiStub.success().put("data", active.put("activatedLots", lotsOf(lottery, user)));
        });
        stub.route("lottery/completed", r -> {
            if (stub.authorized(r) == null) {
                return ApiStub.failure("Not signed in");
            }
            return ApiStub.success().put("data", lottery.getJSONArray("completed"));
        });
        stub.route("lottery/join", r -> {
            JSONObject user = stub.authorized(r);
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            JSONObject active = lottery.optJSONObject("active");
            if (active == null || !r.param("lotteryid").equals(String.valueOf(active.getInt("lotteryId")))) {
                return ApiStub.failure("This lottery is closed");
            }
            int count = Integer.parseInt(r.param("lots"));
            JSONArray lots = lotsOf(lottery, user);
            int free = active.getInt("maxLots") - lots.length();
            if (count < 1 || count > free) {
                return ApiStub.failure("You can activate " + free + " more lots");
            }
            double cost = count * active.getDouble("joinCost");
            if (user.getDouble("balance") < cost) {
                return ApiStub.failure("Your balance is too low for " + count + " lots");
            }
            user.put("balance", user.getDouble("balance") - cost);
            for (int i = 0; i < count; i++) {
                int number = lottery.getInt("nextLot");
                lottery.put("nextLot", number + 1);
                lots.put(String.valueOf(number));
            }
            lottery.getJSONObject("lots").put(String.valueOf(user.getInt("userId")), lots);
            return ApiStub.success().put("message", count + " lots activated");
        });
    }

    /** The lots the user has activated in the active lottery. */
    private static JSONArray lotsOf(JSONObject lottery, JSONObject user) throws Exception {
        JSONArray lots = lottery.getJSONObject("lots").optJSONArray(String.valueOf(user.getInt("userId")));
        return lots == null ? new JSONArray() : lots;
    }
}
