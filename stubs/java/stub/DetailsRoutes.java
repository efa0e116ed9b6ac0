package stub;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The personal-details calls of the stand-in: e-mail, password and bank changes (user/update by
 * info_type, other updates go on to the account area's handler), the MasterCard and its order and
 * terms, the date of birth, the extra questions, and closing the account or taking the reward for
 * staying. user/profile also carries the card and bank fields.
 */
class DetailsRoutes {

    static void register(ApiStub stub) throws Exception {
        JSONObject details = ApiStub.seed("seed-details.json");
        stub.db.put("details", details);
        for (JSONObject user : stub.users()) {
            JSONObject extra = details.getJSONObject("users").optJSONObject(String.valueOf(user.getInt("userId")));
            for (String key : new String[]{"cardName", "cardNumber", "bankAccountName", "iban", "bicCode"}) {
                user.put(key, extra == null ? "" : extra.getString(key));
            }
            user.put("rewardTaken", extra != null && extra.getBoolean("rewardTaken"));
        }

        final ApiStub.Handler update = stub.handler("user/update");
        stub.route("user/update", r -> {
            String type = r.param("info_type");
            if (!type.equals("newemail") && !type.equals("update_email") && !type.equals("updatebank")) {
                return update.handle(r);
            }
            JSONObject user = stub.authorized(r);
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            if (type.equals("newemail")) {
                String email = r.param("email").trim();
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return ApiStub.failure("The e-mail address is not valid");
                }
                if (stub.findUser(email) != null) {
                    return ApiStub.failure("The e-mail address //1 is already in use");
                }
                user.put("email", email);
                return ApiStub.success().put("message", "Your e-mail address is changed");
            }
            if (type.equals("update_email")) {
                String password = decrypt(r.param("pass"), details.getString("encryptionKey"));
                if (password == null || password.length() < 6 || password.length() > 20) {
                    return ApiStub.failure("The new password must have 6 to 20 characters");
                }
                user.put("password", password);
                return ApiStub.success().put("message", "Your password is changed");
            }
            String iban = r.param("bacs_acc_number").replace(" ", "").toUpperCase(Locale.ROOT);
            if (r.param("bacs_acc_name").trim().length() < 3 || !validIban(iban) || r.param("woonplaats").trim().isEmpty()) {
                return ApiStub.failure("The bank details are not valid");
            }
            user.put("bankAccountName", r.param("bacs_acc_name")).put("iban", iban)
                    .put("bicCode", r.param("bacs_bic_code")).put("city", r.param("woonplaats"));
            return ApiStub.success().put("message", "Your bank details are saved");
        });

        final ApiStub.Handler profile = stub.handler("user/profile");
        stub.route("user/profile", r -> {
            JSONObject answer = profile.handle(r);
            JSONObject user = stub.authorized(r);
            if (user != null && answer.has("data")) {
                for (String key : new String[]{"cardName", "cardNumber", "bankAccountName", "iban", "bicCode"}) {
                    answer.getJSONObject("data").put(key, user.getString(key));
                }
            }
            return answer;
        });

        stub.route("mastercard", r -> {
            JSONObject user = stub.authorized(r);
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            if (!r.param("cardnumber").matches("\\d{9,19}")) {
                return ApiStub.failure("The card number is not valid");
            }
            user.put("cardNumber", r.param("cardnumber"));
            return ApiStub.success().put("message", "Your card is linked");
        });
        stub.route("mastercard/order", r -> {
            JSONObject user = stub.authorized(r);
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            for (String key : new String[]{"first_name", "last_name", "email", "address1", "house_number", "postcode", "city",
                    "dob", "mobile_number", "gender", "name_on_card"}) {
                if (r.param(key).trim().isEmpty()) {
                    return ApiStub.failure("Please fill in all required fields");
                }
            }
            if (date(r.param("dob")) == null) {
                return ApiStub.failure("The date of birth is not valid");
            }
            if (!ApiStub.contains(details.getJSONArray("countries"), r.param("country_code"))) {
                return ApiStub.failure("Cards are not sent to this country");
            }
            JSONObject order = new JSONObject().put("userId", user.getInt("userId"));
            for (String key : r.params.keySet()) {
                order.put(key, r.param(key));
            }
            details.getJSONArray("orders").put(order);
            return ApiStub.success().put("message", "Your MasterCard order is received");
        });
        stub.route("mastercard/terms", r -> ApiStub.success().put("data", details.getJSONArray("terms")));

        stub.route("user/dob", r -> {
            JSONObject user = stub.authorized(r);
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            if (!user.getString("dateOfBirth").isEmpty()) {
                return ApiStub.failure("Your date of birth is already set");
            }
            if (date(r.param("dob")) == null) {
                return ApiStub.failure("The date of birth is not valid");
            }
            user.put("dateOfBirth", r.param("dob"));
            return ApiStub.success().put("message", "Your date of birth is saved");
        });

        stub.route("user/questions", r -> {
            JSONObject user = stub.authorized(r);
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            JSONArray questions = details.getJSONArray("questions");
            String key = String.valueOf(user.getInt("userId"));
            if (!r.param("answers").isEmpty()) {
                JSONObject answers = new JSONObject(r.param("answers"));
                for (int i = 0; i < questions.length(); i++) {
                    if (!ApiStub.contains(questions.getJSONObject(i).getJSONArray("options"), answers.optString(String.valueOf(i + 1)))) {
                        return ApiStub.failure("Please answer all questions");
                    }
                }
                details.getJSONObject("answers").put(key, answers);
                return ApiStub.success().put("message", "Your answers are saved");
            }
            JSONObject answers = details.getJSONObject("answers").optJSONObject(key);
            JSONArray data = new JSONArray();
            for (int i = 0; i < questions.length(); i++) {
                data.put(new JSONObject(questions.getJSONObject(i).toString())
                        .put("answer", answers == null ? "" : answers.optString(String.valueOf(i + 1))));
            }
            return ApiStub.success().put("data", data);
        });

        stub.route("content/accountClose", r -> ApiStub.success().put("data", details.getJSONObject("accountClose")));
        stub.route("account/terminate/options", r -> {
            JSONObject user = stub.authorized(r);
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            return ApiStub.success().put("data", details.getJSONArray("reasons")).put("reward", details.getString("reward"))
                    .put("answerRequired", user.getBoolean("rewardTaken") ? "no" : "yes");
        });
        stub.route("account/terminate", r -> {
            JSONObject user = stub.authorized(r);
            if (user == null) {
                return ApiStub.failure("Not signed in");
            }
            if (r.param("action").equals("REACTIVATE")) {
                if (user.getBoolean("rewardTaken")) {
                    return ApiStub.failure("You already took the offer for staying");
                }
                user.put("rewardTaken", true).put("balance", user.getDouble("balance") + details.getDouble("reward"));
                return ApiStub.success().put("message", "Thank you for staying: the reward is added to your balance");
            }
            JSONArray reasons = details.getJSONArray("reasons");
            for (int i = 0; i < reasons.length(); i++) {
                JSONObject reason = reasons.getJSONObject(i);
                if (String.valueOf(reason.getInt("id")).equals(r.param("optionid"))) {
                    if (reason.getInt("inputFlag") == 1 && r.param("answer").trim().isEmpty()) {
                        return ApiStub.failure("Please tell us why you leave");
                    }
                    user.put("accountStatus", "terminated").put("terminationReason", reason.getString("label") + " " + r.param("answer"));
                    return ApiStub.success().put("message", "Your account is closed");
                }
            }
            return ApiStub.failure("Please choose a reason");
        });
    }

    /** The app's password encoding read back: Base64 of a 16-byte IV and AES/CBC/PKCS5 under SHA-256(key)[0..16]. */
    static String decrypt(String encoded, String key) {
        try {
            byte[] data = Base64.getDecoder().decode(encoded);
            byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** ISO 13616 check: the rearranged IBAN as a number modulo 97 is 1. */
    static boolean validIban(String iban) {
        if (!iban.matches("[A-Z]{2}\\d{2}[A-Z0-9]{10,30}")) {
            return false;
        }
        StringBuilder digits = new StringBuilder();
        for (char c : (iban.substring(4) + iban.substring(0, 4)).toCharArray()) {
            digits.append(Character.getNumericValue(c));
        }
        return new BigInteger(digits.toString()).mod(BigInteger.valueOf(97)).intValue() == 1;
    }

    static java.util.Date date(String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
            format.setLenient(false);
            return format.parse(text);
        } catch (Exception e) {
            return null;
        }
    }
}
