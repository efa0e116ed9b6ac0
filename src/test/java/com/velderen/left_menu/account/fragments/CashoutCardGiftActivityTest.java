/*
 * Robolectric tests of the cash-out catalogue and its two carts against the API stub. Before each
 * test the static card and gift lists are emptied, the user is signed in, the catalogue is opened,
 * and catalogue rows 0 and 2 are clicked, which fills the carts the tests use. A cart is opened by
 * pressing a catalogue button and building the activity from the recorded intent. An order is then
 * confirmed through the password popup. The tests check the resulting balance, the stored gift
 * orders, and the refusals for an amount above the balance, an empty cart and an incomplete
 * profile.
 */
package com.velderen.left_menu.account.fragments;

import static com.velderen.left_menu.account.AccountTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;
import com.velderen.left_menu.account.activities.CashoutCardActivity;
import com.velderen.left_menu.account.activities.CashoutGiftActivity;
import com.velderen.left_menu.account.activities.UpdateUserProfileActivity;

import app.core.data.SessionManager;
import app.model.UserProfile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class CashoutCardGiftActivityTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    private CashoutCardGiftActivity catalogue;

    @Before
    public void openCatalogue() throws Exception {
        // cardItems and giftItems are static, so they are emptied before each test; otherwise
        // items added by an earlier test would stay in the carts.
        CashoutCardGiftActivity.cardItems.clear();
        CashoutCardGiftActivity.giftItems.clear();
        signIn(api);
        catalogue = Robolectric.buildActivity(CashoutCardGiftActivity.class).setup().get();
        ListView list = catalogue.findViewById(R.id.lv_account_catalogue);
        waitFor(() -> list.getAdapter() != null);
        // Each click adds the clicked catalogue item to a cart; the card cart then holds one line.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
    }

    /**
     * Presses a catalogue button, checks that the recorded intent targets the expected cart, and
     * builds that cart from the intent, because Robolectric does not launch it itself.
     */
    private <T extends android.app.Activity> T openCart(int button, Class<T> cart) {
        catalogue.findViewById(button).performClick();
        Intent intent = shadowOf(catalogue).getNextStartedActivity();
        assertEquals(cart.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cart, intent).setup().get();
    }

    /**
     * Types the password into the latest dialog and presses OK. It may be called again on the same
     * popup after a wrong password.
     */
    private void confirm(String password) {
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.et_account_security_popup_password)).setText(password);
        popup.findViewById(R.id.btn_account_security_popup_ok).performClick();
    }

    @Test
    public void giftCardCartIsOrderedFromTheBalanceAfterThePassword() throws Exception {
        CashoutCardActivity cart = openCart(R.id.btn_account_catalogue_cards, CashoutCardActivity.class);
        assertEquals(1, ((ListView) cart.findViewById(R.id.lv_activity_cashout_card_gift_list)).getAdapter().getCount());
        cart.findViewById(R.id.btn_activity_cashout_card_gift_order_list_button).performClick();
        assertEquals("Enter your password to confirm the payout", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.txt_account_security_popup_message)).getText().toString());
        confirm("wrong");
        // A wrong password is refused with a toast, and the popup can still be used for the next
        // attempt.
        assertEquals(cart.getString(R.string.err_wrong_current_password), ShadowToast.getTextOfLatestToast());
        confirm("secret12");
        // The balance goes from 12.50 to 2.50, that is 12.50 less the 10.00 order. The toast
        // echoes that amount with a dot as the decimal separator.
        waitFor(() -> api.stub.findUser("anna@example.com").getDouble("balance") == 2.5);
        waitFor(() -> "Your order of 10.00 is placed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void giftCartWithItsBonusTiersIsOrdered() throws Exception {
        CashoutGiftActivity cart = openCart(R.id.btn_account_catalogue_gifts, CashoutGiftActivity.class);
        // The gift cart loads its list asynchronously, so the list is awaited before ordering.
        waitFor(() -> ((ListView) cart.findViewById(R.id.lv_activity_cashout_gift_list)).getAdapter() != null);
        cart.findViewById(R.id.btn_activity_cashout_gift_order_list_button).performClick();
        confirm("secret12");
        // The gift orders stored for user 1001 must number two after this order.
        waitFor(() -> api.stub.db.getJSONObject("account").getJSONObject("giftOrders").getJSONArray("1001").length() == 2);
        // The balance kept in the session profile must drop to 7.5 after the gift order.
        waitFor(() -> SessionManager.getInstance(cart).getUserProfile().getBalance() == 7.5f);
    }

    @Test
    public void emptyCartTooLowBalanceAndIncompleteProfileAreRefused() throws Exception {
        CashoutCardActivity cart = openCart(R.id.btn_account_catalogue_cards, CashoutCardActivity.class);
        // With quantity 2 the line's total exceeds the balance. The cart is rebuilt from the same
        // intent so it picks up the changed quantity before ordering.
        CashoutCardGiftActivity.cardItems.get(0).quantity = 2;
        cart = Robolectric.buildActivity(CashoutCardActivity.class, cart.getIntent()).setup().get();
        cart.findViewById(R.id.btn_activity_cashout_card_gift_order_list_button).performClick();
        assertEquals(cart.getString(R.string.CADEAUS_CASHOUT_AMOUNT_EXCEEDING_STRING), ShadowToast.getTextOfLatestToast());

        // The cart reads the shared static list when its button is pressed, so clearing the list
        // empties the open cart without rebuilding it.
        CashoutCardGiftActivity.cardItems.clear();
        cart.findViewById(R.id.btn_activity_cashout_card_gift_order_list_button).performClick();
        assertEquals(cart.getString(R.string.EMPTY_CART_ERROR_STRING), ShadowToast.getTextOfLatestToast());

        UserProfile profile = SessionManager.getInstance(cart).getUserProfile();
        // A blank city leaves the profile incomplete. The gift order is then not placed, and the
        // profile editing screen is started instead.
        profile.city = "";
        SessionManager.getInstance(cart).updateUserProfile(profile);
        CashoutGiftActivity gifts = openCart(R.id.btn_account_catalogue_gifts, CashoutGiftActivity.class);
        gifts.findViewById(R.id.btn_activity_cashout_gift_order_list_button).performClick();
        assertEquals(UpdateUserProfileActivity.class.getName(), shadowOf(gifts).getNextStartedActivity().getComponent().getClassName());
    }
}
