/*
 * Lets the user edit the personal details held in the session profile: first and last name,
 * address, birth date, phone and gender. onCreate binds the views, reads the profile from
 * SessionManager, loads the profile picture plus a blurred copy as the header background, and
 * fills the form. Submitting runs submitForm's ordered checks; the first failing field gets focus
 * and an error, otherwise the values are copied into the string fields and updateProfile posts
 * them with AppState.authToken. On a SUCCESS status the profile is saved locally and a
 * confirmation dialog is shown, while the static progressDialog is closed by the response, onPause
 * or onDestroy.
 */
package com.velderen.left_menu.account.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ParseException;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.BitmapUtils;
import com.velderen.customComponents.DatePickerDialogFragment;
import com.velderen.customComponents.HeaderView;
import com.velderen.general.ApiUrls;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;
import com.velderen.general.ResultStatus;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import app.core.data.SessionManager;
import app.model.UserDetails;
import app.model.ApiResponse;
import app.model.UserProfile;
import app.callback.LifecycleListener;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.data.ApiRequest;
import app.net.http.params.KeyValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener: app bar offsets toggle the compact header, clicks route the
 * submit button and the birth date view, and gaining focus opens the date picker.
 */
@SuppressWarnings("deprecation")
public class UpdateUserProfileActivity extends AppCompatActivity
        implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener, View.OnFocusChangeListener {



    /**
     * Compact header that is visible only while the app bar is fully collapsed; onOffsetChanged
     * switches it.
     */
    protected HeaderView headerView;

    protected AppBarLayout appBarLayout;

    EditText firstNameField;

    EditText lastNameField;

    EditText postCodeField;

    EditText houseNumberField;

    EditText extraField;

    EditText streetField;

    EditText cityField;

    TextView dateOfBirthView;

    EditText mobileField;

    Button submitButton;

    RadioButton maleRadio;

    RadioButton femaleRadio;
    /**
     * Profile read from the session in onCreate; it feeds populateFields and loadProfileImage,
     * gates the date picker through its lock state, and is marked as updated after a successful
     * save.
     */
    private UserProfile userData;

    /**
     * Static, so it is shared by every instance of this activity; updateProfile creates it and
     * dismissProgressDialog clears it.
     */
    public static ProgressDialog progressDialog;
    private String email;
    /**
     * Date parts passed to DatePickerDialogFragment, with the month zero-based as returned by
     * Calendar.MONTH.
     */
    private int pickerYear;
    private int pickerMonth;
    private int pickerDay;
    /**
     * Birth date parsed from the view's dd-MM-yyyy text when the picker opens.
     */
    private Date selectedDate;
    private SessionManager userSession;

    ImageView profileImage;

    TextView headerNameView;

    RelativeLayout imageContainer;

    /**
     * Records whether the header is hidden, so onOffsetChanged changes visibility only when the
     * fully collapsed boundary is crossed. It starts as false, so the first offset below full
     * collapse hides the header.
     */
    private boolean headerHidden = false;

    Context context;
    /**
     * Snapshot of the validated input, written by submitForm just before updateProfile and read
     * both there and in its response callback when saving locally.
     */
    String firstName, lastName, postCode, houseNumber, suffix,street,city,phone,dateOfBirth,gender;

    /**
     * Both lifecycle calls to this listener are guarded by null checks.
     */
    LifecycleListener presenter;


    /**
     * The checks run in a fixed order and stop at the first failing field. Without a network
     * connection, only a message is shown and no field is checked.
     */
    private void submitForm() {
        if (!NetworkUtils.isNetworkAvailable(UpdateUserProfileActivity.this)) {
            AppUtils.showMessage(UpdateUserProfileActivity.this, getString(R.string.INTERNET_NOT_FOUND_MSG));
        } else {
            // Removes all whitespace from the birth date text before it is checked, so "12 - 03 -
            // 1990" becomes "12-03-1990". The stripped text is also the value that gets sent.
            dateOfBirthView.setText(dateOfBirthView.getText().toString().replaceAll("\\s", ""));
            // Length checks use trimmed text, but the values copied at the end are not trimmed. "
            // Ann " passes the 3-character minimum and is sent with its spaces.
            if (firstNameField.getText().toString().trim().length() == 0) {
                firstNameField.requestFocus();
                firstNameField.setError(AppUtils.getString(UpdateUserProfileActivity.this, R.string.ENTER_FIRST_NAME_STRING));
            }
            else if (firstNameField.getText().toString().trim().length() < 3) {
                firstNameField.requestFocus();
                firstNameField.setError(AppUtils.getString(UpdateUserProfileActivity.this, R.string.FIRST_NAME_LENGTH_STRING));
            }
            else if (lastNameField.getText().toString().trim().length() == 0) {
                lastNameField.requestFocus();
                lastNameField.setError(AppUtils.getString(UpdateUserProfileActivity.this, R.string.ENTER_LAST_NAME_STRING));
            }
            else if (lastNameField.getText().toString().trim().length() < 3) {
                lastNameField.requestFocus();
                lastNameField.setError(AppUtils.getString(UpdateUserProfileActivity.this, R.string.LAST_NAME_LENGTH_STRING));
            }
            else if (houseNumberField.getText().toString().trim().length() == 0) {
                houseNumberField.requestFocus();
                houseNumberField.setError(AppUtils.getString(UpdateUserProfileActivity.this, R.string.ENTER_NUMBER_STRING));
            }
            else if (streetField.getText().toString().trim().length() == 0) {
                streetField.requestFocus();
                streetField.setError(AppUtils.getString(UpdateUserProfileActivity.this, R.string.ENTER_STREET_STRING));
            }
            else if (streetField.getText().toString().trim().length() < 5) {
                streetField.requestFocus();
                streetField.setError(AppUtils.getString(UpdateUserProfileActivity.this, R.string.STREET_LENGTH_STRING));
            }
            else if (postCodeField.getText().toString().trim().length() == 0) {
                postCodeField.requestFocus();
                postCodeField.setError(AppUtils.getString(UpdateUserProfileActivity.this, R.string.ENTER_POST_CODE_STRING));
            }
            else if (postCodeField.getText().toString().trim().length() < 4) {
                postCodeField.requestFocus();
                postCodeField.setError(AppUtils.getString(UpdateUserProfileActivity.this, R.string.POST_CODE_LENGTH_STRING));
            }
            else if (cityField.getText().toString().trim().length() == 0) {
                cityField.requestFocus();
                cityField.setError(AppUtils.getString(UpdateUserProfileActivity.this, R.string.ENTER_CITY_STRING));
            }
            else if (cityField.getText().toString().trim().length() < 2) {
                cityField.requestFocus();
                cityField.setError(AppUtils.getString(UpdateUserProfileActivity.this, R.string.CITY_LENGTH_STRING));
            }
            else if(dateOfBirthView.getText().toString().equals("null") || dateOfBirthView.getText().toString().equals(""))
            {
                dateOfBirthView.requestFocus();
                dateOfBirthView.setError(AppUtils.getString(UpdateUserProfileActivity.this, R.string.ENTER_DOB_STRING));
            }
            else if (mobileField.getText().toString().trim().length() == 0) {
                mobileField.requestFocus();
                mobileField.setError(AppUtils.getString(UpdateUserProfileActivity.this, R.string.ENTER_PHONE_NUMBER_STRING));
            }
            else if (mobileField.getText().toString().trim().length() < 8) {
                mobileField.requestFocus();
                mobileField.setError(AppUtils.getString(UpdateUserProfileActivity.this, R.string.PHONE_NUMBER_LENGTH_STRING));
            }
            else if (mobileField.getText().toString().trim().length() > 15) {
                mobileField.requestFocus();
                mobileField.setError(AppUtils.getString(UpdateUserProfileActivity.this, R.string.PHONE_NUMBER_LENGTH_STRING));
            } else {
                firstName=firstNameField.getText().toString();
                lastName=lastNameField.getText().toString();
                postCode=postCodeField.getText().toString();
                houseNumber=houseNumberField.getText().toString();
                suffix=extraField.getText().toString();
                street=streetField.getText().toString();
                city=cityField.getText().toString();
                phone=mobileField.getText().toString();
                dateOfBirth=dateOfBirthView.getText().toString();

                // Gender is "male" when the male radio is checked and "female" in every other
                // case.
                if(maleRadio.isChecked()) { gender="male"; }else { gender="female";}
                updateProfile();
            }
        }

    }

    /**
     * Dismisses and forgets the dialog only while it is showing. It is called from onPause,
     * onDestroy and the JSON parse failure in updateProfile.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }


    private void setupAppBar() {
        appBarLayout.addOnOffsetChangedListener(this);
    }


    /**
     * Must run after setContentView, because every lookup searches the layout set in onCreate.
     */
    private void bindViews(){

        headerView = (HeaderView) findViewById(R.id.toolbar_header_view);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        ImageView leftIcon = (ImageView) findViewById(R.id.img_left_drawer_icon);
        ImageView rightIcon = (ImageView) findViewById(R.id.img_right_drawer_icon);


        firstNameField = (EditText)findViewById(R.id.et_fragment_update_user_profile_fname);
        lastNameField = (EditText)findViewById(R.id.et_fragment_update_user_profile_lname);
        postCodeField = (EditText)findViewById(R.id.et_fragment_update_user_profile_pstcode);
        houseNumberField = (EditText)findViewById(R.id.et_fragment_update_user_profile_housenumber);
        extraField = (EditText)findViewById(R.id.et_fragment_update_user_profile_extra);
        streetField = (EditText)findViewById(R.id.et_fragment_update_user_profile_street);
        cityField = (EditText)findViewById(R.id.et_fragment_update_user_profile_city);
        dateOfBirthView = (TextView)findViewById(R.id.txt_fragment_update_user_profile_dob);
        mobileField = (EditText)findViewById(R.id.et_fragment_update_user_profile_mobile);
        submitButton = (Button)findViewById(R.id.btn_fragment_update_user_profile_submit);
        maleRadio = (RadioButton)findViewById(R.id.rb_fragment_update_user_profile_male);
        femaleRadio = (RadioButton)findViewById(R.id.rb_fragment_update_user_profile_female);
        // TYPE_NULL keeps the soft keyboard away from the birth date view, so the date is entered
        // through the picker.
        dateOfBirthView.setInputType(InputType.TYPE_NULL);
        this.mobileField.setInputType(InputType.TYPE_CLASS_PHONE);
        // A text class with the postal address variation, so postcodes can contain letters.
        postCodeField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);

        profileImage = (ImageView) findViewById(R.id.img_fragment_update_user_profile_image);

        headerNameView = (TextView) findViewById(R.id.txt_widget_header_view_top_name);

        ImageView leftColapsIcon = (ImageView) findViewById(R.id.img_left_colaps_drawer_icon);
        ImageView rightColapsIcon = (ImageView) findViewById(R.id.img_right_colaps_drawer_icon);

        imageContainer = (RelativeLayout) findViewById(R.id.container_img_colaps);

    }


    /**
     * Picasso loads the image into an anonymous Target. The bitmap is blurred through BitmapUtils
     * and set as imageContainer's background.
     */
    private void loadBackgroundImage(String url) {
        Picasso.with(UpdateUserProfileActivity.this)
                .load(url)
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // A positive width means the container is already laid out, so the blur is
                        // applied at once with alpha 100 out of 255, about 39% opacity.
                        if(imageContainer.getWidth() > 0 ){

                            Bitmap blurredBitmap = BitmapUtils.blur(getApplicationContext(), bitmap);
                            BitmapDrawable background = new BitmapDrawable(getResources(), blurredBitmap);
                            imageContainer.setBackgroundDrawable(background);
                            imageContainer.getBackground().setAlpha(100);

                        }else {

                            // Wait until the container has been laid out before blurring, once
                            imageContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // Removing the listener first makes the blur run on the first
                                    // layout pass only.
                                    imageContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                    Bitmap blurredBitmap = BitmapUtils.blur(getApplicationContext(), bitmap);
                                    // On this path only a non-null blurred bitmap is applied.
                                    if (blurredBitmap != null) {
                                        BitmapDrawable background = new BitmapDrawable(getResources(), blurredBitmap);
                                        imageContainer.setBackgroundDrawable(background);
                                    } }
                            });
                        } }@Override
                    public void onBitmapFailed(Drawable drawable) {
                    }
                    @Override
                    public void onPrepareLoad(Drawable drawable) {
                    }
                });
    }


    /**
     * Reads the string fields set by submitForm, so it must run only after that method has filled
     * them. The email comes from the session's user details and is empty when there are none.
     */
    private void updateProfile() {
        final UserDetails userDetails = userSession.getUserDetails();
        if (userDetails == null) {
            email = "";
        } else {
            email = userDetails.username;
            String sessionToken = userDetails.password;
        }

        ArrayList<KeyValue> parameters = new ArrayList<>();
        // info_type tells the update call that this request carries personal_info.
        parameters.add(new KeyValue("info_type", "personal_info"));
        parameters.add(new KeyValue("first_name", firstName));
        parameters.add(new KeyValue("last_name", lastName));
        parameters.add(new KeyValue("email", email));
        parameters.add(new KeyValue("house_number", houseNumber));
        parameters.add(new KeyValue("suffix", suffix));
        parameters.add(new KeyValue("street1", street));
        parameters.add(new KeyValue("postcode", postCode));
        parameters.add(new KeyValue("city", city));
        // The stripped dd-MM-yyyy text goes through AppUtils.formatDob before it is sent.
        parameters.add(new KeyValue("dob", AppUtils.formatDob(dateOfBirth)));
        parameters.add(new KeyValue("phone", phone));
        parameters.add(new KeyValue("gender", gender));

        // The dialog cannot be cancelled by the user; it stays up until the response arrives or
        // the activity pauses.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.UPDATING_USER_INFO_LOADING_STRING));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        ApiRequest request = new ApiRequest(context);
        request.updateUser(new ResponseCallback() {

            @Override
            public void onResponse(Object result) {
                // The result is treated as a JSON string. Text that is not valid JSON is logged
                // and the dialog dismissed, with no message shown to the user.
                String response = (String) result;
                JSONObject json;
                try {
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    AppUtils.logError(e);
                    dismissProgressDialog();
                    return;
                }
                String status = "";
                try {
                    // Wrapped in a try block because onPause may already have dismissed and nulled
                    // the dialog, which makes this call throw.
                    progressDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // A response without a status is logged and otherwise ignored.
                    status = json.getString("status");

                } catch (JSONException e) {
                    AppUtils.logError(e);
                    return;
                }

                try {
                    //For success.
                    if (status.equalsIgnoreCase("SUCCESS")) {
                        // Flags the in-memory profile as updated.
                        userData.setProfileUpdated(1);
                        // Re-fetch the session
                        ApiRequest request = new ApiRequest(context);
                        // Fetches the session again for AppState.userId after the server accepts
                        // the update.
                        request.fetchSession(new ResponseCallback() {
                            @Override
                            public void onResponse(Object result) {
                                ApiResponse apiResponse = (ApiResponse) result;
                                if (apiResponse.status.equals(ResultStatus.SUCCESS)) {
                                } else if (apiResponse.status.equals(ResultStatus.FAILURE)) {
                                }
                            }
                        },AppState.userId);
                        // Stores the submitted values in the local session copy. The profile is
                        // then reread to obtain its user id, suffix and image URL.
                        userSession.saveProfile(firstName, lastName,houseNumber, suffix,street,dateOfBirth,city,postCode,phone ,gender );
                        UserProfile profileData=userSession.getUserProfile();
                       int userId= profileData.getUserId();
                        AppUtils.saveUserDetails( userId, gender, dateOfBirth, postCode,profileData.suffix ,profileData.getImageUrl());

                        //Alert box to confirm the account update.
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setTitle(getString(R.string.app_name));
                        alert.setMessage(getString(R.string.ACCOUNT_UPDATE_STRING));
                        alert.setCancelable(false);
                        alert.setIcon(R.drawable.ic_launcher);
                        alert.setPositiveButton(getString(R.string.OK_STRING), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });


                        alert.create().show();
                    }

                    //Show the error message from the response
                    else if (status.equalsIgnoreCase("FAILURE")) {
                        // On FAILURE, the response's own "message" text is shown.
                        String msg = AppUtils.getJsonString(json, "message");
                        AppUtils.showMessage(context, msg);
                    }

                    //Any other status.
                    else {
                        AppUtils.showMessage(UpdateUserProfileActivity.this, UpdateUserProfileActivity.this.getString(R.string.SOMETHING_WENT_WRONG_MSG ));
                    }
                } catch (Exception ex) {
                    AppUtils.logError(ex);
                    AppUtils.showMessage(UpdateUserProfileActivity.this, UpdateUserProfileActivity.this.getString(R.string.SOMETHING_WENT_WRONG_MSG) );
                }
            }
        }, AppState.authToken, parameters);
    }



    /**
     * Only these two views report to onClick.
     */
    private void setClickListeners()
    {
        submitButton.setOnClickListener(this);
        dateOfBirthView.setOnClickListener(this);
    }


    /**
     * Source precedence: ApiUrls.profileImage if it is set, else the profile's URL if it is
     * non-empty, else the bundled user drawable. The blurred background is loaded only for the two
     * URL cases.
     */
    private void loadProfileImage(UserProfile userData) {

        if (ApiUrls.profileImage != null) {
            RequestCreator creator = Picasso.with(UpdateUserProfileActivity.this).
                    load(ApiUrls.profileImage);
            // If the download fails, the bundled user drawable is shown instead.
            creator.error(R.drawable.user);
            creator.into(profileImage);
            loadBackgroundImage(ApiUrls.profileImage);
        }else if(userData.getImageUrl()!=null  && ! userData.getImageUrl().equalsIgnoreCase("")){
            RequestCreator creator = Picasso.with(UpdateUserProfileActivity.this).
                    load(userData.getImageUrl());
            creator.error(R.drawable.user);
            creator.into(profileImage);
            loadBackgroundImage(userData.getImageUrl());
        } else {
            RequestCreator creator= Picasso.with(UpdateUserProfileActivity.this)
                    .load(R.drawable.user);
            creator.error(R.drawable.user);
            creator.into(profileImage);
        }

    }

    /**
     * Copies the session profile into the form, showing a missing value as an empty field.
     */
    private void populateFields()
    {
        String houseNumber=userData.houseNumber;
        String extra=userData.suffix;
        String street=userData.street;
        String mobile=userData.getPhoneNumber();

        String fName=userData.getFirstName();
        String lName= userData.getLastName();
        String gender=userData.gender;

        String city=userData.city;
        String postCode=userData.postCode;
        String dateOfBirth=userData.dateOfBirth;

        // Both names treat null or the text "null" (any case) as missing. The address, date and
        // phone fields below check for "(null)" instead.
        if(fName==null || fName.equalsIgnoreCase("null") )
        {
            firstNameField.setText("");
            fName="";
        }
        else {firstNameField.setText(fName);}

        if(lName==null || lName.equalsIgnoreCase("null"))
        {
            lastNameField.setText("");
            lName="";
        }
        else {lastNameField.setText(lName);}

        // Two spaces separate the names. A profile with only "Ann" shows "Ann  ".
        headerNameView.setText(fName+"  "+lName);
        if(houseNumber==null || houseNumber.equalsIgnoreCase("(null)") )
        {
            houseNumberField.setText("");
        }
        else {houseNumberField.setText(houseNumber);}

        if(extra==null || extra.equalsIgnoreCase("(null)"))
        {
            extraField.setText("");
        }
        else {extraField.setText(extra);}


        if(street==null || street.equalsIgnoreCase("(null)") )
        {
            streetField.setText("");
        }
        else {streetField.setText(street);}

        if(postCode==null || postCode.equalsIgnoreCase("(null)") )
        {
            postCodeField.setText("");
        }
        else {postCodeField.setText(postCode);}

        if(city==null || city.equalsIgnoreCase("(null)"))
        {
            cityField.setText("");
        }
        else {cityField.setText(city);}

        if(dateOfBirth==null || dateOfBirth.equalsIgnoreCase("(null)"))
        {
            dateOfBirthView.setText("");
        }
        else {dateOfBirthView.setText(dateOfBirth);}


        if(mobile==null || mobile.equalsIgnoreCase("(null)" ))
        {
            mobileField.setText("");
        }
        else {mobileField.setText(mobile);}


        // Male is checked when gender is missing. Any value other than "Male" (case-insensitive)
        // checks female.
        if(gender==null || gender.equalsIgnoreCase("(null)" ))
        {
            maleRadio.setChecked(true);
        }
        else
        {
            if(gender.equalsIgnoreCase("Male"))
                maleRadio.setChecked(true);
            else femaleRadio.setChecked(true);
        }
    }


    /**
     * percentage is how far the app bar has collapsed. For example, verticalOffset = -300 with a scroll range
     * of 300 gives 1.0, fully collapsed, which shows the header. Any smaller offset hides it.
     */
    @Override
    public void  onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        // With a scroll range of 0 at offset 0, the division gives NaN. Both comparisons below are
        // then false, so the header is left unchanged.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;

        if (percentage == 1f && headerHidden) {
            headerView.setVisibility(View.VISIBLE);
            // Flipping the flag after each change keeps it in step with the header's visibility.
            headerHidden = !headerHidden;

        } else if (percentage < 1f && !headerHidden) {
            headerView.setVisibility(View.GONE);
            headerHidden = !headerHidden;
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches on view id, covering the submit button and the birth date view.
        switch (v.getId()) {

            case R.id.btn_fragment_update_user_profile_submit:
                submitForm();
                break;

            case R.id.txt_fragment_update_user_profile_dob:
                // Hides the soft keyboard of the focused view before the picker opens.
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(UpdateUserProfileActivity.this.getCurrentFocus().getWindowToken(), 0);
                // The picker opens only when the lock state is 0; otherwise clicking the birth
                // date does nothing.
                if(userData.getLockState()==0)
                {
                    showDatePickerDialog(dateOfBirthView);
                }

                break;

        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: setContentView must come before bindViews, and userData must be read
        // before loadProfileImage and populateFields use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_user_profile);
        context = UpdateUserProfileActivity.this;
        bindViews();
        userSession = SessionManager.getInstance(UpdateUserProfileActivity.this);
        userData = userSession.getUserProfile();
        setClickListeners();
        loadProfileImage(userData);
        setupAppBar();
        populateFields();
       if(presenter!=null)
        presenter.onStart();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still showing so it does not outlive the activity.
        dismissProgressDialog();
       if(presenter!=null)
        presenter.onStop();
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Opens the picker whenever the view this listener is attached to gains focus.
        if (hasFocus) { showDatePickerDialog(dateOfBirthView); }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here does not stop the request; a later response still runs its callback,
        // where the failed cancel is caught.
        dismissProgressDialog();
    }


    /**
     * Seeds the picker with the current birth date, or with today when the field is empty. For
     * example, "07-11-1988" gives day 7, month 10 (zero-based) and year 1988.
     */
    @SuppressLint("SimpleDateFormat")
    public void showDatePickerDialog(View v) throws ParseException {
        String dateString = dateOfBirthView.getText().toString();

        if(!dateOfBirthView.getText().toString().equals(""))
        {
            // The pattern must match the day-month-year text that the field shows.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            try {
                selectedDate = sdf.parse(dateString);
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(selectedDate);
            pickerDay=calendar.get(Calendar.DAY_OF_MONTH);
            pickerMonth=calendar.get(Calendar.MONTH);
            pickerYear=calendar.get(Calendar.YEAR);
            // The fragment receives the target view followed by day, month and year, in that
            // order.
            DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment(
                    dateOfBirthView, pickerDay, pickerMonth, pickerYear);
            datePickerDialogFragment.show(getSupportFragmentManager(), "datePicker");
        }
        else
        {
            // With an empty field, today's date is the starting point of the picker.
            Calendar calendar = Calendar.getInstance();
            pickerYear=calendar.get(Calendar.YEAR);
            pickerMonth=calendar.get(Calendar.MONTH);
            pickerDay=calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment(
                    dateOfBirthView, pickerDay, pickerMonth, pickerYear);
            datePickerDialogFragment.show(getSupportFragmentManager(), "datePicker");
        }
    }
}
