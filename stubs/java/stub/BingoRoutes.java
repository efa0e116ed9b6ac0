package stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in's bingo calls: the screen's texts, the running iteration (drawn numbers, winner,
 * seconds running and to the next round), the caller's cards and marked cells, buying a card
 * (price off the balance, at most six), marking a drawn number on a card, and claiming bingo,
 * granted only for a card with a full row, column or diagonal of marked cells. Data under db
 * "bingo" from seed-bingo.json.
 */
class BingoRoutes {

    static void register(ApiStub stub) throws Exception {
        stub.db.put("bingo", ApiStub.seed("seed-bingo.json"));
        final JSONObject data = stub.db.getJSONObject("bingo");
        final JSONObject game = data.getJSONObject("game");
        final JSONObject iteration = data.getJSONObject("iteration");
        iteration.put("startedAt", System.currentTimeMillis() - iteration.getLong("runningSeconds") * 1000);

        stub.route("content/bingo", r -> {
            if (stub.authorized(r) == null) {
                return ApiStub.failure("Not signed in");
            }
            return ApiStub.success().put("data", data.getJSONObject("content"));
        });
        stub.route("bingo/game", r -> {
            if (stub.authorized(r) == null) {
                return ApiStub.failure("Not signed in");
            }
            return new JSONObject(game.toString()).put("iterationid", iteration.getInt("iterationid"))
                    .put("date_created", iteration.getString("date_created"))
                    .put("date_updated", iteration.getString("date_updated"));
        });
        stub.route("bingo/iteration", r -> {
            if (stub.authorized(r) == null || !isCurrent(r, iteration)) {
                return ApiStub.failure("Unknown bingo round");
            }
            JSONArray drawn = iteration.getJSONArray("drawn");
            JSONArray today = new JSONArray();
            for (int i = Math.max(0, drawn.length() - 6); i < drawn.length(); i++) {
                today.put(drawn.get(i));
            }
            long now = System.currentTimeMillis();
            JSONObject answer = ApiStub.success().put("gameid", game.getInt("gameid"));
            for (String key : new String[]{"iterationid", "winnerid", "windate", "is_cashed", "date_created"}) {
                answer.put(key, iteration.get(key));
            }
            answer.put("today_nums", today.join(",")).put("total_drawn", drawn.join(","))
                    .put("sec", String.valueOf((now - iteration.getLong("startedAt")) / 1000));
            if (iteration.has("wonAt")) {
                long next = iteration.getLong("wonAt") + iteration.getLong("pauseSeconds") * 1000;
                answer.put("nextiteration", String.valueOf(Math.max(0, next - now) / 1000));
            }
            return answer;
        });
        stub.route("bingo/cards", r -> {
            JSONObject user = stub.authorized(r);
            if (user == null || !isCurrent(r, iteration)) {
                return ApiStub.failure("Unknown bingo round");
            }
            JSONObject player = player(data, user);
            JSONArray cards = player.getJSONArray("cards");
            JSONObject answer = new JSONObject();
            for (int i = 0; i < 6; i++) {
                answer.put("card" + (i + 1), i < cards.length() ? cards.getString(i) : "");
            }
            return answer.put("is_free", player.getInt("is_free"))
                    .put("selected_nums", player.getJSONArray("selected").join(",").replace("\"", ""));
        });
        stub.route("bingo/winner", r -> {
            if (stub.authorized(r) == null || !isCurrent(r, iteration) || iteration.getInt("winnerid") == 0) {
                return ApiStub.failure("This round has no winner yet");
            }
            return ApiStub.success().put("winnerid", String.valueOf(iteration.getInt("winnerid")));
        });
        stub.route("bingo/card/buy", r -> {
            JSONObject user = stub.authorized(r);
            if (user == null || !r.param("userid").equals(String.valueOf(user.getInt("userId")))) {
                return ApiStub.failure("Not signed in");
            }
            if (!isCurrent(r, iteration) || iteration.getInt("is_cashed") == 1) {
                return ApiStub.failure("This bingo round is closed");
            }
            JSONArray cards = player(data, user).getJSONArray("cards");
            if (cards.length() >= 6) {
                return ApiStub.failure("You already have six cards");
            }
            double price = game.getDouble("price");
            if (user.getDouble("balance") < price) {
                return ApiStub.failure("Your balance is too low to buy a card");
            }
            user.put("balance", user.getDouble("balance") - price);
            JSONArray pool = data.getJSONArray("cardPool");
            int sold = data.getInt("cardsSold");
            cards.put(pool.getString(sold % pool.length()));
            data.put("cardsSold", sold + 1);
            return ApiStub.success().put("message", "Your bingo card is bought");
        });
        stub.route("bingo/select", r -> {
            JSONObject user = stub.authorized(r);
            if (user == null || !isCurrent(r, iteration) || iteration.getInt("is_cashed") == 1) {
                return ApiStub.failure("This bingo round is closed");
            }
            JSONObject player = player(data, user);
            String key = r.param("key");
            String[] cell = key.matches("c[1-6]n[0-9]+") ? key.substring(1).split("n") : null;
            int card = cell == null ? 0 : Integer.parseInt(cell[0]);
            int position = cell == null ? 0 : Integer.parseInt(cell[1]);
            JSONArray cards = player.getJSONArray("cards");
            if (card < 1 || card > cards.length() || position < 1 || position > 25
                    || !cards.getString(card - 1).split(",")[position - 1].equals(r.param("number"))) {
                return ApiStub.failure("This number is not on your card");
            }
            if (!ApiStub.contains(iteration.getJSONArray("drawn"), r.param("number"))) {
                return ApiStub.failure("This number has not been drawn");
            }
            if (ApiStub.contains(player.getJSONArray("selected"), key)) {
                return ApiStub.failure("This number is already marked");
            }
            player.getJSONArray("selected").put(key);
            return ApiStub.success().put("message", "Number marked");
        });
        stub.route("bingo/claim", r -> {
            JSONObject user = stub.authorized(r);
            if (user == null || !isCurrent(r, iteration)) {
                return ApiStub.failure("Not signed in");
            }
            if (iteration.getInt("is_cashed") == 1) {
                return ApiStub.failure("This round already has a winner");
            }
            if (!hasFullLine(player(data, user))) {
                return ApiStub.failure("None of your cards has a full row, column or diagonal");
            }
            iteration.put("winnerid", user.getInt("userId")).put("is_cashed", 1)
                    .put("windate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()))
                    .put("wonAt", System.currentTimeMillis());
            user.put("balance", user.getDouble("balance") + game.getInt("prize"));
            return ApiStub.success().put("message", "Bingo! You won " + game.getInt("prize") + " cash coins");
        });
    }

    private static boolean isCurrent(ApiStub.Request r, JSONObject iteration) throws Exception {
        return r.param("iterationid").equals(String.valueOf(iteration.getInt("iterationid")));
    }

    /** The user's cards and marked cells in this round (none at first). */
    private static JSONObject player(JSONObject data, JSONObject user) throws Exception {
        JSONObject players = data.getJSONObject("players");
        String id = String.valueOf(user.getInt("userId"));
        if (!players.has(id)) {
            players.put(id, new JSONObject().put("cards", new JSONArray()).put("selected", new JSONArray()).put("is_free", 0));
        }
        return players.getJSONObject(id);
    }

    /** Whether one card has all five cells of a row, a column or a diagonal marked. */
    private static boolean hasFullLine(JSONObject player) throws Exception {
        JSONArray selected = player.getJSONArray("selected");
        for (int card = 1; card <= player.getJSONArray("cards").length(); card++) {
            boolean diagonal = true, antiDiagonal = true;
            for (int i = 0; i < 5; i++) {
                boolean row = true, column = true;
                for (int j = 0; j < 5; j++) {
                    row &= ApiStub.contains(selected, "c" + card + "n" + (i * 5 + j + 1));
                    column &= ApiStub.contains(selected, "c" + card + "n" + (j * 5 + i + 1));
                }
                if (row || column) {
                    return true;
                }
                diagonal &= ApiStub.contains(selected, "c" + card + "n" + (i * 6 + 1));
                antiDiagonal &= ApiStub.contains(selected, "c" + card + "n" + (i * 4 + 5));
            }
            if (diagonal || antiDiagonal) {
                return true;
            }
        }
        return false;
    }
}
