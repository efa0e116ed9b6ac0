/*
 * Robolectric tests of the deals screens against the stubbed API held by the rule field. Each test
 * signs in, hosts a fragment in an activity and waits for the asynchronous load to fill the
 * RecyclerView. Some tests edit the stub's JSON "deals" data between loads and call onRefresh
 * directly to check that a reload picks up new items and hides or shows the empty label. The
 * counts assume the seed data answers the "new" type with two deals, the first with voucher id
 * 101.
 */
package app.deals.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.velderen.NuCash.NL.R;
import com.velderen.left_menu.account.AccountTestSupport;
import com.velderen.right_menu.deals.activities.DealDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class DealsMainFragmentTest {

    /**
     * JUnit applies this rule around every test; its stub's db is the JSON data that the tests
     * read and change.
     */
    @Rule
    public ApiStubRule api = new ApiStubRule();

    @Test
    public void theNewTabListsItsDealsAndATapOpensTheDeal() throws Exception {
        // Signing in before hosting means the fragment's first request already runs for a
        // signed-in account.
        AccountTestSupport.signIn(api);
        AppCompatActivity activity = AccountTestSupport.host(new DealsMainFragment());
        // The main fragment builds five tabs, but only the first page is inspected below.
        assertEquals(5, ((TabLayout) activity.findViewById(R.id.tablayout_fragment_deals_main)).getTabCount());
        // The pager's pages sit in the child fragment manager of the hosted fragment, not in the
        // activity's own manager, so the lookup goes one level down.
        final androidx.fragment.app.FragmentManager pages = activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager();
        // Pages are added asynchronously, so the first page is fetched only once one exists.
        ApiStubRule.waitFor(() -> !pages.getFragments().isEmpty());
        final RecyclerView list = pages.getFragments().get(0).getView().findViewById(R.id.rv_fragment_deal_new_refreshable_list);
        // Two children means both stub deals were bound as visible rows, not just that an adapter
        // was set.
        ApiStubRule.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);

        // Robolectric records the started intent instead of launching the detail screen, so its
        // extras can be checked below.
        list.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DealDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101, next.getIntExtra("VoucherId", 0));
        // the details screen hands these on to the voucher screen, which copies the code and opens the shop
        assertEquals("SNEAK20", next.getStringExtra("Code"));
        assertEquals(1, next.getIntExtra("StoreId", 0));
        assertEquals("https://shoes.example.com/", next.getStringExtra("StoreUserLink"));
    }

    @Test
    public void pullToRefreshShowsADealAddedOnTheServer() throws Exception {
        AccountTestSupport.signIn(api);
        // The type string goes into the list's request, and "new" is the type for which the seed
        // data holds two deals.
        DealsListFragment fragment = DealsListFragment.newInstance("new");
        AccountTestSupport.host(fragment);
        final RecyclerView list = fragment.getView().findViewById(R.id.rv_fragment_deal_new_refreshable_list);
        ApiStubRule.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        JSONArray deals = api.stub.db.getJSONObject("deals").getJSONArray("deals");
        // The first deal is copied through its JSON text so the new entry is a separate object,
        // and voucher 109 makes it distinct, so the list should grow from 2 to 3.
        deals.put(new JSONObject(deals.getJSONObject(0).toString()).put("voucherId", 109));
        // onRefresh is called directly instead of through a swipe gesture.
        fragment.onRefresh();
        ApiStubRule.waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void aTypeTheServerRefusesShowsTheEmptyLabel() throws Exception {
        AccountTestSupport.signIn(api);
        // The stub refuses an unknown type, so the fragment should show its empty view instead of
        // rows.
        DealsListFragment fragment = DealsListFragment.newInstance("bogus");
        AccountTestSupport.host(fragment);
        final View empty = fragment.getView().findViewById(R.id.fragment_deal_new_empty_view);
        ApiStubRule.waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aRefreshWithDealsAfterAnEmptyLoadHidesTheEmptyLabel() throws Exception {
        AccountTestSupport.signIn(api);
        JSONObject data = api.stub.db.getJSONObject("deals");
        // The original array is kept so that it can be put back after the empty load.
        JSONArray deals = data.getJSONArray("deals");
        data.put("deals", new JSONArray());
        DealsListFragment fragment = DealsListFragment.newInstance("new");
        AccountTestSupport.host(fragment);
        final View empty = fragment.getView().findViewById(R.id.fragment_deal_new_empty_view);
        ApiStubRule.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // Restoring the array makes the next refresh return the two seed deals.
        data.put("deals", deals);
        fragment.onRefresh();
        final RecyclerView list = fragment.getView().findViewById(R.id.rv_fragment_deal_new_refreshable_list);
        ApiStubRule.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // The label must be hidden again once rows arrive; a filled list alone would not prove
        // that.
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void aDragAtTheTopOfTheLoadedListAllowsPullToRefresh() throws Exception {
        AccountTestSupport.signIn(api);
        DealsListFragment fragment = DealsListFragment.newInstance("new");
        AccountTestSupport.host(fragment);
        final RecyclerView list = fragment.getView().findViewById(R.id.rv_fragment_deal_new_refreshable_list);
        ApiStubRule.waitFor(() -> list.getChildCount() == 2);
        // A move at (10,10) on the list while it sits at its top; after it the swipe layout must
        // still be enabled, so a pull can start a refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
        assertTrue(fragment.getView().findViewById(R.id.fragment_deal_new_lySwipeRefresh).isEnabled());
    }
}
