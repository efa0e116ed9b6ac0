/*
 * Tests the password and email screen. The password path sends the old and new password from the
 * fragment's fields. The email path asks for the new address twice, then opens a popup dialog that
 * takes the current password. Results are checked on the stub's user record, on the user details
 * cached by SessionManager and on AppState.authToken, which shows what local state each change
 * must refresh.
 */
package com.velderen.left_menu.details;

import static com.velderen.left_menu.account.AccountTestSupport.host;
import static com.velderen.left_menu.account.AccountTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static stub.ApiStubRule.waitFor;

import android.app.Dialog;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;

import app.core.data.SessionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class UpdatePasswordEmailFragmentTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    private AppCompatActivity activity;

    @Before
    public void open() throws Exception {
        signIn(api);
        activity = host(new UpdatePasswordEmailFragment());
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void changesThePasswordAndKeepsTheNewCredentials() throws Exception {
        field(R.id.et_fragment_update_password_email_oldpassword).setText("secret12");
        field(R.id.et_fragment_update_password_email_newpassword).setText("newpass34");
        activity.findViewById(R.id.btn_fragment_update_pasword_submit).performClick();
        JSONObject user = api.stub.findUser("anna@example.com");
        waitFor(() -> user.getString("password").equals("newpass34"));
        waitFor(() -> "newpass34".equals(SessionManager.getInstance(activity).getUserDetails().password));
        // The auth token is rebuilt from the email and the new password, so later requests carry
        // the changed credentials.
        assertEquals(AppUtils.buildAuthToken("anna@example.com", "newpass34"), AppState.authToken);
    }

    @Test
    public void aWrongCurrentPasswordIsRefusedBeforeSending() throws Exception {
        field(R.id.et_fragment_update_password_email_oldpassword).setText("wrong");
        field(R.id.et_fragment_update_password_email_newpassword).setText("newpass34");
        activity.findViewById(R.id.btn_fragment_update_pasword_submit).performClick();
        // A wrong current password is reported as an error on the old-password field, and the
        // stored password is left as it was.
        assertEquals(activity.getString(R.string.INVALID_OLD_PASSWORD_STRING), field(R.id.et_fragment_update_password_email_oldpassword).getError().toString());
        assertEquals("secret12", api.stub.findUser("anna@example.com").getString("password"));
    }

    /**
     * Enters the new address in both fields and presses the email submit. When the two entries
     * match, this opens the password popup that confirmWithPassword fills.
     */
    private void askForNewEmail(String email, String again) {
        field(R.id.et_fragment_update_password_email_newemail).setText(email);
        field(R.id.et_fragment_update_password_email_confirmnewemail).setText(again);
        activity.findViewById(R.id.btn_fragment_update_email_submit).performClick();
    }

    /**
     * Acts on whichever dialog is latest, so it must follow askForNewEmail.
     * mismatchesAndTakenAddressesAreReported calls it twice in a row, and each call looks the
     * latest dialog up again.
     */
    private void confirmWithPassword(String password) {
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.et_account_security_popup_password)).setText(password);
        popup.findViewById(R.id.btn_account_security_popup_ok).performClick();
    }

    @Test
    public void changesTheEmailAfterThePasswordIsConfirmed() throws Exception {
        askForNewEmail("anna.new@example.com", "anna.new@example.com");
        confirmWithPassword("secret12");
        // The stub's user becomes findable under the new address, and the session's username
        // follows it.
        waitFor(() -> api.stub.findUser("anna.new@example.com") != null);
        waitFor(() -> "anna.new@example.com".equals(SessionManager.getInstance(activity).getUserDetails().username));
    }

    @Test
    public void theEmailChangeAfterAPasswordChangeTakesTheNewPassword() throws Exception {
        field(R.id.et_fragment_update_password_email_oldpassword).setText("secret12");
        field(R.id.et_fragment_update_password_email_newpassword).setText("newpass34");
        activity.findViewById(R.id.btn_fragment_update_pasword_submit).performClick();
        waitFor(() -> api.stub.findUser("anna@example.com").getString("password").equals("newpass34"));
        askForNewEmail("anna.new@example.com", "anna.new@example.com");
        // The popup must accept the password set just before, not the one used at sign-in.
        confirmWithPassword("newpass34");
        waitFor(() -> api.stub.findUser("anna.new@example.com") != null);
    }

    @Test
    public void mismatchesAndTakenAddressesAreReported() throws Exception {
        // Entries that don't match are refused with the retype toast.
        askForNewEmail("anna.new@example.com", "anna.other@example.com");
        assertEquals(activity.getString(R.string.INVALID_NEW_EMAIL_RETYPE_STRING), ShadowToast.getTextOfLatestToast());
        askForNewEmail("ben@example.com", "ben@example.com");
        // A wrong password in the popup is refused with the wrong-password toast. The correct
        // password is then sent, the server's "already in use" reply is shown as a toast with the
        // address filled in, and the session username stays unchanged.
        confirmWithPassword("wrong");
        assertEquals(activity.getString(R.string.err_wrong_current_password), ShadowToast.getTextOfLatestToast());
        confirmWithPassword("secret12");
        waitFor(() -> "The e-mail address ben@example.com is already in use".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("anna@example.com", SessionManager.getInstance(activity).getUserDetails().username);
    }

    @Test
    public void aPasswordChangeAfterACancelledEmailChangeChangesThePassword() throws Exception {
        askForNewEmail("anna.new@example.com", "anna.new@example.com");
        // Cancelling the email popup must leave no pending email change: the later password change
        // goes through and the email keeps its old value.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_account_security_popup_cancel).performClick();
        field(R.id.et_fragment_update_password_email_oldpassword).setText("secret12");
        field(R.id.et_fragment_update_password_email_newpassword).setText("newpass34");
        activity.findViewById(R.id.btn_fragment_update_pasword_submit).performClick();
        JSONObject user = api.stub.findUser("anna@example.com");
        waitFor(() -> user.getString("password").equals("newpass34"));
        assertEquals("anna@example.com", user.getString("email"));
    }
}
