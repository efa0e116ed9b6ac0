/*
 * Shows one deal in detail and lets the user claim or share it. onCreate binds the views, sets up
 * the toolbar and copies the launching intent's extras into fields. From those fields it fills the
 * images, the prices, a web view and the claim button, and then wires the listeners. The claim
 * button hands the deal to DealRedirect. The floating sharing menu offers email, Facebook, Google+
 * and Twitter shares, each of which needs a non-zero AppState.userId and a network connection. The
 * deal fields are saved to and restored from the instance state under the same keys the intent
 * uses.
 */
package com.velderen.right_menu.daily_deals.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;

import app.core.api.DealRedirect;
import app.core.api.UserInfoService;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import com.velderen.NuCash.NL.R;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;
import com.velderen.general.ImageUtils;
import com.velderen.helper.TransitionUtils;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import app.core.data.SessionManager;
import app.core.share.FacebookHelper;
import app.core.share.TwitterHelper;

/**
 * The activity is its own click and menu toggle listener, and onClick dispatches on the view id.
 */
public class WelriMexDetail extends AppCompatActivity implements FloatingActionMenu.OnMenuToggleListener, View.OnClickListener {

    private SessionManager session;
    private TwitterHelper twitterShare;
    private Context context;
    private int storeId;
    private int voucherId;
    private int sdkVersion;

    private String urlKey;
    private String imageUrl;
    private String storeImage;
    private String oldPrice;
    private String newPrice;
    /**
     * Compared with "percent" to choose between percent and currency formatting, and any other
     * value is treated as currency. It must be present, because populateViews calls equals on it.
     */
    private String cashbackType;
    private String storeUserLink;
    private String itemType;
    private String dealName;
    private String details;
    /**
     * Shown with two decimals, with its unit (percent or currency) taken from cashbackType.
     */
    private float cashback;

    private ImageView shopImage;
    private ImageView dealImage;
    private TextView oldPriceView;
    private TextView newPriceView;
    private Button claimButton;
    /**
     * Visible only while the sharing menu is open, and a tap on it closes the menu.
     */
    private LinearLayout fabOverlay;
    private FloatingActionButton twitterFab;
    private FloatingActionButton emailFab;
    private FloatingActionButton googlePlusFab;
    private FloatingActionButton facebookFab;
    private FloatingActionMenu sharingMenu;
    private WebView webView;

    private void setListeners() {
        claimButton.setOnClickListener(this);
        sharingMenu.setOnMenuToggleListener(this);
        emailFab.setOnClickListener(this);
        facebookFab.setOnClickListener(this);
        googlePlusFab.setOnClickListener(this);
        twitterFab.setOnClickListener(this);
        fabOverlay.setOnClickListener(this);
    }

    private void bindViews() {
        dealImage = (ImageView) findViewById(R.id.daily_deal_complete_detail_deal_image);
        shopImage = (ImageView) findViewById(R.id.daily_deal_complete_detail_shop_image);
        oldPriceView = (TextView) findViewById(R.id.daily_deal_complete_detail_old_price_tag);
        newPriceView = (TextView) findViewById(R.id.daily_deal_complete_detail_new_price_tag);
        webView = (WebView) findViewById(R.id.daily_deal_complete_detail_web_view);
        claimButton = (Button) findViewById(R.id.daily_deal_complete_detail_button_ganaar);
        fabOverlay = (LinearLayout) findViewById(R.id.fab_overlay);
        emailFab = (FloatingActionButton) findViewById(R.id.fab_share_email);
        facebookFab = (FloatingActionButton) findViewById(R.id.fab_share_facebook);
        googlePlusFab = (FloatingActionButton) findViewById(R.id.fab_google_plus);
        twitterFab = (FloatingActionButton) findViewById(R.id.fab_share_twitter);
        sharingMenu = (FloatingActionMenu) findViewById(R.id.sharing_menu);
        fabOverlay = (LinearLayout) findViewById(R.id.fab_overlay);

        // The menu icon is swapped by hand in onMenuToggle instead of being animated.
        sharingMenu.setIconAnimated(false);
    }

    private void readIntentExtras() {
        // getExtras must return a bundle, so the activity has to be started with extras. Missing
        // int or float keys read as 0, and missing string keys read as null.
        Bundle bundle = getIntent().getExtras();
        dealName = bundle.getString("Name");
        urlKey = bundle.getString("UrlKey");
        details = bundle.getString("Details");
        storeId = bundle.getInt("StoreId");
        cashback = bundle.getFloat("Cashback");
        imageUrl = bundle.getString("ImageUrl");
        oldPrice = bundle.getString("oldPrice");
        newPrice = bundle.getString("newPrice");
        storeImage = bundle.getString("storeImage");
        cashbackType = bundle.getString("CashbackType");
        storeUserLink = bundle.getString("StoreUserLink");
        itemType = bundle.getString("item_type");
        voucherId = bundle.getInt("VoucherId");
    }

