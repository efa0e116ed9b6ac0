/*
 * Shows a waiting screen for a newly registered account and lets the user ask the server whether
 * the registration has been confirmed. onCreate binds the views, styles the toolbar, stores a
 * confirmation-phase flag in default shared preferences and wires the button. Each button press
 * shows a blocking progress dialog and sends the check. The answer comes back through
 * handleConfirmationResponse, which closes the dialog and then does one of three things: copies
 * the confirmed statuses into the stored profile, clears the flag and reports RESULT_OK; shows the
 * server's failure message; or shows a generic error.
 */
package com.velderen.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppUtils;

import app.model.UserProfile;
import app.callback2.ResponseCallback;
import app.data.ApiRequest;
import app.core.data.SessionManager;

public class RegistrationConfirmation extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * Created anew on each confirm press by showProgressDialog and dismissed in
     * handleConfirmationResponse, so a response is expected only after a press has created it.
     */
    ProgressDialog progressDialog;
    /**
     * Assigned in savePhaseFlag during onCreate and reused in handleConfirmationResponse to remove
     * the same flag; it stays null until savePhaseFlag has run.
     */
    SharedPreferences preferences;
    TextView messageView;
    Button confirmButton;
    RelativeLayout logoContainer;

    private void setConfirmClickListener() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });
    }

    private void onConfirmClick() {
        // The dialog is shown before the request is sent, so that handleConfirmationResponse finds
        // a dialog to dismiss when the callback arrives.
        showProgressDialog();
        requestConfirmation();
    }

    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.top_main_toolbar);
        messageView = (TextView) findViewById(R.id.tv_registration_conformation);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        confirmButton = (Button) findViewById(R.id.check_for_conformation);
        logoContainer = (RelativeLayout) findViewById(R.id.logo_container);
    }

    private void requestConfirmation() {
        ApiRequest apiRequest = new ApiRequest(RegistrationConfirmation.this);
        apiRequest.checkRegistrationConfirmation(new ResponseCallback() {
            @Override
            public void onResponse(Object info) {
                // The callback result is cast to UserProfile without a check, so the request has
                // to deliver a UserProfile object.
                handleConfirmationResponse((UserProfile) info);
            }
        });
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(RegistrationConfirmation.this);
        // Not cancelable, so back or an outside touch cannot close it; it is removed only in
        // handleConfirmationResponse.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(AppUtils.getString(this, R.string.PROCESSING_LOADING_STRING));
        progressDialog.show();
    }

    private void savePhaseFlag() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Marks that the app is waiting for confirmation; apply writes in the background, and a
        // successful response removes this key again.
        preferences.edit().putBoolean(AppUtils.getString(this, R.string.SP_IS_CONFORMATION_PHASE), true).apply();
    }

    private void setupToolbar() {
        try {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
            }
            // The background tint is applied only when the app name string matches this value,
            // ignoring case; otherwise the layout's own background stays.
            if (AppUtils.getString(this, R.string.app_name).equalsIgnoreCase("walletone.example")) {
                logoContainer.setBackgroundColor(AppUtils.getColor(RegistrationConfirmation.this, R.color.colorPrimary));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRegistrationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationConfirmation.this);
        builder.setTitle(AppUtils.getString(this, R.string.app_name));
        builder.setMessage(AppUtils.getString(this, R.string.ACCOUNT_REGISTRATION_STRING));
        builder.setCancelable(false);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setPositiveButton(AppUtils.getString(this, R.string.OK_STRING), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Pressing OK is the only way out of this non-cancelable dialog; it closes the
                // screen, and the RESULT_OK set earlier is what the caller receives.
                dialog.cancel();
                finish();
            }
        });
        builder.create().show();
    }

    protected void handleConfirmationResponse(UserProfile response) {
        // The isShowing check avoids dismissing a dialog that is already gone.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Only SUCCESS and FAILURE are handled explicitly; any other status gets a generic alert
        // and leaves the flag and the result unchanged.
        switch (response.status) {
            case SUCCESS:
                UserProfile userProfile = response;
                SessionManager db = SessionManager.getInstance(getApplicationContext());
                try {
                    // Copy the confirmed state onto the locally stored profile
                    UserProfile localUserProfile = db.getUserProfile();
                    // Only the account, confirmation and verification statuses come from the
                    // server response; every other field keeps its stored value before the profile
                    // is saved and passed on.
                    localUserProfile.setAccountStatus(userProfile.getAccountStatus());
                    localUserProfile.setConfirmationStatus(userProfile.getConfirmationStatus());
                    localUserProfile.setVerificationStatus(userProfile.getVerificationStatus());
                    db.updateUserProfile(localUserProfile);
                    AppUtils.setUserProperties(localUserProfile.getUserId(), localUserProfile.getEmail(), localUserProfile.firstName, localUserProfile.lastName, localUserProfile.gender, localUserProfile.dateOfBirth);
                    AppUtils.setUserIdentity(localUserProfile.getName(), localUserProfile.getPhoneNumber(), localUserProfile.getUserId(), localUserProfile.getEmail());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Removes the key written by savePhaseFlag, so the stored preferences no longer
                // mark the user as waiting for confirmation.
                preferences.edit().remove(AppUtils.getString(this, R.string.SP_IS_CONFORMATION_PHASE)).apply();
                setResult(RESULT_OK);
                showRegistrationDialog();
                break;

            case FAILURE:
                // Only the message text changes, and the user can press the button again to check
                // once more.
                messageView.setText(response.message);
                break;

            default:
                AppUtils.showAlert(RegistrationConfirmation.this, AppUtils.getString(this, R.string.SOMETHING_WENT_WRONG_MSG));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_confirmation);
        String email = getIntent().getStringExtra("email");

        findViews();
        setupToolbar();
        // Must run before the button is wired, because handleConfirmationResponse reads the
        // preferences field that this call assigns.
        savePhaseFlag();
        setConfirmClickListener();
    }

}
