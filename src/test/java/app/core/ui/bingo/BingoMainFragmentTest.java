/*
 * Robolectric tests for the bingo screen, reached through the home activity's menu. open() clicks
 * the "Bingo" row, idles the main looper, takes the fragment's view from home_content, and waits
 * for the static loadingDialog to close before any check runs. Cells are read through the grid
 * adapters, a mark is the green background, and advance() moves the stopwatch by idling the main
 * looper for a number of seconds. Tests set balances, winners and the stub's running state in the
 * stub's bingo and user data to drive the buy, claim, pause and error cases.
 */
package app.core.ui.bingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;
import com.velderen.app.HomeActivity;
import com.velderen.general.AppUtils;
import com.velderen.left_menu.account.AccountTestSupport;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.ApiStubRule;

/** The stopwatch reads System.currentTimeMillis, which follows Robolectric's clock in instrumented packages. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.core.ui.bingo")
public class BingoMainFragmentTest {

    /**
     * Tests edit bingo data and user balances through this field.
     */
    @Rule
    public ApiStubRule api = new ApiStubRule();

    /**
     * Replaced on each open(), so a test that opens again reads the new view.
     */
    private View root;
    /**
     * Kept so a test can pop the home activity's back stack after buying.
     */
    private HomeActivity home;

    /** Opens bingo from the home menu and waits until the load chain has bound the cards. */
    private void open() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView menu = home.findViewById(R.id.home_menu);
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getItemAtPosition(i).equals("Bingo")) {
                menu.performItemClick(null, i, i);
            }
        }
        // Idling runs the pending fragment transaction, so findFragmentById can find the bingo
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        root = home.getSupportFragmentManager().findFragmentById(R.id.home_content).getView();
        // loadingDialog is static, so the wait reads whichever dialog the last load set.
        waitFor(() -> !BingoMainFragment.loadingDialog.isShowing());
    }

    private View cell(int grid, int position) {
        GridView view = root.findViewById(grid);
        // Asks the adapter for a new cell instead of reading laid-out children, so any position
        // can be checked.
        return view.getAdapter().getView(position, null, view);
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private boolean marked(int grid, int position) {
        // Cells whose background is not a ColorDrawable make this cast fail instead of returning
        // false.
        return ((ColorDrawable) cell(grid, position).getBackground()).getColor()
                == AppUtils.getColor(root.getContext(), R.color.green);
    }

    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void showsTheRoundAndCardsAndCountsUp() throws Exception {
        AccountTestSupport.signIn(api);
        open();
        assertEquals("Buy a bingo card", text(R.id.purchase_card));
        assertEquals("Win 50 cash coins", text(R.id.txt_bingo_main_fragment_winar_ammount_label));
        assertEquals("41", ((TextView) cell(R.id.bingo_selected_card_items, 1)).getText().toString());
        assertEquals(60, ((GridView) root.findViewById(R.id.bingo_number_items)).getAdapter().getCount());
        // Cell 4 of the first card shows 58 and is not marked yet; cell 3 is already marked at
        // load.
        assertEquals("58", ((TextView) cell(R.id.first_card_items, 4)).getText().toString());
        assertTrue(marked(R.id.first_card_items, 3));
        assertFalse(marked(R.id.first_card_items, 4));
        // The second card has 25 cells, and before a buy cell 0 is empty.
        assertEquals(25, ((GridView) root.findViewById(R.id.second_card_items)).getAdapter().getCount());
        assertEquals("", ((TextView) cell(R.id.second_card_items, 0)).getText().toString());

        assertEquals("01", text(R.id.hours_text));
        assertEquals("02", text(R.id.minutes_text));
        // The stopwatch reads 01:02, and 60 seconds later the minutes read 03.
        advance(60);
        assertEquals("03", text(R.id.minutes_text));
    }

    @Test
    public void buysACardUntilTheBalanceRunsOut() throws Exception {
        AccountTestSupport.signIn(api);
        open();
        root.findViewById(R.id.purchase_card).performClick();
        waitFor(() -> "2".equals(((TextView) cell(R.id.second_card_items, 0)).getText().toString()));
        JSONObject anna = api.stub.findUser("anna@example.com");
        // After the buy the second card is filled and the stub holds a balance of 11.5.
        assertEquals(11.5, anna.getDouble("balance"), 0.001);
        assertEquals(60, ((GridView) root.findViewById(R.id.bingo_number_items)).getAdapter().getCount());

        // A balance of 0.5 is too low, so the next buy is refused and the card count stays at 2.
        anna.put("balance", 0.5);
        root.findViewById(R.id.purchase_card).performClick();
        waitFor(() -> "Your balance is too low to buy a card".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, api.stub.db.getJSONObject("bingo").getJSONObject("players").getJSONObject("1001")
                .getJSONArray("cards").length());
    }

    @Test
    public void marksADrawnNumberAndClaimsBingoWithAFullRow() throws Exception {
        AccountTestSupport.signIn(api);
        open();
        root.findViewById(R.id.bingo_claim_button).performClick();
        // A claim before any new mark is refused with this toast.
        assertEquals("You have no full row, column or diagonal yet", ShadowToast.getTextOfLatestToast());

        GridView card = root.findViewById(R.id.first_card_items);
        card.performItemClick(null, 5, 5);
        // Cell 5 stays unmarked after the idle, while cell 4 below gets marked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(marked(R.id.first_card_items, 5));
        card.performItemClick(null, 4, 4);
        waitFor(() -> marked(R.id.first_card_items, 4));
        JSONObject bingo = api.stub.db.getJSONObject("bingo");
        // The stub records the new mark as entry 4 of the player's selected list.
        assertEquals("c1n5", bingo.getJSONObject("players").getJSONObject("1001").getJSONArray("selected").getString(4));

        root.findViewById(R.id.bingo_claim_button).performClick();
        waitFor(() -> root.findViewById(R.id.win_lose_image_layout).getVisibility() == View.VISIBLE);
        // The claim makes 1001 the winner and the balance reaches 62.5.
        assertEquals(1001, bingo.getJSONObject("iteration").getInt("winnerid"));
        assertEquals(62.5, api.stub.findUser("anna@example.com").getDouble("balance"), 0.001);

        // Opening again after the win shows the winner text and turns the claim button off.
        open();
        waitFor(() -> root.findViewById(R.id.txt_bingo_main_fragment_winner).getVisibility() == View.VISIBLE);
        assertEquals("You won this round", text(R.id.txt_bingo_main_fragment_winner));
        assertFalse(root.findViewById(R.id.bingo_claim_button).isEnabled());
    }

    @Test
    public void aClaimLeftUnansweredAfterAMarkShowsNoWin() throws Exception {
        AccountTestSupport.signIn(api);
        open();
        ((GridView) root.findViewById(R.id.first_card_items)).performItemClick(null, 4, 4);
        waitFor(() -> marked(R.id.first_card_items, 4));
        // Stopping the stub leaves the claim without an answer; the wait ends on a new toast or on
        // the win layout, and the win layout must not show.
        api.stub.stop();
        final View win = root.findViewById(R.id.win_lose_image_layout);
        final int toasts = ShadowToast.shownToastCount();
        root.findViewById(R.id.bingo_claim_button).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts || win.getVisibility() == View.VISIBLE);
        assertFalse(win.getVisibility() == View.VISIBLE);
    }

    @Test
    public void leavingAfterABuyStopsTheClock() throws Exception {
        AccountTestSupport.signIn(api);
        open();
        root.findViewById(R.id.purchase_card).performClick();
        waitFor(() -> "2".equals(((TextView) cell(R.id.second_card_items, 0)).getText().toString()));
        // Popping the back stack after a buy freezes the minutes text over the next 120 seconds.
        home.getSupportFragmentManager().popBackStackImmediate();
        String minutes = text(R.id.minutes_text);
        advance(120);
        assertEquals(minutes, text(R.id.minutes_text));
    }

    @Test
    public void anotherWinnerPausesTheRoundAndCountsDownToTheNext() throws Exception {
        AccountTestSupport.signIn(api);
        // Another player (1002) won 90 seconds ago by the same clock, so the screen shows the
        // pause image, hides the winner text and counts down from 01:58 to 57.
        api.stub.db.getJSONObject("bingo").getJSONObject("iteration").put("winnerid", 1002).put("is_cashed", 1)
                .put("wonAt", System.currentTimeMillis() - 90000);
        open();
        ImageView image = root.findViewById(R.id.win_lose_image);
        waitFor(() -> root.findViewById(R.id.win_lose_image_layout).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.bingo_pause, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, root.findViewById(R.id.txt_bingo_main_fragment_winner).getVisibility());
        assertEquals("01", text(R.id.hours_text));
        assertEquals("58", text(R.id.minutes_text));
        advance(60);
        assertEquals("57", text(R.id.minutes_text));
    }

    @Test
    public void signedOutLoadReportsAnError() throws Exception {
        // No signIn here, so the load ends in an alert with the generic error text.
        open();
        assertEquals(AppUtils.getString(root.getContext(), R.string.SOMETHING_WENT_WRONG_MSG),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
