package app.welrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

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
        ApiStubRule.waitFor(() -> list.getChildCount() == 3);

        list.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelriMexDetail.class.getName(), next.getComponent().getClassName());
        WelriMexDetail detail = Robolectric.buildActivity(WelriMexDetail.class, next).setup().get();
        assertTrue(detail.findViewById(R.id.sharing_menu).isShown());
        DealDetailActivityTest.assertShareButton(detail, R.id.fab_google_plus, R.drawable.share_google_plus, "Google+");
        DealDetailActivityTest.assertShareButton(detail, R.id.fab_share_twitter, R.drawable.share_twitter, "Twitter");
        detail.findViewById(R.id.daily_deal_complete_detail_button_ganaar).performClick();
        final JSONArray clicks = api.stub.db.getJSONObject("deals").getJSONArray("clicks");
        ApiStubRule.waitFor(() -> clicks.length() == 1);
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
        Intent next = shadowOf(activity).getNextStartedActivity().putExtra("Details", "Use the code &lt;b&gt;SUMMER&lt;/b&gt; at checkout");
        WelriMexDetail detail = Robolectric.buildActivity(WelriMexDetail.class, next).setup().get();
        String page = shadowOf((WebView) detail.findViewById(R.id.daily_deal_complete_detail_web_view)).getLastLoadDataWithBaseURL().data;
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
        deals.put(new JSONObject(deals.getJSONObject(0).toString()).put("voucherId", 204));
        fragment.onRefresh();
        ApiStubRule.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 4);
    }

    @Test
    public void aCityPickedNarrowsTheList() throws Exception {
        AccountTestSupport.signIn(api);
        DailyDealsCategoryActivity picker = Robolectric.buildActivity(DailyDealsCategoryActivity.class).setup().get();
        final ListView cities = picker.findViewById(R.id.option_list_view);
        ApiStubRule.waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 2);
        cities.performItemClick(null, 1, 0);
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(20, picked.getIntExtra("Item_ID", 0));

        DailyDealsFragment fragment = DailyDealsFragment.newInstance();
        AppCompatActivity activity = AccountTestSupport.host(fragment);
        final RecyclerView list = activity.findViewById(R.id.rv_daily_deal);
        ApiStubRule.waitFor(() -> list.getChildCount() == 3);
        fragment.onActivityResult(1, Activity.RESULT_OK, picked);
        ApiStubRule.waitFor(() -> list.getChildCount() == 1);
    }
}
