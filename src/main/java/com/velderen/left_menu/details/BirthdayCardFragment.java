/*
 * Shows the birthday voucher texts held in AppState.birthdayCardInfo and, while no birth date is
 * stored, lets the user pick one and send it to the server. When the view is created it reads the
 * user profile from the session, marks a profile that already has a date as saved, and then shows
 * the date controls only for an unsaved one. Tapping the date field opens a date picker seeded
 * from the field's current text or from today's date. Tapping the update button sends the field's
 * text. On success the profile is saved with the new date and the controls are hidden.
 */
package com.velderen.left_menu.details;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.net.ParseException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.DatePickerDialogFragment;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;

import app.core.data.SessionManager;

import app.model.ApiResponse;
import app.model.UserProfile;
import app.data.ApiRequest;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Handles clicks on both the date field and the update button through one onClick.
 */
public class BirthdayCardFragment extends Fragment implements View.OnClickListener {

    TextView dobLabel, fillDetailsText, dobEditField, noVoucherText, daysRemainText, voucherDescText;
    Button updateAccountButton;
    SessionManager session;
    UserProfile userProfile;
    /**
     * Hold the last date parsed or read from today's date, passed to the picker as day, zero-based
     * month and year.
     */
    private Date dob;
    private int dobDay, dobMonth, dobYear;
    private ProgressBar progressBar;
    /**
     * Static and replaced on every update; the update callback dismisses whichever dialog is
     * stored here.
     */
    public static ProgressDialog progressDialog;

