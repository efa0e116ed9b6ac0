package com.velderen.right_menu.home_screen.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velderen.NuCash.NL.R;
import com.velderen.left_menu.account.AccountTestSupport;

import app.deal.Deal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class CashbackHomeFragmentTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    @Test
    public void theCashbackOfTheDayShowsAndATapLeadsToTheShop() throws Exception {
        AccountTestSupport.signIn(api);
        Deal deal = Deal.fromJson(new JSONObject().put("storeId", 2).put("name", "Style Corner").put("cashBack", "8")
                .put("oldCommission", "4").put("maxCoins", "50").put("cashbackType", "percent")
                .put("storeLinkUser", "https://style.example.com/"));
        final AppCompatActivity activity = AccountTestSupport.host(CashbackHomeFragment.newInstance(deal));
        assertEquals("8,00%", ((TextView) activity.findViewById(R.id.txt_cashback_homescreen_newcomission)).getText().toString());

        activity.findViewById(R.id.cv_cashback_homescreen_description_container).performClick();
        final JSONArray clicks = api.stub.db.getJSONObject("deals").getJSONArray("clicks");
        ApiStubRule.waitFor(() -> clicks.length() == 1);
        assertEquals("doublecashback", clicks.getJSONObject(0).getString("type"));
        ApiStubRule.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("https://style.example.com/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theHomeDealDetailLeadsToTheShopOnlyWhenSignedIn() throws Exception {
        Intent intent = new Intent().putExtra("Name", "Byte Store").putExtra("StoreId", 4).putExtra("Cashback", 4f)
                .putExtra("CashbackType", "currency").putExtra("DateExpire", "00-00-0000").putExtra("voucherType", "link")
                .putExtra("StoreUserLink", "https://bytes.example.com/").putExtra("VoucherId", 103);
        HomeDetailActivity activity = Robolectric.buildActivity(HomeDetailActivity.class, intent).setup().get();
        assertEquals("Byte Store", ((TextView) activity.findViewById(R.id.home_deal_shop_name)).getText().toString());
        activity.findViewById(R.id.home_deal_detail_button_ganaar).performClick();
        final JSONArray clicks = api.stub.db.getJSONObject("deals").getJSONArray("clicks");
        assertEquals(0, clicks.length());

        AccountTestSupport.signIn(api);
        activity.findViewById(R.id.home_deal_detail_button_ganaar).performClick();
        ApiStubRule.waitFor(() -> clicks.length() == 1);
        assertEquals("voucher", clicks.getJSONObject(0).getString("type"));
    }
}
