/*
 * Lets the user verify a PayPal account, pick a cashout amount and submit a payout request.
 * onCreate binds the views, reads the cashout limits passed in the intent, fills the amount
 * spinner and starts PayPalService with a shared configuration. The verify icon or text opens
 * PayPal profile sharing, and the returned authorization goes to an AuthorizationTask whose JSON
 * text arrives in onText, which reveals and prefills the form. Submit opens a password dialog
 * whose VisibilityListener callbacks decide whether requestCashout runs. A static progress dialog
 * is shared between requestCashout and the pause and destroy cleanup.
 */
package com.velderen.left_menu.account.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.LoadingDialog;
import com.velderen.general.AppUtils;
import com.velderen.helper.TransitionUtils;
import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalOAuthScopes;
import com.paypal.android.sdk.payments.PayPalProfileSharingActivity;
import com.paypal.android.sdk.payments.PayPalService;

import app.core.data.SessionManager;
import app.model.UserDetails;
import app.model.CashoutLimitItem;
import app.model.ApiResponse;
import app.callback.TextListener;
import app.callback.VisibilityListener;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.data.ApiRequest;
import app.data.AuthorizationTask;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PaypalDetailActivity extends AppCompatActivity implements View.OnClickListener, TextListener, VisibilityListener {
    TextView accountNameLabel, amountLabel, cityLabel, countryLabel, emailLabel, verifyText;
    EditText accountNameInput, cityInput, countryInput, emailInput;
    /**
     * Starts empty rather than null, so the equalsIgnoreCase checks never hit null; onText
     * overwrites it with the reply's "verified" value.
     */
    String verifiedStatus = "";
    Button submitButton;
    String confirmationText;

    private ProgressBar progressBar;
    Context context;
    Spinner amountSpinner;
    CashoutLimitItem cashoutLimitItem;
    LinearLayout verifyLayout;
    RelativeLayout contentLayout;
    ImageView verifyButton;
    SessionManager dataManager;
    UserDetails userDetails;

    /**
     * accountName, city, country and email are filled by onText, and email becomes the literal
     * "null" when the reply is not verified. requestCashout sets amount from the spinner, and
     * showConfirmDialog sets password from the stored user details.
     */
    String accountName, city, country, email, amount, password;
    /**
     * Spinner labels: the comma-separated limits from cashoutLimitItem, each reformatted in
     * initPayPalService.
     */
    String[] amounts;


    /**
     * Static so the intents built in onClick carry the same configuration that initPayPalService
     * handed to PayPalService.
     */
    private static PayPalConfiguration payPalConfig;

    private Toolbar toolbar;

    /**
     * Public static, so one dialog reference is shared by every instance; requestCashout creates
     * it and dismissProgressDialog clears it.
     */
    public static ProgressDialog progressDialog;

    LoadingDialog loadingDialog;

    /**
     * Nulls the field after dismissing, so a reply that arrives later finds null and its cancel
     * call throws; the reply handler catches that.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void loadIntentData() {
        // Replaces the placeholder item created in bindViews. It must run before
        // initPayPalService, which reads the item's amounts.
        cashoutLimitItem = (CashoutLimitItem) getIntent().getSerializableExtra("cashoutLimitItemDetail");
    }

    /**
     * Asks for the email, address and profile scopes, matching the email, name and address fields
     * that onText reads from the verification reply.
     */
    private PayPalOAuthScopes buildRequestedScopes() {
        Set<String> scopeValues = new HashSet<>(Arrays.asList(PayPalOAuthScopes.PAYPAL_SCOPE_EMAIL, PayPalOAuthScopes.PAYPAL_SCOPE_ADDRESS, PayPalOAuthScopes.PAYPAL_SCOPE_PROFILE));
        return new PayPalOAuthScopes(scopeValues);
    }

    /**
     * Passes this activity to LoadingDialog with the stored password and the confirmation text;
     * the dialog's outcome comes back through onShow, onHide, onLoad or onReset.
     */
    private void showConfirmDialog() {
        password = userDetails.password;

        loadingDialog = new LoadingDialog(this, context, password, amount, confirmationText);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.show();
    }

    private void bindViews() {
        amountLabel = (TextView) findViewById(R.id.txt_fragment_paypal_detail_amount);
        amountSpinner = (Spinner) findViewById(R.id.sp_fragment_paypal_detail_amount);
        accountNameLabel = (TextView) findViewById(R.id.txt_fragment_paypal_detail_accountname);
        accountNameInput = (EditText) findViewById(R.id.et_fragment_paypal_detail_accountname);
        emailLabel = (TextView) findViewById(R.id.txt_fragment_paypal_detail_email);
        emailInput = (EditText) findViewById(R.id.et_fragment_paypal_detail_email);
        countryLabel = (TextView) findViewById(R.id.txt_fragment_paypal_detail_country);
        countryInput = (EditText) findViewById(R.id.et_fragment_paypal_detail_country);
        cityLabel = (TextView) findViewById(R.id.txt_fragment_paypal_detail_city);
        cityInput = (EditText) findViewById(R.id.et_fragment_paypal_detail_city);
        submitButton = (Button) findViewById(R.id.btn_fragment_paypal_detail_submit);
        verifyButton = (ImageView) findViewById(R.id.btn_fragment_paypal_detail_verify);
        contentLayout = (RelativeLayout) findViewById(R.id.rlayout_fragment_paypal_detail);
        LinearLayout progressContainer = (LinearLayout) findViewById(R.id.fragment_paypal_detail_progress_container);
        progressBar = (ProgressBar) findViewById(R.id.fragment_paypal_detail_progress_bar);
        verifyLayout = (LinearLayout) findViewById(R.id.ll_fragment_paypal_detail_verify);
        verifyText = (TextView) findViewById(R.id.tv_fragment_paypal_detail_verify);
        // Placeholder only; loadIntentData replaces it right after bindViews returns in onCreate.
        cashoutLimitItem = new CashoutLimitItem();

        // Tints the indeterminate drawable by multiplying the primary color over it.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        toolbar = (Toolbar) findViewById(R.id.top_main_toolbar);
        // The toolbar must be found before setupToolbar installs it as the action bar.
        setupToolbar();
    }

    private void requestCashout() {
        // Without a network only a message is shown, and no dialog or request is started.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            AppUtils.showMessage(context, getString(R.string.INTERNET_NOT_FOUND_MSG));
        } else {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.REQUEST_CASHOUT_LOADING_STRING));
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the dialog stays until the reply handler cancels it or onPause or
            // onDestroy dismiss it.
            progressDialog.setCancelable(false);
            progressDialog.show();

            amount = amountSpinner.getSelectedItem().toString();
            // Applies only when the app name resource matches this one string. A comma decimal
            // separator in the spinner text becomes a dot and is round-tripped through Float, e.g.
            // "12,50" becomes "12.50", parses to 12.5 and is sent as "12.5".
            if (context.getResources().getString(R.string.app_name).equalsIgnoreCase("Samplecash.example")) {
                amount = String.valueOf(Float.parseFloat(amount.replace(',', '.')));
            }

            ApiRequest request = new ApiRequest(context);
            ResponseCallback responseCallback = new ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    // Guarded because onPause or onDestroy may already have dismissed the dialog
                    // and set the static field to null before the reply arrives.
                    try {
                        progressDialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ApiResponse resp = (ApiResponse) response;
                    // Every response is shown through showAlert, whatever its outcome.
                    AppUtils.showAlert(context, resp.message);
                }
            };
            // The arguments go in the order name, city, country, amount, email. The text fields
            // are read when the request is built, not when the reply comes.
            request.requestPaypalPayout(responseCallback, accountNameInput.getText().toString(), cityInput.getText().toString(),
                    countryInput.getText().toString(), amount, emailInput.getText().toString());
        }
    }

    private void sendAuthorization(PayPalAuthorization authorization) {
        AuthorizationTask authorizationTask = new AuthorizationTask(context);
        // Registers this activity as the task's TextListener, so the task's text result comes back
        // through onText.
        authorizationTask.listener = this;
        authorizationTask.execute(authorization);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The title comes from the "title" intent extra.
            getSupportActionBar().setTitle(((getIntent().getStringExtra("title"))));
        }
    }

    private void populateVerifiedFields() {
        // Reached from onText after email and verifiedStatus are set; any exception is only
        // printed, and the form stays as it was.
        try {
            // This is true whenever the reply was not verified, because onText then stores the
            // string "null" in email.
            if (email.equalsIgnoreCase("null")) {
                // show'paypal account is not verified'
                AppUtils.showMessage(context, AppUtils.getString(context, R.string.PAYPAL_EMAIL_VERIFIED_STRING));
            } else if (!verifiedStatus.equalsIgnoreCase("Failure") && verifiedStatus.equalsIgnoreCase("NoInternet")) {
                // show'no internet connection'
                AppUtils.showMessage(context, AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));
            }
            // The form is prefilled only for a verified reply; otherwise whatever the user typed
            // stays.
            if (verifiedStatus.equalsIgnoreCase("true")) {
                accountNameInput.setText(accountName);
                cityInput.setText(city);
                countryInput.setText(country);
                emailInput.setText(email);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setClickListeners() {
        submitButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        verifyText.setOnClickListener(this);
    }

    private void applyTypefaces() {
        amountLabel.setTypeface(AppUtils.getRegularTypeface(context));
        accountNameLabel.setTypeface(AppUtils.getRegularTypeface(context));
        accountNameInput.setTypeface(AppUtils.getRegularTypeface(context));
        emailLabel.setTypeface(AppUtils.getRegularTypeface(context));
        emailInput.setTypeface(AppUtils.getRegularTypeface(context));
        countryLabel.setTypeface(AppUtils.getRegularTypeface(context));
        countryInput.setTypeface(AppUtils.getRegularTypeface(context));
        cityLabel.setTypeface(AppUtils.getRegularTypeface(context));
        cityInput.setTypeface(AppUtils.getRegularTypeface(context));
        submitButton.setTypeface(AppUtils.getBoldTypeface(context));
    }

    private void initPayPalService() {
        confirmationText = AppUtils.getString(context, R.string.txt_payout_confirmation);

        String amountsStr = cashoutLimitItem.amounts;
        float initial = cashoutLimitItem.initialAmount;

        // Each comma-separated entry must parse as a float, and a non-numeric entry throws
        // NumberFormatException out of onCreate. For example, "10,25,50" gives three spinner
        // entries, each passed through AppUtils.formatAmount.
        amounts = amountsStr.split(",");

        DecimalFormat dfInital = new DecimalFormat("00.00");
        dfInital.setMinimumFractionDigits(2);
        dfInital.setMaximumFractionDigits(2);
        dfInital.setRoundingMode(RoundingMode.DOWN);
        for (int i = 0; i < amounts.length; i++) {
            amounts[i] = AppUtils.formatAmount(context, "", Float.parseFloat(amounts[i]), 3);
        }

        // Built from the reformatted labels, so the selected item that requestCashout reads is the
        // formatted text.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, amounts);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        amountSpinner.setAdapter(spinnerAdapter);

        // Uses the live environment. The configuration is stored in the static field and sent to
        // PayPalService under the SDK's configuration extra key.
        PayPalConfiguration config = new PayPalConfiguration();
        config.environment("live");
        config.clientId("");
        config.merchantName("");
        config.merchantPrivacyPolicyUri(Uri.parse(""));
        config.merchantUserAgreementUri(Uri.parse(""));
        payPalConfig = config;
        Intent intent = new Intent(context, PayPalService.class);
        intent.putExtra("com.paypal.android.sdk.paypalConfiguration", payPalConfig);
        context.startService(intent);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first. On Lollipop and later the activity then finishes after
        // its transition; older versions finish directly and play a slide animation.
        super.onBackPressed();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            supportFinishAfterTransition();
        } else {
            finish();
            TransitionUtils.slideInFromLeft(PaypalDetailActivity.this);
        }
    }

    @Override
    public void onShow() {
        // Closes the password dialog, then starts the cashout. This relies on loadingDialog having
        // been created by showConfirmDialog, as does onReset.
        loadingDialog.cancel();
        requestCashout();
    }

    @Override
    public void onHide() {
        // password not matched
        AppUtils.showMessage(context, AppUtils.getString(context, R.string.err_wrong_current_password));
    }

    @Override
    public void onText(String text) {
        try {
            // The "verified" key is required. A missing key or malformed JSON lands in the catch
            // and shows a generic alert.
            JSONObject jsonObject = new JSONObject(text);
            verifiedStatus = jsonObject.getString("verified");
            if (verifiedStatus.equalsIgnoreCase("true")) {
                email = jsonObject.getString("email");
                accountName = jsonObject.getString("name");
                // The "address" value is read as a string and parsed again as JSON; getString also
                // returns the text of a nested object, so either form works. For example,
                // {"locality":"X","country":"Y"} gives city X and country Y.
                city = jsonObject.getString("address");
                JSONObject addressObj = new JSONObject(city);
                city = addressObj.getString("locality");
                country = addressObj.getString("country");
            } else {
                email = "null";
            }
            // The verification section is hidden and the form shown for every parsed reply,
            // verified or not.
            verifyLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            populateVerifiedFields();
        } catch (JSONException ex) {
            AppUtils.showAlert(context, AppUtils.getString(context, R.string.SOMETHING_WENT_WRONG_MSG));
        }
    }

    @Override
    public void onLoad() {
        // ask the user to enter the password
        AppUtils.showMessage(context, AppUtils.getString(context, R.string.lbl_security_popup_enterYourPassword));
    }

    @Override
    public void onReset() {
        // Only closes the password dialog; no request is made.
        loadingDialog.cancel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked; both verify paths use request code 3 and land here.
        if (resultCode == Activity.RESULT_OK) {
            // A missing authorization extra is ignored without a message.
            PayPalAuthorization auth = data.getParcelableExtra("com.paypal.android.sdk.authorization");
            if (auth != null) {
                auth.getAuthorizationCode();
                // The outcome of the authorization reaches onText.
                sendAuthorization(auth);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.i("ProfileSharingExample", "The user canceled.");
        } else if (resultCode == 2) {
            Log.i("ProfileSharingExample", "Probably the attempt to previously start the PayPalService had an invalid PayPalConfiguration. Please see the docs.");
        }
    }

    @Override
    public void onClick(View view) {
        // The verify icon and the verify text start the same profile-sharing flow with identical
        // extras and request code 3.
        switch (view.getId()) {
            case R.id.btn_fragment_paypal_detail_submit:
                // Submit does not read the form itself; the request is sent only once onShow runs.
                showConfirmDialog();
                break;

            case R.id.btn_fragment_paypal_detail_verify:
                Intent intent = new Intent(context, PayPalProfileSharingActivity.class);
                intent.putExtra("com.paypal.android.sdk.paypalConfiguration", payPalConfig);
                intent.putExtra("com.paypal.android.sdk.requested_scopes", buildRequestedScopes());
                startActivityForResult(intent, 3);
                break;
            case R.id.tv_fragment_paypal_detail_verify:
                Intent intent2 = new Intent(context, PayPalProfileSharingActivity.class);
                intent2.putExtra("com.paypal.android.sdk.paypalConfiguration", payPalConfig);
                intent2.putExtra("com.paypal.android.sdk.requested_scopes", buildRequestedScopes());
                startActivityForResult(intent2, 3);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_paypal_detail);
        // context must be set before bindViews, which uses it to tint the progress bar.
        context = this;

        // Order matters here: bindViews creates the views that initPayPalService and
        // applyTypefaces use, and loadIntentData supplies the item that initPayPalService reads.
        bindViews();
        loadIntentData();

        dataManager = SessionManager.getInstance(context);
        // User details must be loaded before showConfirmDialog reads the password.
        userDetails = dataManager.getUserDetails();

        initPayPalService();

        applyTypefaces();
        setClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps the shared static dialog from staying on screen after the activity is destroyed.
        dismissProgressDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like back; super is still called afterwards.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed on pause as well, so the dialog does not outlive the visible screen; a reply
        // arriving later finds the field null.
        dismissProgressDialog();
    }
}
