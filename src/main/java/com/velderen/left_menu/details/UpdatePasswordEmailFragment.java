/*
 * Lets a signed-in user change the account e-mail or password. The current e-mail is prefilled
 * from the saved session, each form is checked in its submit method, and the change is posted
 * through ApiRequest.updateUser. Two flags, emailChangePending and passwordChangePending, carry
 * the kind of change from the submit methods through sendUpdateRequest into the response callback,
 * which clears them once a reply arrives. An e-mail change first passes through a LoadingDialog
 * confirmation whose VisibilityListener callbacks on this fragment either send the request or drop
 * the change. A password change is sent straight away.
 */
package com.velderen.left_menu.details;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.LoadingDialog;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;
import app.data.ApiRequest;
import app.callback.VisibilityListener;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.core.data.SessionManager;
import app.model.UserDetails;
import app.net.http.params.KeyValue;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordEmailFragment extends Fragment implements View.OnClickListener, VisibilityListener {
    UserDetails userInfo;
    LoadingDialog passwordDialog;
    Button emailSubmitButton, passwordSubmitButton;
    TextView emailTitleText, passwordTitleText;
    /**
     * Written by the response callback and read by showResult, so each reply's values must be
     * stored before showResult runs.
     */
    String responseMessage, responseStatus, email;
    Context context;
    EditText currentEmailField, newEmailField, confirmEmailField;
    EditText oldPasswordField, newPasswordField;
    /**
     * Filled from the session in loadCurrentUser. currentPassword is the local reference for
     * checking the typed old password and for rebuilding the auth token, and it is replaced after
     * a successful password change.
     */
    String userName, currentPassword;
    String newEmail, confirmNewEmail;
    private RelativeLayout passwordContentContainer;
    /**
     * Set only after the e-mail form passes all checks. sendUpdateRequest tests it before
     * passwordChangePending, so the e-mail payload wins if both are set.
     */
    boolean emailChangePending = false;
    String storedPassword;
    String confirmationMessage;
    boolean passwordChangePending = false;
    SessionManager sessionManager;
    String loginType;
    /**
     * newEmailAddress is captured when the e-mail form validates. It is reused in the request
     * body, in the auth token after success, and in place of "//1" in failure messages.
     */
    String oldPassword, newPassword, newEmailAddress;
    /**
     * Static, so every instance of this fragment shares one reference. Each request replaces it,
     * and the response callback dismisses whichever dialog it points to at that moment.
     */
    public static ProgressDialog progressDialog;

    private void setClickListeners() {
        emailSubmitButton.setOnClickListener(this);
        passwordSubmitButton.setOnClickListener(this);
    }

    /**
     * Applies the same typeface from AppUtils to every input, button and title. It needs bindViews
     * to have run first, or these fields are still null.
     */
    private void applyTypeface() {
        currentEmailField.setTypeface(AppUtils.getTypeface(getActivity()));
        newEmailField.setTypeface(AppUtils.getTypeface(getActivity()));
        confirmEmailField.setTypeface(AppUtils.getTypeface(getActivity()));
        oldPasswordField.setTypeface(AppUtils.getTypeface(getActivity()));
        newPasswordField.setTypeface(AppUtils.getTypeface(getActivity()));

        emailSubmitButton.setTypeface(AppUtils.getTypeface(getActivity()));
        passwordSubmitButton.setTypeface(AppUtils.getTypeface(getActivity()));
        emailTitleText.setTypeface(AppUtils.getTypeface(getActivity()));
        passwordTitleText.setTypeface(AppUtils.getTypeface(getActivity()));
    }

    /**
     * Needs context and the bound views. onCreateView sets both before calling it.
     */
    private void loadCurrentUser() {

        confirmationMessage = AppUtils.getString(context, R.string.lbl_email_changing_confirmation_msg);
        sessionManager = SessionManager.getInstance(getActivity().getApplicationContext());
        UserDetails user = sessionManager.getUserDetails();

        // With no saved user, both values become empty strings rather than null. Later length and
        // equals checks then work without null tests, but an empty current-password reference
        // makes any non-empty old password fail the match.
        if (user == null) {
            userName = "";
            currentPassword = "";
        } else {
            userName = user.username;
            currentPassword = user.password;
        }

        // The username is shown in the current e-mail field, so the username doubles as the login
        // e-mail in the checks below.
        currentEmailField.setText(userName);
    }

    /**
     * Checks are ordered so that only the first failing field gets an error and nothing is sent
     * until all pass. Facebook logins are refused before the form is even read.
     */
    private void submitPasswordChange() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showMessage(getActivity(), getString(R.string.INTERNET_NOT_FOUND_MSG));
            return;
        }

        if (sessionManager.isFacebookLogin()) {
            AppUtils.showMessage(getActivity(), getString(R.string.UPDATE_PASSWORD_VIA_FACEBOOK));
            return;
        }
        email = currentEmailField.getText().toString().trim();
        oldPassword = oldPasswordField.getText().toString();
        newPassword = newPasswordField.getText().toString();
        if (!AppUtils.isValidEmail(email)) {
            currentEmailField.setError(AppUtils.getString(getActivity(), R.string.INVALID_EMAIL_STRING));
        } else if (oldPassword.length() == 0) {
            oldPasswordField.setError(AppUtils.getString(getActivity(), R.string.ENTER_OLD_PASSWORD_STRING));
        } else if (!oldPassword.equals(currentPassword)) {
            oldPasswordField.setError(AppUtils.getString(getActivity(), R.string.INVALID_OLD_PASSWORD_STRING));
        } else if (newPassword.length() == 0) {
            newPasswordField.setError(AppUtils.getString(getActivity(), R.string.ENTER_NEW_PASSWORD_STRING));
        } else if (newPassword.length() < 6 || newPassword.length() > 20) {
            newPasswordField.setError(AppUtils.getString(getActivity(), R.string.PASSWORD_LENGTH_STRING));
        } else {
            // The flag must be set before sendUpdateRequest, which picks the payload from it.
            passwordChangePending = true;
            sendUpdateRequest();
        }
    }

    /**
     * Same structure as submitPasswordChange. A confirm mismatch shows a message instead of a
     * field error because neither field is wrong on its own. Success does not send anything yet;
     * it opens the password confirmation dialog.
     */
    private void submitEmailChange() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showMessage(getActivity(), getString(R.string.INTERNET_NOT_FOUND_MSG));
            return;
        }
        if (sessionManager.isFacebookLogin()) {
            AppUtils.showMessage(getActivity(), getString(R.string.UPDATE_PASSWORD_VIA_FACEBOOK));
            return;
        }
        email = currentEmailField.getText().toString().trim();
        newEmail = newEmailField.getText().toString().trim();
        confirmNewEmail = confirmEmailField.getText().toString().trim();
        if (!AppUtils.isValidEmail(email)) {
            currentEmailField.setError(AppUtils.getString(getActivity(), R.string.INVALID_EMAIL_STRING));
        } else if (newEmail.length() == 0) {
            newEmailField.setError(AppUtils.getString(getActivity(), R.string.ENTER_NEW_EMAIL_STRING));
        } else if (!AppUtils.isValidEmail(newEmail)) {
            newEmailField.setError(AppUtils.getString(getActivity(), R.string.INVALID_NEW_EMAIL_STRING));
        } else if (confirmNewEmail.length() == 0) {
            confirmEmailField.setError(AppUtils.getString(getActivity(), R.string.ENTER_NEW_EMAIL_RETYPE_STRING));
        } else if (!newEmail.equals(confirmNewEmail)) {
            AppUtils.showMessage(getActivity(), getString(R.string.INVALID_NEW_EMAIL_RETYPE_STRING));
        } else {
            newEmailAddress = newEmail;
            emailChangePending = true;
            showConfirmDialog();
        }
    }

    /**
     * Builds the form fields from whichever flag is set and shows a blocking progress dialog that
     * cannot be cancelled. It then posts the request, and the anonymous callback updates the
     * session and the UI.
     */
    private void sendUpdateRequest() {
        ArrayList<KeyValue> keyvalues = new ArrayList<>();

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.UPDATING_USER_INFO_LOADING_STRING));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        String username = this.userName;
        // If neither flag is set, the list stays empty and the request is still sent.
        if (emailChangePending) {
            keyvalues.add(new KeyValue("info_type", "newemail"));
            keyvalues.add(new KeyValue("email", newEmailAddress));
            keyvalues.add(new KeyValue("username", username));
            keyvalues.add(new KeyValue("os", "android"));
        } else if (passwordChangePending) {
            String encryp_key = "YOUR_ENCRYPTION_KEY";
            // Only the new password goes out, and only in encrypted form. The old one never leaves
            // the device.
            String cipherPassword = AppUtils.encrypt(newPassword, encryp_key);

            keyvalues.add(new KeyValue("info_type", "update_email"));
            keyvalues.add(new KeyValue("email", username));
            keyvalues.add(new KeyValue("username", username));
            keyvalues.add(new KeyValue("pass", cipherPassword));
        }

        ApiRequest request = new ApiRequest(getActivity());
        request.updateUser(new ResponseCallback() {

            @Override
            public void onResponse(Object object) {
                String result = (String) object;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    AppState.authToken.equalsIgnoreCase("");

                    // getString throws JSONException when "status" is absent. The catch then skips
                    // the session update, and showResult sees whatever status was stored before.
                    responseStatus = jsonObject.getString("status");
                    if (responseStatus.equalsIgnoreCase("SUCCESS")) {
                        responseMessage = jsonObject.getString("message");

                        // After success, the auth token is rebuilt from the credentials that are
                        // now valid and saved to the session. Later requests then authenticate
                        // with the changed e-mail or password.
                        if (emailChangePending) {
                            AppState.authToken = AppUtils.buildAuthToken(newEmailAddress, currentPassword);
                            userName = newEmailAddress;

                            sessionManager.saveUserCredentials(userName, currentPassword);
                        } else if (passwordChangePending) {
                            AppState.authToken = AppUtils.buildAuthToken(email, newPassword);
                            currentPassword = newPassword;

                            sessionManager.saveUserCredentials(email, currentPassword);
                        }
                    } else if (responseStatus.equalsIgnoreCase("FAILURE")) {
                        responseMessage = jsonObject.getString("message");
                    }
                } catch (JSONException e) {
                    AppUtils.logException(e);
                }
                // Both flags are cleared whatever the outcome, so a retry must pass validation
                // again to set them.
                emailChangePending = false;
                passwordChangePending = false;
                showResult();
                // Dismissal is wrapped because the dialog's window may already be gone by the time
                // the reply arrives.
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, keyvalues);
    }

    /**
     * Connectivity is checked again here, so a reply that arrives after the network drops still
     * shows the no-internet message instead of the result. A null status throws inside the try and
     * falls through to the generic error message.
     */
    private void showResult() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            try {
                if (responseStatus.equalsIgnoreCase("SUCCESS")) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            getActivity());
                    alertDialogBuilder.setTitle(getString(R.string.app_name));
                    alertDialogBuilder
                            .setMessage(getString(R.string.ACCOUNT_UPDATE_STRING))
                            .setCancelable(false);
                    // The password fields are cleared only on success. On failure they stay filled
                    // so the user can correct and resubmit.
                    oldPasswordField.setText("");
                    newPasswordField.setText("");
                    alertDialogBuilder.setIcon(R.drawable.ic_launcher);
                    alertDialogBuilder.setPositiveButton(
                            getString(R.string.OK_STRING),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                }
                            });
                    alertDialogBuilder.create().show();
                } else if (responseStatus.equalsIgnoreCase("FAILURE")) {
                    // "//1" in the server message stands for the new e-mail address
                    if (responseMessage.contains("//1")) {
                        responseMessage = responseMessage.replace("//1", newEmailAddress);
                    }
                    AppUtils.showMessage(getActivity(), responseMessage);
                } else {
                    AppUtils.showMessage(getActivity(), getString(R.string.SOMETHING_WENT_WRONG_MSG));
                }
            } catch (Exception e) {
                AppUtils.logException(e);
                AppUtils.showMessage(getActivity(), getString(R.string.SOMETHING_WENT_WRONG_MSG));
            }
        } else {
            AppUtils.showMessage(getActivity(), getString(R.string.INTERNET_NOT_FOUND_MSG));
        }
    }

    /**
     * Google and Facebook logins hide the password section, and "AppLogin" shows it. A null or any
     * other login type leaves the layout's own visibility unchanged.
     */
    private void updateContainerVisibility() {
        try {
            if (sessionManager != null) {
                loginType = sessionManager.getLoginType();

                if (loginType != null) {
                    if (loginType.equals("GoogleLogin") || loginType.equals("FacebookLogin")) {
                        passwordContentContainer.setVisibility(View.GONE);
                    } else if (loginType.equals("AppLogin")) {
                        passwordContentContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the session password and the confirmation text to LoadingDialog. The dialog reports
     * back through onShow, onHide, onLoad or onReset on this fragment.
     */
    private void showConfirmDialog() {
        storedPassword = currentPassword;
        passwordDialog = new LoadingDialog(this, context, storedPassword, "", confirmationMessage);
        passwordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        passwordDialog.show();
    }

    private void bindViews(View view) {
        currentEmailField = (EditText) view
                .findViewById(R.id.et_fragment_update_password_email_currentemail);
        newEmailField = (EditText) view
                .findViewById(R.id.et_fragment_update_password_email_newemail);
        confirmEmailField = (EditText) view
                .findViewById(R.id.et_fragment_update_password_email_confirmnewemail);

        oldPasswordField = (EditText) view
                .findViewById(R.id.et_fragment_update_password_email_oldpassword);
        newPasswordField = (EditText) view
                .findViewById(R.id.et_fragment_update_password_email_newpassword);

        emailSubmitButton = (Button) view
                .findViewById(R.id.btn_fragment_update_email_submit);
        passwordSubmitButton = (Button) view
                .findViewById(R.id.btn_fragment_update_pasword_submit);

        emailTitleText = (TextView) view.findViewById(R.id.txt_fragment_update_password_email_title);
        passwordTitleText = (TextView) view.findViewById(R.id.txt_fragment_update_password_title);

        passwordContentContainer = (RelativeLayout) view.findViewById(R.id.rl_update_password_content_container);

        RelativeLayout emailContentContainer = (RelativeLayout) view.findViewById(R.id.rl_update_email_content_container);
        CardView emailCardView = (CardView) view.findViewById(R.id.cardview_fragment_update_password_email_email);
    }

    /**
     * The confirmation path for an e-mail change. The dialog is cancelled before the request so
     * the progress dialog is not stacked under it, and emailChangePending is still set, so the
     * e-mail payload is built.
     */
    @Override
    public void onShow() {
        passwordDialog.cancel();
        sendUpdateRequest();
    }

    /**
     * Only reports the wrong password. emailChangePending stays set until onReset or a completed
     * request clears it.
     */
    @Override
    public void onHide() {
        AppUtils.showMessage(context, AppUtils.getString(context, R.string.err_wrong_current_password));
    }

    @Override
    public void onLoad() {
        AppUtils.showMessage(context, AppUtils.getString(context,
                R.string.lbl_security_popup_enterYourPassword));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_fragment_update_email_submit:
                submitEmailChange();
                break;
            case R.id.btn_fragment_update_pasword_submit:
                submitPasswordChange();
                break;
            default:
                break;
        }
    }

    /**
     * Drops a pending e-mail change. A later password submission therefore cannot pick up the
     * e-mail branch.
     */
    @Override
    public void onReset() {
        emailChangePending = false;
        passwordDialog.cancel();
    }

    /**
     * The order matters: views must be bound before the typeface, prefill and listeners use them,
     * and context and sessionManager must be set before loadCurrentUser and
     * updateContainerVisibility read them.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_update_password_email, container, false);
        bindViews(view);
        context = getActivity();
        sessionManager = SessionManager.getInstance(context);
        userInfo = sessionManager.getUserDetails();
        applyTypeface();
        loadCurrentUser();
        setClickListeners();
        updateContainerVisibility();

        return view;
    }

}
