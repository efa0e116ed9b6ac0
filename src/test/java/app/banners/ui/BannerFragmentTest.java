package app.banners.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class BannerFragmentTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    /** Shows the fragment in a plain activity, as HomeActivity's menu does, with anna signed in or not. */
    static AppCompatActivity host(Fragment fragment, boolean signedIn) throws Exception {
        if (signedIn) {
            AppState.userId = 1001;
            AppState.authToken = AppUtils.buildAuthToken("anna@example.com", "secret12");
        }
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    private ListView openBanners(AppCompatActivity[] activity) throws Exception {
        BannerFragment fragment = new BannerFragment();
        activity[0] = host(fragment, true);
        final ListView shops = fragment.getView().findViewById(R.id.banner_listView2);
        waitFor(() -> shops.getAdapter() != null);
        return shops;
    }

    @Test
    public void showsTheBannerAndItsShops() throws Exception {
        AppCompatActivity[] activity = new AppCompatActivity[1];
        ListView shops = openBanners(activity);
        assertEquals(3, shops.getAdapter().getCount());
        assertEquals("Spring sale at Bloemenhuis", ((TextView) activity[0].findViewById(R.id.bannertitle)).getText().toString());
        assertEquals("Earn € 2,50", ((Button) activity[0].findViewById(R.id.bannerbutton)).getText().toString());
    }

    @Test
    public void bannerClickOpensTheStoreLinkAndEarnsOnce() throws Exception {
        AppCompatActivity[] activity = new AppCompatActivity[1];
        openBanners(activity);
        activity[0].findViewById(R.id.bannerbutton).performClick();
        Intent opened = shadowOf(activity[0]).getNextStartedActivity();
        assertEquals("https://www.example.com/bloemenhuis-store-12", opened.getDataString());
        final JSONObject anna = api.stub.findUser("anna@example.com");
        waitFor(() -> anna.has("bannerClicks") && anna.getJSONArray("bannerClicks").length() == 1);
        assertEquals(15.0, anna.getDouble("balance"), 0.001);

        // the banner is earned: the next load shows the next one
        openBanners(activity);
        assertEquals("Summer voucher at Fietsplein", ((TextView) activity[0].findViewById(R.id.bannertitle)).getText().toString());
    }

    @Test
    public void shopClickIsReportedThenTheShopOpens() throws Exception {
        AppCompatActivity[] activity = new AppCompatActivity[1];
        ListView shops = openBanners(activity);
        shops.performItemClick(null, 1, 1);
        waitFor(() -> shadowOf(activity[0]).peekNextStartedActivity() != null);
        assertEquals("https://www.example.com/fietsplein", shadowOf(activity[0]).getNextStartedActivity().getDataString());
        JSONObject click = api.stub.db.getJSONObject("banners").getJSONArray("shopClicks").getJSONObject(0);
        assertEquals(32, click.getInt("shopId"));
        assertEquals(1001, click.getInt("userId"));
    }

    @Test
    public void signedOutShowsNoBannerAndNoShops() throws Exception {
        BannerFragment fragment = new BannerFragment();
        AppCompatActivity activity = host(fragment, false);
        final View emptyShops = activity.findViewById(R.id.fragment_banners_empty_text_view);
        waitFor(() -> emptyShops.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.banner_listView1_layout).getVisibility());
    }
}