    /**
     * Shows a blocking progress dialog, checks the network, then sends the field's text as the new
     * birth date and handles the reply by status.
     */
    private void updateAccount() {
        ApiRequest request = new ApiRequest(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.UPDATING_USER_INFO_LOADING_STRING));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The progress dialog is already showing at this point, so the offline branch must cancel
        // it before returning.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            try {
                progressDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }

            AppUtils.showMessage(
                    getActivity(),
                    AppUtils.getString(getActivity(), R.string.INTERNET_NOT_FOUND_MSG));
            return;
        }

        request.updateDateOfBirth(new ResponseCallback() {

            @Override
            public void onResponse(Object response) {
                final ApiResponse apiResponse = (ApiResponse) response;
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // FAILURE and DATABASE_SOME_THING_WENT_WRONG both show the server's message; any
                // other status shows the generic error.
                switch (apiResponse.status) {
                    case SUCCESS:
                        dobEditField.setVisibility(View.GONE);
                        updateAccountButton.setVisibility(View.GONE);
                        // Status 1 together with the field's text is written back to the session,
                        // so the next onCreateView sees a saved date and hides the edit controls.
                        userProfile.setDobStatus(1);
                        userProfile.dateOfBirth = dobEditField.getText().toString();
                        session.updateUserProfile(userProfile);

                        AlertDialog.Builder alertBuilder =
                                new AlertDialog.Builder(getActivity());
                        alertBuilder.setTitle(getString(R.string.app_name));
                        alertBuilder.setMessage(getString(R.string.ACCOUNT_UPDATE_STRING));
                        alertBuilder.setCancelable(false);
                        alertBuilder.setIcon(R.drawable.ic_launcher);
                        alertBuilder.setPositiveButton(getString(R.string.OK_STRING), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();
                            }
                        });

                        AlertDialog alertDialog = alertBuilder.create();
                        alertDialog.show();
                        break;

                    case FAILURE:
                        AppUtils.showMessage(getActivity(), apiResponse.message);
                        break;

                    case DATABASE_SOME_THING_WENT_WRONG:
                        AppUtils.showMessage(getActivity(), apiResponse.message);
                        break;

                    default:
                        AppUtils.showMessage(getActivity(), getString(R.string.SOMETHING_WENT_WRONG_MSG));
                }
            }
        }, dobEditField.getText().toString());
    }

    /**
     * Status 0 means no saved date: it hides the days-remaining text and shows the label, field
     * and button, filling the field from the profile; any other status shows only the
     * days-remaining text.
     */
    private void updateDobVisibility() {
        if (userProfile.getDobStatus() == 0) {
            daysRemainText.setVisibility(View.GONE);
            dobLabel.setVisibility(View.VISIBLE);
            dobEditField.setVisibility(View.VISIBLE);
            updateAccountButton.setVisibility(View.VISIBLE);
            dobEditField.setText(userProfile.dateOfBirth);
        } else {
            daysRemainText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes the fill-details, days-remaining and voucher texts from AppState.birthdayCardInfo, so
     * that object must be set before this fragment's view is created.
     */
    private void initViews(View view) {
        dobLabel = view.findViewById(R.id.txt_fragment_birthday_card_dob_label);
        fillDetailsText = view.findViewById(R.id.txt_img_fill_details);
        fillDetailsText.setText(AppState.birthdayCardInfo.fillDetailsText);
        dobEditField = view.findViewById(R.id.txt_fragment_birthday_card_dob_edit_field);
        noVoucherText = view.findViewById(R.id.txt_fragment_birthday_card_dob_no_voucher_found);
        daysRemainText = view.findViewById(R.id.txt_fragment_birthday_card_no_of_day_remains);
        daysRemainText.setText(AppState.birthdayCardInfo.daysRemainingText);

        updateAccountButton = view.findViewById(R.id.btn_fragment_birthday_card_update_account);
        LinearLayout progressContainer = view.findViewById(R.id.fragment_birthday_card_progress_container);
        voucherDescText = view.findViewById(R.id.txt_fragment_birthday_card_voucher_description);
        voucherDescText.setText(AppState.birthdayCardInfo.voucherDescription);
        // The button starts hidden and is shown only by updateDobVisibility when the profile's
        // status is 0.
        updateAccountButton.setVisibility(View.GONE);
        progressBar = (ProgressBar) view.findViewById(R.id.fragment_birthday_card_progress_bar);
        // Tints the progress bar's indeterminate drawable with the primary color using MULTIPLY
        // mode.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
    }

    private void setListeners() {
        dobEditField.setOnClickListener(this);
        updateAccountButton.setOnClickListener(this);
    }

    private void applyTypefaces() {
        dobLabel.setTypeface(AppUtils.getBoldTypeface(getActivity()));
        dobEditField.setTypeface(AppUtils.getRegularTypeface(getActivity()));
        noVoucherText.setTypeface(AppUtils.getRegularTypeface(getActivity()));
        updateAccountButton.setTypeface(AppUtils.getRegularTypeface(getActivity()));
        voucherDescText.setTypeface(AppUtils.getRegularTypeface(getActivity()));
    }

    /**
     * Opens the date picker seeded with the field's date if it has one, otherwise with today's
     * date.
     */
    public void showDatePicker(View dob) throws ParseException {
        String dateString = dobEditField.getText().toString();

        if (!dobEditField.getText().toString().equals("")) {
            // The field holds dates as day-month-year; for example "07-03-1990" gives dobDay 7,
            // dobMonth 2 (Calendar months start at 0) and dobYear 1990.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

            try {
                this.dob = sdf.parse(dateString);
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(this.dob);
            dobDay = cal.get(Calendar.DAY_OF_MONTH);
            dobMonth = cal.get(Calendar.MONTH);
            dobYear = cal.get(Calendar.YEAR);
            DatePickerDialogFragment datePicker = new DatePickerDialogFragment(dobEditField, dobDay, dobMonth, dobYear);
            datePicker.show(getActivity().getSupportFragmentManager(), "datePicker");

        } else {
            // With an empty field the picker opens on today's date.
            Calendar cal = Calendar.getInstance();
            dobYear = cal.get(Calendar.YEAR);
            dobMonth = cal.get(Calendar.MONTH);
            dobDay = cal.get(Calendar.DAY_OF_MONTH);
            DatePickerDialogFragment datePicker = new DatePickerDialogFragment(dobEditField, dobDay, dobMonth, dobYear);
            datePicker.show(getActivity().getSupportFragmentManager(), "datePicker");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_fragment_birthday_card_update_account:
                // An empty field asks for the date instead of sending it.
                if (dobEditField.getText().toString().equals("")) {
                    AppUtils.showMessage(getActivity(), getString(R.string.ENTER_DOB_STRING));
                } else {
                    updateAccount();
                    // The days-remaining text is shown as soon as the request is sent, before any
                    // reply arrives.
                    daysRemainText.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.txt_fragment_birthday_card_dob_edit_field:
                showDatePicker(dobEditField);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_birthday_card, container, false);
        initViews(fragmentView);
        applyTypefaces();
        setListeners();
        // Loads the profile after the views are ready, because updateDobVisibility below reads it
        // and writes into those views.
        session = SessionManager.getInstance(getActivity().getApplicationContext());
        userProfile = session.getUserProfile();

        // This needs dateOfBirth to be non-null. When the profile already has a date, the status
        // is marked as saved.
        if (!userProfile.dateOfBirth.equalsIgnoreCase("")) {
            userProfile.setDobStatus(1);
            session.updateUserProfile(userProfile);
        }
        // Runs after any status change above, so a profile that already has a date never shows the
        // edit controls.
        updateDobVisibility();
        return fragmentView;
    }
}
