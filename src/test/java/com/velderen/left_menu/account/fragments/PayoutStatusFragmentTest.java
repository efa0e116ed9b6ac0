/*
 * Robolectric tests of the payout status screens against the API stub, each run after signing the
 * test user in. The bank and gift detail fragments group payouts into two expandable groups. The
 * annual fragment lists sums of paid payouts per year. The tests also cover the empty label, a
 * refused load and an unreadable answer, by changing the stub data, the auth token or the base URL
 * before a fragment is hosted.
 */
package com.velderen.left_menu.account.fragments;

import static com.velderen.left_menu.account.AccountTestSupport.host;
import static com.velderen.left_menu.account.AccountTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static stub.ApiStubRule.waitFor;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.velderen.NuCash.NL.R;
import com.velderen.general.ApiUrls;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;

import app.model.PayoutItem;

import java.net.ServerSocket;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class PayoutStatusFragmentTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    @Before
    public void signInAnna() throws Exception {
        signIn(api);
    }

    @Test
    public void hasBankGiftsAndAnnualTabs() {
        AppCompatActivity activity = host(new PayoutStatusFragment());
        TabLayout tabs = activity.findViewById(R.id.tablayout_fragment_payout_status);
        // The third tab is the annual view, labelled "Per year".
        assertEquals(3, tabs.getTabCount());
        assertEquals("Per year", tabs.getTabAt(2).getText().toString());
    }

    @Test
    public void bankPayoutsAreGroupedPendingAndPaid() throws Exception {
        AppCompatActivity activity = host(PayoutStatusDetailFragment.newInstance("bank"));
        ExpandableListView list = activity.findViewById(R.id.fragment_payout_status_detail_exlistview);
        waitFor(() -> list.getExpandableListAdapter() != null);
        // Group 0 holds the pending bank payouts and group 1 the paid ones; the fixture gives one
        // and two.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));
    }

    @Test
    public void giftOrdersAreGroupedUnsentAndSent() throws Exception {
        // One unsent order is added, so that each of the two gift groups then has exactly one
        // child.
        api.stub.db.getJSONObject("account").getJSONObject("giftOrders").getJSONArray("1001")
                .put(new org.json.JSONObject().put("name", "Movie tickets").put("amount", "6.00").put("date", "2024-06-01").put("status", "onverzonden"));
        AppCompatActivity activity = host(PayoutStatusDetailFragment.newInstance("cadeaus"));
        ExpandableListView list = activity.findViewById(R.id.fragment_payout_status_detail_exlistview);
        waitFor(() -> list.getExpandableListAdapter() != null);
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
    }

    @Test
    public void annualSumsArePaidPayoutsPerYear() throws Exception {
        AppCompatActivity activity = host(PayoutStatusAnnualDetailFragment.newInstance());
        ListView list = activity.findViewById(R.id.lv_fragment_payout_status_annual_detail);
        waitFor(() -> list.getAdapter() != null);
        // Three rows are expected for the fixture's bank payouts: item 1 carries the amount 25.00
        // and item 2 the year 2024.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("25.00", ((PayoutItem) list.getAdapter().getItem(1)).amount);
        assertEquals("2024", ((PayoutItem) list.getAdapter().getItem(2)).year);
    }

    @Test
    public void noPayoutsShowTheEmptyLabel() throws Exception {
        // The user's bank payouts are replaced by an empty array. Both the annual and the bank
        // detail fragment must then show their empty views.
        api.stub.db.getJSONObject("account").getJSONObject("bankPayouts").put("1001", new JSONArray());
        AppCompatActivity activity = host(PayoutStatusAnnualDetailFragment.newInstance());
        waitFor(() -> activity.findViewById(R.id.txt_fragment_payout_status_annual_detail_empty_view).getVisibility() == View.VISIBLE);
        AppCompatActivity bank = host(PayoutStatusDetailFragment.newInstance("bank"));
        waitFor(() -> bank.findViewById(R.id.fragment_payout_status_detail_empty_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aRefusedLoadHidesTheSpinnerAndShowsTheMessage() throws Exception {
        // The token carries a wrong password, so the stub refuses both loads with a "Not signed
        // in" message.
        AppState.authToken = AppUtils.buildAuthToken("anna@example.com", "wrong");
        for (String type : new String[]{"bank", "cadeaus"}) {
            AppCompatActivity activity = host(PayoutStatusDetailFragment.newInstance(type));
            waitFor(() -> "Not signed in".equals(ShadowToast.getTextOfLatestToast()));
            // The progress container must be hidden after a refused load, not only the message
            // shown.
            assertEquals(View.GONE, activity.findViewById(R.id.fragment_payout_status_detail_progress_container).getVisibility());
            // The toast is reset so the next pass waits for a new message rather than the one left
            // from this pass.
            ShadowToast.reset();
        }
    }

    @Test
    public void anUnreadableAnswerShowsTheErrorMessage() throws Exception {
        // Port 0 makes the system pick a free port. The socket is closed as soon as the try block
        // ends.
        try (ServerSocket gone = new ServerSocket(0)) {
            // nothing listens there once it is closed, so each call gets an empty, unreadable answer
            ApiUrls.baseUrl = "http://localhost:" + gone.getLocalPort() + "/";
        }
        for (String type : new String[]{"bank", "cadeaus"}) {
            // The toast is reset before hosting, so the check matches only the error raised for
            // this type.
            ShadowToast.reset();
            AppCompatActivity activity = host(PayoutStatusDetailFragment.newInstance(type));
            waitFor(() -> AppUtils.getString(activity, R.string.SOMETHING_WENT_WRONG_MSG).equals(ShadowToast.getTextOfLatestToast()));
        }
    }
}
