/*
 * Opens home-menu entries for the double-cashback fragment and the deal tip screen, both reached
 * through AccountTestSupport.openFromHomeMenu after signing in against the API stub. The cashback
 * tests read the fragment's commission texts, tap its card and check the click recorded in
 * deals.clicks and the shop page started. They also confirm that its seconds countdown stops once
 * the fragment is popped. The deal tip test builds HomeDetailActivity from the intent the menu
 * queued, then checks its share buttons, reusing DealDetailActivityTest.assertShareButton, and its
 * go-to button.
 */
package com.velderen.right_menu.home_screen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;
import com.velderen.app.HomeActivity;
import com.velderen.left_menu.account.AccountTestSupport;
import com.velderen.right_menu.deals.activities.DealDetailActivityTest;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class CashbackHomeFragmentTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    @Test
    public void theHomeMenuShowsTheDoubleCashbackOfTheDayAndATapLeadsToTheShop() throws Exception {
        AccountTestSupport.signIn(api);
        final HomeActivity home = AccountTestSupport.openFromHomeMenu(R.string.menu_deals_cashback_home);
        // The fragment's views exist only after it loads, so the wait checks that the view is
        // present rather than reading its text.
        ApiStubRule.waitFor(() -> home.findViewById(R.id.txt_cashback_homescreen_newcomission) != null);
        // Commissions are shown with a decimal comma and two decimal places.
        assertEquals("8,00%", ((TextView) home.findViewById(R.id.txt_cashback_homescreen_newcomission)).getText().toString());
        assertEquals("4,00%", ((TextView) home.findViewById(R.id.txt_cashback_homescreen_oldcomission)).getText().toString());

        home.findViewById(R.id.cv_cashback_homescreen_description_container).performClick();
        final JSONArray clicks = api.stub.db.getJSONObject("deals").getJSONArray("clicks");
        // The click reaches the stub asynchronously, so the test waits for it before reading the
        // record.
        ApiStubRule.waitFor(() -> clicks.length() == 1);
        assertEquals("doublecashback", clicks.getJSONObject(0).getString("type"));
        assertEquals(2, clicks.getJSONObject(0).getInt("storeId"));
        // peek leaves the intent queued, so the getNextStartedActivity call below still returns
        // it.
        ApiStubRule.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals("https://style.example.com/?ref=1001", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void theCountdownStopsWithItsView() throws Exception {
        AccountTestSupport.signIn(api);
        final HomeActivity home = AccountTestSupport.openFromHomeMenu(R.string.menu_deals_cashback_home);
        ApiStubRule.waitFor(() -> home.findViewById(R.id.txt_cashback_homescreen_sec) != null);
        TextView seconds = home.findViewById(R.id.txt_cashback_homescreen_sec);
        // Pops the fragment at once, destroying its view while the countdown is running.
        home.getSupportFragmentManager().popBackStackImmediate();
        String shown = seconds.getText().toString();
        // Three seconds pass on the main looper; an unchanged text shows the countdown stopped
        // along with its view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, seconds.getText().toString());
    }

    @Test
    public void theHomeMenuOpensTheDealTipWhoseButtonsLeadToTheShopAndShare() throws Exception {
        AccountTestSupport.signIn(api);
        HomeActivity home = AccountTestSupport.openFromHomeMenu(R.string.menu_deals_home_detail);
        // This menu entry starts an activity rather than showing a fragment, so it is read from
        // the started queue.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeDetailActivity.class.getName(), intent.getComponent().getClassName());
        HomeDetailActivity activity = Robolectric.buildActivity(HomeDetailActivity.class, intent).setup().get();
        assertEquals("Phone case", ((TextView) activity.findViewById(R.id.home_deal_shop_name)).getText().toString());

        activity.findViewById(R.id.home_fab_share_email).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("/u/25005"));
        // the inline row shares too; Google+ is not installed here
        activity.findViewById(R.id.home_deal_detail_button_google_plus).performClick();
        // A share with an app that is not installed ends in a dialog rather than a started
        // activity.
        assertEquals("Google+ is not installed", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        DealDetailActivityTest.assertShareButton(activity, R.id.home_deal_detail_button_google_plus, R.drawable.share_google_plus, null);
        DealDetailActivityTest.assertShareButton(activity, R.id.home_fab_google_plus, R.drawable.share_google_plus, "Google+");

        activity.findViewById(R.id.home_deal_detail_button_ganaar).performClick();
        final JSONArray clicks = api.stub.db.getJSONObject("deals").getJSONArray("clicks");
        ApiStubRule.waitFor(() -> clicks.length() == 1);
        // The go-to button records a voucher-type click for store 3.
        assertEquals("voucher", clicks.getJSONObject(0).getString("type"));
        assertEquals(3, clicks.getJSONObject(0).getInt("storeId"));
    }
}
