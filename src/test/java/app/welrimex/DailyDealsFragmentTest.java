/*
 * Covers the daily deals list, its detail screen and the city picker against the stubbed API.
 * Tests host DailyDealsFragment for a signed-in user, tap a row and build the detail activity from
 * the intent that tap started, or call onActivityResult with a city intent in place of a return
 * from the picker. The deals data in the stub db is edited before or between loads, and its clicks
 * array records what the go-to-shop button sends.
 */
package app.welrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.velderen.NuCash.NL.R;
import com.velderen.left_menu.account.AccountTestSupport;
import com.velderen.right_menu.daily_deals.activities.DailyDealsCategoryActivity;
import com.velderen.right_menu.daily_deals.activities.WelriMexDetail;
import com.velderen.right_menu.deals.activities.DealDetailActivityTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class DailyDealsFragmentTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    @Test
    public void theDailyDealsListAndADealIsClaimed() throws Exception {
        AccountTestSupport.signIn(api);
        AppCompatActivity activity = AccountTestSupport.host(DailyDealsFragment.newInstance());
        final RecyclerView list = activity.findViewById(R.id.rv_daily_deal);
        // Three laid-out rows mean the first load has finished.
        ApiStubRule.waitFor(() -> list.getChildCount() == 3);

        list.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelriMexDetail.class.getName(), next.getComponent().getClassName());
        // Builds the detail activity from the exact intent the row tap started, so it receives the
        // extras the list sends.
        WelriMexDetail detail = Robolectric.buildActivity(WelriMexDetail.class, next).setup().get();
        assertTrue(detail.findViewById(R.id.sharing_menu).isShown());
        // assertShareButton from DealDetailActivityTest is given each button's view id, icon and
        // label.
        DealDetailActivityTest.assertShareButton(detail, R.id.fab_google_plus, R.drawable.share_google_plus, "Google+");
        DealDetailActivityTest.assertShareButton(detail, R.id.fab_share_twitter, R.drawable.share_twitter, "Twitter");
        // The go-to-shop button is expected to post one click to the stub; the test waits for it
        // instead of assuming it is recorded at once.
        detail.findViewById(R.id.daily_deal_complete_detail_button_ganaar).performClick();
        final JSONArray clicks = api.stub.db.getJSONObject("deals").getJSONArray("clicks");
        ApiStubRule.waitFor(() -> clicks.length() == 1);
        // The click must carry type pfdailydeals and store id 7 for the deal in row 1.
        assertEquals("pfdailydeals", clicks.getJSONObject(0).getString("type"));
        assertEquals(7, clicks.getJSONObject(0).getInt("storeId"));
    }

    @Test
    public void aDescriptionWithEscapedMarkupShowsAsText() throws Exception {
        AccountTestSupport.signIn(api);
        AppCompatActivity activity = AccountTestSupport.host(DailyDealsFragment.newInstance());
        final RecyclerView list = activity.findViewById(R.id.rv_daily_deal);
        ApiStubRule.waitFor(() -> list.getChildCount() == 3);
        list.getChildAt(1).performClick();
        // Replaces the Details extra with text whose markup is already escaped as entities.
        Intent next = shadowOf(activity).getNextStartedActivity().putExtra("Details", "Use the code &lt;b&gt;SUMMER&lt;/b&gt; at checkout");
        WelriMexDetail detail = Robolectric.buildActivity(WelriMexDetail.class, next).setup().get();
        String page = shadowOf((WebView) detail.findViewById(R.id.daily_deal_complete_detail_web_view)).getLastLoadDataWithBaseURL().data;
        // The loaded page must keep those entities as given, wrapped only in html and body tags,
        // so the tags show as text instead of being turned into bold markup.
        assertEquals("<html><body>Use the code &lt;b&gt;SUMMER&lt;/b&gt; at checkout</body></html>", page);
    }

    @Test
    public void pullToRefreshWithNoCityPickedReloadsAllDeals() throws Exception {
        AccountTestSupport.signIn(api);
        DailyDealsFragment fragment = DailyDealsFragment.newInstance();
        AppCompatActivity activity = AccountTestSupport.host(fragment);
        final RecyclerView list = activity.findViewById(R.id.rv_daily_deal);
        ApiStubRule.waitFor(() -> list.getChildCount() == 3);
        JSONArray deals = api.stub.db.getJSONObject("deals").getJSONArray("dailyDeals");
        // Copies the first deal through its JSON text with voucherId 204, so the next load has
        // four deals instead of three.
        deals.put(new JSONObject(deals.getJSONObject(0).toString()).put("voucherId", 204));
        // onRefresh is called directly with no city picked, so the reload has to fetch all deals
        // again.
        fragment.onRefresh();
        ApiStubRule.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 4);
    }

    @Test
    public void aCityPickedNarrowsTheList() throws Exception {
        AccountTestSupport.signIn(api);
        DailyDealsCategoryActivity picker = Robolectric.buildActivity(DailyDealsCategoryActivity.class).setup().get();
        final ListView cities = picker.findViewById(R.id.option_list_view);
        // The picker lists two cities; row 1 is expected to return Item_ID 20 in its result
        // intent.
        ApiStubRule.waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 2);
        cities.performItemClick(null, 1, 0);
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(20, picked.getIntExtra("Item_ID", 0));

        DailyDealsFragment fragment = DailyDealsFragment.newInstance();
        AppCompatActivity activity = AccountTestSupport.host(fragment);
        final RecyclerView list = activity.findViewById(R.id.rv_daily_deal);
        ApiStubRule.waitFor(() -> list.getChildCount() == 3);
        // Passes the picker's own result with request code 1 and RESULT_OK; city 20 is expected to
        // leave a single deal.
        fragment.onActivityResult(1, Activity.RESULT_OK, picked);
        ApiStubRule.waitFor(() -> list.getChildCount() == 1);
    }

    /**
     * Builds a city result by hand with Item_ID 20, the value the picker returned in
     * aCityPickedNarrowsTheList, and Item_type city_deals.
     */
    private static Intent city20() {
        return new Intent().putExtra("Item_ID", 20).putExtra("Item_type", "city_deals");
    }

    @Test
    public void aCityPickedAfterOpeningOfflineListsItsDeals() throws Exception {
        AccountTestSupport.signIn(api);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be restored after the offline start.
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the fragment start as if there were no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        DailyDealsFragment fragment = DailyDealsFragment.newInstance();
        AppCompatActivity activity = AccountTestSupport.host(fragment);
        // The network is back before the city is picked, so that pick alone must load city 20's
        // one deal.
        shadowOf(network).setActiveNetworkInfo(online);
        fragment.onActivityResult(1, Activity.RESULT_OK, city20());
        final RecyclerView list = activity.findViewById(R.id.rv_daily_deal);
        ApiStubRule.waitFor(() -> list.getChildCount() == 1);
    }

    @Test
    public void aCityWithDealsPickedAfterOneWithoutShowsTheList() throws Exception {
        AccountTestSupport.signIn(api);
        JSONObject data = api.stub.db.getJSONObject("deals");
        JSONArray deals = data.getJSONArray("dailyDeals");
        // Swaps in an empty deals array, keeping the original to put back, so the no-deal message
        // shows on the first load.
        data.put("dailyDeals", new JSONArray());
        DailyDealsFragment fragment = DailyDealsFragment.newInstance();
        AppCompatActivity activity = AccountTestSupport.host(fragment);
        ApiStubRule.waitFor(() -> activity.findViewById(R.id.city_deals_no_deal_message).getVisibility() == View.VISIBLE);
        fragment.onActivityResult(1, Activity.RESULT_OK, city20());
        final RecyclerView list = activity.findViewById(R.id.rv_daily_deal);
        // Picking city 20 while the deals are still empty must leave the list gone.
        ApiStubRule.waitFor(() -> list.getVisibility() == View.GONE);
        data.put("dailyDeals", deals);
        // The same pick after the deals are restored must show the list again with one row, not
        // keep it hidden from the earlier empty result.
        fragment.onActivityResult(1, Activity.RESULT_OK, city20());
        ApiStubRule.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);
    }

    @Test
    public void aRecreatedPickerWithoutHolidaysKeepsOnlyTheCityPicker() throws Exception {
        AccountTestSupport.signIn(api);
        ActivityController<DailyDealsCategoryActivity> controller = Robolectric.buildActivity(DailyDealsCategoryActivity.class).setup();
        // Waits for the first load so that the recreate comes after the options are shown.
        ApiStubRule.waitFor(() -> controller.get().<ListView>findViewById(R.id.option_list_view).getAdapter() != null);
        // With no daily categories for the rebuilt activity, its tab layout is expected to be
        // gone, leaving only the city list.
        api.stub.db.getJSONObject("deals").put("dailyCategories", new JSONArray());
        controller.recreate();
        final TabLayout tabs = controller.get().findViewById(R.id.tablayout_fragment_daily_deals);
        ApiStubRule.waitFor(() -> tabs.getVisibility() == View.GONE);
    }
}
