/*
 * Runs the shop category list and the shop screen for one category under Robolectric, against the
 * ApiStubRule held in the api field, whose in-memory db each test may edit before or between
 * fetches. The first test hosts the category fragment in a plain AppCompatActivity, reads the
 * adapter's items in order and checks the intent a tap starts. The other tests build
 * ShopCategoryDetails from a category id and name extra and check sorting, paging, refresh,
 * recreation and the empty view. ShopTabsFragmentTest also calls the window-shrinking scroll
 * helper defined here.
 */
package app.shop.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;
import com.velderen.right_menu.Shops.activities.ShopCategoryDetails;
import com.velderen.right_menu.Shops.activities.ShopDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class ShopCategoryFragmentTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    /**
     * Sets the static session fields on AppState before each test, so the screens' first requests
     * go out for a signed-in user.
     */
    @Before
    public void signIn() {
        AppState.userId = 1001;
        AppState.authToken = AppUtils.buildAuthToken("anna@example.com", "secret12");
    }

    /**
     * Reads the name text of the row-th attached child view, so it counts rows laid out on screen,
     * not adapter positions; a row that is not laid out gives a null child and the call throws.
     */
    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.shops_row_name)).getText().toString();
    }

    @Test
    public void categoriesAreListedUnderTheirSectionsAndOpenTheirShops() throws Exception {
        // The theme is set before the fragment is added so its views, inflated during commitNow,
        // which runs the transaction at once, pick up the app theme.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ShopCategoryFragment.newInstance("")).commitNow();
        ListView list = host.findViewById(R.id.fragment_shop_category_pull_refresh);
        // The test treats a non-null adapter as the sign that the categories have loaded.
        waitFor(() -> list.getAdapter() != null);
        // Joins every item's string form with a trailing comma so the full order, section headings
        // and categories alike, is checked in a single assertion.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(list.getAdapter().getItem(i)).append(',');
        }
        // Sections and their categories arrive as one flat list, each heading followed by its
        // categories.
        assertEquals("Electronics,Computers,Phones,Fashion,Clothing,Shoes,", rows.toString());
        // Position 2 is Phones (Electronics 0, Computers 1, Phones 2); the view may be null
        // because only the position and id reach the item click listener.
        list.performItemClick(null, 2, 0);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ShopCategoryDetails.class.getName(), next.getComponent().getClassName());
        // The extra defaults to 0 here, so a missing CATEGORY_ID fails the check instead of
        // passing by chance.
        assertEquals(21, next.getIntExtra("CATEGORY_ID", 0));
        assertEquals("Phones", next.getStringExtra("CATEGORY_NAME"));
    }

    @Test
    public void categoryScreenListsItsShopsSortsThemAndOpensOne() throws Exception {
        // The screen is given the same two extra keys that the category list's tap puts into its
        // intent.
        ShopCategoryDetails details = Robolectric.buildActivity(ShopCategoryDetails.class,
                new Intent().putExtra("CATEGORY_ID", 21).putExtra("CATEGORY_NAME", "Phones")).setup().get();
        RecyclerView list = details.findViewById(R.id.rv_fragment_shop_new_refreshable_list);
        // Waits for all three Phones shops to be laid out, since name() reads attached child
        // views.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        assertEquals("Phone House", name(list, 0));
        // The percentage menu item re-sorts the rows: Phone House leads before it and ends up last
        // after it, behind Byte Store and Gadget World.
        shadowOf(details).clickMenuItem(R.id.percentage);
        waitFor(() -> name(list, 0).equals("Byte Store"));
        assertEquals("Gadget World", name(list, 1));
        assertEquals("Phone House", name(list, 2));
        // Row 2 is Phone House after the sort; its tap is expected to open ShopDetailActivity with
        // StoreId 3.
        list.getChildAt(2).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("StoreId", 0));
    }

    @Test
    public void scrollingToTheEndShowsFiveMoreShops() throws Exception {
        // Copies the second seeded shop 18 times through its JSON text, which gives independent
        // objects, with store ids 100 to 117 and names Extra 0 to Extra 17, so the list holds more
        // shops than one page shows.
        JSONObject seed = api.stub.db.getJSONObject("shops");
        for (int i = 0; i < 18; i++) {
            seed.getJSONArray("shops").put(new JSONObject(seed.getJSONArray("shops").getJSONObject(1).toString())
                    .put("storeId", 100 + i).put("name", "Extra " + i));
        }
        ShopCategoryDetails details = Robolectric.buildActivity(ShopCategoryDetails.class,
                new Intent().putExtra("CATEGORY_ID", 12).putExtra("CATEGORY_NAME", "Clothing")).setup().get();
        RecyclerView list = details.findViewById(R.id.rv_fragment_shop_new_refreshable_list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        scrollsAThreeRowWindowToFiveMore(list);
    }

    /** Shrinks the list's window to three rows, as a phone shows, scrolls to its end and expects five more rows. */
    static void scrollsAThreeRowWindowToFiveMore(RecyclerView list) throws Exception {
        // The list's parent is the view whose height is capped; three times the first row's height
        // leaves room for three rows.
        View refresh = (View) list.getParent();
        refresh.getLayoutParams().height = list.getChildAt(0).getHeight() * 3;
        refresh.requestLayout();
        // At most four children, three whole rows plus one partly shown, means the smaller height
        // has taken effect.
        waitFor(() -> list.getChildCount() <= 4);
        // Records the item count before scrolling; the next page must add exactly five to it.
        int shown = list.getAdapter().getItemCount();
        // 10000 pixels is far past the loaded rows, so the scroll stops at the end of the list,
        // where the next page is expected to load.
        list.scrollBy(0, 10000);
        waitFor(() -> list.getAdapter().getItemCount() == shown + 5);
    }

    @Test
    public void aRefreshShowsTheShopsAsTheServerNowHasThem() throws Exception {
        ShopCategoryDetails details = Robolectric.buildActivity(ShopCategoryDetails.class,
                new Intent().putExtra("CATEGORY_ID", 21).putExtra("CATEGORY_NAME", "Phones")).setup().get();
        RecyclerView list = details.findViewById(R.id.rv_fragment_shop_new_refreshable_list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        // Renames the third stored shop after the first load; only a fresh fetch can put the new
        // name in row 0.
        api.stub.db.getJSONObject("shops").getJSONArray("shops").getJSONObject(2).put("name", "Phone Palace");
        ((CategoryShopListFragment) details.getSupportFragmentManager().findFragmentById(R.id.shops_category_content)).onRefresh();
        waitFor(() -> name(list, 0).equals("Phone Palace"));
    }

    @Test
    public void aRecreatedCategoryScreenListsTheSameCategory() throws Exception {
        // Keeps the controller so the activity can be recreated; the rebuilt activity must find
        // its category again without a new intent.
        ActivityController<ShopCategoryDetails> controller = Robolectric.buildActivity(ShopCategoryDetails.class,
                new Intent().putExtra("CATEGORY_ID", 21).putExtra("CATEGORY_NAME", "Phones")).setup();
        waitFor(() -> controller.get().<RecyclerView>findViewById(R.id.rv_fragment_shop_new_refreshable_list).getChildCount() == 3);
        controller.recreate();
        // Looks the list up on controller.get() after recreate, because the earlier view belonged
        // to the destroyed activity.
        RecyclerView list = controller.get().findViewById(R.id.rv_fragment_shop_new_refreshable_list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // Three shops with Phone House first, as in the first Phones load, show the same category
        // was listed again.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Phone House", name(list, 0));
    }

    @Test
    public void aRefreshWithShopsAfterAnEmptyOneListsThemAgain() throws Exception {
        ShopCategoryDetails details = Robolectric.buildActivity(ShopCategoryDetails.class,
                new Intent().putExtra("CATEGORY_ID", 21).putExtra("CATEGORY_NAME", "Phones")).setup().get();
        RecyclerView list = details.findViewById(R.id.rv_fragment_shop_new_refreshable_list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        CategoryShopListFragment fragment = (CategoryShopListFragment) details.getSupportFragmentManager().findFragmentById(R.id.shops_category_content);
        JSONObject seed = api.stub.db.getJSONObject("shops");
        // Holds on to the original array so it can be put back after the empty refresh.
        JSONArray shops = seed.getJSONArray("shops");
        // Puts in a new empty array instead of clearing the old one, so the stored shops stay
        // intact for the second refresh.
        seed.put("shops", new JSONArray());
        fragment.onRefresh();
        View empty = details.findViewById(R.id.fragment_shop_new_empty_text_view);
        // Both the empty message and zero rows must hold before the shops are restored.
        waitFor(() -> empty.getVisibility() == View.VISIBLE && list.getChildCount() == 0);
        seed.put("shops", shops);
        fragment.onRefresh();
        waitFor(() -> list.getChildCount() == 3);
        // The empty message has to be hidden again, not only the rows refilled.
        assertEquals(View.GONE, empty.getVisibility());
    }
}
