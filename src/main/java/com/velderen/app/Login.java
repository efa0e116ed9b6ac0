/*
 * Login screen that offers email and password sign-in, password reset, Facebook and Google
 * sign-in, and biometric reuse of a stored session, and sends the user on to the next screen.
 * onCreate wires the views, the Google client and the toolbar, and onClick hands each button to
 * its flow. A successful biometric prompt calls routeUserState, which loads the stored profile
 * into the shared AppState fields. When the user is logged in and online, it goes straight to
 * HomeActivity for social logins, or first makes sure there is a device token and validates the
 * session on the server. Google and Facebook results come back through onActivityResult and are
 * routed by request code.
 */
package com.velderen.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;
import com.velderen.helper.PreferenceHelper;
import com.velderen.helper.TransitionUtils;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.core.auth.ForgotPasswordRequest;
import app.core.auth.LoginRequest;
import app.core.biometric.BiometricCallback;
import app.core.biometric.BiometricPromptManager;
import app.callback2.ApiEndpoints;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.core.data.SessionManager;
import app.model.UserDetails;
import app.model.UserProfile;
import app.data.ApiRequest;
import app.core.network.TokenRequest;
import app.core.share.FacebookHelper;
import app.core.social.GoogleSignInHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, biometric callback and Facebook login callback, so the
 * results of every login flow arrive in methods of this class.
 */
public class Login extends AppCompatActivity implements View.OnClickListener, BiometricCallback, FacebookCallback<LoginResult> {

    private Toolbar toolbar;
    /**
     * Created lazily on the first Google sign-in tap and reused on later taps.
     */
    ProgressDialog progressDialog;
    RelativeLayout logoLayout;

    private EditText emailField, passwordField;

    private Button signInButton;
    private Button forgotPasswordButton;
    private Button signUpButton;
    private Button facebookButton, googleButton;
    private LinearLayout biometricLayout;
    GoogleSignInClient googleSignInClient;

    /**
     * sessionManager and currentUser are assigned only in routeUserState. currentUser stays null
     * when the confirmation-phase preference is true.
     */
    private SessionManager sessionManager;
    private UserProfile currentUser;
    BiometricPromptManager biometricPrompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        FirebaseCrashlytics.getInstance().recordException(new Exception());
        // Endpoint URLs are set up before any view or listener exists, so no click can start a
        // request before they are ready.
        ApiEndpoints.initUrls();

        initViews();

