/*
 * Decides where the app goes on launch. onCreate copies any deep-link extras into a prepared home
 * intent, opens the session store, requests a device token early and asks the server for
 * translations; routeNextScreen runs only when that translation call answers. Users who are not
 * signed in, or who have no loaded profile, go to registration on the very first launch and to
 * login after that. A logged-in user goes home directly, goes home after a server session check,
 * or gets a no-internet dialog. The fields database, userProfile and homeIntent are shared between
 * onCreate and these later callbacks.
 */
package com.velderen.app;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;
import com.velderen.helper.PreferenceHelper;
import com.karumi.dexter.Dexter;

import app.model.UserDetails;
import app.model.UserProfile;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.data.ApiRequest;
import app.core.network.TokenRequest;
import app.core.data.SessionManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {

    public void routeNextScreen() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        PreferenceHelper preferenceHelper = new PreferenceHelper(SplashScreen.this);
        // All three branches end the same way for a user without a usable profile: a first-sign-in
        // flag that defaults to true opens Registration once and Login on every later launch.
        if (preferenceHelper.isSignedIn()) {
            // The profile is loaded only outside the confirmation phase. Inside it, userProfile
            // keeps its field value, which is null on a fresh activity, so control falls to the
            // registration or login branch below.
            boolean confirmationPhase = preferences.getBoolean("isConformationPhase", false);
            if (!confirmationPhase) {
                userProfile = database.getUserProfile();
                Log.d("loggedIn", userProfile.getUserId() + " and " + userProfile.getUsername());
                AppState.userId = userProfile.getUserId();
                AppState.currentUser = userProfile;
            }

            if (userProfile != null) {
                if (userProfile.isLoggedIn()) {
                    AppState.userId = userProfile.getUserId();
                    userProfile.getSessionKey();
                    UserDetails details = database.getUserDetails();
                    // The auth token is rebuilt from the stored username and password on every
                    // launch.
                    AppState.authToken = AppUtils.buildAuthToken(details.username, details.password);
                    boolean isConnected = NetworkUtils.isNetworkAvailable(SplashScreen.this);
                    if (isConnected) {
                        // The server check runs only when the stored session is neither verified
                        // nor marked as skipped; otherwise home opens at once without a network
                        // round trip.
                        if (!(database.isSessionVerified() || database.isSessionCheckSkipped())) {
                            resolveSession();
                        } else {
                            startActivity(homeIntent);
                            finish();
                        }
                    } else {
                        // With no connection the user only gets a dialog whose button closes this
                        // screen, and no further screen is opened.
                        showNoInternetDialog();
                    }
                    // Runs in every logged-in case, right after the routing decision above,
                    // including offline and while resolveSession is still waiting for its answer.
                    syncPendingData();
                } else {
                    String firstSignIn = AppUtils.getString(this, R.string.SP_IS_FIRST_SIGN_IN);
                    // Example: on the first launch the key is absent, so the default true applies,
                    // the flag is written as false and Registration opens; the next launch reads
                    // false and opens Login.
                    boolean isFirstSignIn = preferences.getBoolean(firstSignIn, true);
                    if (isFirstSignIn) {
                        preferences.edit().putBoolean(firstSignIn, false).apply();
                        Intent intent = new Intent(SplashScreen.this, Registration.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(SplashScreen.this, Login.class);
                        startActivity(intent);
                    }
                    // Finishing the splash screen keeps back navigation from returning to it.
                    finish();
                }
            } else {
                String firstSignIn = AppUtils.getString(this, R.string.SP_IS_FIRST_SIGN_IN);
                boolean isFirstSignIn = preferences.getBoolean(firstSignIn, true);
                if (isFirstSignIn) {
                    preferences.edit().putBoolean(firstSignIn, false).apply();
                    // Only this branch, a signed-in user without a loaded profile on first
                    // sign-in, also posts the notification.
                    showNotification();
                    Intent intent = new Intent(SplashScreen.this, Registration.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SplashScreen.this, Login.class);
                    startActivity(intent);
                }
                finish();
            }
        } else {
            String firstSignIn = AppUtils.getString(this, R.string.SP_IS_FIRST_SIGN_IN);
            boolean isFirstSignIn = preferences.getBoolean(firstSignIn, true);
            if (isFirstSignIn) {
                preferences.edit().putBoolean(firstSignIn, false).apply();
                Intent intent = new Intent(SplashScreen.this, Registration.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(SplashScreen.this, Login.class);
                startActivity(intent);
            }
            finish();
        }
    }

    /**
     * Set in onCreate before loadTranslations, because routeNextScreen and its helpers read it
     * once the translation callback fires.
     */
    private SessionManager database;
    /**
     * Filled in routeNextScreen and left null there when the confirmation-phase flag is set.
     */
    private UserProfile userProfile;
    /**
     * Built in onCreate with the deep-link extras, so the routes to HomeActivity that use it pass
     * those extras on.
     */
    private Intent homeIntent;

    private void loadTranslations() {
        try {
            ApiRequest request = new ApiRequest(SplashScreen.this);
            request.fetchTranslations(new ResponseCallback() {
                @Override
                public void onResponse(Object info) {
                    // Routing waits for any translation response, whatever its content. If the
                    // request throws before a callback, the catch below only logs it and no
                    // routing happens.
                    routeNextScreen();
                }
            }, "'lbl_plus','lbl_review_store','lbl_store_access_restricted','lbl_order_card_go_back','lbl_agree_tacs','lbl_change_bank_checkInbox_msg','lbl_upload_pdf_file','err_uploading_pdf_format','err_upload_pdf_file','err_upload_pdf_format','lbl_birthday_desc','set_dob_image_text','lbl_dob_already_set','lbl_pass_validation_title','err_pass_validation_length','err_pass_validation_numbers','err_pass_validation_special','err_pass_validation_lowercase','err_pass_validation_uppercase'");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server whether the stored session is still valid, sending the username, a freshly
     * built auth token and the device token.
     */
    private void verifySession(String token) {
        ApiRequest request = new ApiRequest(SplashScreen.this);
        UserDetails details = SessionManager.getInstance(SplashScreen.this).getUserDetails();
        request.validateSession(new ResponseCallback() {
            @Override
            public void onResponse(Object info) {
                SessionManager.getInstance(SplashScreen.this);

                try {
                    // The response has to be a JSON string with a status field; bad JSON or a
                    // missing field raises JSONException, and the catch below then opens home as
                    // if the session were valid.
                    JSONObject obj = new JSONObject((String) info);
                    String status = obj.getString("status");

                    // Only a FAILURE status, in any letter case, signs the user out; any other
                    // value counts as an active session.
                    if (status.equalsIgnoreCase("FAILURE")) {
                        // session timed out
                        Intent intent = new Intent(SplashScreen.this, HomeActivity.class);
                        // This new intent tells HomeActivity to log out and does not carry the
                        // deep-link extras held by homeIntent.
                        intent.putExtra("logout", true);
                        startActivity(intent);
                        finish();

                    } else {
                        // session remains active
                        startActivity(homeIntent);
                        finish();
                    }

                } catch (JSONException e) {
                    // something went wrong
                    e.printStackTrace();
                    startActivity(homeIntent);
                    finish();
                }
            }
        }, details.username, AppUtils.buildAuthToken(details.username, details.password), token);
    }

    private void resolveSession() {
        String token = AppState.deviceToken;
        // A cached device token is reused. Only when none is cached is one fetched, and
        // verification then waits for that fetch's callback.
        if (token == null) {
            TokenRequest service = new TokenRequest(this);
            service.fetchToken(new ResponseCallback() {
                @Override
                public void onResponse(Object info) {
                    verifySession((String) info);
                }
            });
        } else {
            verifySession(token);
        }
    }


    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(AppUtils.getString(this, R.string.app_name));
        builder.setIcon(R.drawable.ic_launcher);
        builder.setMessage(AppUtils.getString(this, R.string.INTERNET_NOT_FOUND_MSG));
        // The dialog is not cancelable and its only button calls finish, so without a connection
        // the user leaves the splash screen instead of being routed on.
        builder.setPositiveButton(AppUtils.getString(this, R.string.SIGN_OUT_STRING), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    private void syncPendingData() {
        int userId = AppState.userId;
        // A user id of 0 is taken to mean no signed-in user, so nothing is uploaded.
        if (userId == 0) {
            return;
        }
        ApiRequest request = new ApiRequest(SplashScreen.this);
        // An empty list is sent and the response is ignored.
        request.uploadPendingItems(new ResponseCallback() {
            @Override
            public void onResponse(Object info) {
            }
        }, new ArrayList<>());
    }

    private void showNotification() {
        // Tapping the notification reopens this splash screen; FLAG_UPDATE_CURRENT updates an
        // existing matching pending intent instead of creating another one.
        Intent intent = new Intent(this, SplashScreen.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(AppUtils.getString(this, R.string.IPAD_NOTIFICATION_TEXT));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(SplashScreen.this);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle("rewardsapp.example");
        builder.setContentText(AppUtils.getString(this, R.string.IPAD_NOTIFICATION_TEXT));
        // setDefaults replaces the earlier DEFAULT_ALL value, so only the default sound and lights
        // remain, without vibration.
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        builder.setContentIntent(pendingIntent);
        builder.setStyle(style);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id of 1 means a later post replaces this notification instead of adding a
        // second one.
        notificationManager.notify(1, builder.build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Computes a SHA digest of each signing certificate of the named package and logs it
            // Base64-encoded. If the package is not found or the algorithm is unavailable, the
            // exception is swallowed and start-up continues.
            PackageInfo info = getPackageManager().getPackageInfo("com.velderen.MeinungsClub", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }

        String typeOf = null;
        String typeId = null;
        String launchUrl = null;

        // Extras may be absent; the three values then stay null and are still put into homeIntent.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            typeOf = bundle.getString("typeOf");
            typeId = bundle.getString("typeID");
            launchUrl = bundle.getString("launchURl");
        }

        Bundle params = new Bundle();
        params.putString("item_id", "1");
        params.putString("item_name", "APP OPENED");
        params.putString("content_type", "image");

        AppUtils.initialize(this);
        setContentView(R.layout.activity_splash_screen);

        PreferenceHelper preferenceHelper = new PreferenceHelper(this);
        Dexter.withContext(this);

        homeIntent = new Intent(SplashScreen.this, HomeActivity.class);
        homeIntent.putExtra("typeOf", typeOf);
        homeIntent.putExtra("typeID", typeId);
        homeIntent.putExtra("launchURl", launchUrl);
        // database has to be set before loadTranslations, whose callback calls routeNextScreen.
        database = SessionManager.getInstance(SplashScreen.this);

        // Token fetched early with no handler; resolveSession still fetches again whenever
        // AppState.deviceToken is null.
        TokenRequest service = new TokenRequest(this);
        service.fetchToken(new ResponseCallback() {
            @Override
            public void onResponse(Object info) {
            }
        });

        // Routing to the next screen starts only from this call's response callback.
        loadTranslations();
    }
}
