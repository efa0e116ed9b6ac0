package app.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.widget.ListView;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;
import com.velderen.app.HomeActivity;
import com.velderen.left_menu.account.AccountTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class AdsFragmentTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    @Test
    public void homeMenuOpensTheAdsAndAnAdOpensItsLinkWithTheUser() throws Exception {
        AccountTestSupport.signIn(api);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView menu = home.findViewById(R.id.home_menu);
        int entry = 0;
        while (!home.getString(R.string.menu_info_ads).equals(menu.getItemAtPosition(entry))) {
            entry++;
        }
        menu.performItemClick(null, entry, 0);
        waitFor(() -> home.findViewById(R.id.fragment_pubnative_ads__complete_list) != null);
        final ListView ads = home.findViewById(R.id.fragment_pubnative_ads__complete_list);
        waitFor(() -> ads.getAdapter() != null && ads.getChildCount() == 2);
        assertEquals("Energy & more", ((TextView) ads.getChildAt(0).findViewById(R.id.pubnative_ads_item_text_title)).getText().toString());
        assertEquals("(3.5)", ((TextView) ads.getChildAt(1).findViewById(R.id.pubnative_ads_item_rating_text)).getText().toString());

        ads.performItemClick(null, 0, 0);
        assertEquals("https://ads.example/energy?id=1&aff_sub=1001-9999-67-67and", shadowOf(home).getNextStartedActivity().getDataString());
    }
}
