/*
 * Shows one deal, fetched by voucher id, and lets the user open it or share it by email, Facebook
 * or Twitter. onCreate binds the views and listeners and reads the theme flag and voucher id from
 * the intent extras. loadDeals then fetches the deal list asynchronously, and its callback either
 * fills the screen from the first deal or shows an error. Clicks are routed through onClick to
 * openDeal or to one of the share methods, and these read the first element of deals and the
 * global AppState.userId. Code-type vouchers forward the received extras, plus two url keys, to
 * DealDiscountVoucher; other deals open directly through DealRedirect.
 */
package com.velderen.right_menu.deals.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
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

import androidx.appcompat.widget.Toolbar;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;
import com.velderen.general.ImageUtils;
import com.velderen.helper.PreferenceHelper;
import com.velderen.helper.TransitionUtils;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import app.data.DealApiClient;
import app.core.api.DealRedirect;
import app.model.Deal;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.core.data.SessionManager;
import app.core.share.FacebookHelper;

public class DealDetailActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener, FloatingActionMenu.OnMenuToggleListener {

    /**
     * Redirect URL that populateDeal builds from the deal's store id and url key. It stays null
     * until a deal has loaded, and openDeal passes it to DealRedirect and to the voucher screen.
     */
    String urlKey;

    /**
     * Set from the "isthemeDealclick" extra, and read by openDeal to choose "theme" or "voucher"
     * as the redirect type.
     */
    private boolean themeDeal = false;
    /**
     * Taken from the "VoucherId" extra and restored from saved state. It is the key for the detail
     * fetch and is also passed to DealRedirect.
     */
    private int voucherId;

    /**
     * Starts empty and is replaced by the list that loadDeals's callback receives; only element 0
     * is ever displayed or used.
     */
    private TaggedList<Deal> deals = new TaggedList<>();

    private Toolbar toolbar;

    private RelativeLayout sharingLayout;

    private TextView dateText;
    private TextView titleText;
    private TextView shopNameText;
    private TextView cashCoinText;
    private ImageView dealImage;

    private Button ganaarButton;

    private RatingBar ratingBar;

    private WebView descriptionWebView;

    private ImageView lockImage;

    private ImageButton mailButton;

    private ImageButton twitterButton;

    private ImageButton facebookButton;

    private ImageButton googlePlusButton;

    /**
     * Floating share menu, shown in place of sharingLayout when the deal's shareMode is 1.
     */
    private FloatingActionMenu sharingMenu;

    private FloatingActionButton emailFab;

    private FloatingActionButton facebookFab;

    private FloatingActionButton twitterFab;

    /**
     * Visible only while the share menu is open, so a tap outside the menu lands here and closes
     * it.
     */
    private LinearLayout fabOverlay;

    /**
     * The intent extras kept from onCreate. openDeal adds url keys to this same bundle before
     * forwarding it to DealDiscountVoucher.
     */
    private Bundle extras;
    private RelativeLayout progressContainer;
    private TextView errorText;
    private RelativeLayout errorContainer;

    /**
     * Makes this activity the one click listener for every button and FAB, dispatched by view id
     * in onClick. It must run after bindViews, because the fields are null before that.
     */
    private void setListeners() {

        ganaarButton.setOnClickListener(this);
        mailButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        googlePlusButton.setOnClickListener(this);
        sharingMenu.setOnMenuToggleListener(this);
        emailFab.setOnClickListener(this);
        facebookFab.setOnClickListener(this);
        twitterFab.setOnClickListener(this);
        fabOverlay.setOnClickListener(this);
    }
    private void readExtras(Bundle extras) {

        // Any letter case of "true" counts as a theme deal; a missing key falls back to "" and so
        // gives false.
        if (extras.getString("isthemeDealclick", "").equalsIgnoreCase("true")) {

            themeDeal = true;
        } else {

            themeDeal = false;
        }
        // getInt yields 0 when the key is absent, and 0 is then used as the fetch key.
        voucherId = extras.getInt("VoucherId");
    }
    private String getScreenTitle() {

        return AppUtils.getString(this, R.string.deal_detail_screen_title);
    }