    private String getScreenTitle() {
        return AppUtils.getString(WelriMexDetail.this, R.string.deal_detail_screen_title);
    }

    private void populateViews() {
        // Kept in a field so that onBackPressed can choose the exit transition.
        sdkVersion = Build.VERSION.SDK_INT;
        session = SessionManager.getInstance(context);
        ImageUtils imageUtils = new ImageUtils();
        imageUtils.loadImage(R.drawable.empty_frame, imageUrl, dealImage, this);
        imageUtils.loadImage(R.drawable.empty_frame, storeImage, shopImage, this);
        String currencySign = AppUtils.getString(WelriMexDetail.this, R.string.EURO_CURRENCY_SIGN);
        // An empty price is shown as empty text with no strike-through. A non-empty price is
        // parsed as a float and formatted with two decimals plus the currency sign, so it must be
        // numeric. The old price is also struck through.
        if (oldPrice.equals("")) {
            oldPriceView.setText(oldPrice);
        } else {
            oldPriceView.setText(AppUtils.formatAmount(context, "", Float.parseFloat(oldPrice), 2) + " " + currencySign);
            oldPriceView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
        if (newPrice.equals("")) {
            newPriceView.setText(newPrice);
        } else {
            newPriceView.setText(AppUtils.formatAmount(context, "", Float.parseFloat(newPrice), 2) + " " + currencySign);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Details are passed through Html.fromHtml and the rendered text is escaped, so the page
        // holds the plain rendered text, not markup. With no details the web view stays empty.
        if (details != null) {
            webView.loadDataWithBaseURL(null, "<html><body>" + TextUtils.htmlEncode(Html.fromHtml(details).toString()) + "</body></html>", "text/html", "UTF-8", null);
        }
        // The button template takes a currency prefix and an amount. For "percent" the prefix is
        // empty and the amount is formatted in percent mode, otherwise the currency sign comes
        // before a plain amount.
        if (cashbackType.equals("percent")) {
            claimButton.setText(String.format(AppUtils.getString(WelriMexDetail.this, R.string.DAILY_DEALS_MAIN_BUTTON_STRING), "", AppUtils.formatAmount(WelriMexDetail.this, "percent", cashback, 2)));
        } else {
            claimButton.setText(String.format(AppUtils.getString(WelriMexDetail.this, R.string.DAILY_DEALS_MAIN_BUTTON_STRING), currencySign, AppUtils.formatAmount(WelriMexDetail.this, "", cashback, 2)));
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.top_main_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getScreenTitle());
        }
    }

    public void shareByEmail() {
        // Sharing first needs a signed-in user, shown by a non-zero AppState.userId, and then a
        // network connection. Each failed check shows its own message and stops the share.
        if (AppState.userId != 0) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                // The referral id in the link is derived from the user id
                String referralLink = "https://www.shop-rewards.example/u/" + ((AppState.userId + 4000) * 5);
                String messageBody = AppUtils.getString(context, R.string.EMAIL_BODY_STRING);
                messageBody = AppUtils.formatEmailBody(messageBody, referralLink, session.getUserDetails().username);

                Intent email = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type makes the chooser offer email apps, and the recipient
                // entry is an empty string, so no address is prefilled.
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                email.putExtra(Intent.EXTRA_SUBJECT, AppUtils.getString(context, R.string.EMAIL_REFERRAL_SUBJECT_STRING));
                email.putExtra(Intent.EXTRA_TEXT, messageBody);
                startActivity(Intent.createChooser(email, AppUtils.getString(context, R.string.EMAIL_CLIENT_SELECT_STRING)));
            } else {
                AppUtils.showMessage(context, AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));
            }
        } else {
            AppUtils.showMessage(context, AppUtils.getString(context, R.string.SIGN_IN_EMAIL_STRING));
        }
    }

    public void shareOnFacebook() {
        if (AppState.userId != 0) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                String mainDescription = AppUtils.getString(context, R.string.DEAL_SHARE_DESC_STRING_1);

                // Cashback is formatted with two decimals and its decimal point is turned into a
                // comma, with % appended for percent deals: 12.5 gives "12,50%" or "12,50".
                // String.format uses the default locale, so where that locale already writes a
                // comma the replace finds no point.
                String cashback_string = "" + String.format("%.2f", cashback);
                if (cashbackType.equalsIgnoreCase("percent")) {
                    cashback_string = cashback_string.replace(".", ",") + "%";
                } else {
                    cashback_string = "" + cashback_string.replace(".", ",");
                }
                // Any %Cash_Back% and %Store_Name% placeholders in the description are replaced
                // with the cashback text and the deal name.
                mainDescription = mainDescription.replace("%Cash_Back%", cashback_string);
                mainDescription = mainDescription.replace("%Store_Name%", dealName);

                // The link uses the same referral id as the email link, followed by /store/, the
                // url key and .php. For userId 7 and url key shop the path is
                // /u/20035/store/shop.php, since (7 + 4000) * 5 = 20035.
                String referralUrl = "https://www.shop-rewards.example/u/" + ((AppState.userId + 4000) * 5) + "/store/" + urlKey + ".php";
                // The success message is set on the shared helper instance before share is called
                // on it.
                FacebookHelper.getInstance(this).setSuccessMessage(AppUtils.getString(context, R.string.DEAL_SHARED_VIA_FACEBOOK_STRING));

                if (session.getFacebookToken() != null) {
                    FacebookHelper.getInstance(this).share(mainDescription, AppUtils.getString(context, R.string.DEAL_SHARE_DESC_STRING_2), "https://www.shop-rewards.example", referralUrl, imageUrl);
                } else {
                    FacebookHelper.getInstance(this).share(mainDescription, AppUtils.getString(context, R.string.DEAL_SHARE_DESC_STRING_2), "https://www.shop-rewards.example", referralUrl, imageUrl);
                }
            } else {
                AppUtils.showMessage(context, AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));
            }
        } else {
            AppUtils.showMessage(context, AppUtils.getString(context, R.string.LOGIN_SHARE_FACEBOOK_STRING));
        }
    }

    public void claimDeal() {
        // Nothing happens unless the redirect URL is non-null and valid and the user is signed in,
        // and no message is shown in those cases.
        String ganaarUrl = AppUtils.getRedirectUrl(storeId, storeUserLink);
        if (ganaarUrl != null && URLUtil.isValidUrl(ganaarUrl)) {
            if (AppState.userId != 0) {
                DealRedirect ganaar;
                // itemType chooses the source tag passed to DealRedirect: a case-insensitive match
                // on daily_deal gets one tag and every other value gets the second. The other
                // arguments are identical, and the item_type extra must be present.
                if (itemType.equalsIgnoreCase("daily_deal")) {
                    // The cashback is passed as text built by string concatenation, so 12.5f
                    // becomes "12.5".
                    ganaar = new DealRedirect(context, storeImage, AppState.userId, "pfdailydeals", voucherId, storeId, AppUtils.getDeviceId(), "android", ganaarUrl, dealName, "" + cashback, cashbackType, storeUserLink);
                } else {
                    ganaar = new DealRedirect(context, storeImage, AppState.userId, "dcdealpf", voucherId, storeId, AppUtils.getDeviceId(), "android", ganaarUrl, dealName, "" + cashback, cashbackType, storeUserLink);
                }

                ganaar.open();
            }
        }
    }

    public void shareOnGooglePlus() {
        if (AppState.userId != 0) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                String shareLink = "https://www.shop-rewards.example/u/" + ((AppState.userId + 4000) * 5) + "/store/" + urlKey + ".php";
                // The share intent is pinned to the Google+ package, so it is started only when
                // that app is installed; otherwise an error message is shown.
                if (AppUtils.isAppInstalled(context, "com.google.android.apps.plus")) {
                    this.startActivity(ShareCompat.IntentBuilder.from(this)
                            .setText(shareLink)
                            .setType("text/plain")
                            .getIntent().setPackage("com.google.android.apps.plus"));
                } else {
                    AppUtils.showMessage(context, AppUtils.getString(context, R.string.GOOGLE_PLUS_APP_ERROR));
                }
            } else {
                AppUtils.showMessage(context, AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));
            }
        } else {
            AppUtils.showMessage(context, AppUtils.getString(context, R.string.SIGN_IN_EMAIL_STRING));
        }
    }

    public void shareOnTwitter() {
        if (AppState.userId != 0) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                String mainDescription = AppUtils.getString(context, R.string.DEAL_SHARE_DESC_STRING);
                String cashbackStrimg = "" + String.format("%.2f", cashback);
                if (cashbackType.equalsIgnoreCase("percent")) {
                    cashbackStrimg = cashbackStrimg.replace(".", ",") + "%";
                } else {
                    cashbackStrimg = "" + cashbackStrimg.replace(".", ",");
                }
                mainDescription = mainDescription.replace("%Cash_Back%", cashbackStrimg);
                mainDescription = mainDescription.replace("%Store_Name%", dealName);
                String message = mainDescription;
                String referralUrl = "https://www.shop-rewards.example/u/" + ((AppState.userId + 4000) * 5) + "/store/" + urlKey + ".php";
                // The tweet text is the filled-in description, a newline, and then the referral
                // URL, with the same id as in the other links.
                message += "\n" + referralUrl;
                twitterShare = new TwitterHelper(context);
                // This static flag is set before share so that TwitterHelper handles the share as
                // a deal share. Because it is static, it stays set for later users of the class.
                TwitterHelper.dealShare = true;
                twitterShare.share(message, AppUtils.getString(context, R.string.DEAL_SHARED_VIA_TWITTER_STRING));
            } else {
                AppUtils.showMessage(context, AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));
            }
        } else {
            AppUtils.showMessage(context, AppUtils.getString(context, R.string.LOGIN_SHARE_TWITTER_STRING));
        }
    }

    @Override
    public void onMenuToggle(boolean opened) {
        // Opening the menu shows the overlay and swaps the icon to a close icon, and closing it
        // restores the share icon and hides the overlay.
        if (opened) {
            fabOverlay.setVisibility(View.VISIBLE);
            sharingMenu.getMenuIconView().setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        } else {
            sharingMenu.getMenuIconView().setImageResource(R.drawable.ic_share_variant_white_36dp);
            fabOverlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // sdkVersion is set in populateViews. On API level 21 and up the exit goes through
        // supportFinishAfterTransition, and older versions get the slide animation.
        if (sdkVersion >= 21)
            supportFinishAfterTransition();
        else TransitionUtils.slideInFromLeft(this);
    }

    @Override
    public void onClick(View v) {
        // The overlay closes the sharing menu with animation, each other listed id runs its own
        // action, and unlisted ids are ignored.
        switch (v.getId()) {

            case R.id.fab_overlay:
                sharingMenu.close(true);
                break;

            case R.id.daily_deal_complete_detail_button_ganaar:
                claimDeal();
                break;

            case R.id.fab_share_email:
                shareByEmail();
                break;

            case R.id.fab_share_facebook:
                shareOnFacebook();
                break;

            case R.id.fab_google_plus:
                shareOnGooglePlus();
                break;

            case R.id.fab_share_twitter:
                shareOnTwitter();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_deal_detail);
        context = this;
        // Order matters here: the view fields must be bound before anything uses them, the extras
        // must be read before populateViews formats them, and listeners are attached last.
        bindViews();
        setupToolbar();
        readIntentExtras();
        populateViews();
        setListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so the views already show the intent's values, and the
        // restored fields feed the later claim and share handlers. It also writes the saved user
        // id back into the global AppState.userId.
        super.onRestoreInstanceState(savedInstanceState);
        AppState.userId = savedInstanceState.getInt("User_ID");
        dealName = savedInstanceState.getString("Name");
        urlKey = savedInstanceState.getString("UrlKey");
        details = savedInstanceState.getString("Details");
        storeId = savedInstanceState.getInt("StoreId");
        cashback = savedInstanceState.getFloat("Cashback");
        imageUrl = savedInstanceState.getString("ImageUrl");
        oldPrice = savedInstanceState.getString("oldPrice");
        newPrice = savedInstanceState.getString("newPrice");
        storeImage = savedInstanceState.getString("storeImage");
        cashbackType = savedInstanceState.getString("CashbackType");
        storeUserLink = savedInstanceState.getString("StoreUserLink");
        voucherId = savedInstanceState.getInt("VoucherId");

        UserInfoService userApi = new UserInfoService(this);
        userApi.fetch(new ResponseCallback() {
            @Override
            public void onResponse(Object object) {

            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the global user id along with the deal fields, under the keys that
        // onRestoreInstanceState reads back. The values are put before the super call.
        outState.putInt("User_ID", AppState.userId);
        outState.putString("Name", dealName);
        outState.putString("UrlKey", urlKey);
        outState.putString("Details", details);
        outState.putInt("StoreId", storeId);
        outState.putFloat("Cashback", cashback);
        outState.putString("ImageUrl", imageUrl);
        outState.putString("oldPrice", oldPrice);
        outState.putString("newPrice", newPrice);
        outState.putString("storeImage", storeImage);
        outState.putString("CashbackType", cashbackType);
        outState.putString("StoreUserLink", storeUserLink);
        outState.putInt("VoucherId", voucherId);
        super.onSaveInstanceState(outState);
    }
}
