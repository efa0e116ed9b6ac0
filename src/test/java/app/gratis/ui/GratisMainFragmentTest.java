/*
 * Robolectric tests of the free-products screens. The main fragment builds its tabs from server
 * categories, each page is a GratisListFragment for one category id, and the lists load from the
 * stub's "gratis" array under "deals". The tests add products to that array or empty it and then
 * call onRefresh directly to check reloads, the empty label and the swipe spinner. One test
 * detaches and re-attaches a fragment to check that the list is rebuilt in its new view. The
 * counts assume category 0 answers with three products.
 */
package app.gratis.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.velderen.NuCash.NL.R;
import com.velderen.left_menu.account.AccountTestSupport;

import app.adapter.GratisListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class GratisMainFragmentTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    @Test
    public void theGratisTabsListTheProductsAndSortByAmount() throws Exception {
        AccountTestSupport.signIn(api);
        GratisMainFragment main = new GratisMainFragment();
        AppCompatActivity activity = AccountTestSupport.host(main);
        final TabLayout tabs = activity.findViewById(R.id.tablayout_fragment_gratis_main);
        // Tabs appear only after the categories arrive, so the count is awaited; "Samples" must be
        // the second of the three.
        ApiStubRule.waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("Samples", tabs.getTabAt(1).getText().toString());
        final FragmentManager pages = main.getChildFragmentManager();
        ApiStubRule.waitFor(() -> !pages.getFragments().isEmpty());
        // The first child page is the list for the first tab.
        GratisListFragment all = (GratisListFragment) pages.getFragments().get(0);
        final RecyclerView list = all.getView().findViewById(R.id.rv_fragment_gratis_refreshing_list);
        ApiStubRule.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        // The test name ties option 3 to sorting by amount; after the sort, the first row of the
        // adapter's list must be the phone magazine.
        all.sortBy(3);
        assertEquals("Free phone magazine", ((GratisListAdapter) list.getAdapter()).shopItems.get(0).name);
    }

    @Test
    public void pullToRefreshShowsAProductAddedOnTheServer() throws Exception {
        AccountTestSupport.signIn(api);
        // Category 0 is the id for which the seed data answers with three products.
        GratisListFragment fragment = GratisListFragment.newInstance(0);
        AccountTestSupport.host(fragment);
        final RecyclerView list = fragment.getView().findViewById(R.id.rv_fragment_gratis_refreshing_list);
        ApiStubRule.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // The added product has category 2, yet the category 0 list grows to four, so category 0
        // lists products of every category.
        api.stub.db.getJSONObject("deals").getJSONArray("gratis").put(new JSONObject().put("categoryId", 2).put("storeId", 3)
                .put("name", "Free recipe book").put("imageUrl", "").put("valuation", 5.0).put("amount", 1.0));
        fragment.onRefresh();
        ApiStubRule.waitFor(() -> list.getAdapter().getItemCount() == 4);
    }

    @Test
    public void aCategoryTheServerDoesNotKnowShowsTheEmptyLabel() throws Exception {
        AccountTestSupport.signIn(api);
        // Category 99 is absent from the stub data, so the list loads nothing and the empty view
        // must show.
        GratisListFragment fragment = GratisListFragment.newInstance(99);
        AccountTestSupport.host(fragment);
        final View empty = fragment.getView().findViewById(R.id.fragment_gratis_list_empty_view);
        ApiStubRule.waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aDragAtTheTopAllowsPullToRefreshAndTheSpinnerStopsOnceReloaded() throws Exception {
        AccountTestSupport.signIn(api);
        GratisListFragment fragment = GratisListFragment.newInstance(0);
        AccountTestSupport.host(fragment);
        final RecyclerView list = fragment.getView().findViewById(R.id.rv_fragment_gratis_refreshing_list);
        ApiStubRule.waitFor(() -> list.getChildCount() == 3);
        SwipeRefreshLayout refresh = fragment.getView().findViewById(R.id.lySwipeRefresh_gratis_list);
        // A move at (10,10) while the list is at its top must leave the swipe layout enabled.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
        assertTrue(refresh.isEnabled());
        api.stub.db.getJSONObject("deals").getJSONArray("gratis").put(new JSONObject().put("categoryId", 2).put("storeId", 3)
                .put("name", "Free recipe book").put("imageUrl", "").put("valuation", 5.0).put("amount", 1.0));
        // The spinner is switched on by hand, as a swipe would do, and the reload must turn it off
        // once the fourth product has arrived.
        refresh.setRefreshing(true);
        fragment.onRefresh();
        ApiStubRule.waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void theListComesBackWhenItsViewIsMadeAgain() throws Exception {
        AccountTestSupport.signIn(api);
        GratisListFragment fragment = GratisListFragment.newInstance(0);
        AppCompatActivity activity = AccountTestSupport.host(fragment);
        ApiStubRule.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.rv_fragment_gratis_refreshing_list)).getChildCount() == 3);
        // Detach destroys the fragment's view and attach creates a new one; commitNow runs each
        // step at once, so the next lookup sees the new view.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        // The list is looked up again because the old view is gone, and its three rows must come
        // back.
        final RecyclerView list = fragment.getView().findViewById(R.id.rv_fragment_gratis_refreshing_list);
        ApiStubRule.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
    }

    @Test
    public void aRefreshWithProductsAfterAnEmptyLoadHidesTheEmptyLabel() throws Exception {
        AccountTestSupport.signIn(api);
        JSONObject data = api.stub.db.getJSONObject("deals");
        JSONArray gratis = data.getJSONArray("gratis");
        // The original array is kept so it can be restored, and an empty one makes the first load
        // show the empty label.
        data.put("gratis", new JSONArray());
        GratisListFragment fragment = GratisListFragment.newInstance(0);
        AccountTestSupport.host(fragment);
        final View empty = fragment.getView().findViewById(R.id.fragment_gratis_list_empty_view);
        ApiStubRule.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        data.put("gratis", gratis);
        fragment.onRefresh();
        final RecyclerView list = fragment.getView().findViewById(R.id.rv_fragment_gratis_refreshing_list);
        ApiStubRule.waitFor(() -> list.getAdapter().getItemCount() == 3);
        // The label must be hidden again once the three products are back.
        assertEquals(View.GONE, empty.getVisibility());
    }
}
