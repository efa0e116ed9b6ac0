/*
 * Registers a new account from a four-field form. Input is checked first: no field may be blank,
 * the email must match the platform's address pattern, and the password must be 6 to 20
 * characters. The names, email and password then go to ApiRequest.register. On a SUCCESS status
 * the returned profile and the sent credentials are stored in SessionManager, the user is marked
 * signed in, and RegistrationConfirmation opens under request code 1. An OK result from that
 * screen, or the login button, replaces this form with Login.
 */
package com.velderen.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppUtils;
import com.velderen.helper.PreferenceHelper;

import app.callback2.ResponseCallback;
import app.core.data.SessionManager;
import app.data.ApiRequest;
import app.model.UserProfile;

import org.json.JSONObject;

/**
 * The sign-up form: registers the account with the API, keeps the new profile as the saved
 * session and opens RegistrationConfirmation; once the account is confirmed the user goes on to
 * Login.
 */
public class Registration extends AppCompatActivity {

    private EditText firstNameField, lastNameField, emailField, passwordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        firstNameField = findViewById(R.id.et_registration_first_name);
        lastNameField = findViewById(R.id.et_registration_last_name);
        emailField = findViewById(R.id.et_registration_email);
        passwordField = findViewById(R.id.et_registration_password);
        Button registerButton = findViewById(R.id.btn_registration_submit);
        Button loginButton = findViewById(R.id.btn_registration_login);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateInputs has already set the error on the failing field, so nothing else
                // is needed when it returns false.
                if (validateInputs()) {
                    register();
                }
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin();
            }
        });
    }

    private boolean validateInputs() {
        // Only the first empty field in this order gets an error; with last name and email both
        // blank, only last name is marked. Text of spaces alone counts as empty because of trim.
        EditText[] required = {firstNameField, lastNameField, emailField, passwordField};
        for (EditText field : required) {
            if (field.getText().toString().trim().length() == 0) {
                field.setError(AppUtils.getString(this, R.string.REQUIRED_FIELD_STRING));
                return false;
            }
        }
        // The email is tested without trimming, so a value with surrounding spaces passes the
        // blank check but fails here.
        if (!AppUtils.isValidEmail(emailField.getText().toString())) {
            emailField.setError(AppUtils.getString(this, R.string.INVALID_USERNAME_STRING));
            return false;
        }
        // Every character counts, spaces included; lengths 6 and 20 pass, 5 and 21 fail.
        int length = passwordField.getText().length();
        if (length < 6 || length > 20) {
            passwordField.setError(AppUtils.getString(this, R.string.PASSWORD_LENGTH_STRING));
            return false;
        }
        return true;
    }

    private void register() {
        // Taken at send time, so the callback saves and forwards exactly what was sent, even if
        // the fields change while the request runs.
        final String email = emailField.getText().toString();
        final String password = passwordField.getText().toString();
        new ApiRequest(this).register(new ResponseCallback() {
            @Override
            public void onResponse(Object info) {
                try {
                    // A reply that is not a String, not valid JSON, or lacks "status" or "data"
                    // falls to the catch and shows the generic error.
                    JSONObject object = new JSONObject((String) info);
                    // The status is compared ignoring case; any other value shows the server's
                    // message (or "" when it has none) and stores nothing.
                    if (!object.getString("status").equalsIgnoreCase("SUCCESS")) {
                        AppUtils.showAlert(Registration.this, AppUtils.getJsonString(object, "message"));
                        return;
                    }
                    SessionManager sessionManager = SessionManager.getInstance(Registration.this);
                    // If parsing the profile throws, no credentials or signed-in flag are saved.
                    sessionManager.updateUserProfile(UserProfile.parse(object.getJSONObject("data")));
                    sessionManager.saveUserCredentials(email, password);
                    new PreferenceHelper(Registration.this).setSignedIn(true);
                    Intent intent = new Intent(Registration.this, RegistrationConfirmation.class);
                    intent.putExtra("email", email);
                    // Request code 1 is the one onActivityResult checks.
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                    AppUtils.showAlert(Registration.this, AppUtils.getString(Registration.this, R.string.SOMETHING_WENT_WRONG_MSG));
                }
            }
        }, firstNameField.getText().toString(), lastNameField.getText().toString(), email, password);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of confirmation, leaves the user on this form.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            openLogin();
        }
    }

    private void openLogin() {
        startActivity(new Intent(this, Login.class));
        // Finishing removes the form from the back stack, so Back from Login does not return here.
        finish();
    }
}
