/*
 * Reaches the shop tabs the way a user does, through the home screen's menu, and checks the
 * Popular tab's list, its percentage sort, a refresh that finds nothing, detaching and reattaching
 * the tabs, and paging. openShops sets the session, builds HomeActivity, taps the first menu entry
 * and stores the first pager page's list in the list field. name() and every test read that field,
 * so each test has to call openShops before anything else.
 */
package app.shop.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.saveSession;
import static stub.ApiStubRule.waitFor;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velderen.NuCash.NL.R;
import com.velderen.app.HomeActivity;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class ShopTabsFragmentTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    /**
     * Both fields are filled by openShops and stay null until it has run.
     */
    private HomeActivity home;
    private RecyclerView list;

    /** Opens the shops entry of the home menu and waits for the popular shops. */
    private void openShops() throws Exception {
        AppState.userId = 1001;
        AppState.authToken = AppUtils.buildAuthToken("anna@example.com", "secret12");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // saveSession is given the same user id, email and password that AppState holds.
        saveSession(home, 1001, "anna@example.com", "secret12", true);
        ListView menu = home.findViewById(R.id.home_menu);
        // The shop tabs are opened through entry 0 of the home menu.
        menu.performItemClick(null, 0, 0);
        // The pager only exists once the menu's transaction has run, so the test waits for it
        // before reading its first page.
        waitFor(() -> home.findViewById(R.id.shops_pager) != null);
        ViewPager pager = home.findViewById(R.id.shops_pager);
        // Child 0 of the pager is taken as the Popular page; its list is the one the tests check.
        list = pager.getChildAt(0).findViewById(R.id.rv_fragment_shop_new_refreshable_list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
    }

    private String name(int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.shops_row_name)).getText().toString();
    }

    @Test
    public void homeMenuOpensTheShopTabsWithThePopularShops() throws Exception {
        openShops();
        TabLayout tabs = home.findViewById(R.id.tablayout_fragment_shops_main);
        // Expects six tabs, Popular first; the Popular list then holds seven shops with Shoe
        // Palace leading.
        assertEquals(6, tabs.getTabCount());
        assertEquals("Popular", tabs.getTabAt(0).getText().toString());
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("Shoe Palace", name(0));
    }

    @Test
    public void percentageSortShowsTheUsersFavouritesByCashback() throws Exception {
        openShops();
        // Here the percentage sort also narrows the list to the user's favourites, so both the
        // adapter count and the laid-out rows must drop to 2.
        shadowOf(home).clickMenuItem(R.id.percentage);
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("Kids Wear", name(0));
        assertEquals("Style Corner", name(1));
    }

    private Fragment shopTabs() {
        // The tabs fragment sits in home_content, and its pages are its child fragments.
        return home.getSupportFragmentManager().findFragmentById(R.id.home_content);
    }

    @Test
    public void aRefreshThatFindsNoShopsStopsTheSpinner() throws Exception {
        openShops();
        // Fragment 0 of the child manager is the Popular page, cast to ShopListFragment.
        ShopListFragment popular = (ShopListFragment) shopTabs().getChildFragmentManager().getFragments().get(0);
        SwipeRefreshLayout refresh = popular.getView().findViewById(R.id.lySwipeRefresh);
        api.stub.db.getJSONObject("shops").put("shops", new JSONArray());
        // The spinner is switched on by hand first, so turning it off can only come from handling
        // the empty result.
        refresh.setRefreshing(true);
        popular.onRefresh();
        waitFor(() -> popular.getView().findViewById(R.id.fragment_shop_new_empty_text_view).getVisibility() == View.VISIBLE);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void theTabsShowTheirPagesAgainWhenShownAgain() throws Exception {
        openShops();
        Fragment tabs = shopTabs();
        FragmentManager manager = home.getSupportFragmentManager();
        // Detaching and then attaching, each committed at once, tears down and rebuilds the tabs'
        // view; the test then waits for the new view to hold a list with rows again.
        manager.beginTransaction().detach(tabs).commitNow();
        manager.beginTransaction().attach(tabs).commitNow();
        waitFor(() -> tabs.getView().findViewById(R.id.rv_fragment_shop_new_refreshable_list) != null
                && ((RecyclerView) tabs.getView().findViewById(R.id.rv_fragment_shop_new_refreshable_list)).getChildCount() > 0);
    }

    @Test
    public void scrollingThePopularShopsToTheEndShowsFiveMore() throws Exception {
        JSONObject seed = api.stub.db.getJSONObject("shops");
        for (int i = 0; i < 18; i++) {
            // Copies the second shop 18 times as in ShopCategoryFragmentTest, also setting clicks
            // to 0 on each copy.
            seed.getJSONArray("shops").put(new JSONObject(seed.getJSONArray("shops").getJSONObject(1).toString())
                    .put("storeId", 100 + i).put("name", "Extra " + i).put("clicks", 0));
        }
        openShops();
        // Reuses the three-row window helper, which expects five more rows after scrolling to the
        // end.
        ShopCategoryFragmentTest.scrollsAThreeRowWindowToFiveMore(list);
    }
}
