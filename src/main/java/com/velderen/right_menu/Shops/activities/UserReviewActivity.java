/*
 * Collects a store review (five star ratings, a free-text review and a name), posts it, and
 * reports the outcome back to the screen that opened it. onCreate reads the store extras and binds
 * the views. loadReviewForm then fetches the form labels, caches them in PreferenceHelper and
 * hands them to populateForm. populateForm fills the labels and, when isReview is 1, swaps the
 * inputs for an already-added button. The submit button's onClick checks the network, converts the
 * ratings and checks the text length, then calls submit, startSubmit and sendReview in that order.
 * When the response arrives, handleSubmitResult closes the shared progress dialog and sets the
 * activity result.
 */
package com.velderen.right_menu.Shops.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;
import com.velderen.general.ImageUtils;
import com.velderen.helper.PreferenceHelper;
import com.velderen.helper.TransitionUtils;
import com.google.android.material.textfield.TextInputLayout;

import app.model.ApiResponse;
import app.model.UserProfile;
import app.deal.ReviewFormLabels;
import app.callback2.ApiEndpoints;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.data.ApiRequest;
import app.data.ShopApiClient;
import app.core.data.SessionManager;

import org.json.JSONObject;

public class UserReviewActivity extends AppCompatActivity implements
        RatingBar.OnRatingBarChangeListener, View.OnClickListener {

    Context context;

    private RatingBar shopRating, priceRating, shippingRating, serviceRating, cashbackRating;

    private EditText reviewInput;

    private EditText usernameInput;

    private String reviewText;
    private Toolbar toolbar;
    private ImageView storeImage;
    private TextView storeNameView;
    private String imageUrl, storeName;
    private TextView usernameLabel;
    private TextView reviewLabel;
    private String username;
    private TextView shopRatingLabel;
    private TextView priceRatingLabel;
    private TextView shippingRatingLabel;
    private TextView serviceRatingLabel;
    private TextView cashbackRatingLabel;
    private Button submitButton;
    /**
     * Set by the submit callback just before handleSubmitResult reads its status.
     */
    private ApiResponse submitResult;
    /**
     * Static, so it is shared by every instance; startSubmit creates it, and dismissProgressDialog
     * and handleSubmitResult close it.
     */
    public static ProgressDialog progressDialog;
    private int position, storeId, isReview;
    private EditText reviewNoteInput;
    private TextView charLimitText;
    /**
     * Ratings as strings of half-star units, filled in by onClick just before submit.
     */
    private String shopRatingValue, priceRatingValue, shippingRatingValue, serviceRatingValue, cashbackRatingValue;
    private Button alreadyAddedButton;
    /**
     * Shows how many of 200 characters are left: 150 typed gives 50/200. Past 200 the label keeps
     * its last value, and nothing here limits the text itself.
     */
    private final TextWatcher charCounter = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s.length() <= 200) {
                String newCount = String.valueOf(200 - s.length());
                charLimitText.setText(newCount + "/200");
            }


        }

        @Override
        public void afterTextChanged(Editable s) {


        }
    };

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // A rating of 0 is raised to 1 star, so no bar can be left empty.
        if (rating == 0) {
            ratingBar.setRating(1);
        } else {
            ratingBar.setRating(rating);
        }
    }

    private void setupListeners() {
        priceRating.setOnRatingBarChangeListener(this);
        shopRating.setOnRatingBarChangeListener(this);
        shippingRating.setOnRatingBarChangeListener(this);
        serviceRating.setOnRatingBarChangeListener(this);
        cashbackRating.setOnRatingBarChangeListener(this);
        // Closes the form with no result set when the user has already reviewed the store.
        alreadyAddedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton.setOnClickListener(this);
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Clearing the static reference after dismissing means a later submit response finds null;
        // handleSubmitResult checks for null before dismissing.
        progressDialog = null;
    }


    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.top_main_toolbar);
        setupToolbar();
        submitButton = (Button) findViewById(R.id.btn_submit);
        storeImage = (ImageView) findViewById(R.id.iv_shop);
        storeNameView = (TextView) findViewById(R.id.tv_shop_name);

        usernameLabel = (TextView) findViewById(R.id.tv_label_username);
        reviewLabel = (TextView) findViewById(R.id.tv_label_review);

        reviewNoteInput = (EditText) findViewById(R.id.et_review_note);

        shopRatingLabel = (TextView) findViewById(R.id.txt_activity_user_review_rating_shop);
        shopRating = (RatingBar) findViewById(R.id.rb_activity_user_review_rating_shop);
        priceRatingLabel = (TextView) findViewById(R.id.txt_activity_user_review_rating_price);
        priceRating = (RatingBar) findViewById(R.id.rb_activity_user_review_rating_price);
        shippingRatingLabel = (TextView) findViewById(R.id.txt_activity_user_review_rating_shipping);
        shippingRating = (RatingBar) findViewById(R.id.rb_activity_user_review_rating_shipping);
        serviceRatingLabel = (TextView) findViewById(R.id.txt_activity_user_review_rating_service);
        serviceRating = (RatingBar) findViewById(R.id.rb_activity_user_review_rating_service);
        cashbackRatingLabel = (TextView) findViewById(R.id.txt_activity_user_review_rating_cashback);
        cashbackRating = (RatingBar) findViewById(R.id.rb_activity_user_review_rating_cashback);

        charLimitText = (TextView) findViewById(R.id.txt_limit);
        reviewInput = (EditText) findViewById(R.id.et_review);
        alreadyAddedButton = (Button) findViewById(R.id.tv_already_added);
        usernameInput = (EditText) findViewById(R.id.et_username);
        TextInputLayout reviewInputLayout = (TextInputLayout) findViewById(R.id.input_layout_etreview);


    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        storeName = extras.getString("Name");
        storeId = extras.getInt("StoreId");
        imageUrl = extras.getString("ImageUrl");
        isReview = extras.getInt("isReview");
        // -1 marks a missing Position extra; handleSubmitResult sets RESULT_OK only in that case.
        position = extras.getInt("Position", -1);
    }

    private void loadReviewForm() {

        ApiRequest request = new ApiRequest(this);
        // Fetches the form content under the key storeReview; the response is read as a JSON
        // string with status and data fields.
        request.fetchContent(new ResponseCallback() {

            @Override
            public void onResponse(Object response) {
                PreferenceHelper preferenceHelper = new PreferenceHelper(UserReviewActivity.this);
                try {
                    JSONObject reviewJson = new JSONObject((String) response);
                    String apiStatus = reviewJson.getString("status");

                    // On Success the data object is cached first and then read back through
                    // getUserReview, so the form uses the stored copy; other statuses use whatever
                    // copy was stored before.
                    if (apiStatus.equalsIgnoreCase("Success")) {
                        JSONObject userReviewJson = reviewJson.getJSONObject("data");
                        preferenceHelper.setUserReviewJson(userReviewJson.toString());
                        populateForm(preferenceHelper.getUserReview());
                    } else if (apiStatus.equalsIgnoreCase("FAILURE")) {
                        populateForm(preferenceHelper.getUserReview());
                    } else {
                        populateForm(preferenceHelper.getUserReview());
                    }


                } catch (Exception e) {
                    AppUtils.logException(e);
                }


            }

        }, "storeReview");
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The title uses storeName, so readIntentExtras must run before initViews.
            getSupportActionBar().setTitle(storeName);
        }
    }


    // Populates the form labels and fields
    private void populateForm(ReviewFormLabels formLabels) {
        shopRatingLabel.setText(formLabels.getRating());
        priceRatingLabel.setText(formLabels.getPrice());
        shippingRatingLabel.setText(formLabels.getShippingPrice());
        serviceRatingLabel.setText(formLabels.getService());
        cashbackRatingLabel.setText(formLabels.getCashbackSpeed());
        usernameLabel.setText(formLabels.getYourName());
        reviewLabel.setText(formLabels.getComments());
        submitButton.setText(formLabels.getSubmit());

        // isReview 1 hides the name and review inputs and the submit button, and shows the
        // already-added button with the store name in place of %STORE_NAME%.
        if (isReview == 1) {
            reviewInput.setVisibility(View.GONE);
            usernameInput.setVisibility(View.GONE);
            usernameLabel.setVisibility(View.GONE);
            reviewLabel.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            alreadyAddedButton.setVisibility(View.VISIBLE);
            String reviewInstruction = formLabels.getReviewInstruction();
            alreadyAddedButton.setText(reviewInstruction.replace("%STORE_NAME%", storeName));
        }

        ImageUtils imageUtils = new ImageUtils();
        // The name field is filled from the session profile as first name, a space and last name;
        // the user may edit it, and onClick reads it back before sending.
        UserProfile userProfile = SessionManager.getInstance(getApplicationContext()).getUserProfile();
        username = userProfile.firstName + " " + userProfile.lastName;
        imageUtils.loadImage(R.drawable.empty_frame, imageUrl, storeImage, this);
        storeNameView.setText(storeName);
        usernameInput.setText(username);
        reviewNoteInput.setText(formLabels.getReviewStore().replace("%STORE_NAME%", storeName));

    }

    protected String[] sendReview() {
        // A new client is made for each submit; the callback stores the response and hands off to
        // handleSubmitResult.
        ShopApiClient reviewApi = new ShopApiClient(context);

        // The store id is sent as a string, and the ratings, name and text are the values onClick
        // prepared.
        reviewApi.submitReview(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                // Handle the server response to the submit action...
                submitResult = (ApiResponse) response;
                handleSubmitResult();
            }
        }, AppState.userId, storeId + "", username, shopRatingValue, priceRatingValue, shippingRatingValue, serviceRatingValue, cashbackRatingValue, reviewText);
        return null;
    }

    protected void handleSubmitResult() {
        try {
            // The dialog may already be null after onPause or onDestroy, so it is dismissed only
            // while it is showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (submitResult.status) {
            case SUCCESS:

                // RESULT_OK with isReview 1 tells ShopReviewListActivity to reload and hide its
                // add button.
                if (position == -1)
                    setResult(RESULT_OK, new Intent().putExtra("isReview", 1));

                AppUtils.showDialog(
                        this,
                        AppUtils.getString(context, R.string.REVIEW_SUCCESS_STRING),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Activity activity = UserReviewActivity.this;
                                // The screen closes only when the user confirms the dialog, and
                                // the result set above is delivered then.
                                activity.finishFromChild(activity);
                            }
                        }, null);
                break;

            // Every non-success status sets RESULT_CANCELED with isReview 0; only FAILURE and
            // SOME_THING_WENT_WRONG also show a message.
            case FAILURE:
                AppUtils.showMessage(this, submitResult.message);
                setResult(RESULT_CANCELED, new Intent().putExtra("isReview", 0));

                break;

            case SOME_THING_WENT_WRONG:
                AppUtils.showMessage(this, AppUtils.getString(context, R.string.SOMETHING_WENT_WRONG_MSG));
                setResult(RESULT_CANCELED, new Intent().putExtra("isReview", 0));
                break;

            case DATABASE_EMPTY:
                setResult(RESULT_CANCELED, new Intent().putExtra("isReview", 0));
                break;

            case DATABASE_SOME_THING_WENT_WRONG:
                setResult(RESULT_CANCELED, new Intent().putExtra("isReview", 0));
                break;

        }
    }

    protected void startSubmit() {
        // Not cancelable, so the user cannot dismiss it while the request runs; it is closed in
        // handleSubmitResult, onPause or onDestroy.
        progressDialog = new ProgressDialog(UserReviewActivity.this);
        progressDialog.setMessage(AppUtils.getString(context, R.string.PROCESSING_LOADING_STRING));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        sendReview();
    }

    public void submit() {
        // Start the submit action...
        startSubmit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        TransitionUtils.slideInFromLeft(this);
    }

    @Override
    public void onClick(View v) {
        // Without a network nothing is read or sent, and only a message is shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
            reviewText = reviewInput.getText().toString().trim();
            username = usernameInput.getText().toString().trim();

            // Stars become half-star units: 3.5 stars gives 7 and 5 stars gives 10. A result of 0
            // is sent as 2, the value of one star.
            shopRatingValue = (int) (shopRating.getRating() * 2) + "";
            shopRatingValue = (shopRatingValue.equalsIgnoreCase("0")) ? "2" : shopRatingValue;

            priceRatingValue = (int) (priceRating.getRating() * 2) + "";
            priceRatingValue = (priceRatingValue.equalsIgnoreCase("0")) ? "2" : priceRatingValue;

            shippingRatingValue = (int) (shippingRating.getRating() * 2) + "";
            shippingRatingValue = (shippingRatingValue.equalsIgnoreCase("0")) ? "2" : shippingRatingValue;

            serviceRatingValue = (int) (serviceRating.getRating() * 2) + "";
            serviceRatingValue = (serviceRatingValue.equalsIgnoreCase("0")) ? "2" : serviceRatingValue;

            cashbackRatingValue = (int) (cashbackRating.getRating() * 2) + "";
            cashbackRatingValue = (cashbackRatingValue.equalsIgnoreCase("0")) ? "2" : cashbackRatingValue;

            // Text shorter than 200 characters after trimming, including empty text, puts an error
            // on the field and moves focus there instead of submitting.
            if (reviewText.length() == 0 || reviewText.length() < 200) {
                reviewInput.setError(AppUtils.getString(context, R.string.REVIEW_MESSAGE_LENGTH_ERROR_STRING));
                reviewInput.requestFocus();
            } else {
                submit();
            }
        } else {
            AppUtils.showMessage(this, AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_review);

        ApiEndpoints.initUrls();

        context = this;

        readIntentExtras();
        initViews();
        // The form fetch starts before the listeners are set; the labels fill in when its callback
        // arrives.
        loadReviewForm();
        setupListeners();
        // The counter is added after initViews because it writes to charLimitText.
        reviewInput.addTextChangedListener(charCounter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the dialog here keeps it from outliving the window; a submit response that
        // arrives later finds it null.
        dismissProgressDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing also closes the dialog, so a submit still running when the user leaves shows no
        // spinner on return.
        dismissProgressDialog();
    }
}
