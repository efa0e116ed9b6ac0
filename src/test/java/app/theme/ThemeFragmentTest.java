package app.theme;

import static com.velderen.left_menu.account.AccountTestSupport.host;
import static com.velderen.left_menu.account.AccountTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static stub.ApiStubRule.waitFor;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velderen.NuCash.NL.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class ThemeFragmentTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    @Test
    public void showsTheThemeWithItsTabsOfStoresVouchersAndDealsAndItsBanners() throws Exception {
        signIn(api);
        AppCompatActivity activity = host(new ThemeFragment());
        final TabLayout tabs = activity.findViewById(R.id.tab_theme);
        final RecyclerView list = activity.findViewById(R.id.rv_fragment_theme_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Summer deals", ((TextView) activity.findViewById(R.id.txt_theme_title)).getText().toString());
        assertEquals(3, tabs.getTabCount());
        assertEquals("Top vouchers", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        assertEquals(1, list.getAdapter().getItemCount());
        tabs.getTabAt(0).select();
        assertEquals(2, list.getAdapter().getItemCount());
        tabs.getTabAt(2).select();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.vp_banner)).getAdapter().getCount());
    }
}
