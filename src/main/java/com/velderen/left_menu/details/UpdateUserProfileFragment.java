/*
 * Lets the user edit their personal profile and turn biometric login on or off. onCreateView binds
 * the views, reads the stored UserProfile from SessionManager, fills the form and loads the avatar
 * and a blurred header background with Picasso. Submitting runs validateAndSubmit, which checks
 * each field in order and copies the values into the String fields, and then updateUserInfo posts
 * them. On a SUCCESS reply the session profile is saved and a confirmation dialog is shown.
 * Tapping the touch ID switch opens a FingerprintDialog whose callbacks either store the choice in
 * PreferenceHelper or put the switch back.
 */
package com.velderen.left_menu.details;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ParseException;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.DatePickerDialogFragment;
import com.velderen.customComponents.HeaderView;
import com.velderen.customComponents.BitmapUtils;
import com.velderen.general.ApiUrls;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;
import com.velderen.general.ResultStatus;
import com.velderen.helper.PreferenceHelper;
import com.facebook.FacebookSdk;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import app.data.ApiRequest;
import app.callback.LifecycleListener;
import app.core.data.SessionManager;
import app.model.ApiResponse;
import app.model.UserDetails;
import app.model.UserProfile;
import app.core.fingerprint.FingerprintCallback;
import app.core.fingerprint.FingerprintDialog;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.net.http.params.KeyValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, app-bar offset, focus and fingerprint listener, so all of these callbacks
 * share the view and state fields below.
 */
