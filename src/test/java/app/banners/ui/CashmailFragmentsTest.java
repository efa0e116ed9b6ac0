/*
 * Robolectric tests drive the unread list, read list and updated list cashmail fragments against
 * the API stub held by the rule. Most tests first store a profile for user 1001 named Anna in the
 * session, host a fragment, and wait until its adapter reaches an expected count. They then click
 * rows and check the latest dialog or the next started activity. Some tests edit the stub's
 * in-memory db to change what the fragment loads next, so each edit must come before hosting or
 * before onRefresh.
 */
package app.banners.ui;

import static app.banners.ui.BannerFragmentTest.host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.velderen.left_menu.account.AccountTestSupport.leave;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velderen.NuCash.NL.R;

import app.core.data.SessionManager;
import app.model.UserProfile;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class CashmailFragmentsTest {

    /**
     * Tests read and change the stub's db through this field to shape what the fragments load.
     */
    @Rule
    public ApiStubRule api = new ApiStubRule();

    /**
     * Polls until the adapter exists and holds exactly count rows, so later clicks never hit a
     * half-loaded list; the same call checks an empty list by passing 0.
     */
    private static ListView loadedList(View root, final int count) throws Exception {
        final ListView list = root.findViewById(R.id.cashmail_item_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /**
     * The cast is unchecked, so id must name a TextView inside the given dialog.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void unreadCashmailOpensWithTheUsersNameAndLeavesTheListOnClickThrough() throws Exception {
        // The first name set here is the one the dialog header greets, as in "Hello Anna, garden
        // week is here".
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).updateUserProfile(
                UserProfile.parse(new JSONObject().put("userId", 1001).put("firstName", "Anna")));
        CashmailListFragment fragment = new CashmailListFragment();
        AppCompatActivity activity = host(fragment, true);
        // The stub holds three unread mails for user 1001 at the start.
        ListView list = loadedList(fragment.getView(), 3);

        list.performItemClick(null, 0, 0);
        // getLatestDialog returns the dialog the row click just showed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Hello Anna, garden week is here", text(dialog, R.id.header_textview));
        ((ListView) dialog.findViewById(R.id.lv_cashmail_banner_list)).performItemClick(null, 0, 0);
        // Clicking the dialog's banner starts a view of the campaign URL, closes the dialog and
        // drops the mail from the unread list, so the count goes from 3 to 2.
        assertEquals("https://www.example.com/garden", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void readCashmailOpensInADialogAndRefreshShowsNewlyReadOnes() throws Exception {
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).updateUserProfile(
                UserProfile.parse(new JSONObject().put("userId", 1001).put("firstName", "Anna")));
        CashmailReadFragment fragment = new CashmailReadFragment();
        AppCompatActivity activity = host(fragment, true);
        // Only one mail is read by user 1001 at the start.
        ListView list = loadedList(fragment.getView(), 1);

        list.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Coffee time, Anna", text(dialog, R.id.header_textview));
        assertEquals("You earned 0.05 with this mail", text(dialog, R.id.footer_textview));
        ((ListView) dialog.findViewById(R.id.lv_cashmail_banner_list)).performItemClick(null, 0, 0);
        assertEquals("https://www.example.com/coffee", shadowOf(activity).getNextStartedActivity().getDataString());

        // Marks mail 0 as read by 1001 straight in the stub's db, so onRefresh must fetch again to
        // go from 1 row to 2.
        api.stub.db.getJSONObject("banners").getJSONArray("cashmails").getJSONObject(0).getJSONArray("readBy").put(1001);
        fragment.onRefresh();
        loadedList(fragment.getView(), 2);
    }

    @Test
    public void readHtmlCashmailShowsAllOfItsMarkup() throws Exception {
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).updateUserProfile(
                UserProfile.parse(new JSONObject().put("userId", 1001).put("firstName", "Anna")));
        // Adding 1001 to this mail's readBy before hosting makes the read list hold two rows, and
        // the assertion shows that row 0 is this mail.
        JSONObject mail = api.stub.db.getJSONObject("banners").getJSONArray("cashmails").getJSONObject(2);
        mail.getJSONArray("readBy").put(1001);
        CashmailReadFragment fragment = new CashmailReadFragment();
        host(fragment, true);
        loadedList(fragment.getView(), 2).performItemClick(null, 0, 0);
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.wv_cashmail_banner_list);
        // the markup's colour (#) and percent sign reach the web view as they are
        assertEquals(mail.getString("htmlContent"), shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void updatedListMadeAgainShowsEachCashmailOnce() throws Exception {
        final UpdatedCashmailFragment fragment = new UpdatedCashmailFragment();
        AppCompatActivity activity = host(fragment, true);
        // No profile is stored in this test; it only waits for the first adapter.
        waitFor(() -> ((RecyclerView) fragment.getView().findViewById(R.id.rv_updatedcashmail)).getAdapter() != null);
        // Leaving and popping the back stack builds the view again, and the count of 4 checks that
        // the second build does not add the mails a second time.
        leave(activity);
        activity.getSupportFragmentManager().popBackStackImmediate();
        final RecyclerView list = fragment.getView().findViewById(R.id.rv_updatedcashmail);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getItemCount());
        // Index 3 is still the read mail, so the rebuilt list keeps unread mails before read ones.
        assertEquals("read", fragment.cashmails.get(3).emailStatus);
    }

    @Test
    public void updatedListShowsUnreadThenRead() throws Exception {
        final UpdatedCashmailFragment fragment = new UpdatedCashmailFragment();
        host(fragment, true);
        final RecyclerView list = fragment.getView().findViewById(R.id.rv_updatedcashmail);
        waitFor(() -> list.getAdapter() != null);
        // Four mails: unread first (index 0 "Garden week", index 2 unread), then the read "Autumn
        // coffee" at index 3.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Garden week", fragment.cashmails.get(0).campaignName);
        assertEquals("unread", fragment.cashmails.get(2).emailStatus);
        assertEquals("Autumn coffee", fragment.cashmails.get(3).campaignName);
        assertEquals("read", fragment.cashmails.get(3).emailStatus);
    }

    @Test
    public void signedOutTheListsShowNoCashmails() throws Exception {
        UpdatedCashmailFragment updated = new UpdatedCashmailFragment();
        host(updated, false);
        final TextView none = updated.getView().findViewById(R.id.txt_nocashmailFound);
        // The updated list shows an empty-state text view, so the test waits on its visibility
        // instead of an adapter count.
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("No cashmails found", none.getText().toString());

        CashmailListFragment unread = new CashmailListFragment();
        host(unread, false);
        // The unread list gets an adapter with zero rows, and its empty view shows the same text.
        loadedList(unread.getView(), 0);
        assertEquals("No cashmails found", ((TextView) unread.getView().findViewById(R.id.cashmail_item_empty)).getText().toString());
    }
}
