package app.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.velderen.NuCash.NL.R;
import com.velderen.left_menu.account.AccountTestSupport;
import com.velderen.right_menu.Shops.activities.ShopDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    @Test
    public void aSearchListsTheStoresFoundAndATapOpensTheShop() throws Exception {
        AccountTestSupport.signIn(api);
        SearchFragment fragment = SearchFragment.newInstance();
        AppCompatActivity activity = AccountTestSupport.host(fragment);
        fragment.onQueryTextChange("sho");
        final ViewPager pager = activity.findViewById(R.id.pager_registration);
        ApiStubRule.waitFor(() -> pager.getAdapter() != null && fragment.getChildFragmentManager().getFragments().size() >= 2);
        final ListView stores = activity.findViewById(R.id.lv_search_stores);
        assertEquals(1, stores.getAdapter().getCount());

        stores.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("StoreId", 0));
    }

    @Test
    public void aSearchWithoutHitsShowsTheNoResultLabel() throws Exception {
        AccountTestSupport.signIn(api);
        SearchFragment fragment = SearchFragment.newInstance();
        AppCompatActivity activity = AccountTestSupport.host(fragment);
        fragment.onQueryTextSubmit("zzz");
        ApiStubRule.waitFor(() -> fragment.getChildFragmentManager().getFragments().size() >= 2);
        TextView empty = activity.findViewById(R.id.search_stores_no_item);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.NO_RESULT_LABEL_STRING), empty.getText().toString());
    }
}