public class UpdateUserProfileFragment extends Fragment implements View.OnClickListener,
        AppBarLayout.OnOffsetChangedListener, View.OnFocusChangeListener, FingerprintCallback {

    protected HeaderView header;
    protected AppBarLayout appBar;
    /**
     * Starts false and flips on each header visibility change in onOffsetChanged, so setVisibility
     * only runs when the app bar crosses the fully collapsed point.
     */
    private boolean toolbarVisible = false;
    /**
     * Holds the state the user asked for with the last press on the switch; once the fingerprint
     * dialog answers, applyTouchIdSetting and resetTouchIdSwitch read it to decide the switch's
     * final state.
     */
    private boolean touchIdEnabled = false;

    /**
     * Read from SessionManager in onCreateView; populateFields, loadProfileImage and the dob lock
     * check read it, and a successful update marks it as updated.
     */
    private UserProfile userData;
    private SessionManager userSession;

    EditText firstNameField;
    EditText lastNameField;
    EditText houseNumberField;
    EditText suffixField;
    EditText streetField;
    EditText cityField;
    EditText postCodeField;
    EditText mobileField;

    TextView dobField;
    Button submitButton;
    RadioButton maleRadio;
    RadioButton femaleRadio;

    ImageView profileImage;
    TextView headerNameText;

    ImageView leftDrawerIcon;
    ImageView rightDrawerIcon;
    ImageView leftCollapseIcon;
    ImageView rightCollapseIcon;

    RelativeLayout imageContainer;

    /**
     * Validated form values that validateAndSubmit copies just before calling updateUserInfo,
     * which sends them and, on success, saves them into the session.
     */
    String firstName;
    String lastName;
    String houseNumber;
    String postCode;
    String suffix;
    String city;
    String street;
    String phone;
    String dob;
    /**
     * Set to lowercase "male" or "female" from the radio buttons.
     */
    String gender;

    /**
     * Static, so every instance shares one reference; updateUserInfo replaces it on each submit
     * and the response callback cancels it.
     */
    public static ProgressDialog progressDialog;
    private String email;

    Switch touchIdSwitch;

    FingerprintDialog fingerprintDialog;

    LifecycleListener callback;

    /**
     * Parsed dob last used to seed the picker; the three ints below hold the day, the zero-based
     * month and the year that were passed to it.
     */
    private Date dobDate; // dob date
    private int dayOfMonth;
    private int month;
    private int year;

    /**
     * Opens the date picker preset from the dob text in dd-MM-yyyy, or from today when the text is
     * empty; the picker gets dobField to write the chosen date back into. Example: "05-03-1990"
     * gives day 5, month 2 (Calendar months start at 0) and year 1990.
     */
    public void showDatePicker(View view) throws ParseException {
        String dateString = dobField.getText().toString();
        // dob is set, so open the picker at the given date of birth
        String pattern = "dd-MM-yyyy";
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat(pattern);
        if (!dobField.getText().toString().equals("")) {
            try {
                dobDate = simpleDateFormat.parse(dateString);
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
            // Calendar splits the parsed Date into the day, month and year fields the picker
            // needs.
            Calendar date = Calendar.getInstance();
            date.setTime(dobDate);
            dayOfMonth = (date.get(Calendar.DAY_OF_MONTH));
            month = (date.get(Calendar.MONTH));
            year = (date.get(Calendar.YEAR));
            DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment(dobField, dayOfMonth, month, year);
            datePickerDialogFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
        } else {
            // dob is empty as user has not given the date of birth
            Calendar date = Calendar.getInstance();
            year = (date.get(Calendar.YEAR));
            month = (date.get(Calendar.MONTH));
            dayOfMonth = (date.get(Calendar.DAY_OF_MONTH));
            DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment(dobField, dayOfMonth, month, year);
            datePickerDialogFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
        }
    }

    private void initTracking() {
        KeyValue.init(this);
    }

    /**
     * Looks up every view this fragment uses; it must run before setListeners, populateFields and
     * loadProfileImage, which dereference these fields.
     */
    private void bindViews(View view) {

        header = (HeaderView) view.findViewById(R.id.toolbar_header_view);
        appBar = (AppBarLayout) view.findViewById(R.id.appbar);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        leftDrawerIcon = (ImageView) view.findViewById(R.id.img_left_drawer_icon);
        rightDrawerIcon = (ImageView) view.findViewById(R.id.img_right_drawer_icon);

        firstNameField = (EditText) view.findViewById(R.id.et_fragment_update_user_profile_fname);
        lastNameField = (EditText) view.findViewById(R.id.et_fragment_update_user_profile_lname);
        postCodeField = (EditText) view.findViewById(R.id.et_fragment_update_user_profile_pstcode);
        houseNumberField = (EditText) view.findViewById(R.id.et_fragment_update_user_profile_housenumber);
        suffixField = (EditText) view.findViewById(R.id.et_fragment_update_user_profile_extra);
        streetField = (EditText) view.findViewById(R.id.et_fragment_update_user_profile_street);
        cityField = (EditText) view.findViewById(R.id.et_fragment_update_user_profile_city);

        dobField = (TextView) view.findViewById(R.id.txt_fragment_update_user_profile_dob);
        mobileField = (EditText) view.findViewById(R.id.et_fragment_update_user_profile_mobile);

        submitButton = (Button) view.findViewById(R.id.btn_fragment_update_user_profile_submit);
        maleRadio = (RadioButton) view.findViewById(R.id.rb_fragment_update_user_profile_male);
        femaleRadio = (RadioButton) view.findViewById(R.id.rb_fragment_update_user_profile_female);

        // make dob write disable.
        dobField.setInputType(InputType.TYPE_NULL);
        // set the keyboard type for mobile field.
        mobileField.setInputType(InputType.TYPE_CLASS_PHONE);

        profileImage = (ImageView) view.findViewById(R.id.img_fragment_update_user_profile_image);
        headerNameText = (TextView) view.findViewById(R.id.txt_widget_header_view_top_name);

        leftCollapseIcon = (ImageView) view.findViewById(R.id.img_left_colaps_drawer_icon);
        rightCollapseIcon = (ImageView) view.findViewById(R.id.img_right_colaps_drawer_icon);

        imageContainer = (RelativeLayout) view.findViewById(R.id.container_img_colaps);

        touchIdSwitch = (Switch) view.findViewById(R.id.switch_fragment_update_user_profile_touchid_label);

    }

    /**
     * Builds the personal_info POST body from the String fields that validateAndSubmit filled,
     * shows a progress dialog and sends the body with AppState.authToken. The email comes from the
     * session's user details and is an empty string when none are stored; dob goes through
     * AppUtils.formatDob before sending.
     */
    private void updateUserInfo() {
        ArrayList<KeyValue> postParams = new ArrayList<KeyValue>();

        UserDetails userDetails = userSession.getUserDetails();
        if (userDetails == null) {
            email = "";
        } else {
            email = userDetails.username;
        }

        postParams.add(new KeyValue("info_type", "personal_info"));
        postParams.add(new KeyValue("first_name", firstName));
        postParams.add(new KeyValue("last_name", lastName));
        postParams.add(new KeyValue("email", email));
        postParams.add(new KeyValue("house_number", houseNumber));
        postParams.add(new KeyValue("suffix", suffix));
        postParams.add(new KeyValue("street1", street));
        postParams.add(new KeyValue("postcode", postCode));
        postParams.add(new KeyValue("city", city));
        postParams.add(new KeyValue("dob", AppUtils.formatDob(dob)));
        postParams.add(new KeyValue("phone", phone));
        postParams.add(new KeyValue("gender", gender));

        progressDialog = new ProgressDialog(getActivity());

        progressDialog.setMessage(getString(R.string.UPDATING_USER_INFO_LOADING_STRING));
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the user can't submit again until the response callback closes it.
        progressDialog.setCancelable(false);

        progressDialog.show();

        new ApiRequest(getActivity()).updateUser(new ResponseCallback() {
            @Override
            public void onResponse(Object result) {

                String json = (String) result;
                JSONObject response = null;
                String response_status;

                // A reply that is not valid JSON closes the progress dialog and ends with only a
                // logged error, with no message to the user.
                try {
                    response = new JSONObject(json);
                } catch (JSONException ex) {
                    AppUtils.logError(ex);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    return;
                }

                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // A reply without a status field also ends silently; the progress dialog has
                // already been cancelled above.
                try {
                    response_status = response.getString("status");
                } catch (JSONException ex) {
                    AppUtils.logError(ex);
                    return;
                }

                try {
                    // The status is compared ignoring case, so "success" counts as well.
                    if (response_status.equalsIgnoreCase("SUCCESS")) {
                        userData.setProfileUpdated(1);
                        // Asks the server for the user details again; its result is not used, and
                        // the code below does not wait for it.
                        new ApiRequest(getActivity()).fetchUserDetails(new ResponseCallback() {
                            @Override
                            public void onResponse(Object result) {

                                ApiResponse apiResp = (ApiResponse) result;

                                if (apiResp.status.equals(ResultStatus.SUCCESS)) {

                                } else if (apiResp.status.equals(ResultStatus.FAILURE)) {

                                }

                            }
                        }, AppState.userId);

                        // The profile is saved from the submitted values and then read back, so
                        // saveUserInfo gets the stored user id, image URL and iban along with the
                        // new gender, dob and postcode.
                        userSession.saveProfile(firstName, lastName, houseNumber, suffix, street, dob, city, postCode, phone, gender);

                        UserProfile updatedProfile = userSession.getUserProfile();

                        AppUtils.saveUserInfo(updatedProfile.getUserId(),
                                gender,
                                dob,
                                postCode,
                                updatedProfile.getImageUrl(),
                                updatedProfile.iban);

                        //Alert message dilog for user a ware about information is updated or not.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        // set title
                        alertDialogBuilder.setTitle(getString(R.string.app_name));

                        // set dialog message
                        alertDialogBuilder
                                .setMessage(getString(R.string.ACCOUNT_UPDATE_STRING))
                                .setCancelable(false)
                                .setIcon(R.drawable.ic_launcher)
                                .setPositiveButton(getString(R.string.OK_STRING), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // close the dialog
                                        dialog.cancel();
                                    }
                                });
                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        // show it
                        alertDialog.show();

                    } else if (response_status.equalsIgnoreCase("FAILURE")) {
                        // A FAILURE reply shows the server's "message" text; any other status
                        // shows the generic error.
                        String message = AppUtils.getJsonString(response, "message");
                        AppUtils.showMessage(getActivity(), message);
                    } else {
                        AppUtils.showMessage(getActivity(), getString(R.string.SOMETHING_WENT_WRONG_MSG));
                    }
                } catch (Exception ex) {
                    // Any exception thrown while handling a parsed reply, including one from
                    // saving or from building the dialogs, ends in the generic error message.
                    AppUtils.logError(ex);
                    AppUtils.showMessage(getActivity(), getString(R.string.SOMETHING_WENT_WRONG_MSG));
                }
            }
        }, AppState.authToken, postParams);


    }

    /**
     * Wires the submit button and the dob text to onClick, and the touch ID switch to the
     * fingerprint dialog.
     */
    private void setListeners() {

        submitButton.setOnClickListener(this);
        dobField.setOnClickListener(this);

        touchIdSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a change made while the switch is pressed opens the dialog; the setChecked
                // calls in populateFields, applyTouchIdSetting and resetTouchIdSwitch also fire
                // this listener but do not open it.
                if (touchIdSwitch.isPressed()) {
                    // The requested state is recorded before authentication; the switch already
                    // shows it until a callback confirms it or reverts it.
                    touchIdEnabled = isChecked;

                    FingerprintDialog.Builder builder = new FingerprintDialog.Builder(getActivity());
                    builder.setTitle(AppUtils.getString(getActivity(), R.string.app_name));
                    builder.setSubtitle("Login With TouchId or FaceId");
                    builder.setDescription("Login With TouchId or FaceId");
                    builder.setNegativeButtonText("Login With TouchId or FaceId");
                    fingerprintDialog = builder.build();
                    // This fragment is the FingerprintCallback, so the dialog's outcome arrives in
                    // onSuccess, onError, onCancel and the other overrides below.
                    fingerprintDialog.show(UpdateUserProfileFragment.this);
                }
            }
        });

    }

    /**
     * Copies the session profile into the form. First and last name treat the literal text "null"
     * as missing, while the other fields treat "(null)" as missing; in either case the field is
     * cleared.
     */
    private void populateFields() {

        String fName = null;
        String lName = null;
        String houseNumber = null;
        String suffix = null;
        String street = null;
        String phone = null;
        String gender = null;
        String city = null;
        String postCode = null;
        String birthday = null;

        houseNumber = userData.houseNumber;
        suffix = userData.suffix;
        street = userData.street;
        phone = userData.getPhoneNumber();
        fName = userData.getFirstName();
        lName = userData.getLastName();
        gender = userData.gender;
        city = userData.city;
        postCode = userData.postCode;
        birthday = userData.dateOfBirth;

        if (fName != null && !fName.equalsIgnoreCase("null")) {
            firstNameField.setText(fName);
        } else {
            firstNameField.setText("");
            fName = "";
        }

        if (lName != null && !lName.equalsIgnoreCase("null")) {
            lastNameField.setText(lName);
        } else {
            lastNameField.setText("");
            lName = "";
        }
        // The header shows both names with two spaces between them; a missing name becomes an
        // empty string, so "Ann" with no last name shows "Ann  ".
        headerNameText.setText(fName + "  " + lName);

        if (houseNumber != null && !houseNumber.equalsIgnoreCase("(null)")) {
            houseNumberField.setText(houseNumber);
        } else {
            houseNumberField.setText("");
        }
        if (suffix != null && !suffix.equalsIgnoreCase("(null)")) {
            suffixField.setText(suffix);
        } else {
            suffixField.setText("");
        }
        if (street != null && !street.equalsIgnoreCase("(null)")) {
            streetField.setText(street);
        } else {
            streetField.setText("");
        }
        if (postCode != null && !postCode.equalsIgnoreCase("(null)")) {
            postCodeField.setText(postCode);
        } else {
            postCodeField.setText("");
        }

        if (city != null && !city.equalsIgnoreCase("(null)")) {
            cityField.setText(city);
        } else {
            cityField.setText("");
        }
        if (birthday != null && !birthday.equalsIgnoreCase("(null)")) {
            dobField.setText(birthday);
        } else {
            dobField.setText("");
        }
        if (phone != null && !phone.equalsIgnoreCase("(null)")) {
            mobileField.setText(phone);
        } else {
            mobileField.setText("");
        }

        // Any gender other than "Male" (ignoring case) checks female; a missing gender defaults to
        // male.
        if (gender != null && !gender.equalsIgnoreCase("(null)")) {
            if (gender.equalsIgnoreCase("Male")) {
                maleRadio.setChecked(true);
            } else {
                femaleRadio.setChecked(true);
            }
        } else {
            maleRadio.setChecked(true);
        }

        // The switch starts from the stored biometric preference, not from touchIdEnabled.
        touchIdSwitch.setChecked(new PreferenceHelper(getActivity()).isBiometricEnabled());

    }

    /**
     * Reports fingerprint support only above API level 23 (M), when fingerprint hardware is
     * detected and USE_FINGERPRINT is granted; any failed check returns false.
     */
    private Boolean isFingerprintAvailable() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return false;
        }

        if (!FingerprintManagerCompat.from(getActivity()).isHardwareDetected()) {
            return false;
        } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Runs after successful authentication. A turn-on request is stored only when
     * isFingerprintAvailable passes; otherwise the switch goes off with a message and the
     * preference is left as it was. A turn-off request turns the switch off and stores false.
     */
    private void applyTouchIdSetting() {

        if (touchIdEnabled == true) {

            if (isFingerprintAvailable()) {
                touchIdSwitch.setChecked(true);
                PreferenceHelper helper = new PreferenceHelper(getActivity());
                helper.setBiometricEnabled(true);
            } else {
                touchIdSwitch.setChecked(false);
                AppUtils.showMessage(getActivity(), "device does not support");
            }

        } else {
            touchIdSwitch.setChecked(false);
            PreferenceHelper helper = new PreferenceHelper(getActivity());
            helper.setBiometricEnabled(false);
        }
    }

    /**
     * Puts the switch back to the opposite of the requested state when the dialog did not succeed:
     * a turn-on request leaves it off and a turn-off request leaves it on. The preference is not
     * touched.
     */
    private void resetTouchIdSwitch() {

        if (touchIdEnabled == true) {

            if (isFingerprintAvailable()) {
                touchIdSwitch.setChecked(false);
            } else {
                touchIdSwitch.setChecked(false);
                AppUtils.showMessage(getActivity(), "device does not support");
            }

        } else {
            touchIdSwitch.setChecked(true);
        }
    }

    /**
     * Returns the two collapsed-toolbar icons followed by the two drawer icons; the entries are
     * null until bindViews has run.
     */
    public ImageView[] getImageViews() {
        ImageView[] imageViews = {
                leftCollapseIcon,
                rightCollapseIcon,
                leftDrawerIcon,
                rightDrawerIcon
        };
        return imageViews;
    }

    /**
     * Shows the header only when the app bar is fully collapsed. Example: with a scroll range of
     * 300, an offset of -300 gives 1.0 and shows it, while -150 gives 0.5 and hides it.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;

        if (percentage == 1f && toolbarVisible) {
            header.setVisibility(View.VISIBLE);
            toolbarVisible = !toolbarVisible;
        } else if (percentage < 1f && !toolbarVisible) {
            header.setVisibility(View.GONE);
            toolbarVisible = !toolbarVisible;
        }
    }

    /**
     * Does nothing without a network connection. Fields are checked from top to bottom, and the
     * first failure gets focus and an error and ends the method. The checks use trimmed text:
     * names need at least 3 characters, house number must be non-empty, street at least 5,
     * postcode 4 to 10, city at least 2, dob not empty or "null", and phone 8 to 15. The suffix is
     * not checked.
     */
    private void validateAndSubmit() {

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showMessage(getActivity(), getString(R.string.INTERNET_NOT_FOUND_MSG));
            return;
        }

        // Whitespace is stripped from the dob text before it is checked and copied, so "
        // 05-03-1990 " is sent as "05-03-1990".
        dobField.setText(dobField.getText().toString().replaceAll("\\s", ""));

        if (firstNameField.getText().toString().trim().length() == 0) {
            firstNameField.requestFocus();
            firstNameField.setError(AppUtils.getString(getActivity(), R.string.ENTER_FIRST_NAME_STRING));
            return;
        } else if (firstNameField.getText().toString().trim().length() < 3) {
            firstNameField.requestFocus();
            firstNameField.setError(AppUtils.getString(getActivity(), R.string.FIRST_NAME_LENGTH_STRING));
            return;
        } else if (lastNameField.getText().toString().trim().length() == 0) {
            lastNameField.requestFocus();
            lastNameField.setError(AppUtils.getString(getActivity(), R.string.ENTER_LAST_NAME_STRING));
            return;
        } else if (lastNameField.getText().toString().trim().length() < 3) {
            lastNameField.requestFocus();
            lastNameField.setError(AppUtils.getString(getActivity(), R.string.LAST_NAME_LENGTH_STRING));
            return;
        } else if (houseNumberField.getText().toString().trim().length() == 0) {
            houseNumberField.requestFocus();
            houseNumberField.setError(AppUtils.getString(getActivity(), R.string.ENTER_NUMBER_STRING));
            return;
        } else if (streetField.getText().toString().trim().length() == 0) {
            streetField.requestFocus();
            streetField.setError(AppUtils.getString(getActivity(), R.string.ENTER_STREET_STRING));
            return;
        } else if (streetField.getText().toString().trim().length() < 5) {
            streetField.requestFocus();
            streetField.setError(AppUtils.getString(getActivity(), R.string.STREET_LENGTH_STRING));
            return;
        } else if (postCodeField.getText().toString().trim().length() == 0) {
            postCodeField.requestFocus();
            postCodeField.setError(AppUtils.getString(getActivity(), R.string.ENTER_POST_CODE_STRING));
            return;
        } else if (postCodeField.getText().toString().trim().length() < 4 || postCodeField.getText().toString().trim().length() > 10) {
            postCodeField.requestFocus();
            postCodeField.setError(AppUtils.getString(getActivity(), R.string.POST_CODE_LENGTH_STRING));
            return;
        } else if (cityField.getText().toString().trim().length() == 0) {
            cityField.requestFocus();
            cityField.setError(AppUtils.getString(getActivity(), R.string.ENTER_CITY_STRING));
            return;
        } else if (cityField.getText().toString().trim().length() < 2) {
            cityField.requestFocus();
            cityField.setError(AppUtils.getString(getActivity(), R.string.CITY_LENGTH_STRING));
            return;
        } else if (dobField.getText().toString().equals("null") || dobField.getText().toString().equals("")) {
            dobField.requestFocus();
            dobField.setError(AppUtils.getString(getActivity(), R.string.ENTER_DOB_STRING));
            return;
        } else if (mobileField.getText().toString().trim().length() == 0) {
            mobileField.requestFocus();
            mobileField.setError(AppUtils.getString(getActivity(), R.string.ENTER_PHONE_NUMBER_STRING));
            return;
        } else if (mobileField.getText().toString().trim().length() < 8) {
            mobileField.requestFocus();
            mobileField.setError(AppUtils.getString(getActivity(), R.string.PHONE_NUMBER_LENGTH_STRING));
            return;
        } else if (mobileField.getText().toString().trim().length() > 15) {
            mobileField.requestFocus();
            mobileField.setError(AppUtils.getString(getActivity(), R.string.PHONE_NUMBER_LENGTH_STRING));
            return;
        }

        // Copies the untrimmed text, because trimming only applies to the checks; " Ann " passes
        // as length 3 and is sent with its spaces.
        firstName = firstNameField.getText().toString();
        lastName = lastNameField.getText().toString();
        postCode = postCodeField.getText().toString();
        houseNumber = houseNumberField.getText().toString();
        suffix = suffixField.getText().toString();
        street = streetField.getText().toString();
        city = cityField.getText().toString();
        phone = mobileField.getText().toString();
        dob = dobField.getText().toString();

        if (maleRadio.isChecked()) {
            gender = "male";
        } else {
            gender = "female";
        }

        updateUserInfo();

    }

    /**
     * Each fingerprint outcome other than onSuccess and onHelp ends in resetTouchIdSwitch, so the
     * switch returns to its earlier state; some of them show a toast first.
     */
    @Override
    public void onCheckFailed() {
        Toast.makeText(getActivity(), "Touch ID/ Face ID doesn't exist. Please enable now.", Toast.LENGTH_LONG).show();
        resetTouchIdSwitch();
    }

    @Override
    public void onSuccess() {
        applyTouchIdSetting();
    }

    @Override
    public void onError(int errMsgId, CharSequence errString) {
        resetTouchIdSwitch();
    }

    @Override
    public void onAuthFailed() {
        resetTouchIdSwitch();
    }

    /**
     * Help hints are ignored and do not change the switch.
     */
    @Override
    public void onHelp(int helpMsgId, CharSequence helpString) {
    }

    @Override
    public void onMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        resetTouchIdSwitch();
    }

    @Override
    public void onLockout() {
        resetTouchIdSwitch();
    }

    @Override
    public void onCancel() {
        resetTouchIdSwitch();
    }

    @Override
    public void onPermissionDenied() {
        Toast.makeText(getActivity(), "Permission is not granted by user", Toast.LENGTH_LONG).show();
        resetTouchIdSwitch();
    }

    @Override
    public void onRetry() {
        resetTouchIdSwitch();
    }

    /**
     * A host activity that implements LifecycleListener hears when this screen starts and stops.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callback = (LifecycleListener) context;
        } catch (ClassCastException e) {
            callback = null;
        }
    }

    /**
     * Handles only the submit button and the dob text; any other id does nothing.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_fragment_update_user_profile_submit:
                validateAndSubmit();
                break;

            case R.id.txt_fragment_update_user_profile_dob:

                // Hide the soft keyboard before opening the date picker.
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().
                                getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(
                        view.getWindowToken(), 0);

                // The picker opens only when the profile's lock state is 0; otherwise the tap just
                // hides the keyboard.
                if (userData.getLockState() == 0) {

                    showDatePicker(dobField);

                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The host is told onStop only if it implemented LifecycleListener when the fragment was
        // attached.
        if (callback != null) {
            callback.onStop();
        }
    }

    /**
     * Order matters here: views are bound before the session profile is read, then listeners are
     * set and fields filled, and the host's onStart runs last, once the form is populated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_update_user_profile, container, false);

        bindViews(rootView);

        userSession = SessionManager.getInstance(getActivity().getApplicationContext());
        userData = userSession.getUserProfile();

        setListeners();

        loadProfileImage(userData);
        initTracking();
        populateFields();

        if (callback != null) {
            callback.onStart();
        }

        return rootView;
    }

    /**
     * Opens the date picker whenever a view that has this listener gains focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            showDatePicker(dobField);
        }

    }

    /**
     * ApiUrls.profileImage takes precedence over the profile's own URL. Without any URL, only
     * the default user drawable is shown and the header background is left as it is.
     */
    private void loadProfileImage(UserProfile profileData) {

        if (ApiUrls.profileImage != null) {
            RequestCreator req = Picasso.with(getActivity()).load(ApiUrls.profileImage);
            req.placeholder(R.drawable.user);
            req.into(profileImage);
            loadBackgroundImage(ApiUrls.profileImage);
        } else {

            if (profileData.getImageUrl() == null || profileData.getImageUrl().equalsIgnoreCase("")) {
                RequestCreator req = Picasso.with(getActivity())
                        .load(R.drawable.user);
                req.placeholder(R.drawable.user);
                req.into(profileImage);
            } else {

                RequestCreator req = Picasso.with(getActivity()).load(profileData.getImageUrl());
                req.placeholder(R.drawable.user);
                req.into(profileImage);

                loadBackgroundImage(profileData.getImageUrl());

            }

        }

    }

    /**
     * Loads imageUrl a second time, into a Target, and sets a blurred copy as the image
     * container's background.
     */
    private void loadBackgroundImage(String imageUrl) {
        // Blur the loaded image and use it as the header background.
        Picasso.with(getActivity()).load(imageUrl).into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // When the container is already laid out, the blur is applied at once and its
                // alpha is set to 100 out of 255, which makes it partly transparent.
                if (imageContainer.getWidth() > 0) {
                    Bitmap bitmapBlur = BitmapUtils.blur(getActivity(), bitmap);
                    BitmapDrawable background = new BitmapDrawable(getResources(), bitmapBlur);
                    imageContainer.setBackgroundDrawable(background);
                    imageContainer.getBackground().setAlpha(100);
                } else {
                    // The listener removes itself, so the blur is set once, on the first layout
                    // pass.
                    imageContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    imageContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    Bitmap bitmapBlur = BitmapUtils.blur(getActivity(), bitmap);
                                    // The deferred path checks the blur result for null and keeps
                                    // the drawable's default alpha.
                                    if (bitmapBlur != null) {
                                        BitmapDrawable background = new BitmapDrawable(getResources(), bitmapBlur);
                                        imageContainer.setBackgroundDrawable(background);
                                    }
                                }
                            });
                }

            }

            // A failed load leaves the background as it was.
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
    }

}
