/*
 * Exercises the card order form. Each test signs in, starts Order_Master_Card through its full
 * lifecycle, fills the date of birth, email and name on card with fill, and then presses submit. A
 * successful order appears in the stub's "details" orders array. A refused order leaves that array
 * empty and is reported through a toast or a field error.
 */
package com.velderen.left_menu.details;

import static com.velderen.left_menu.account.AccountTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;
import com.velderen.left_menu.details.activities.MasterCardTermsAndConditions;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class OrderMasterCardTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    private Order_Master_Card activity;

    @Before
    public void open() throws Exception {
        signIn(api);
        activity = Robolectric.buildActivity(Order_Master_Card.class).setup().get();
    }

    private void fill() {
        ((TextView) activity.findViewById(R.id.txt_activity_order_master_card_dob)).setText("12-04-1990");
        ((EditText) activity.findViewById(R.id.et_activity_order_master_card_email)).setText("anna@example.com");
        ((EditText) activity.findViewById(R.id.et_activity_order_master_card_name_on_card)).setText("A de Vries");
    }

    @Test
    public void ordersTheCardWithTheFormsDetails() throws Exception {
        // The street field is already filled from the signed-in user's stored profile before
        // anything is typed.
        assertEquals("Keizersgracht", ((EditText) activity.findViewById(R.id.et_activity_order_master_card_street)).getText().toString());
        fill();
        ((CheckBox) activity.findViewById(R.id.cb_mastercard_termsandcondition_activity_order_master_card)).setChecked(true);
        activity.findViewById(R.id.btn_activity_order_master_card_submit).performClick();
        JSONArray orders = api.stub.db.getJSONObject("details").getJSONArray("orders");
        waitFor(() -> orders.length() == 1);
        // address1 is the street and the house number joined by a space, so the prefilled street
        // with house number 12 gives the street followed by " 12".
        assertEquals("Keizersgracht 12", orders.getJSONObject(0).getString("address1"));
        // The form's dd-MM-yyyy date is sent reordered as yyyy-MM-dd, so "12-04-1990" becomes
        // "1990-04-12".
        assertEquals("1990-04-12", orders.getJSONObject(0).getString("dob"));
        assertEquals("NL", orders.getJSONObject(0).getString("country_code"));
    }

    @Test
    public void theTermsMustBeAgreedAndCanBeRead() throws Exception {
        fill();
        // The terms checkbox is left unchecked, so submit must stop with the agree-license toast
        // and send no order.
        activity.findViewById(R.id.btn_activity_order_master_card_submit).performClick();
        assertEquals(activity.getString(R.string.mastercard_agree_license_string), ShadowToast.getTextOfLatestToast());
        assertEquals(0, api.stub.db.getJSONObject("details").getJSONArray("orders").length());
        // Tapping the terms text starts MasterCardTermsAndConditions. The started intent is then
        // used to build that activity, and waitFor is given a check on its action bar title.
        activity.findViewById(R.id.txt_mastercard_termsandcondition_activity_order_master_card_text).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MasterCardTermsAndConditions.class.getName(), next.getComponent().getClassName());
        MasterCardTermsAndConditions terms = Robolectric.buildActivity(MasterCardTermsAndConditions.class, next).setup().get();
        waitFor(() -> terms.getSupportActionBar() != null && "MasterCard terms".equals(String.valueOf(terms.getSupportActionBar().getTitle())));
    }

    @Test
    public void aShortStreetIsRefused() {
        ((EditText) activity.findViewById(R.id.et_activity_order_master_card_street)).setText("Weg");
        activity.findViewById(R.id.btn_activity_order_master_card_submit).performClick();
        assertEquals(activity.getString(R.string.STREET_LENGTH_STRING),
                ((EditText) activity.findViewById(R.id.et_activity_order_master_card_street)).getError().toString());
    }
}
