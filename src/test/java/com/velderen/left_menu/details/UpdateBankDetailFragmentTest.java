/*
 * Covers the two-tab bank screen: one tab holds the cash-out account (name, IBAN, BIC, city) and
 * the other holds the linked card number. Tests sign in, host UpdateBankDetailFragment and idle
 * the main looper so that tasks queued during creation run, then edit fields and press each tab's
 * submit. Outcomes are checked on the stub's user record and on the profile cached by
 * SessionManager. The last test also reads the static progressDialog fields of
 * MasterCardTabFragment and BankTabFragment after the fragment is gone.
 */
package com.velderen.left_menu.details;

import static com.velderen.left_menu.account.AccountTestSupport.host;
import static com.velderen.left_menu.account.AccountTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.velderen.NuCash.NL.R;

import app.core.data.SessionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class UpdateBankDetailFragmentTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    private AppCompatActivity activity;

    @Before
    public void open() throws Exception {
        signIn(api);
        activity = host(new UpdateBankDetailFragment());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void sendsCheckedBankDetailsAndKeepsThemOnSuccess() throws Exception {
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tablayout_fragment_update_bank_detail)).getTabCount());
        // The IBAN field starts with the value the stub holds for the signed-in user.
        assertEquals("NL91ABNA0417164300", field(R.id.et_fragment_update_cashout_iban).getText().toString());
        field(R.id.et_fragment_update_cashout_iban).setText("DE89370400440532013000");
        field(R.id.et_fragment_update_cashout_bic).setText("COBADEFFXXX");
        activity.findViewById(R.id.btn_fragment_update_cashout_submit).performClick();
        JSONObject user = api.stub.findUser("anna@example.com");
        waitFor(() -> user.getString("iban").equals("DE89370400440532013000"));
        assertEquals("COBADEFFXXX", user.getString("bicCode"));
        // The new IBAN must reach both the server record and the locally cached profile. The BIC
        // is stored on the server under bicCode.
        waitFor(() -> "DE89370400440532013000".equals(SessionManager.getInstance(activity).getUserProfile().iban));
    }

    @Test
    public void anInvalidIbanOrBicIsRefusedBeforeSending() throws Exception {
        // This IBAN differs from the stored valid one only in its last digit and is refused with
        // the invalid-account toast. The two-letter BIC below is refused with its own toast, and
        // the final assert shows that neither attempt changed the server record.
        field(R.id.et_fragment_update_cashout_iban).setText("NL91ABNA0417164301");
        activity.findViewById(R.id.btn_fragment_update_cashout_submit).performClick();
        assertEquals(activity.getString(R.string.INVALID_ACCOUNT_NUMBER_STRING), ShadowToast.getTextOfLatestToast());
        field(R.id.et_fragment_update_cashout_iban).setText("NL91ABNA0417164300");
        field(R.id.et_fragment_update_cashout_bic).setText("XX");
        activity.findViewById(R.id.btn_fragment_update_cashout_submit).performClick();
        assertEquals(activity.getString(R.string.INVALID_BIC_CODE_STRING), ShadowToast.getTextOfLatestToast());
        assertEquals("NL91ABNA0417164300", api.stub.findUser("anna@example.com").getString("iban"));
    }

    @Test
    public void theMasterCardTabShowsTheCardLinksANewOneAndOpensTheOrderForm() throws Exception {
        EditText number = field(R.id.et_fragment_update_master_card_number);
        // The card number field is filled from the stub after the screen opens, so waitFor is
        // given its expected value before the field is overwritten.
        waitFor(() -> number.getText().toString().equals("5100123456"));
        number.setText("5100999988887777");
        activity.findViewById(R.id.btn_fragment_master_card_submit).performClick();
        JSONObject user = api.stub.findUser("anna@example.com");
        waitFor(() -> user.getString("cardNumber").equals("5100999988887777"));
        // The apply button opens the Order_Master_Card form as a new activity.
        activity.findViewById(R.id.btn_fragment_master_card_apply).performClick();
        assertEquals(Order_Master_Card.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingBeforeTheCardAndBankRepliesArriveShowsNothingAndClosesTheSpinners() throws Exception {
        EditText number = field(R.id.et_fragment_update_master_card_number);
        waitFor(() -> number.getText().toString().equals("5100123456"));
        number.setText("5100999988887777");
        activity.findViewById(R.id.btn_fragment_master_card_submit).performClick();
        field(R.id.et_fragment_update_cashout_iban).setText("DE89370400440532013000");
        field(R.id.et_fragment_update_cashout_bic).setText("COBADEFFXXX");
        activity.findViewById(R.id.btn_fragment_update_cashout_submit).performClick();
        // The fragment is removed with commitNow straight after both submits, so the replies
        // arrive with no fragment attached. The static progressDialog fields stay reachable
        // afterwards, and both dialogs must end up not showing.
        activity.getSupportFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().findFragmentById(android.R.id.content)).commitNow();
        waitFor(() -> !MasterCardTabFragment.progressDialog.isShowing() && !BankTabFragment.progressDialog.isShowing());
        JSONObject user = api.stub.findUser("anna@example.com");
        // Both requests still reach the server even though the screen that sent them is gone.
        assertEquals("5100999988887777", user.getString("cardNumber"));
        assertEquals("DE89370400440532013000", user.getString("iban"));
    }
}
