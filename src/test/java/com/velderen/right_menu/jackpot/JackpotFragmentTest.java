/*
 * Opens the jackpot fragment from the home menu and checks it against the API stub's jackpot data.
 * open builds HomeActivity, clicks the menu entry by its text and stores the fragment and its root
 * view in fields that each test reads afterwards. The tests cover the heading, the winner line and
 * the winners list, a ticket purchase followed by a prize claim made twice, and the no-data layout
 * shown when no user is signed in. The claim view is driven through tap, which sends raw touch
 * events.
 */
package com.velderen.right_menu.jackpot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.velderen.NuCash.NL.R;
import com.velderen.app.HomeActivity;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class JackpotFragmentTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    /**
     * Set by open and read by the tests after it; both fields are null until open has run.
     */
    private JackpotFragment fragment;
    private View root;

    /** Opens the jackpot from the home menu, signed in as anna when asked. */
    private HomeActivity open(boolean signedIn) {
        // With false, no credentials are set here, so the fragment loads as a signed-out user.
        if (signedIn) {
            AppState.userId = 1001;
            AppState.authToken = AppUtils.buildAuthToken("anna@example.com", "secret12");
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView menu = home.findViewById(R.id.home_menu);
        for (int i = 0; i < menu.getCount(); i++) {
            // Matches menu entries by their text and clicks each entry that matches.
            if (menu.getItemAtPosition(i).equals("Jackpot")) {
                menu.performItemClick(null, i, i);
            }
        }
        // Runs the fragment transaction the click posted, so findFragmentById finds the jackpot
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (JackpotFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_content);
        root = fragment.getView();
        return home;
    }

    private void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void showsTodaysJackpotAndItsWinners() throws Exception {
        HomeActivity home = open(true);
        TextView heading = root.findViewById(R.id.heading_layout);
        // The heading stays empty until the stub answers, so its text marks the end of loading.
        waitFor(() -> heading.getText().length() > 0);
        assertEquals("Buy a ticket for 2 cash coins and win today's jackpot", heading.getText().toString());
        assertEquals("Buy a jackpot ticket", ((Button) root.findViewById(R.id.ticket_button)).getText().toString());
        RelativeLayout frame = root.findViewById(R.id.frame_layout);
        // Child 1 of the frame is the claim view and child 2 the winner line; these tests address
        // both by index.
        assertEquals(View.VISIBLE, frame.getChildAt(1).getVisibility());
        assertEquals("Today's winner: Anna de Vries", ((TextView) frame.getChildAt(2)).getText().toString());

        Toolbar toolbar = home.findViewById(R.id.home_toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_button_crown).isVisible());
        shadowOf(home).clickMenuItem(R.id.menu_button_crown);
        Intent intent = shadowOf(home).getNextStartedActivity();
        JacpotWinnerActivity winners = Robolectric.buildActivity(JacpotWinnerActivity.class, intent).setup().get();
        ListView list = winners.findViewById(R.id.winner_list);
        // The winners list holds three entries; its last entry is expected with 0 cash coins.
        assertEquals(3, list.getAdapter().getCount());
        View last = list.getAdapter().getView(2, null, list);
        assertEquals("Carla Smit", ((TextView) last.findViewById(R.id.jackpot_winner_name)).getText().toString());
        assertEquals("0 cash coins", ((TextView) last.findViewById(R.id.jackpot_winner_value)).getText().toString());
    }

    @Test
    public void ticketIsBookedAndThePrizeClaimedOnce() throws Exception {
        open(true);
        TextView heading = root.findViewById(R.id.heading_layout);
        waitFor(() -> heading.getText().length() > 0);
        root.findViewById(R.id.ticket_button).performClick();
        waitForToast("Your ticket for today's jackpot is booked");
        JSONObject anna = api.stub.findUser("anna@example.com");
        // Booking a ticket leaves 10.5 cash coins in the stub user's balance.
        assertEquals(10.5, anna.getDouble("balance"), 0.001);
        // The booked ticket is stored in the stub as the user id.
        assertEquals(1001, api.stub.db.getJSONObject("jackpot").getJSONObject("jackpot").getJSONArray("tickets").getInt(0));

        View claim = ((RelativeLayout) root.findViewById(R.id.frame_layout)).getChildAt(1);
        tap(claim);
        waitForToast("You have won 37 cash coins");
        // The 37-coin prize raises the balance from 10.5 to 47.5.
        assertEquals(47.5, anna.getDouble("balance"), 0.001);
        tap(claim);
        // A second claim on the same view is refused with its own message.
        waitForToast("You have already claimed today's jackpot");
    }

    @Test
    public void failureShowsTheNoDataLayout() throws Exception {
        open(false);
        View noData = root.findViewById(R.id.rl_no_data);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, root.findViewById(R.id.sv_jackpot_content).getVisibility());
        // The stub's refusal text is shown as a toast.
        assertEquals("Not signed in", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sends an ACTION_DOWN then an ACTION_UP at point 0,0 with the same timestamp, for views that
     * react to raw touches; each event is recycled after dispatch.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, 0, 0, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
