/*
 * Robolectric tests of how HomeActivity routes launch extras: a "voucher" type opens the deal
 * detail with its id, a "store" type opens the shop detail, and a "manual" type opens the given
 * link as the intent's data. A second test opens the cashback-of-the-day screen from the home
 * menu.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.velderen.NuCash.NL.R;
import com.velderen.app.HomeActivity;
import com.velderen.left_menu.account.AccountTestSupport;
import com.velderen.right_menu.Shops.activities.ShopDetailActivity;
import com.velderen.right_menu.deals.activities.DealDetailActivity;
import com.velderen.right_menu.home_screen.activities.CashbackHomeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class DealNavigatorTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    /**
     * Builds HomeActivity with the three launch extras and returns the first activity it started;
     * the keys are used exactly as written here, including the casing of launchURl.
     */
    private Intent started(String type, String id, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("typeOf", type).putExtra("typeID", id).putExtra("launchURl", url);
        return shadowOf(Robolectric.buildActivity(HomeActivity.class, intent).setup().get()).getNextStartedActivity();
    }

    @Test
    public void thePushExtrasOpenTheVoucherTheStoreOrTheLink() {
        // typeID is passed as a string, so "101" must come out as the int extra VoucherId 101.
        Intent voucher = started("voucher", "101", "");
        assertEquals(DealDetailActivity.class.getName(), voucher.getComponent().getClassName());
        assertEquals(101, voucher.getIntExtra("VoucherId", 0));
        Intent store = started("store", "3", "");
        assertEquals(ShopDetailActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(3, store.getIntExtra("StoreId", 0));
        // With the "manual" type the id is empty and the URL must become the data string of the
        // started intent.
        assertEquals("https://shop.example.com/", started("manual", "", "https://shop.example.com/").getDataString());
    }

    @Test
    public void theHomeMenuOpensTheCashbackOfTheDay() throws Exception {
        AccountTestSupport.signIn(api);
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView menu = home.findViewById(R.id.home_menu);
        // The title comes from the string resources, so the match follows the build's locale.
        String title = home.getString(R.string.menu_deals_cashback_home);
        for (int i = 0; i < menu.getCount(); i++) {
            if (title.equals(menu.getItemAtPosition(i))) {
                menu.performItemClick(null, i, 0);
            }
        }
        // The fragment swap is awaited because it need not have happened by the time the click
        // returns.
        ApiStubRule.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.home_content) instanceof CashbackHomeFragment);
    }
}
