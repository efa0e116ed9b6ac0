/*
 * Tests UpdateUserProfileActivity over a profile signed in through AccountTestSupport. The screen
 * shows the date of birth as dd-MM-yyyy, and the tests check that it reaches the server as
 * yyyy-MM-dd. They also check that the picker opens on the shown date and writes it back, that a
 * short first name is refused locally, and that the progress dialog closes when the server is
 * stopped.
 */
package com.velderen.left_menu.account.activities;

import static com.velderen.left_menu.account.AccountTestSupport.signIn;
import static com.velderen.left_menu.account.AccountTestSupport.signInAtLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;

import app.core.data.SessionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class UpdateUserProfileActivityTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    private UpdateUserProfileActivity activity;

    @Before
    public void open() throws Exception {
        // Each test gets a fresh screen built after signIn, which stored the profile that the
        // fields are filled from.
        signIn(api);
        activity = Robolectric.buildActivity(UpdateUserProfileActivity.class).setup().get();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void sendsThePersonalDetailsAndKeepsThem() throws Exception {
        assertEquals("Keizersgracht", field(R.id.et_fragment_update_user_profile_street).getText().toString());
        field(R.id.et_fragment_update_user_profile_city).setText("Utrecht");
        ((TextView) activity.findViewById(R.id.txt_fragment_update_user_profile_dob)).setText("12-04-1990");
        activity.findViewById(R.id.btn_fragment_update_user_profile_submit).performClick();
        JSONObject user = api.stub.findUser("anna@example.com");
        // user is the stub's live record, so its city changes once the request has been handled.
        waitFor(() -> user.getString("city").equals("Utrecht"));
        assertEquals("1990-04-12", user.getString("dateOfBirth"));
        // The updated profile is also written back to SessionManager, and that write is awaited
        // separately.
        waitFor(() -> "Utrecht".equals(SessionManager.getInstance(activity).getUserProfile().city));
    }

    @Test
    public void afterSignInTheStoredDateShowsAsDdMmYyyyOpensThePickerOnItAndIsSavedUnchanged() throws Exception {
        // signInAtLogin signs in through the Login screen, so the stored profile comes from the
        // server's login answer; the screen is rebuilt to read that profile.
        signInAtLogin();
        activity = Robolectric.buildActivity(UpdateUserProfileActivity.class).setup().get();
        TextView dob = activity.findViewById(R.id.txt_fragment_update_user_profile_dob);
        // The server's 1990-04-12 is shown reordered as 12-04-1990.
        assertEquals("12-04-1990", dob.getText().toString());
        activity.showDatePickerDialog(dob);
        // The picker appears through a fragment transaction, so pending transactions are run
        // before the latest dialog is read.
        activity.getSupportFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(12, picker.getDatePicker().getDayOfMonth());
        // DatePicker months are zero-based, so April is 3.
        assertEquals(3, picker.getDatePicker().getMonth());
        assertEquals(1990, picker.getDatePicker().getYear());
        activity.findViewById(R.id.btn_fragment_update_user_profile_submit).performClick();
        String saved = activity.getString(R.string.ACCOUNT_UPDATE_STRING);
        // Success is shown as an alert with ACCOUNT_UPDATE_STRING; String.valueOf also accepts a
        // null message while polling.
        waitFor(() -> saved.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The date makes the round trip unchanged as 1990-04-12.
        assertEquals("1990-04-12", api.stub.findUser("anna@example.com").getString("dateOfBirth"));
    }

    @Test
    public void aShortFirstNameIsRefusedBeforeSending() {
        // "An" has two letters, which the screen refuses before sending anything.
        field(R.id.et_fragment_update_user_profile_fname).setText("An");
        activity.findViewById(R.id.btn_fragment_update_user_profile_submit).performClick();
        assertEquals(activity.getString(R.string.FIRST_NAME_LENGTH_STRING), field(R.id.et_fragment_update_user_profile_fname).getError().toString());
    }

    @Test
    public void theDatePickerWritesTheDateOfBirth() {
        TextView dob = activity.findViewById(R.id.txt_fragment_update_user_profile_dob);
        dob.setText("05-03-1990");
        activity.showDatePickerDialog(dob);
        activity.getSupportFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(1990, picker.getDatePicker().getYear());
        // Pressing the positive button writes the picked date back; nothing was changed, so the
        // text stays 05-03-1990.
        picker.onClick(picker, DatePickerDialog.BUTTON_POSITIVE);
        assertEquals("05-03-1990", dob.getText().toString());
    }

    @Test
    public void anEmptyReplyClosesTheProgressDialog() throws Exception {
        ((TextView) activity.findViewById(R.id.txt_fragment_update_user_profile_dob)).setText("12-04-1990");
        // With the stub stopped, the request gets no usable reply, but the progress dialog shown
        // by the click must still be dismissed.
        api.stub.stop();
        activity.findViewById(R.id.btn_fragment_update_user_profile_submit).performClick();
        // Right after the click, the latest dialog is the progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        waitFor(() -> !progress.isShowing());
    }
}
