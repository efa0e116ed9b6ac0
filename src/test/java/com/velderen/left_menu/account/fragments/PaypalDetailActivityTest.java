/*
 * Robolectric tests of PaypalDetailActivity, opened from the cash-out catalogue's PayPal button
 * after signing in. PayPal's authorization result is built by reflection and fed to
 * onActivityResult. Its code is looked up in the stub's paypalAccounts, and a known code fills the
 * form. A payout is then submitted through the password popup. The tests check the stored payout
 * and balance, the refusal for an unknown code, and that an edited e-mail address is the one paid
 * to.
 */
package com.velderen.left_menu.account.fragments;

import static com.velderen.left_menu.account.AccountTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.velderen.NuCash.NL.R;

import java.lang.reflect.Constructor;

import org.json.JSONArray;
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
public class PaypalDetailActivityTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    private PaypalDetailActivity paypal;

    @Before
    public void openFromTheCatalogue() throws Exception {
        signIn(api);
        CashoutCardGiftActivity catalogue = Robolectric.buildActivity(CashoutCardGiftActivity.class).setup().get();
        waitFor(() -> ((ListView) catalogue.findViewById(R.id.lv_account_catalogue)).getAdapter() != null);
        catalogue.findViewById(R.id.btn_account_catalogue_paypal).performClick();
        Intent intent = shadowOf(catalogue).getNextStartedActivity();
        // The activity is built from the intent the catalogue recorded, so it gets the same extras
        // as when started from there.
        paypal = Robolectric.buildActivity(PaypalDetailActivity.class, intent).setup().get();
    }

    /** The result PayPal's profile-sharing screen would hand back (its servers can't be reached here). */
    private void returnAuthorization(String code) throws Exception {
        // The three-String constructor is not public, so it is reached by reflection. The
        // authorization code is passed as its second argument.
        Constructor<PayPalAuthorization> constructor =
                PayPalAuthorization.class.getDeclaredConstructor(String.class, String.class, String.class);
        constructor.setAccessible(true);
        // The authorization goes under the extra key the activity reads. The request code and
        // RESULT_OK are passed as the PayPal screen would return them.
        Intent data = new Intent().putExtra("com.paypal.android.sdk.authorization", constructor.newInstance("live", code, null));
        paypal.onActivityResult(3, Activity.RESULT_OK, data);
    }

    /**
     * Presses submit, then enters the user's correct password into the popup and confirms it.
     */
    private void submit() {
        paypal.findViewById(R.id.btn_fragment_paypal_detail_submit).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.et_account_security_popup_password)).setText("secret12");
        popup.findViewById(R.id.btn_account_security_popup_ok).performClick();
    }

    @Test
    public void verifiedAccountFillsTheFormAndThePayoutIsRequested() throws Exception {
        Spinner amounts = paypal.findViewById(R.id.sp_fragment_paypal_detail_amount);
        // Three payout amounts are offered, with "10,00" selected first.
        assertEquals(3, amounts.getAdapter().getCount());
        assertEquals("10,00", amounts.getSelectedItem().toString());
        // The stub's paypalAccounts entries are keyed by authorization code; the address is stored
        // as a JSON string.
        api.stub.db.getJSONObject("account").getJSONObject("paypalAccounts").put("code-1", new JSONObject()
                .put("email", "anna@paypal.example").put("name", "Anna de Vries")
                .put("address", new JSONObject().put("locality", "Amsterdam").put("country", "NL").toString()));
        returnAuthorization("code-1");
        EditText email = paypal.findViewById(R.id.et_fragment_paypal_detail_email);
        waitFor(() -> email.getText().toString().equals("anna@paypal.example"));
        submit();
        JSONArray payouts = api.stub.db.getJSONObject("account").getJSONArray("paypalPayouts");
        waitFor(() -> payouts.length() == 1);
        // The payout is the selected 10.00, so the balance goes from 12.50 to 2.50.
        assertEquals(10.0, payouts.getJSONObject(0).getDouble("amount"), 0.001);
        assertEquals(2.5, api.stub.findUser("anna@example.com").getDouble("balance"), 0.001);
    }

    @Test
    public void anUnverifiedAccountCannotBePaidOut() throws Exception {
        returnAuthorization("unknown-code");
        // An unknown code still shows the form, but the account counts as unverified.
        waitFor(() -> paypal.findViewById(R.id.rlayout_fragment_paypal_detail).isShown());
        submit();
        waitFor(() -> {
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            return alert != null && "Please verify your PayPal account first".equals(shadowOf(alert).getMessage().toString());
        });
        // No payout is recorded for an unverified account.
        assertEquals(0, api.stub.db.getJSONObject("account").getJSONArray("paypalPayouts").length());
    }

    @Test
    public void thePayoutGoesToTheAddressAsTheUserEditedIt() throws Exception {
        api.stub.db.getJSONObject("account").getJSONObject("paypalAccounts").put("code-2", new JSONObject()
                .put("email", "anna@paypal.example").put("name", "Anna de Vries")
                .put("address", new JSONObject().put("locality", "Amsterdam").put("country", "NL").toString()));
        returnAuthorization("code-2");
        EditText email = paypal.findViewById(R.id.et_fragment_paypal_detail_email);
        waitFor(() -> email.getText().toString().equals("anna@paypal.example"));
        // The e-mail changed after the form was filled must be the address the stub records for
        // the payout.
        email.setText("anna.work@paypal.example");
        submit();
        JSONArray payouts = api.stub.db.getJSONObject("account").getJSONArray("paypalPayouts");
        waitFor(() -> payouts.length() == 1);
        assertEquals("anna.work@paypal.example", payouts.getJSONObject(0).getString("email"));
    }
}