        // Logs a Base64 SHA digest of each signing certificate of the named package. A missing
        // package or digest algorithm ends the loop without any message.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.velderen.NuCash.NL",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash1:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {

        }

        // ----- Google Sign-in Configuration ------ //
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // The client asks for the user's email on top of the default sign-in. Its intent is
        // launched with request code 10 in startGoogleSignIn.
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        // setupToolbar and setClickListeners run after initViews, because both use view fields
        // that initViews assigns.
        setupToolbar();
        setClickListeners();
    }

    private void setClickListeners() {
        signUpButton.setOnClickListener(this);
        signInButton.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        biometricLayout.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleSignIn.getLastSignedInAccount(this);
    }

    /**
     * Reached only from onAuthenticationSuccessful, so a stored session is reused only after a
     * biometric check passes.
     */
    private void routeUserState() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        sessionManager = SessionManager.getInstance(this);

        // When the flag is true, currentUser keeps its earlier value, which is null on a fresh
        // activity, so the logged-in branch below is skipped.
        if (!preferences.getBoolean("isConformationPhase",false))
        {
            currentUser = sessionManager.getUserProfile();
            Log.d("loggedIn", currentUser.getUserId() + " and " +currentUser.getUsername());
            AppState.userId = currentUser.getUserId();
            AppState.currentUser = currentUser;
        }

        if (currentUser != null && currentUser.isLoggedIn()) {

            AppState.userId = currentUser.getUserId();
            UserDetails userDetails = sessionManager.getUserDetails();
            // AppState.authToken is rebuilt from the stored username and password before either
            // route below runs.
            AppState.authToken = AppUtils.buildAuthToken(userDetails.username, userDetails.password);

            if (NetworkUtils.isNetworkAvailable(Login.this)) {
                // Facebook and Google sessions go to HomeActivity without a server check. Password
                // sessions go through ensureTokenAndLogin, which validates the session first.
                if(sessionManager.isFacebookLogin()||sessionManager.isGoogleLogin()) {
                    Intent homeIntent = new Intent(Login.this, HomeActivity.class);
                    startActivity(homeIntent);
                    finish();
                } else {
                    ensureTokenAndLogin();
                }
            } else {
                showNoInternetDialog();
            }

            // This runs whether or not the network was available, right after the routing step has
            // started.
            syncPendingData();
        }
    }

    @Override
    protected void onStop() {
        // Releases the Google sign-in helper each time the activity leaves the foreground.
        GoogleSignInHelper.getInstance(this).release();
        super.onStop();
    }

    private void initViews() {

        logoLayout = findViewById(R.id.rlayout_loginlogolayout_activity_login);
        emailField = findViewById(R.id.et_logintextfieldemail_activity_login);
        passwordField = findViewById(R.id.et_logintextfieldpassword_activity_login);
        signInButton = findViewById(R.id.btn_loginbuttonsignin_activity_login);
        forgotPasswordButton = findViewById(R.id.btn_forgetpasswordbuttonsignin_activity_login);
        facebookButton = findViewById(R.id.btn_loginbuttonfacebook_activity_login);
        googleButton = findViewById(R.id.btn_loginbuttongoogle_activity_login);
        biometricLayout = findViewById(R.id.fl_loginbuttonbiometric_activity_login);

        signUpButton = findViewById(R.id.signupbutton);
        // The logo area gets the primary colour only for one app name, compared ignoring case. Any
        // exception from the lookup is printed and the default background kept.
        try {
            String name = AppUtils.getString(this, R.string.app_name);
            if (name.equalsIgnoreCase("ipay.nl")) {
                logoLayout.setBackgroundColor(AppUtils.getColor(this, R.color.colorPrimary));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. An id that matches no case does nothing.
        switch (view.getId()) {
            case R.id.signupbutton:
                Intent intent = new Intent(Login.this, Registration.class);
                // NEW_TASK together with CLEAR_TASK makes Registration the root of a fresh task,
                // so pressing back there does not return to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                TransitionUtils.slideInFromRight(this);
                break;
            case R.id.btn_loginbuttongoogle_activity_login:
                startGoogleSignIn();
                break;
            case R.id.btn_loginbuttonfacebook_activity_login:
                startFacebookLogin();
                break;
            case R.id.btn_loginbuttonsignin_activity_login:
                onSignInClicked();
                break;
            case R.id.btn_forgetpasswordbuttonsignin_activity_login:
                onForgotPassword();
                break;
            case R.id.fl_loginbuttonbiometric_activity_login:
                startBiometricLogin();
                break;
        }
    }

    /**
     * Sends the stored username, a token built from the stored credentials and the given device
     * token for validation. A status of FAILURE, in any case, opens HomeActivity with a logout
     * extra. Any other status opens it plainly, and so does a response that is not valid JSON.
     * Each handled outcome finishes this activity.
     */
    private void verifySession(String token) {
        ApiRequest request = new ApiRequest(this);
        final SessionManager sessionManager = SessionManager.getInstance(this);
        final UserDetails userDetails = sessionManager.getUserDetails();
        final Intent homeIntent = new Intent(Login.this, HomeActivity.class);
        request.validateSession(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {

                SessionManager sessionManager = SessionManager.getInstance(Login.this);
                try {
                    JSONObject object = new JSONObject((String) response);
                    String status = object.getString("status");
                    if(status.equalsIgnoreCase("FAILURE")) {
                        Intent intent = new Intent(Login.this, HomeActivity.class);
                        intent.putExtra("logout", true);
                        startActivity(intent);
                        finish();
                    } else {
                        startActivity(homeIntent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    startActivity(homeIntent);
                    finish();
                }
            }
        }, userDetails.username, AppUtils.buildAuthToken(userDetails.username, userDetails.password), token);
    }

    /**
     * Uses the cached AppState.deviceToken when there is one. Otherwise it fetches a token first
     * and verifies the session with whatever the fetch returns.
     */
    private void ensureTokenAndLogin() {
        String deviceToken = AppState.deviceToken;
        if (null == deviceToken) {
            TokenRequest tokenRequest = new TokenRequest(this);
            tokenRequest.fetchToken(new ResponseCallback() {
                @Override
                public void onResponse(Object o) {
                    verifySession((String) o);
                }
            });
        } else {
            verifySession(deviceToken);
        }
    }

    private void showUsernameError(String message) {
        emailField.setError(message);
    }

    private void showPasswordError(String message){
        passwordField.setError(message);
    }

    /**
     * Used only by the forgot-password flow. An empty email and a malformed one both show the same
     * ENTER_USERNAME message.
     */
    private boolean validateUsername() {
        String username = emailField.getText().toString();
        boolean valid = true;
        if (username.length() == 0 || !AppUtils.isValidEmail(username)) {
            showUsernameError(AppUtils.getString(this, R.string.ENTER_USERNAME_STRING));
            valid = false;
        }
        return valid;
    }

    /**
     * The checks run in a fixed order, and only the first one that fails shows an error: network,
     * empty username, empty password, password length, then email format. For example, a
     * 5-character password with a malformed email shows only the length error.
     */
    private boolean validateInputs() {
        boolean valid = true;
        try {

            // When offline it returns false at once, with a snackbar anchored on the toolbar,
            // before any field is read.
            if(!NetworkUtils.isNetworkAvailable(this)) {
                AppUtils.showSnackbar(this, toolbar,
                        AppUtils.getString(this, R.string.INTERNET_NOT_FOUND_MSG), 0);
                return false;
            }

            String username = emailField.getText().toString();
            String password = passwordField.getText().toString();

            if(username.length() == 0) {
                showUsernameError(AppUtils.getString(this, R.string.ENTER_USERNAME_STRING));
                valid = false;
            }
            else if(password.length() == 0) {
                showPasswordError(AppUtils.getString(this, R.string.ENTER_PASSWORD_STRING));
                valid = false;
            } else if (!(password.length() >= 6 && password.length() <= 20)) {
                showPasswordError(AppUtils.getString(this, R.string.PASSWORD_LENGTH_STRING));
                valid = false;
            }
            else if(!AppUtils.isValidEmail(username)) {
                showUsernameError(AppUtils.getString(this, R.string.INVALID_USERNAME_STRING));
                valid = false;
            }
        } catch (Exception e) {
            valid = false;
            AppUtils.logException(e);
        }
        return valid;
    }

    /**
     * The dialog cannot be dismissed with back or an outside touch. Its only button just closes
     * it.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(AppUtils.getString(this, R.string.app_name));
        builder.setIcon(R.drawable.ic_launcher);
        builder.setMessage(AppUtils.getString(this, R.string.INTERNET_NOT_FOUND_MSG));
        builder.setPositiveButton(AppUtils.getString(this, R.string.SIGN_OUT_STRING),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    private void onSignInClicked() {
        // Sign-in starts only after every check in validateInputs passes.
        if(validateInputs()) {
            performSignIn();
        }
    }

    ///// Facebook Login ////////
    @Override
    public void onCancel() {

    }

    /**
     * Any Facebook login error shows a generic message, while onCancel shows nothing.
     */
    @Override
    public void onError(FacebookException error) {
        AppUtils.showMessage(
                this,AppUtils.getString(this, R.string.SOMETHING_WENT_WRONG_MSG));
    }

    /**
     * Needs the network. If AppState has no device token, one is fetched before the login starts.
     * The login outcome arrives in onSuccess or onError, and its activity result is passed on from
     * the final branch of onActivityResult.
     */
    private void startFacebookLogin() {
        if(!NetworkUtils.isNetworkAvailable(this)) {
            AppUtils.showMessage(this, AppUtils.getString(this, R.string.INTERNET_NOT_FOUND_MSG));
            return;
        }
        if(null != AppState.deviceToken)
        {
            FacebookHelper.getInstance(this).startLogin();
            return;
        }
        // Fetch the device token first, then start the login
        TokenRequest tokenRequest = new TokenRequest(this);
        tokenRequest.fetchToken(new ResponseCallback() {
            @Override
            public void onResponse(Object o) {
                // The login starts whatever the fetch returns, because the callback does not look
                // at the token.
                FacebookHelper.getInstance(Login.this).startLogin();
            }
        });
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // The Facebook helper handles the login result.
        FacebookHelper.getInstance(this).onLoginSuccess(loginResult);
    }

    ////// Google Login /////////
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 is the Google picker started in startGoogleSignIn. Codes 1 and 13 may
        // restart at SplashScreen. Any other code goes to the Facebook helper.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            GoogleSignInHelper.getInstance(this).handleActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 1) {
            // Only a result code of 1 restarts at SplashScreen; RESULT_OK, which is -1, does not
            // match here. Any other result leaves this screen open.
            if (resultCode == 1) {
                startActivity(new Intent(Login.this, SplashScreen.class));
                finish();
            }
        } else if (requestCode == 13) {
            // On success the caller receives result 1 and the app restarts at SplashScreen.
            // Otherwise the stored session is cleared, userId is reset to 0 and the caller
            // receives 2. In both cases this activity finishes.
            if(resultCode == RESULT_OK) {
                setResult(1);
                startActivity(new Intent(Login.this, SplashScreen.class));
                finish();
            } else {
                setResult(2);
                SessionManager.getInstance(getApplicationContext()).clearSession();
                AppState.userId = 0;
            }
            finish();
        } else {
            FacebookHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Launches the Google account picker with request code 10, which onActivityResult hands to
     * GoogleSignInHelper.
     */
    private void startGoogleSignIn() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(AppUtils.getString(this, R.string.AUTHENTICATION_LOADING_STRING));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        Intent intent = googleSignInClient.getSignInIntent();

        startActivityForResult(intent, 10);
    }

    private void onForgotPassword() {
        // A reset request is created only for a non-empty, valid email. The request object is not
        // kept by this activity.
        if(validateUsername()) {
            new ForgotPasswordRequest( this, emailField.getText().toString());
        }
    }

    /**
     * Credentials are read straight from the fields. Callers must have passed validateInputs
     * first, as onSignInClicked does.
     */
    private void performSignIn() {
        String username = emailField.getText().toString();
        String password = passwordField.getText().toString();
        new LoginRequest(this, username, password);
    }

    /**
     * Each case where biometrics are unavailable or unrecognised shows a message. The help, error
     * and cancel callbacks show nothing.
     */
    @Override
    public void onBiometricNotAvailable() {
        AppUtils.showMessage(this,
                "RuntimeConstants.generalTranslationModel.lbl_touchid_notExist");
    }

    @Override
    public void onSdkVersionNotSupported() {
        AppUtils.showMessage(this,
                "RuntimeConstants.generalTranslationModel.lbl_touchid_deviceSupport");
    }

    @Override
    public void onAuthenticationFailed() {
        AppUtils.showMessage(this,
                "RuntimeConstants.generalTranslationModel.lbl_touchid_notRecognize");
    }

    @Override
    public void onBiometricNotSupported() {
        AppUtils.showMessage(this,
                "RuntimeConstants.generalTranslationModel.lbl_touchid_deviceSupport");
    }

    @Override
    public void onAuthenticationHelp(int i, CharSequence charSequence) {

    }

    @Override
    public void onBiometricNotEnrolled() {
        AppUtils.showMessage(this,
                "RuntimeConstants.generalTranslationModel.lbl_touchid_notExist");
    }

    // ---- Biometric Authentication --- //
    public void startBiometricLogin() {
        // The prompt appears only when the biometric preference is enabled. On success,
        // onAuthenticationSuccessful routes the stored session. When the preference is disabled, a
        // notice that cannot be cancelled is shown instead.
        PreferenceHelper helper = new PreferenceHelper(this);

        if(helper.isBiometricEnabled()) {
            BiometricPromptManager.Builder promptBuilder = new BiometricPromptManager.Builder(this);
            promptBuilder.setTitle(AppUtils.getString(this, R.string.app_name));
            promptBuilder.setSubtitle("RuntimeConstants.generalTranslationModel.lbl_touchid_login");
            promptBuilder.setDescription(" ");
            promptBuilder.setNegativeButtonText("RuntimeConstants.generalTranslationModel.lbl_app_general_cancel");
            biometricPrompt = promptBuilder.build();
            biometricPrompt.authenticate(this);
        } else {
            showTouchIdUnavailable();
        }

    }

    /**
     * Runs only when AppState.userId is non-zero, which routeUserState sets from the stored
     * profile. The upload's response is ignored.
     */
    private void syncPendingData() {
        if(AppState.userId != 0) {
            new ApiRequest(this).uploadPendingItems(new ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                }
            }, new ArrayList<>());
        }
    }

    @Override
    public void onAuthenticationError(int i, CharSequence charSequence) {

    }

    @Override
    public void onInternalError(String s) {
        AppUtils.showMessage(this,
                "RuntimeConstants.generalTranslationModel.lbl_touchid_notRecognize");
    }

    @Override
    public void onAuthenticationCancelled() {

    }

    @Override
    public void onAuthenticationSuccessful() {
        routeUserState();
    }

    private void setupToolbar() {
        // The toolbar is also the anchor for the offline snackbar in validateInputs, so it must be
        // assigned before any sign-in click. onCreate sets it up before the listeners are
        // attached.
        toolbar = findViewById(R.id.top_main_toolbar);
        setSupportActionBar(toolbar);
        if(null != getSupportActionBar()) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setElevation(3F);
        }
    }

    /**
     * The notice cannot be cancelled with back or an outside touch. Its OK button only dismisses
     * it.
     */
    private void showTouchIdUnavailable() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("RuntimeConstants.generalTranslationModel.lbl_touchid_notExist").
                setCancelable(false).
                setPositiveButton("RuntimeConstants.generalTranslationModel.lbl_app_general_ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
        builder.create().show();
    }

}