    /**
     * Handles the main action button; does nothing until a deal has loaded, since urlKey is set
     * in populateDeal and every branch reads deals at index 0.
     */
    private void openDeal() {

        if (deals.size() == 0) {
            return;
        }
        if (AppUtils.isFlagSet(deals.get(0).locked)) {

            String errorMsg = AppUtils.getString(DealDetailActivity.this, R.string.SOMETHING_WENT_WRONG_MSG);
            // The alert text comes from the stored general-language object when one exists, and
            // otherwise from the generic error string.
            AppUtils.showAlert(DealDetailActivity.this, new PreferenceHelper(DealDetailActivity.this).getGeneralLanguage() != null ? new PreferenceHelper(DealDetailActivity.this).getGeneralLanguage().message : errorMsg);
        } else {

            String urlToOpen = urlKey;

            DealRedirect redirect;

            // The two redirects are built from the same deal fields and differ only in the type
            // string.
            if (themeDeal) {

                redirect = new DealRedirect(DealDetailActivity.this, deals.get(0).imageUrl, AppState.userId, "theme", voucherId, deals.get(0).storeId, AppUtils.getDeviceId(), "android", urlToOpen, deals.get(0).storeName, "" + deals.get(0).cashback, deals.get(0).cashbackType, deals.get(0).urlKey);
            } else {

                redirect = new DealRedirect(DealDetailActivity.this, deals.get(0).imageUrl, AppState.userId, "voucher", voucherId, deals.get(0).storeId, AppUtils.getDeviceId(), "android", urlToOpen, deals.get(0).storeName, "" + deals.get(0).cashback, deals.get(0).cashbackType, deals.get(0).urlKey);
            }

            // A userId of 0 means no signed-in user, so nothing opens and a sign-in prompt
            // shows.
            if (AppState.userId != 0) {

                if (deals.get(0).voucherType != null) {

                    // A voucherType of "code", in any case, goes to DealDiscountVoucher, which
                    // shows and copies the code before redirecting. Any other type, or null, opens
                    // the redirect directly.
                    if (deals.get(0).voucherType.equalsIgnoreCase("code")) {

                        // DealDiscountVoucher reads these two keys; every other key it reads must
                        // already be present in the extras this activity received.
                        extras.putString("UrlKey", urlToOpen);
                        extras.putString("orignalUrlKey", deals.get(0).urlKey);
                        Intent intent = new Intent(getApplicationContext(), DealDiscountVoucher.class);
                        intent.putExtras(extras);
                        startActivity(intent);
                        TransitionUtils.slideInFromRight(DealDetailActivity.this);

                    } else {

                        redirect.open();
                    }

                } else {

                    redirect.open();
                }
            } else {

                AppUtils.showMessage(DealDetailActivity.this, AppUtils.getString(this, R.string.SIGN_IN_EMAIL_STRING));
            }
        }
    }
    private void bindViews() {

        toolbar = findViewById(R.id.top_main_toolbar);
        // Runs as soon as the toolbar is found, because setSupportActionBar needs the view.
        setupToolbar();

        sharingLayout = findViewById(R.id.deal_detail_sharing_layout);

        dateText = findViewById(R.id.deal_detail_date);
        titleText = findViewById(R.id.deal_detail_title);
        shopNameText = findViewById(R.id.deal_shop_name);
        cashCoinText = findViewById(R.id.deal_cash_coin);

        ratingBar = findViewById(R.id.deals_detail_rating);

        dealImage = findViewById(R.id.daily_deal_detail_deal_image);

        descriptionWebView = findViewById(R.id.deal_detail_web_view);

        ganaarButton = findViewById(R.id.deal_detail_button_ganaar);

        lockImage = findViewById(R.id.lock_deal_image);

        RelativeLayout deal_details_layout = findViewById(R.id.contentlayout_deal_details);

        mailButton = findViewById(R.id.deal_detail_button_mail);

        twitterButton = findViewById(R.id.deal_detail_button_twitter);
        facebookButton = findViewById(R.id.deal_detail_button_fb);
        googlePlusButton = findViewById(R.id.deal_detail_button_google_plus);

        sharingMenu = findViewById(R.id.sharing_menu);
        fabOverlay = findViewById(R.id.fab_overlay);
        emailFab = findViewById(R.id.fab_share_email);
        facebookFab = findViewById(R.id.fab_share_facebook);
        twitterFab = findViewById(R.id.fab_share_twitter);

        progressContainer = findViewById(R.id.container_deal_progress);

        errorText = findViewById(R.id.txt_activity_deal_detail_error);
        errorContainer = findViewById(R.id.container_deal_error);

        sharingMenu.setIconAnimated(false);
    }
    private void setupToolbar() {

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getScreenTitle());
        }
    }
    private void init() {


    }
    /**
     * Precondition: deals holds at least one element, and loadDeals calls this only in that case.
     * It fills every text, image and visibility from element 0 and computes urlKey, which openDeal
     * depends on.
     */
    private void populateDeal() {

        errorContainer.setVisibility(View.GONE);

        if (AppUtils.isFlagSet(deals.get(0).locked)) {

            lockImage.setVisibility(View.VISIBLE);
        } else {

            lockImage.setVisibility(View.GONE);
        }

        urlKey = AppUtils.getRedirectUrl(deals.get(0).storeId, deals.get(0).urlKey);

        // Only shareMode 1 swaps to the floating menu; any other value leaves the visibilities set
        // by the layout.
        if (deals.get(0).shareMode == 1) {

            sharingLayout.setVisibility(View.GONE);
            sharingMenu.setVisibility(View.VISIBLE);
        }

        new ImageUtils().loadImage(R.drawable.empty_frame, deals.get(0).imageUrl, dealImage, this);

        shopNameText.setText(deals.get(0).storeName);
        titleText.setText(deals.get(0).title);

        // When amountType is null, the cashback text is left as the layout set it.
        if (deals.get(0).amountType != null) {

            // For "fixed", only the template text after %s is kept and appended to the formatted
            // amount, so a template "A %s B" gives amount + " B". The template must therefore
            // contain %s followed by text, because split drops a trailing empty piece and split[1]
            // is read. Every other amount type runs the whole template through String.format.
            if (deals.get(0).amountType.equals("fixed")) {

                String cashbackString = AppUtils.getString(this, R.string.UP_TO_CASHCOINS_STRING);

                String[] split = cashbackString.split("%s");
                String cashbackValue = AppUtils.formatAmount(this, deals.get(0).cashbackType, deals.get(0).cashback, 2);

                cashCoinText.setText(cashbackValue + split[1]);
            } else {

                cashCoinText.setText(String.format(AppUtils.getString(this, R.string.UP_TO_CASHCOINS_STRING), AppUtils.formatAmount(this, deals.get(0).cashbackType, deals.get(0).cashback, 2)));
            }
        }

        cashCoinText.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaBold.ttf"));

        // JavaScript and window opening are enabled before the description is loaded, so scripts
        // inside it can run.
        descriptionWebView.getSettings().setJavaScriptEnabled(true);
        descriptionWebView.getSettings().setSupportMultipleWindows(true);
        descriptionWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        if (descriptionWebView != null) {

            // The raw description is wrapped in a minimal HTML body and loaded with a null base
            // URL.
            String html = "<html><body>" + deals.get(0).description + "</body></html>";
            descriptionWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            descriptionWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        }

        // The literal "00-00-0000" is treated as no known expiry and shows the unknown-expiry
        // label instead of a date.
        if (deals.get(0).expiryDate.equals("00-00-0000")) {

            dateText.setText(AppUtils.getString(this, R.string.VALID_TIME_STRING) + AppUtils.getString(this, R.string.UNKNOWN_EXPIRY_DATE));
        } else {

            dateText.setText(AppUtils.getString(this, R.string.VALID_TIME_STRING) + deals.get(0).expiryDate);
        }

        dateText.setTypeface(Typeface.createFromAsset(getAssets(), "Helvetica.ttf"));
    }
    private void setRating() {

        ratingBar.setRating(deals.get(0).rating);
    }

    /**
     * Needs a signed-in user and a network connection, and shows a message otherwise. It builds a
     * referral link and opens an email-client chooser. It does not read deals, so it also works
     * before a deal has loaded.
     */
    private void shareByEmail() {

        SessionManager sessionManager = SessionManager.getInstance(DealDetailActivity.this);

        if (AppState.userId != 0) {

            if (NetworkUtils.isNetworkAvailable(DealDetailActivity.this)) {

                String shareUrl = "https://www.cashback-portal.example/u/";
                // referral code derived from the user id
                int shareCode = ((AppState.userId + 4000)) * 5;
                // For userId 12 this is (12 + 4000) * 5 = 20060, so the link ends in /u/20060.
                shareUrl = shareUrl + shareCode;

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                // The recipient array holds one empty address, so the user picks the recipient in
                // the mail app.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, AppUtils.getString(DealDetailActivity.this, R.string.EMAIL_REFERRAL_SUBJECT_STRING));
                emailIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.formatEmailBody(AppUtils.getString(DealDetailActivity.this, R.string.EMAIL_BODY_STRING), shareUrl, sessionManager.getUserDetails().username));

                startActivity(Intent.createChooser(emailIntent, AppUtils.getString(DealDetailActivity.this, R.string.EMAIL_CLIENT_SELECT_STRING)));
            } else {

                AppUtils.showMessage(DealDetailActivity.this, AppUtils.getString(DealDetailActivity.this, R.string.INTERNET_NOT_FOUND_MSG));
            }
        } else {

            AppUtils.showMessage(DealDetailActivity.this, AppUtils.getString(DealDetailActivity.this, R.string.SIGN_IN_EMAIL_STRING));
        }
    }
    /**
     * Returns early until a deal has loaded, then needs a signed-in user and a network connection.
     * It fills the %Cash_Back% and %Store_Name% placeholders of the share template, builds a store
     * link under the referral path, and hands both to FacebookHelper. The result comes back
     * through onActivityResult.
     */
    private void shareOnFacebook() {

        if (deals.size() == 0) {
            return;
        }
        SessionManager sessionManager = SessionManager.getInstance(DealDetailActivity.this);

        if (AppState.userId != 0) {

            if (NetworkUtils.isNetworkAvailable(DealDetailActivity.this)) {

                String shareDesc = AppUtils.getString(DealDetailActivity.this, R.string.DEAL_SHARE_DESC_STRING);

                shareDesc = shareDesc.replace("%Cash_Back%", AppUtils.formatAmount(DealDetailActivity.this, deals.get(0).cashbackType, deals.get(0).cashback, 2));
                shareDesc = shareDesc.replace("%Store_Name%", deals.get(0).storeName);

                String linkUrl = "https://www.cashback-portal.example/u/";
                int shareCode = (AppState.userId + 4000) * 5;

                // For userId 12 and storeSlug "x", the link ends in /u/20060/store/x.php.
                linkUrl = linkUrl + shareCode + "/store/" + deals.get(0).storeSlug + ".php";

                // The success message is set on the shared FacebookHelper instance before share,
                // so it is in place when the result returns.
                FacebookHelper.getInstance(DealDetailActivity.this).setSuccessMessage(AppUtils.getString(DealDetailActivity.this, R.string.DEAL_SHARED_VIA_FACEBOOK_STRING));

                if (sessionManager.getFacebookToken() != null) {

                    FacebookHelper.getInstance(DealDetailActivity.this).share(shareDesc, AppUtils.getString(DealDetailActivity.this, R.string.DEAL_SHARE_DESC_STRING), "https://www.cashback-portal.example", linkUrl, deals.get(0).imageUrl);
                } else {

                    FacebookHelper.getInstance(DealDetailActivity.this).share(shareDesc, AppUtils.getString(DealDetailActivity.this, R.string.DEAL_SHARE_DESC_STRING), "https://www.cashback-portal.example", linkUrl, deals.get(0).imageUrl);
                }
            } else {

                AppUtils.showMessage(DealDetailActivity.this, AppUtils.getString(DealDetailActivity.this, R.string.INTERNET_NOT_FOUND_MSG));
            }
        } else {

            AppUtils.showMessage(DealDetailActivity.this, AppUtils.getString(DealDetailActivity.this, R.string.LOGIN_SHARE_FACEBOOK_STRING));
        }
    }
    /**
     * Checks only sign-in; the loaded-deal check happens inside startTwitterShare.
     */
    private void shareOnTwitter() {

        if (AppState.userId != 0) {

            startTwitterShare();
        } else {

            AppUtils.showMessage(DealDetailActivity.this, AppUtils.getString(DealDetailActivity.this, R.string.LOGIN_SHARE_TWITTER_STRING));
        }
    }
    private void showError() {

        errorContainer.setVisibility(View.VISIBLE);
        errorText.setText(AppUtils.getString(this, R.string.NO_DELEN_FOUND_LABEL_STRING));
    }
    /**
     * Builds the same filled description and store link as the Facebook share, joins them with a
     * newline, and sends them as an ACTION_SEND intent limited to the Twitter app package.
     */
    private void startTwitterShare() {

        if (deals.size() == 0) {
            return;
        }
        final String shareDesc = AppUtils.getString(DealDetailActivity.this, R.string.DEAL_SHARE_DESC_STRING);
        final String replacedString = shareDesc.replace("%Cash_Back%", AppUtils.formatAmount(DealDetailActivity.this, deals.get(0).cashbackType, deals.get(0).cashback, 2)).replace("%Store_Name%", deals.get(0).storeName);

        final String baseShareUrl = "https://www.cashback-portal.example/u/";

        int shareNumber = (AppState.userId + 4000) * 5;
        final String finalUrl = baseShareUrl + shareNumber + "/store/" + deals.get(0).storeSlug + ".php";

        String shareText = replacedString + "\n" + finalUrl;

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.setType("text/plain");
        shareIntent.setType("image/jpeg");

        shareIntent.setPackage("com.twitter.android");

        startActivity(shareIntent);
    }

    /**
     * Shows the progress view and requests the deal detail, passing voucherId as a string. The
     * callback hides the progress view and replaces deals. It then calls setRating and
     * populateDeal only when the list is non-empty, and showError otherwise.
     */
    public void loadDeals() {

        progressContainer.setVisibility(View.VISIBLE);

        DealApiClient client = new DealApiClient(this);
        client.fetchDealDetail(new ResponseCallback() {

            @Override
            public void onResponse(Object result) {

                // The callback result is taken to be a TaggedList<Deal>; a result of any other
                // type fails this cast.
                deals = (TaggedList<Deal>) result;

                progressContainer.setVisibility(View.GONE);

                if (deals.size() != 0) {

                    setRating();
                    populateDeal();
                } else {

                    showError();
                }
            }
        }, voucherId + "");
    }

    /**
     * Swaps the menu icon between close and share. The overlay is shown only while the menu is
     * open.
     */
    @Override
    public void onMenuToggle(boolean opened) {

        if (opened) {

            fabOverlay.setVisibility(View.VISIBLE);

            sharingMenu.getMenuIconView().setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        } else {

            sharingMenu.getMenuIconView().setImageResource(R.drawable.ic_share_variant_white_36dp);
            fabOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards activity results to FacebookHelper so the Facebook share flow can finish.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        FacebookHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // On API 21 and above the activity finishes with the shared-element transition; older
        // versions finish with a slide animation.
        if (Build.VERSION.SDK_INT >= 21) {

            supportFinishAfterTransition();
        } else {

            finish();
            TransitionUtils.slideInFromLeft(this);
        }
    }

    @Override
    public void onClick(View v) {

        // Each share button and its FAB counterpart map to the same handler.
        switch (v.getId()) {

            case R.id.deal_detail_button_ganaar:

                openDeal();
                break;

            case R.id.deal_detail_button_mail:
            case R.id.fab_share_email:

                shareByEmail();
                break;

            case R.id.deal_detail_button_fb:
            case R.id.fab_share_facebook:

                shareOnFacebook();
                break;

            case R.id.deal_detail_button_twitter:
            case R.id.fab_share_twitter:

                shareOnTwitter();
                break;

            case R.id.fab_overlay:

                // Closes the menu with animation, and onMenuToggle then hides the overlay.
                sharingMenu.close(true);
                break;
        }
    }

    /**
     * bindViews must run before setListeners and before loadDeals, which touches
     * progressContainer. readExtras must run before loadDeals, because voucherId is the fetch key.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_detail);

        bindViews();
        setListeners();

        extras = getIntent().getExtras();
        readExtras(extras);

        loadDeals();

        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            // Reuses onBackPressed so the up arrow gets the same exit transition.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Restores the global AppState.userId and voucherId from the keys written in
     * onSaveInstanceState. This runs after onCreate, so the fetch in onCreate has already used the
     * intent's voucher id.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        AppState.userId = savedInstanceState.getInt("User_ID");
        voucherId = savedInstanceState.getInt("VoucherId");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putInt("User_ID", AppState.userId);
        outState.putInt("VoucherId", voucherId);
        super.onSaveInstanceState(outState);
    }
}
