/*
 * Shows a voucher code, copies it to the clipboard, and after a five-second countdown opens the
 * store through DealRedirect. onCreate binds views, reads the extras forwarded by
 * DealDetailActivity, and shows the code and logo. It then starts a CountDownTimer whose ticks
 * relabel the button and whose finish fires the redirect. onStop cancels the timer and onRestart
 * starts it again.
 */
package com.velderen.right_menu.deals.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;
import com.velderen.general.ImageUtils;

import app.core.api.DealRedirect;

public class DealDiscountVoucher extends androidx.appcompat.app.AppCompatActivity {

    private Toolbar toolbar;

    private TextView codeText;

    private ImageView logoImage;

    private CountDownTimer countDownTimer;

    private Button voucherButton;

    private Bundle extras;

    private String imageUrl;
    private String storeUserLink;
    private String code;

    private int voucherId;
    private String voucherName;
    private String cashbackType;
    private float cashback;
    private int storeId;
    private String urlKey;
    private String originalUrlKey;

    /**
     * Reads the UrlKey and orignalUrlKey keys that DealDetailActivity's openDeal adds, plus keys
     * it passed on from its own intent. Missing ints and floats read as 0, and missing strings as
     * null.
     */
    private void readExtras() {

        extras = getIntent().getExtras();
        extras.getInt("product_id");
        storeId = extras.getInt("StoreId");
        urlKey = extras.getString("UrlKey");
        originalUrlKey = extras.getString("orignalUrlKey");
        voucherId = extras.getInt("VoucherId");
        voucherName = extras.getString("Name");
        cashbackType = extras.getString("CashbackType");
        cashback = extras.getFloat("Cashback");
    }
    private String getScreenTitle() {

        return AppUtils.getString(this, R.string.discountvouchertitle);
    }
    private void bindViews() {

        TextView clipboardText = findViewById(R.id.discountvoucher_clipboard);
        codeText = findViewById(R.id.discountvoucher_code);
        TextView voucherText = findViewById(R.id.discountvoucher_text);
        logoImage = findViewById(R.id.img_discountvoucherlogo);
        voucherButton = findViewById(R.id.deal_discount_voucher_button);
        toolbar = findViewById(R.id.top_main_toolbar);
        setupToolbar();
    }
    private void setupToolbar() {

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getScreenTitle());
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // Cancelling the timer here stops a redirect from firing after the user leaves.
        countDownTimer.cancel();
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_discount_voucher);

        bindViews();

        readExtras();
        // ImageUrl, StoreUserLink and Code are read only here, and the code is copied to the
        // clipboard as plain text.
        if (extras != null) {

            imageUrl = extras.getString("ImageUrl");
            storeUserLink = extras.getString("StoreUserLink");
            code = extras.getString("Code");

            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", code);

            clipboard.setPrimaryClip(clip);
        }

        // The empty_frame drawable serves as the placeholder while the logo loads.
        new ImageUtils().loadImage(R.drawable.empty_frame, imageUrl, logoImage, this);

        codeText.setText(code);

        // after the countdown the user is sent on to the store
        countDownTimer = new CountDownTimer(5000, 1000) {

            @Override
            public void onFinish() {

                // The redirect fires only when StoreUserLink is non-null and URLUtil accepts it;
                // otherwise the countdown ends with no action. The redirect itself targets urlKey,
                // not this link.
                if (storeUserLink != null && URLUtil.isValidUrl(storeUserLink)) {

                    DealRedirect redirect = new DealRedirect(DealDiscountVoucher.this, imageUrl, AppState.userId, "voucher", voucherId, storeId, AppUtils.getDeviceId(), "android", urlKey, voucherName, cashback + "", cashbackType, originalUrlKey);

                    redirect.openWithExtras(extras, DealDiscountVoucher.this);
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {

                // With 5000 ms total and 1000 ms ticks, integer division shows whole seconds, so
                // 4999 ms left shows "4".
                voucherButton.setText(millisUntilFinished / 1000 + " " + getResources().getString(R.string.deal_discount_voucher_button_text));
            }
        }.start();
    }

    @Override
    protected void onRestart() {

        super.onRestart();

        // The countdown cancelled in onStop starts over when the screen comes back.
        countDownTimer.start();
    }

    @Override
    protected void onStop() {

        super.onStop();

        // No redirect fires while the screen is away or from an instance being recreated.
        countDownTimer.cancel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow reuses onBackPressed, so the timer is cancelled there too.
        switch (item.getItemId()) {

            case android.R.id.home:

                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
