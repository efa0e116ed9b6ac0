/*
 * Tests the profile screen. Most tests sign in, host UpdateUserProfileFragment, edit fields and
 * press submit, then check the stub's user record and the profile cached by SessionManager. One
 * test instead signs in through the login screen and opens the profile and bank screens from the
 * home menu. Another makes BiometricManager report that it cannot authenticate, and the last stops
 * the stub to check that the progress dialog closes.
 */
package com.velderen.left_menu.details;

import static com.velderen.left_menu.account.AccountTestSupport.host;
import static com.velderen.left_menu.account.AccountTestSupport.openFromHomeMenu;
import static com.velderen.left_menu.account.AccountTestSupport.signInAtLogin;
import static com.velderen.left_menu.account.AccountTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stub.ApiStubRule.waitFor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.hardware.biometrics.BiometricManager;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velderen.NuCash.NL.R;
import com.velderen.helper.PreferenceHelper;

import app.core.data.SessionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class UpdateUserProfileFragmentTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    private AppCompatActivity activity;

    @Before
    public void open() throws Exception {
        signIn(api);
        activity = host(new UpdateUserProfileFragment());
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void showsTheStoredDetailsAndSendsTheChangedOnes() throws Exception {
        assertEquals("Anna", field(R.id.et_fragment_update_user_profile_fname).getText().toString());
        field(R.id.et_fragment_update_user_profile_city).setText("Utrecht");
        ((TextView) activity.findViewById(R.id.txt_fragment_update_user_profile_dob)).setText("12-04-1990");
        activity.findViewById(R.id.btn_fragment_update_user_profile_submit).performClick();
        JSONObject user = api.stub.findUser("anna@example.com");
        waitFor(() -> user.getString("city").equals("Utrecht"));
        // The date typed as "12-04-1990" in dd-MM-yyyy form is stored on the server as
        // "1990-04-12" under dateOfBirth.
        assertEquals("1990-04-12", user.getString("dateOfBirth"));
        waitFor(() -> "Utrecht".equals(SessionManager.getInstance(activity).getUserProfile().city));
    }

    @Test
    public void afterSignInTheMenusDetailsAndBankScreensShowTheStoredAddressAndBank() throws Exception {
        // Here the user signs in through the login screen, and activity is reassigned to what
        // openFromHomeMenu returns so that field() reads the screen opened from the menu.
        signInAtLogin();
        activity = openFromHomeMenu(R.string.menu_details_profile);
        // Street, house number, postcode and city must come from the data that the sign-in stored.
        assertEquals("Keizersgracht", field(R.id.et_fragment_update_user_profile_street).getText().toString());
        assertEquals("12", field(R.id.et_fragment_update_user_profile_housenumber).getText().toString());
        assertEquals("1015AA", field(R.id.et_fragment_update_user_profile_pstcode).getText().toString());
        assertEquals("Amsterdam", field(R.id.et_fragment_update_user_profile_city).getText().toString());
        activity = openFromHomeMenu(R.string.menu_details_bank);
        // The bank screen, opened the same way, shows the stored account holder, IBAN, BIC and
        // city.
        assertEquals("A. de Vries", field(R.id.et_fragment_update_cashout_name).getText().toString());
        assertEquals("NL91ABNA0417164300", field(R.id.et_fragment_update_cashout_iban).getText().toString());
        assertEquals("ABNANL2A", field(R.id.et_fragment_update_cashout_bic).getText().toString());
        assertEquals("Amsterdam", field(R.id.et_fragment_update_cashout_city).getText().toString());
    }

    @Test
    public void anEmptyPhoneNumberIsRefusedBeforeSending() throws Exception {
        field(R.id.et_fragment_update_user_profile_mobile).setText("");
        ((TextView) activity.findViewById(R.id.txt_fragment_update_user_profile_dob)).setText("12-04-1990");
        activity.findViewById(R.id.btn_fragment_update_user_profile_submit).performClick();
        assertEquals(activity.getString(R.string.ENTER_PHONE_NUMBER_STRING), field(R.id.et_fragment_update_user_profile_mobile).getError().toString());
        assertEquals("Amsterdam", api.stub.findUser("anna@example.com").getString("city"));
    }

    @Test
    public void fingerprintSignInStaysOffWithoutBiometrics() {
        ((ShadowBiometricManager) Shadow.extract(activity.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        Switch touchId = activity.findViewById(R.id.switch_fragment_update_user_profile_touchid_label);
        touchId.setPressed(true);
        touchId.performClick();
        assertFalse(touchId.isChecked());
        assertFalse(new PreferenceHelper(activity).isBiometricEnabled());
    }

    @Test
    public void anEmptyReplyClosesTheProgressDialog() throws Exception {
        ((TextView) activity.findViewById(R.id.txt_fragment_update_user_profile_dob)).setText("12-04-1990");
        // With the stub stopped, submit still opens a ProgressDialog, and the test requires that
        // dialog to be dismissed again.
        api.stub.stop();
        activity.findViewById(R.id.btn_fragment_update_user_profile_submit).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        waitFor(() -> !progress.isShowing());
    }
}
