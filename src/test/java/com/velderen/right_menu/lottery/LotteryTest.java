/*
 * Covers the lottery list fragment opened from the home menu and the active and completed detail
 * screens it starts, against the API stub's jackpot.lottery data. Before each test the user is
 * signed in and the locally stored profile balance is set. The stub's lottery object is kept in a
 * field so tests can reshape prizes, conditions and lots before the screens fetch them. openList
 * waits until the list's progress view is gone, and openActiveDetail builds the active detail from
 * the intent its first row queues. Joining is checked through the lot list, the toast, the stub's
 * lots array and the stub user's balance.
 */
package com.velderen.right_menu.lottery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;
import com.velderen.app.HomeActivity;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;

import app.core.data.SessionManager;
import app.model.UserProfile;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class LotteryTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    /**
     * Root view of the lottery fragment, set by openList.
     */
    private View root;
    /**
     * The stub's own lottery object, so changes made here show up in what the screens fetch next.
     */
    private JSONObject lottery;

    @Before
    public void signIn() throws Exception {
        AppState.userId = 1001;
        AppState.authToken = AppUtils.buildAuthToken("anna@example.com", "secret12");
        ApiStubRule.saveSession(RuntimeEnvironment.getApplication(), 1001, "anna@example.com", "secret12", true);
        // Sets the balance held in the saved profile; the stub user's balance is separate and is
        // checked after joining.
        setBalance(12.5f);
        lottery = api.stub.db.getJSONObject("jackpot").getJSONObject("lottery");
    }

    private static void setBalance(float balance) {
        // Reads the stored profile, changes its balance and writes it back through
        // updateUserProfile.
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        UserProfile profile = session.getUserProfile();
        profile.setBalance(balance);
        session.updateUserProfile(profile);
    }

    /** Opens the lottery list from the home menu and waits for it to load. */
    private HomeActivity openList() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView menu = activity.findViewById(R.id.home_menu);
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getItemAtPosition(i).equals("Lottery")) {
                menu.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        root = activity.getSupportFragmentManager().findFragmentById(R.id.home_content).getView();
        // The progress view goes away once loading ends, so its GONE state marks the list as
        // ready.
        waitFor(() -> root.findViewById(R.id.container_progress_lottery_main).getVisibility() == View.GONE);
        return activity;
    }

    private static String row(ListView list, int position, int textId) {
        // Builds a fresh row for the position with no view to reuse, so rows can be read without
        // the list being laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
    }

    /** Opens the active lottery's detail from the list. */
    private LotteryActiveDetail openActiveDetail() throws Exception {
        HomeActivity activity = openList();
        ((ListView) root.findViewById(R.id.lottery_listview_active)).performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(LotteryActiveDetail.class, intent).setup().get();
    }

    @Test
    public void listsTheLotteriesAndOpensTheirDetails() throws Exception {
        HomeActivity activity = openList();
        ListView active = root.findViewById(R.id.lottery_listview_active);
        ListView completed = root.findViewById(R.id.lottery_listview_complete);
        assertEquals(1, active.getAdapter().getCount());
        assertEquals("summer lottery", row(active, 0, R.id.lottery_row_title));
        assertEquals(2, completed.getAdapter().getCount());
        assertEquals("may lottery", row(completed, 0, R.id.lottery_row_title));

        active.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LotteryActiveDetail.class.getName(), intent.getComponent().getClassName());
        // The detail receives the lot limit, prize texts and lot labels as extras instead of
        // fetching them again.
        assertEquals(4, intent.getIntExtra("MaxLots", 0));
        assertEquals(Arrays.asList("Prize 1: 100 cash coins", "Prize 2: A picnic basket", "Prize 3: 10 cash coins"),
                intent.getStringArrayListExtra("PrizeList"));
        assertEquals("Lot 1: 100001", intent.getStringArrayListExtra("LotNumber").get(0));

        // Opens the second completed lottery, whose winners list has two rows.
        completed.performItemClick(null, 1, 1);
        intent = shadowOf(activity).getNextStartedActivity();
        LotteryCompleteDetail detail = Robolectric.buildActivity(LotteryCompleteDetail.class, intent).setup().get();
        ListView winners = detail.findViewById(R.id.lottery_winner_list);
        assertEquals(2, winners.getAdapter().getCount());
        assertEquals("2: A cinema voucher", row(winners, 1, R.id.lottery_winner_prize));
        assertEquals("Carla Smit", row(winners, 1, R.id.lottery_winner_name));
    }

    @Test
    public void prizesOutOfOrderOrWithAGapAreListedByPositionAndConditionsShowAsText() throws Exception {
        JSONObject active = lottery.getJSONObject("active");
        // Gives two prizes out of order, with position 2 missing and the text set to the string
        // "null".
        active.put("prizes", new JSONArray("[{\"position\": 3, \"amount\": 10, \"text\": \"null\"}, {\"position\": 1, \"amount\": 100, \"text\": \"null\"}]"));
        active.put("conditions", "At most 5 lots &lt;per member&gt;.");
        HomeActivity activity = openList();
        ((ListView) root.findViewById(R.id.lottery_listview_active)).performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The prizes come back sorted by position, the gap stays visible in the labels, and the
        // amount is shown in cash coins where the text is "null".
        assertEquals(Arrays.asList("Prize 1: 100 cash coins", "Prize 3: 10 cash coins"), intent.getStringArrayListExtra("PrizeList"));
        LotteryActiveDetail detail = Robolectric.buildActivity(LotteryActiveDetail.class, intent).setup().get();
        // The conditions are wrapped in an html body as they are, with their escaped characters
        // left unchanged.
        assertEquals("<html><body>At most 5 lots &lt;per member&gt;.</body></html>",
                shadowOf((WebView) detail.findViewById(R.id.fragment_lottery_contitions_webview)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void joiningActivatesTheChosenLots() throws Exception {
        LotteryActiveDetail detail = openActiveDetail();
        TextView count = detail.findViewById(R.id.fragment_lottery_number_of_lots_value);
        detail.findViewById(R.id.fragment_lottery_image_positive).performClick();
        detail.findViewById(R.id.fragment_lottery_image_positive).performClick();
        // The lot count starts at 1, so two clicks on the plus button make 3.
        assertEquals("3", count.getText().toString());
        detail.findViewById(R.id.fragment_lottery_submit_button).performClick();
        ListView myLots = detail.findViewById(R.id.fragment_lottery_my_lotnumber_list);
        // The fourth lot label appears only after the stub answers.
        waitFor(() -> myLots.getAdapter().getItem(3).equals("Lot 4: 100004"));
        assertEquals("3 lots activated", ShadowToast.getTextOfLatestToast());
        // Four lots are now stored: the one already held plus the three just activated.
        assertEquals(4, lottery.getJSONObject("lots").getJSONArray("1001").length());
        assertEquals("Lot 5: not activated", myLots.getAdapter().getItem(4));
        // The counter goes back to 1 after a successful join.
        assertEquals("1", count.getText().toString());
        // The stub user's balance after joining.
        assertEquals(9.5, api.stub.findUser("anna@example.com").getDouble("balance"), 0.001);
    }

    @Test
    public void joinOverTheFreeLotsOrWithoutBalanceIsRefused() throws Exception {
        LotteryActiveDetail detail = openActiveDetail();
        // meanwhile three more lots were activated elsewhere: one is still free
        lottery.getJSONObject("lots").put("1001", new JSONArray(Arrays.asList("100001", "100002", "100003", "100004")));
        detail.findViewById(R.id.fragment_lottery_image_positive).performClick();
        detail.findViewById(R.id.fragment_lottery_submit_button).performClick();
        // The stub refuses the request and its message states how many lots are still free.
        waitFor(() -> "You can activate 1 more lots".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing was added to the lots after the refusal.
        assertEquals(4, lottery.getJSONObject("lots").getJSONArray("1001").length());

        // With the saved balance at 0, a freshly opened detail screen reads the new value.
        setBalance(0);
        detail = openActiveDetail();
        detail.findViewById(R.id.fragment_lottery_submit_button).performClick();
        // Asserted without waiting: the balance check runs on the click itself.
        assertEquals("Your balance is not enough to join.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noLotteryShowsTheServersMessage() throws Exception {
        lottery.remove("active");
        // Neither an active nor a completed lottery remains, so the list has nothing to show.
        lottery.put("completed", new JSONArray());
        openList();
        // The empty layout shows the stub's message text.
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_layout).getVisibility());
        assertEquals("There is no lottery open right now",
                ((TextView) root.findViewById(R.id.empty_view_no_data)).getText().toString());
    }
}
