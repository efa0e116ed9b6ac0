/*
 * Shows one deal passed in the launching intent's extras: store, title, rating, image, cashback
 * amount, HTML details and expiry date. The screen also lets the user redeem or share the deal.
 * onCreate finds the views and wires their clicks before it reads the extras, so setRatingValue
 * and populateViews fill views that already exist. The primary button opens a discount-voucher
 * screen for "code" vouchers and otherwise sends the affiliate URL to DealRedirect. The share
 * buttons and floating menu items lead to email, Facebook, Google+ or Twitter, and every action
 * requires a non-zero AppState.userId. Deal fields are saved and restored with the instance state,
 * together with the global user id.
 */
package com.velderen.right_menu.home_screen.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;
import com.velderen.general.ImageUtils;
import com.velderen.helper.TransitionUtils;
import com.velderen.right_menu.deals.activities.DealDiscountVoucher;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import app.core.data.SessionManager;
import app.core.api.DealRedirect;
import app.callback2.NetworkUtils;
import app.core.share.FacebookHelper;
import app.core.share.TwitterHelper;

/**
 * Shows the details of a home screen deal and its sharing options.
 */
public class HomeDetailActivity extends AppCompatActivity implements View.OnClickListener,
        FloatingActionMenu.OnMenuToggleListener {

    /**
     * These view fields are assigned in findViews during onCreate. Every click handler and the
     * populate step assume that has already happened.
     */
    Toolbar toolbar;
    RelativeLayout sharingLayout;
    TextView dateText;
    TextView titleText;
    TextView shopNameText;
    TextView cashCoinText;
    RatingBar ratingBar;
    ImageView dealImage;
    WebView detailWebView;
    Button earnButton;
    ImageButton mailButton;
    ImageButton twitterButton;
    ImageButton facebookButton;

    /**
     * Deal data is read from the intent extras in readExtras and, after recreation, again in
     * onRestoreInstanceState. Those two methods and onSaveInstanceState use the same key strings.
     */
    private String storeName;
    private String code;
    private String title;
    private float rating;
    /**
     * urlKey is the store key used to build the share links. The primary button does not use it.
     */
    private String urlKey;
    private String details;
    private int storeId;
    private float cashback;
    private String imageUrl;
    private String dateExpire;
    private String cashbackType;
    private String storeUserLink;
    /**
     * affiliateUrl is derived from storeId and storeUserLink in readExtras. It is recomputed from
     * the extras on each onCreate and is not part of the saved state.
     */
    private String affiliateUrl;
    /**
     * A value of 1 replaces the inline sharing row with the floating share menu.
     */
    private int isSocial;
    FloatingActionMenu shareMenu;
    LinearLayout fabOverlay;
    FloatingActionButton emailFab;
    FloatingActionButton facebookFab;
    FloatingActionButton googlePlusFab;
    FloatingActionButton twitterFab;
    /**
     * The bundle is kept so onPrimaryButtonClick can add URL keys to it and forward the whole
     * bundle to DealDiscountVoucher.
     */
    Bundle extras;
    private String voucherType;
    private int voucherId;

    ImageButton googlePlusButton;
    /**
     * A new helper is created on every Twitter share.
     */
    TwitterHelper twitterShare;

    /**
     * Bind click listeners.
     */
    private void bindClickListeners() {
        // The inline buttons and the floating menu items all send clicks to onClick, which groups
        // the matching IDs under the same action.
        earnButton.setOnClickListener(this);
        mailButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        googlePlusButton.setOnClickListener(this);

        shareMenu.setOnMenuToggleListener(this);

        emailFab.setOnClickListener(this);
        facebookFab.setOnClickListener(this);
        googlePlusFab.setOnClickListener(this);
        twitterFab.setOnClickListener(this);
        fabOverlay.setOnClickListener(this);
    }

    /**
     * Read extras.
     */
    private void readExtras(Bundle extras) {
        // extras must not be null. By Bundle defaults, a missing key reads as null for strings and
        // as zero for ints and floats.
        storeName = extras.getString("Name");
        code = extras.getString("Code");
        title = extras.getString("Title");
        rating = extras.getFloat("rating");
        urlKey = extras.getString("UrlKey");
        details = extras.getString("Details");
        storeId = extras.getInt("StoreId");
        cashback = extras.getFloat("Cashback");
        imageUrl = extras.getString("ImageUrl");
        dateExpire = extras.getString("DateExpire");
        cashbackType = extras.getString("CashbackType");
        storeUserLink = extras.getString("StoreUserLink");
        isSocial = extras.getInt("isSocial");
        voucherType = extras.getString("voucherType");
        voucherId = extras.getInt("VoucherId");
        // This runs last because the URL depends on storeId and storeUserLink, which are read just
        // above.
        affiliateUrl = AppUtils.getRedirectUrl(storeId, storeUserLink);
    }

    /**
     * Gets screen title.
     *
     * @return the screen title
     */
    private String getScreenTitle() {
        return AppUtils.getString(this, R.string.deal_detail_screen_title);
    }

    /**
     * On primary button click.
     */
    private void onPrimaryButtonClick() {

        // The local shadows the urlKey field; the affiliate URL, not the extra, is what goes to
        // DealRedirect and DealDiscountVoucher.
        String urlKey = affiliateUrl;

        // The redirect is built before the sign-in check but is opened only in the non-"code"
        // branches. The float cashback becomes a string here; for example, 2.5f becomes "2.5".
        DealRedirect redirect = new DealRedirect(this, imageUrl, AppState.userId, "voucher", voucherId,
                storeId, AppUtils.getDeviceId(), "android", urlKey, storeName, cashback + "", cashbackType, storeUserLink);

        // A userId of 0 is treated as signed out. No voucher screen opens and no share runs
        // until the user signs in.
        if (AppState.userId == 0) {
            AppUtils.showAlert(HomeDetailActivity.this, AppUtils.getString(this, R.string.SIGN_IN_EMAIL_STRING));
        } else {

            // A null voucherType falls through to the same DealRedirect path as any non-"code"
            // type.
            if (voucherType != null) {
                // The match ignores case, so "CODE" or "Code" also opens the voucher screen.
                if (voucherType.equalsIgnoreCase("code")) {

                    // The held extras bundle gets the affiliate URL under UrlKey and the plain
                    // store link under orignalUrlKey before it is sent on. The urlKey field itself
                    // does not change.
                    extras.putString("UrlKey", urlKey);
                    extras.putString("orignalUrlKey", storeUserLink);
                    Intent intent = new Intent(getApplicationContext(), DealDiscountVoucher.class);
                    intent.putExtras(extras);
                    startActivity(intent);
                    TransitionUtils.slideInFromRight(this);
                } else {
                    redirect.open();
                }
            } else {
                redirect.open();
            }
        }
    }

    /**
     * Find views.
     */
    private void findViews() {
        // setupToolbar is called immediately because it needs the toolbar just found.
        toolbar = (Toolbar) findViewById(R.id.top_main_toolbar);
        setupToolbar();
        sharingLayout = (RelativeLayout) findViewById(R.id.home_deal_detail_sharing_layout);
        dateText = (TextView) findViewById(R.id.home_deal_detail_date);
        titleText = (TextView) findViewById(R.id.home_deal_detail_title);
        shopNameText = (TextView) findViewById(R.id.home_deal_shop_name);
        cashCoinText = (TextView) findViewById(R.id.home_deal_cash_coin);
        ratingBar = (RatingBar) findViewById(R.id.home_deals_detail_rating);
        dealImage = (ImageView) findViewById(R.id.home_daily_deal_detail_deal_image);
        detailWebView = (WebView) findViewById(R.id.home_deal_detail_web_view);
        earnButton = (Button) findViewById(R.id.home_deal_detail_button_ganaar);
        mailButton = (ImageButton) findViewById(R.id.home_deal_detail_button_mail);
        twitterButton = (ImageButton) findViewById(R.id.home_deal_detail_button_twitter);
        facebookButton = (ImageButton) findViewById(R.id.home_deal_detail_button_fb);
        googlePlusButton = (ImageButton) findViewById(R.id.home_deal_detail_button_google_plus);

        shareMenu = (FloatingActionMenu) findViewById(R.id.home_sharing_menu);
        fabOverlay = (LinearLayout) findViewById(R.id.home_fab_overlay);
        emailFab = (FloatingActionButton) findViewById(R.id.home_fab_share_email);
        facebookFab = (FloatingActionButton) findViewById(R.id.home_fab_share_facebook);
        googlePlusFab = (FloatingActionButton) findViewById(R.id.home_fab_google_plus);
        twitterFab = (FloatingActionButton) findViewById(R.id.home_fab_share_twitter);

        // The menu icon is instead swapped by onMenuToggle when the menu opens or closes.
        shareMenu.setIconAnimated(false);
    }

    /**
     * Setup toolbar.
     */
    private void setupToolbar() {

        setSupportActionBar(toolbar);

        // getSupportActionBar() may return null, so each call is guarded.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getScreenTitle());
        }
    }

    /**
     * Populate views.
     */
    private void populateViews() {

        // Any value other than 1 leaves both sharing controls as the layout defines them.
        if (isSocial == 1) {
            sharingLayout.setVisibility(View.GONE);
            shareMenu.setVisibility(View.VISIBLE);

        }
        new ImageUtils().loadImage(R.drawable.empty_frame, imageUrl, dealImage, this);
        shopNameText.setText(storeName);
        titleText.setText(title);

        // cashbackType must not be null here. String.format uses the default locale and any dot
        // becomes a comma, so a cashback of 12.5 shows as 12,50 followed by " %" for "percent",
        // and as plain 12,50 for "currency" or any other type.
        if (cashbackType.equalsIgnoreCase("currency")) {
            cashCoinText.setText(String.format(AppUtils.getString(this, R.string.UP_TO_CASHCOINS_STRING), String.format("%.2f", cashback).replace(".", ",")));
        } else if (cashbackType.equalsIgnoreCase("percent")) {
            cashCoinText.setText(String.format(AppUtils.getString(this, R.string.UP_TO_CASHCOINS_STRING), String.format("%.2f", cashback).replace(".", ",") + " %"));
        } else {
            cashCoinText.setText(String.format(AppUtils.getString(this, R.string.UP_TO_CASHCOINS_STRING), String.format("%.2f", cashback).replace(".", ",") + ""));
        }
        cashCoinText.setTypeface(Typeface.createFromAsset(this.getAssets(), "HelveticaBold.ttf"));

        detailWebView.getSettings().setJavaScriptEnabled(true);
        detailWebView.getSettings().setSupportMultipleWindows(true);
        detailWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if (detailWebView != null) {
            // The details string is inserted as HTML inside a body tag and loaded with no base
            // URL. Because of string concatenation, a null value would appear as the text "null".
            detailWebView.loadDataWithBaseURL(null, "<html><body>" + details + "</body></html>", "text/html", "UTF-8", null);
            detailWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        }

        // The value "00-00-0000" marks an unknown expiry and is replaced by a localized label. Any
        // other value is appended as is, and dateExpire must not be null.
        if (dateExpire.equals("00-00-0000")) {
            dateText.setText(AppUtils.getString(this, R.string.VALID_TIME_STRING) + AppUtils.getString(this, R.string.UNKNOWN_EXPIRY_DATE));
        } else {
            dateText.setText(AppUtils.getString(this, R.string.VALID_TIME_STRING) + dateExpire);
        }
        dateText.setTypeface(Typeface.createFromAsset(this.getAssets(), "Helvetica.ttf"));
    }

    /**
     * Sets rating value.
     */
    private void setRatingValue() {
        // The rating comes from the extras and is 0 when the key is missing.
        ratingBar.setRating(rating);
    }

    /**
     * Share by email.
     */
    private void shareByEmail() {

        Intent emailIntent;

        // The session supplies the username that goes into the email body.
        SessionManager session = SessionManager.getInstance(this);

        // The sign-in check comes first and the network check second, and each shows its own alert
        // when it fails.
        if (AppState.userId != 0) {

            if (NetworkUtils.isNetworkAvailable(this)) {
                // The link path is derived from userId as (id + 4000) * 5, e.g. 12 -> 20060.
                // All share methods use the same formula.
                String url = "https://www.rewards-portal.example/u/" + ((AppState.userId + 4000) * 5);

                emailIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type and the chooser limit the choice to apps that handle
                // email.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, AppUtils.getString(this, R.string.EMAIL_REFERRAL_SUBJECT_STRING));
                // The body template, the referral link and the session username are combined by
                // formatEmailBody.
                emailIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.formatEmailBody(AppUtils.getString(this, R.string.EMAIL_BODY_STRING), url, session.getUserDetails().username));

                startActivity(Intent.createChooser(emailIntent, AppUtils.getString(this, R.string.EMAIL_CLIENT_SELECT_STRING)));

            } else {
                AppUtils.showAlert(this, AppUtils.getString(this, R.string.INTERNET_NOT_FOUND_MSG));
            }

        } else {
            AppUtils.showAlert(HomeDetailActivity.this, AppUtils.getString(this, R.string.SIGN_IN_EMAIL_STRING));
        }
    }

    /**
     * Share on facebook.
     */
    private void shareOnFacebook() {

        SessionManager session = SessionManager.getInstance(this);
        String shareMessage = "";

        if (AppState.userId != 0) {
            if (NetworkUtils.isNetworkAvailable(this)) {

                shareMessage = AppUtils.getString(this, R.string.DEAL_SHARE_DESC_STRING);

                // The cashback is formatted to two decimals, and its dot is then replaced with a
                // comma. For "percent", 7.5 becomes "7,50%" with no space, unlike the " %" shown
                // in populateViews.
                String cash = "" + String.format("%.2f", cashback);

                if (cashbackType.equalsIgnoreCase("percent")) {

                    shareMessage = shareMessage.replace("%Cash_Back%", (cash.replace(".", ",") + "%"));
                } else {
                    shareMessage = shareMessage.replace("%Cash_Back%", (cash.replace(".", ",")));
                }

                // The %Cash_Back% and %Store_Name% placeholders in the localized template are
                // filled in that order.
                shareMessage = shareMessage.replace("%Store_Name%", storeName);

                // The store link extends the referral path. With userId 12 and urlKey "shoe-shop",
                // the link ends in /u/20060/store/shoe-shop.php.
                String url = "https://www.rewards-portal.example/u/" + ((AppState.userId + 4000) * 5) + "/store/" + urlKey + ".php";

                // The success message is set on the same singleton instance before share is
                // called.
                FacebookHelper.getInstance(this).setSuccessMessage(AppUtils.getString(this, R.string.DEAL_SHARED_VIA_FACEBOOK_STRING));
                if (session.getFacebookToken() != null) {
                    FacebookHelper.getInstance(this).share(shareMessage, AppUtils.getString(this, R.string.DEAL_SHARE_DESC_STRING), "https://www.rewards-portal.example", url, imageUrl);
                } else {
                    FacebookHelper.getInstance(this).share(shareMessage, AppUtils.getString(this, R.string.DEAL_SHARE_DESC_STRING), "https://www.rewards-portal.example", url, imageUrl);
                }
            } else {
                AppUtils.showAlert(this, AppUtils.getString(this, R.string.INTERNET_NOT_FOUND_MSG));
            }
        } else {
            AppUtils.showAlert(HomeDetailActivity.this, AppUtils.getString(this, R.string.LOGIN_SHARE_FACEBOOK_STRING));
        }
    }

    /**
     * Share on google plus.
     */
    private void shareOnGooglePlus() {
        if (AppState.userId != 0) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                String url = "https://www.rewards-portal.example/u/" + ((AppState.userId + 4000) * 5) + "/store/" + urlKey + ".php";

                // The share is offered only when the Google+ package is installed. setPackage then
                // sends the plain-text link to that app alone.
                if (AppUtils.isAppInstalled(this, "com.google.android.apps.plus")) {

                    ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(this);
                    intentBuilder.setText(url);
                    intentBuilder.setType("text/plain");

                    Intent gplusIntent = intentBuilder.getIntent()
                            .setPackage("com.google.android.apps.plus");
                    startActivity(gplusIntent);
                } else {
                    AppUtils.showAlert(this, AppUtils.getString(this, R.string.GOOGLE_PLUS_APP_ERROR));
                }
            } else {
                AppUtils.showAlert(this, AppUtils.getString(this, R.string.INTERNET_NOT_FOUND_MSG));
            }
        } else {
            AppUtils.showAlert(HomeDetailActivity.this, AppUtils.getString(this, R.string.SIGN_IN_EMAIL_STRING));
        }
    }

    /**
     * Share on twitter.
     */
    private void shareOnTwitter() {
        String shareMessage = "";
        if (AppState.userId != 0) {
            if (NetworkUtils.isNetworkAvailable(this)) {

                shareMessage = AppUtils.getString(this, R.string.DEAL_SHARE_DESC_STRING);
                String cash = "" + String.format("%.2f", cashback);

                if (cashbackType.equalsIgnoreCase("percent")) {
                    shareMessage = shareMessage.replace("%Cash_Back%", (cash.replace(".", ",") + "%"));
                } else {
                    shareMessage = shareMessage.replace("%Cash_Back%", ("" + cash.replace(".", ",")));
                }

                shareMessage = shareMessage.replace("%Store_Name%", storeName);

                // The store link is added after a newline, so the tweet holds the filled template
                // followed by the URL.
                shareMessage = shareMessage + "" + "\nhttps://www.rewards-portal.example/u/" + ((AppState.userId + 4000) * 5) + "/store/" + urlKey + ".php";

                twitterShare = new TwitterHelper(this);
                // The static isSharing flag is set before shareTweet and stays set for every
                // TwitterHelper.
                TwitterHelper.isSharing = true;
                twitterShare.shareTweet(shareMessage, AppUtils.getString(this, R.string.DEAL_SHARED_VIA_TWITTER_STRING));

            } else {
                AppUtils.showAlert(this, AppUtils.getString(this, R.string.INTERNET_NOT_FOUND_MSG));
            }
        } else {
            AppUtils.showAlert(HomeDetailActivity.this, AppUtils.getString(this, R.string.LOGIN_SHARE_TWITTER_STRING));
        }

    }

    /**
     * On menu toggle.
     */
    @Override
    public void onMenuToggle(boolean opened) {

        // The overlay is visible only while the menu is open, and tapping it closes the menu
        // through onClick.
        if (opened) {
            fabOverlay.setVisibility(View.VISIBLE);
            shareMenu.getMenuIconView().setImageResource(android.R.drawable.ic_menu_close_clear_cancel);

        } else {
            shareMenu.getMenuIconView().setImageResource(R.drawable.ic_share_variant_white_36dp);
            fabOverlay.setVisibility(View.GONE);

        }
    }

    /**
     * On activity result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The activity result is forwarded so FacebookHelper can finish a share flow started from
        // shareOnFacebook.
        FacebookHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On back pressed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish and the slide-out transition follow the default back handling, so both the
        // toolbar's up arrow and the back key leave with the same animation.
        finish();
        TransitionUtils.slideInFromLeft(this);
    }

    /**
     * On click.
     */
    @Override
    public void onClick(View v) {

        // Each inline button and its floating menu counterpart share one case and therefore one
        // action. IDs that are not listed are ignored.
        switch (v.getId()) {
            case R.id.home_deal_detail_button_ganaar:
                onPrimaryButtonClick();
                break;
            case R.id.home_fab_overlay:
                shareMenu.close(true);
                break;
            case R.id.home_deal_detail_button_mail:
            case R.id.home_fab_share_email:
                shareByEmail();
                break;
            case R.id.home_deal_detail_button_fb:
            case R.id.home_fab_share_facebook:
                shareOnFacebook();
                break;
            case R.id.home_deal_detail_button_google_plus:
            case R.id.home_fab_google_plus:
                shareOnGooglePlus();
                break;
            case R.id.home_deal_detail_button_twitter:
            case R.id.home_fab_share_twitter:
                shareOnTwitter();
                break;
            default:
                break;
        }
    }

    /**
     * On create.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, and the listeners are bound before the extras
        // are read.
        setContentView(R.layout.activity_home_detail);
        findViews();
        bindClickListeners();

        extras = getIntent().getExtras();

        // readExtras must run before setRatingValue and populateViews because both read the fields
        // it sets.
        readExtras(extras);
        setRatingValue();
        populateViews();
        onSetupDone();
    }

    /**
     * On options item selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through onBackPressed, and the result of super is still returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On restore instance state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onCreate, so these values replace the ones read from the
        // extras. Views filled in onCreate are not refreshed here, so the restored fields affect
        // only later actions such as shares and the primary button.
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring writes to the global AppState.userId, not just this screen.
        AppState.userId = savedInstanceState.getInt("User_ID");
        storeName = savedInstanceState.getString("Name");
        code = savedInstanceState.getString("Code");
        title = savedInstanceState.getString("Title");
        rating = savedInstanceState.getFloat("rating");
        urlKey = savedInstanceState.getString("UrlKey");
        details = savedInstanceState.getString("Details");
        storeId = savedInstanceState.getInt("StoreId");
        cashback = savedInstanceState.getFloat("Cashback");
        imageUrl = savedInstanceState.getString("ImageUrl");
        dateExpire = savedInstanceState.getString("DateExpire");
        cashbackType = savedInstanceState.getString("CashbackType");
        storeUserLink = savedInstanceState.getString("StoreUserLink");
        isSocial = savedInstanceState.getInt("isSocial");
        voucherType = savedInstanceState.getString("voucherType");
        voucherId = savedInstanceState.getInt("VoucherId");
    }

    /**
     * On save instance state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys here match those read in onRestoreInstanceState. affiliateUrl and the extras
        // bundle are not saved.
        outState.putInt("User_ID", AppState.userId);
        outState.putString("Name", storeName);
        outState.putString("Code", code);
        outState.putString("Title", title);
        outState.putFloat("rating", rating);
        outState.putString("UrlKey", urlKey);
        outState.putString("Details", details);
        outState.putInt("StoreId", storeId);
        outState.putFloat("Cashback", cashback);
        outState.putString("ImageUrl", imageUrl);
        outState.putString("DateExpire", dateExpire);
        outState.putString("CashbackType", cashbackType);
        outState.putString("StoreUserLink", storeUserLink);
        outState.putInt("isSocial", isSocial);
        outState.putString("voucherType", voucherType);
        outState.putInt("VoucherId", voucherId);
        super.onSaveInstanceState(outState);
    }

    /**
     * On setup done.
     */
    private void onSetupDone() {
    }

}
