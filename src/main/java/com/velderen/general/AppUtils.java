package com.velderen.general;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velderen.NuCash.NL.R;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Static helpers the screens share: resources, JSON fields, messages, checks and the credentials
 * that sign API calls.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";

    /** Keeps the screen's density and font scale in AppState for code that sizes views. */
    public static void initialize(Context context) {
        // Must run before any code that sizes views from AppState.
        AppState.density = context.getResources().getDisplayMetrics().density;
        AppState.fontScale = context.getResources().getConfiguration().fontScale;
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    /** The field as text ("null" for a JSON null), or "" when it is missing. */
    public static String getJsonString(JSONObject obj, String key) {
        try {
            return obj.getString(key);
        } catch (Exception e) {
            // Any failure, including a null obj, gives "".
            return "";
        }
    }

    public static int getJsonInt(JSONObject obj, String key) {
        // A missing or non-numeric value gives 0. A numeric string such as "12" is converted, and
        // 3.9 is truncated to 3.
        return obj.optInt(key, 0);
    }

    public static Float getJsonFloat(JSONObject obj, String key) {
        // A missing value gives 0. The double narrows to float and is boxed, so the result is
        // never null.
        return (float) obj.optDouble(key, 0);
    }

    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle(getString(context, R.string.app_name))
                .setMessage(message)
                .setPositiveButton(getString(context, R.string.OK_STRING), null)
                .show();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showSnackbar(Activity activity, View view, String message, int duration) {
        // A null view falls back to the activity's content root for Snackbar to attach to.
        Snackbar.make(view == null ? activity.findViewById(android.R.id.content) : view, message, duration).show();
    }

    public static boolean isValidEmail(String email) {
        // A null address is invalid rather than an error.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void logException(Exception e) {
        Log.e(TAG, "unexpected error", e);
    }

    /** The Authorization header of API calls: HTTP Basic with the user's credentials. */
    public static String buildAuthToken(String username, String password) {
        // Basic auth splits at the first colon, so the username must not contain ':'. For example,
        // "ann" and "pw" give "Basic YW5uOnB3".
        String credentials = username + ":" + password;
        // NO_WRAP matters because a line break would corrupt the header.
        return "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Tags crash reports with the user they happened to. */
    public static void setUserProperties(int userId, String email, String firstName, String lastName, String gender, String dateOfBirth) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setUserId(String.valueOf(userId));
        crashlytics.setCustomKey("email", email);
        crashlytics.setCustomKey("first_name", firstName);
        crashlytics.setCustomKey("last_name", lastName);
        crashlytics.setCustomKey("gender", gender);
        crashlytics.setCustomKey("date_of_birth", dateOfBirth);
    }

    public static void setUserIdentity(String name, String phoneNumber, int userId, String email) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setUserId(String.valueOf(userId));
        crashlytics.setCustomKey("name", name);
        crashlytics.setCustomKey("phone", phoneNumber);
        crashlytics.setCustomKey("email", email);
    }

    /** Whether the flavour's constants class switches the named feature (an AppFlags name) on. */
    public static boolean isFeatureEnabled(Class<?> flavour, String flag) {
        try {
            // getField sees only public fields, and getBoolean(null) needs a static one. A
            // missing, non-public, non-boolean or instance field gives false.
            return flavour.getField(flag).getBoolean(null);
        } catch (Exception e) {
            return false;
        }
    }

    /** The shops, best rated first. */
    public static com.velderen.customComponents.TaggedList<app.model.Shop> sortByRating(com.velderen.customComponents.TaggedList<app.model.Shop> shops) {
        return sortShops(shops, null);
    }

    /** The shops with a percentage cashback first, highest first; then the others. */
    public static com.velderen.customComponents.TaggedList<app.model.Shop> sortByPercentage(com.velderen.customComponents.TaggedList<app.model.Shop> shops) {
        return sortShops(shops, "percentage");
    }

    /** The shops with an amount as cashback first, highest first; then the others. */
    public static com.velderen.customComponents.TaggedList<app.model.Shop> sortByAmount(com.velderen.customComponents.TaggedList<app.model.Shop> shops) {
        return sortShops(shops, "amount");
    }

    /** A sorted copy: by rating when cashbackType is null, else that type's shops first by cashback. */
    private static com.velderen.customComponents.TaggedList<app.model.Shop> sortShops(com.velderen.customComponents.TaggedList<app.model.Shop> shops,
                                                                                    final String cashbackType) {
        com.velderen.customComponents.TaggedList<app.model.Shop> sorted = new com.velderen.customComponents.TaggedList<>();
        // The input list stays unsorted. addAll doesn't carry status and message, so they are
        // copied by hand.
        sorted.addAll(shops);
        sorted.status = shops.status;
        sorted.message = shops.message;
        // Collections.sort is stable, so ties keep their input order.
        java.util.Collections.sort(sorted, new java.util.Comparator<app.model.Shop>() {
            @Override
            public int compare(app.model.Shop a, app.model.Shop b) {
                if (cashbackType == null) {
                    // b before a gives descending order.
                    return Float.compare(b.rating, a.rating);
                }
                // A null cashbackType on a shop counts as another type.
                boolean aFirst = cashbackType.equals(a.cashbackType);
                boolean bFirst = cashbackType.equals(b.cashbackType);
                // For "amount", shops of amount 5, percentage 10 and amount 2 end as amount 5,
                // amount 2, percentage 10. The other types are mixed together and ordered by
                // cashBack as well.
                if (aFirst != bFirst) {
                    return aFirst ? -1 : 1;
                }
                return Float.compare(b.cashBack, a.cashBack);
            }
        });
        return sorted;
    }

    /** A message with an OK button, and a Cancel button when a listener for it is given. */
    public static void showDialog(Context context, String message, android.content.DialogInterface.OnClickListener onOk,
                                  android.content.DialogInterface.OnClickListener onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(context, R.string.OK_STRING), onOk);
        if (onCancel != null) {
            builder.setNegativeButton(getString(context, android.R.string.cancel), onCancel);
        }
        builder.show();
    }

    public static android.graphics.drawable.Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /** A title that may carry HTML markup, as a TextView shows it. */
    public static CharSequence formatTitle(String title) {
        // A null title gives empty text instead of an exception.
        return android.text.Html.fromHtml(title == null ? "" : title);
    }

    /** The Android version the app runs on, as API calls report it. */
    public static String getBuildVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /** The link a banner of the given store leads through: its own url, or "" when it names no store. */
    public static String getRedirectUrl(int storeId, String url) {
        // A non-positive id or a null url gives "". Surrounding whitespace is trimmed.
        return storeId > 0 && url != null ? url.trim() : "";
    }

    /**
     * The amount in Dutch notation with at least two and at most maxDecimals decimals; type
     * "currency" adds the euro sign, "percent" a percent sign.
     */
    public static String formatAmount(Context context, String type, float amount, int maxDecimals) {
        // The Dutch locale uses a decimal comma and a thousands dot: 1234.5 is written 1.234,50.
        java.text.NumberFormat format = "currency".equals(type)
                ? java.text.NumberFormat.getCurrencyInstance(new java.util.Locale("nl", "NL"))
                : java.text.NumberFormat.getNumberInstance(new java.util.Locale("nl", "NL"));
        format.setMinimumFractionDigits(2);
        // Raised to 2 because the maximum may not fall below the minimum. Rounding is half-even,
        // so 0.125 gives 0,12 with maxDecimals 2 and 0,125 with 3.
        format.setMaximumFractionDigits(Math.max(2, maxDecimals));
        // The sign follows with no space, e.g. "12,50%".
        return format.format(amount) + ("percent".equals(type) ? "%" : "");
    }

    public static android.graphics.Bitmap getBitmapFromUri(android.net.Uri uri, Context context) throws java.io.IOException {
        // Closed in finally so the stream is released even when decoding throws. decodeStream
        // returns null for data it can't decode.
        java.io.InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return android.graphics.BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /** The bitmap scaled so that its longer side is maxSize, keeping its proportions. */
    public static android.graphics.Bitmap scaleBitmap(android.graphics.Bitmap bitmap, int maxSize) {
        // The image also grows when it is smaller than maxSize. 2000x1000 with maxSize 500 gives
        // ratio 0.25 and 500x250. A side that rounds to 0 is kept at 1, so 4000x2 gives 500x1.
        float ratio = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return android.graphics.Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }

    public static android.graphics.Typeface getTypeface(Context context) {
        return android.graphics.Typeface.DEFAULT;
    }

    public static android.graphics.Typeface getRegularTypeface(Context context) {
        return android.graphics.Typeface.DEFAULT;
    }

    public static android.graphics.Typeface getBoldTypeface(Context context) {
        return android.graphics.Typeface.DEFAULT_BOLD;
    }

    /** A date of birth as the form shows it (dd-MM-yyyy) in the API's form (yyyy-MM-dd). */
    public static String formatDob(String dateOfBirth) {
        // For example, "05-03-2021" becomes "2021-03-05".
        return formatDob(dateOfBirth, "dd-MM-yyyy", "yyyy-MM-dd");
    }

    /** A date of birth in the pattern from, written in the pattern to; other text as it is. */
    public static String formatDob(String dateOfBirth, String from, String to) {
        try {
            // New instances on each call because SimpleDateFormat can't be shared across threads.
            // Locale.US keeps the digits ASCII. Parsing is lenient: 31-02-2021 reads as 3 March
            // 2021, and trailing text is ignored.
            java.util.Date date = new java.text.SimpleDateFormat(from, java.util.Locale.US).parse(dateOfBirth);
            return new java.text.SimpleDateFormat(to, java.util.Locale.US).format(date);
        } catch (Exception e) {
            // Unparseable text comes back unchanged.
            return dateOfBirth;
        }
    }

    /** Tags crash reports with the personal details the user saved. */
    public static void saveUserDetails(int userId, String gender, String dateOfBirth, String postCode, String suffix, String imageUrl) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setUserId(String.valueOf(userId));
        crashlytics.setCustomKey("gender", gender);
        crashlytics.setCustomKey("date_of_birth", dateOfBirth);
        crashlytics.setCustomKey("post_code", postCode);
        crashlytics.setCustomKey("suffix", suffix);
        crashlytics.setCustomKey("image_url", imageUrl);
    }

    public static void logError(Exception e) {
        Log.e(TAG, "error", e);
    }

    /** Hides the keyboard once the screen has moved on (e.g. from a search to a shop). */
    public static void afterScreenChange(android.app.Activity activity) {
        // Without a focused view there is no window token and nothing to hide.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            ((android.view.inputmethod.InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** A new list with the same items and outcome. */
    public static <T> com.velderen.customComponents.TaggedList<T> copyList(com.velderen.customComponents.TaggedList<T> list) {
        com.velderen.customComponents.TaggedList<T> copy = new com.velderen.customComponents.TaggedList<>();
        // The copy is shallow, so the items themselves are shared.
        copy.addAll(list);
        copy.status = list.status;
        copy.message = list.message;
        return copy;
    }

    /** The e-mail text with the referral link (%Link%) and the sender's name (%Name%) filled in. */
    public static String formatEmailBody(String body, String link, String name) {
        // Every occurrence is replaced. A null link or name is written as the text "null", and a
        // null body throws.
        return body.replace("%Link%", String.valueOf(link)).replace("%Name%", String.valueOf(name));
    }

    /** The device's token (AppState.deviceToken), sent with clicks to shops. */
    public static String getDeviceId() {
        return AppState.deviceToken;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Throws when the package is absent. From Android 11 a package this app can't see is
            // also reported as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether an API flag ("1" or "true") is set. */
    public static boolean isFlagSet(String flag) {
        // Only exactly "1" or "true" in any case counts; "yes", " 1" and null are false.
        return "1".equals(flag) || "true".equalsIgnoreCase(flag);
    }

    /** The deals, most popular first. */
    public static com.velderen.customComponents.TaggedList<app.model.Deal> sortByPopularity(com.velderen.customComponents.TaggedList<app.model.Deal> deals) {
        // Sorts in place and returns the same list, unlike sortShops, so the caller's list
        // changes.
        java.util.Collections.sort(deals, new java.util.Comparator<app.model.Deal>() {
            @Override
            public int compare(app.model.Deal a, app.model.Deal b) {
                return Integer.compare(b.popularity, a.popularity);
            }
        });
        return deals;
    }

    /** The deals, cheapest (new price) first. */
    public static com.velderen.customComponents.TaggedList<app.model.Deal> sortByPriceLowToHigh(com.velderen.customComponents.TaggedList<app.model.Deal> deals) {
        java.util.Collections.sort(deals, new java.util.Comparator<app.model.Deal>() {
            @Override
            public int compare(app.model.Deal a, app.model.Deal b) {
                // An unparseable or null price counts as 0, so such deals sort as cheapest.
                return Float.compare(price(a), price(b));
            }
        });
        return deals;
    }

    /** The deals, dearest (new price) first. */
    public static com.velderen.customComponents.TaggedList<app.model.Deal> sortByPriceHighToLow(com.velderen.customComponents.TaggedList<app.model.Deal> deals) {
        sortByPriceLowToHigh(deals);
        // Reversing a stable ascending sort also reverses the order of deals with equal prices.
        java.util.Collections.reverse(deals);
        return deals;
    }

    private static float price(app.model.Deal deal) {
        try {
            return Float.parseFloat(deal.newPrice);
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isNotBlank(String text) {
        // trim strips only characters up to U+0020, so text of non-breaking spaces counts as not
        // blank.
        return text != null && text.trim().length() > 0;
    }

    /** A BIC (SWIFT code) of valid form and country, as iban4j checks it. */
    public static boolean isValidBicCode(String bic) {
        try {
            // validate throws on a bad BIC, and any exception gives false.
            org.iban4j.BicUtil.validate(bic);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A city name of letters, spaces, dots, hyphens and apostrophes only. */
    public static boolean isValidCity(String city) {
        // matches needs the whole string to fit: "'s-Hertogenbosch" passes, digits fail, empty
        // fails, and null throws.
        return city.matches("[\\p{L} .'-]+");
    }

    /**
     * The protocol's encoding of a new password: AES/CBC/PKCS5 under the first 16 bytes of the
     * key's SHA-256, Base64 of the random 16-byte IV followed by the ciphertext.
     */
    public static String encrypt(String plain, String key) {
        try {
            // Keeping the first 16 bytes of the digest gives an AES-128 key.
            byte[] keyBytes = java.util.Arrays.copyOf(java.security.MessageDigest.getInstance("SHA-256")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 16);
            byte[] iv = new byte[16];
            // A fresh random IV on each call means the same password encrypts differently every
            // time. The receiver takes the IV from the first 16 bytes.
            new java.security.SecureRandom().nextBytes(iv);
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(keyBytes, "AES"),
                    new javax.crypto.spec.IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // A 5-byte password pads to 16 bytes of ciphertext, so out holds 32 bytes and the
            // result is 44 Base64 characters.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // On any failure only a log entry is made and "" is returned.
            logException(e);
            return "";
        }
    }

    /** Tags crash reports with the personal details the user saved, the picture and the bank account. */
    public static void saveUserInfo(int userId, String gender, String dateOfBirth, String postCode, String imageUrl, String accountNumber) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setUserId(String.valueOf(userId));
        crashlytics.setCustomKey("gender", gender);
        crashlytics.setCustomKey("date_of_birth", dateOfBirth);
        crashlytics.setCustomKey("post_code", postCode);
        // String.valueOf stores a null url or account number as "null".
        crashlytics.setCustomKey("image_url", String.valueOf(imageUrl));
        crashlytics.setCustomKey("account_number", String.valueOf(accountNumber));
    }

    /** Whether the text is a JSON object (an API answer) rather than, e.g., an HTML page. */
    public static boolean isJson(String text) {
        try {
            // Only an object is accepted; an array or a bare value gives false.
            new JSONObject(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            // An empty array gives true. Checking stops at the first permission not granted.
            if (ContextCompat.checkSelfPermission(context, permission) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** The device's first IPv4 address that is not the loopback, or "" when it has none. */
    public static String getIpAddress() {
        try {
            // "First" follows the interface enumeration order. Inactive interfaces are not
            // skipped, and IPv6 addresses are.
            for (java.net.NetworkInterface network : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
                for (java.net.InetAddress address : java.util.Collections.list(network.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof java.net.Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            logError(e);
        }
        return "";
    }

    /**
     * Gives the view RelativeLayout parameters: margins (left, top, right, bottom), width and
     * height (or MATCH_PARENT -1 / WRAP_CONTENT -2), and horizontal and vertical padding.
     */
    private static <T extends View> T layout(T view, int left, int top, int right, int bottom, int width, int height,
                                             int paddingHorizontal, int paddingVertical) {
        // The params are RelativeLayout ones, meant for a RelativeLayout parent. Margins and
        // padding are pixels, so callers scale dp themselves.
        android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(width, height);
        params.setMargins(left, top, right, bottom);
        view.setLayoutParams(params);
        // This replaces any padding the view's background set.
        view.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        return view;
    }

    public static android.widget.ImageView createImageView(Context context, int left, int top, int right, int bottom, int width, int height,
                                                           int paddingHorizontal, int paddingVertical) {
        return layout(new android.widget.ImageView(context), left, top, right, bottom, width, height, paddingHorizontal, paddingVertical);
    }

    public static android.widget.TextView createTextView(Context context, int left, int top, int right, int bottom, int width, int height,
                                                         int paddingHorizontal, int paddingVertical) {
        return layout(new android.widget.TextView(context), left, top, right, bottom, width, height, paddingHorizontal, paddingVertical);
    }

    public static android.widget.EditText createEditText(Context context, int left, int top, int right, int bottom, int width, int height,
                                                         int paddingHorizontal, int paddingVertical) {
        return layout(new android.widget.EditText(context), left, top, right, bottom, width, height, paddingHorizontal, paddingVertical);
    }

    public static android.widget.RelativeLayout createRelativeLayout(Context context, int left, int top, int right, int bottom, int width,
                                                                     int height, int paddingHorizontal, int paddingVertical) {
        return layout(new android.widget.RelativeLayout(context), left, top, right, bottom, width, height, paddingHorizontal, paddingVertical);
    }

}
