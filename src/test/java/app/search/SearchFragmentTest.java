/*
 * Robolectric tests of search, from the home menu's search box through SearchFragment's pager of
 * result pages to the detail screens, plus empty results, repeated searches and answers that
 * arrive out of order. SearchFragment exposes its current SearchLoader as searchLoader, and a
 * loader's callback hands back deals, stores and categories. The tests submit queries directly or
 * feed a loader's onResponse by hand. The assertions assume the stub answers "sho" and "shoe" with
 * one store, a deal with voucher 101 and a "Shoes" category, and "zzz" and "zzqq" with no hits.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.model.Shop;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;
import com.velderen.app.HomeActivity;
import com.velderen.left_menu.account.AccountTestSupport;
import com.velderen.right_menu.Shops.activities.ShopCategoryDetails;
import com.velderen.right_menu.Shops.activities.ShopDetailActivity;
import com.velderen.right_menu.deals.activities.DealDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    @Test
    public void aSearchTypedInTheHomeSearchBoxListsStoresDealsAndCategoriesAndATapOpensEach() throws Exception {
        AccountTestSupport.signIn(api);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView menu = activity.findViewById(R.id.home_menu);
        // Finds the position of the search entry by its resource title.
        int entry = 0;
        while (!activity.getString(R.string.menu_deals_search).equals(menu.getItemAtPosition(entry))) {
            entry++;
        }
        menu.performItemClick(null, entry, 0);
        // Idling the main looper runs the work posted by the click, which reveals the search box.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewGroup searchBox = activity.findViewById(R.id.home_search);
        assertEquals(View.VISIBLE, searchBox.getVisibility());
        ((EditText) searchBox.getChildAt(0)).setText("sho");
        final ViewPager pager = activity.findViewById(R.id.pager_registration);
        // At least two pages in the pager and an existing store list mean the results have been
        // bound.
        ApiStubRule.waitFor(() -> pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() >= 2
                && activity.findViewById(R.id.lv_search_stores) != null);
        final ListView stores = activity.findViewById(R.id.lv_search_stores);
        assertEquals(1, stores.getAdapter().getCount());

        stores.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("StoreId", 0));

        ((ListView) activity.findViewById(R.id.lv_search_deals)).performItemClick(null, 0, 0);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DealDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101, next.getIntExtra("VoucherId", 0));

        // The categories sit on page 2; selecting it and idling lets that page create its list.
        pager.setCurrentItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((ListView) activity.findViewById(R.id.lv_search_shop_category)).performItemClick(null, 0, 0);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopCategoryDetails.class.getName(), next.getComponent().getClassName());
        assertEquals("Shoes", next.getStringExtra("CATEGORY_NAME"));
    }

    @Test
    public void aSearchWithoutHitsShowsTheNoResultLabel() throws Exception {
        AccountTestSupport.signIn(api);
        SearchFragment fragment = SearchFragment.newInstance();
        AppCompatActivity activity = AccountTestSupport.host(fragment);
        // Submitting directly skips the search box and tests the fragment alone.
        fragment.onQueryTextSubmit("zzz");
        // At least two child fragments means the result pages were added.
        ApiStubRule.waitFor(() -> fragment.getChildFragmentManager().getFragments().size() >= 2);
        TextView empty = activity.findViewById(R.id.search_stores_no_item);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.NO_RESULT_LABEL_STRING), empty.getText().toString());
    }

    @Test
    public void aSecondSearchShowsItsOwnResults() throws Exception {
        AccountTestSupport.signIn(api);
        SearchFragment fragment = SearchFragment.newInstance();
        AppCompatActivity activity = AccountTestSupport.host(fragment);
        fragment.onQueryTextSubmit("shoe");
        ApiStubRule.waitFor(() -> activity.findViewById(R.id.lv_search_stores) != null);
        assertEquals(1, ((ListView) activity.findViewById(R.id.lv_search_stores)).getAdapter().getCount());
        // A second search with no hits must replace the earlier store list with the no-result
        // label.
        fragment.onQueryTextSubmit("zzqq");
        ApiStubRule.waitFor(() -> activity.findViewById(R.id.search_stores_no_item) != null
                && activity.findViewById(R.id.search_stores_no_item).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anEarlierSearchsLateAnswerLeavesTheNewerSearchToShowItsResults() throws Exception {
        AccountTestSupport.signIn(api);
        SearchFragment fragment = SearchFragment.newInstance();
        AppCompatActivity activity = AccountTestSupport.host(fragment);
        fragment.onQueryTextSubmit("zzqq");
        // The first query's loader is kept so that its answer can be delivered after the second
        // search starts.
        SearchLoader earlier = fragment.searchLoader;
        fragment.onQueryTextSubmit("shoe");
        // the first search's answer (no hits) comes in while the second one still runs
        earlier.onResponse("{\"status\":\"SUCCESS\",\"data\":[{\"stores\":[],\"deals\":[],\"categories\":[]}]}");
        // The stale empty answer must leave the progress view showing, because the newer search is
        // still loading.
        assertEquals(View.VISIBLE, fragment.progressContainer.getVisibility());
        ApiStubRule.waitFor(() -> activity.findViewById(R.id.lv_search_stores) != null
                && ((ListView) activity.findViewById(R.id.lv_search_stores)).getAdapter() != null);
        assertEquals(1, ((ListView) activity.findViewById(R.id.lv_search_stores)).getAdapter().getCount());
    }

    @Test
    public void aSecondSearchOnTheSameLoaderListsOnlyItsOwnStores() throws Exception {
        AccountTestSupport.signIn(api);
        final List<TaggedList<Shop>> answers = new ArrayList<>();
        // The callback appends the store list each time it fires, so the size of answers counts
        // the deliveries.
        SearchLoader loader = new SearchLoader(RuntimeEnvironment.getApplication(), (deals, stores, categories) -> answers.add(stores), true);
        // Two searches run back to back on the same loader, both with the arguments 0 and 1000.
        loader.search("shoe", 0, 1000);
        loader.search("phone", 0, 1000);
        ApiStubRule.waitFor(() -> !answers.isEmpty());
        // The pause and idle give a second callback time to arrive, so a size of 1 shows that only
        // one answer was delivered.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        assertEquals(1, loader.getStores().size());
        // The loader's stores are those of the latest query, "phone", not of the first.
        assertEquals("Phone House", loader.getStores().get(0).name);
    }
}
