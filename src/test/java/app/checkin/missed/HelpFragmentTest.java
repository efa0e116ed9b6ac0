/*
 * Robolectric tests for the help fragment's three tabs (contact, missed check-in and tickets),
 * plus the contact and ticket fragments hosted alone. Tests sign in through AccountTestSupport,
 * fill fields, press submit, and poll the stub's info.tickets or info.missedCheckIns array until
 * the write appears. openHelp waits until a view from each tab exists and checks that there are
 * three tabs. Other tests rebuild the contact view and remove the ticket fragment while it loads.
 */
package app.checkin.missed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velderen.NuCash.NL.R;
import com.velderen.left_menu.account.AccountTestSupport;
import com.velderen.left_menu.help.activities.HelpTicketDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    /**
     * org.json hands back the stored array, so lambdas passed to waitFor see entries the stub adds
     * after this call.
     */
    private JSONArray tickets() throws Exception {
        return api.stub.db.getJSONObject("info").getJSONArray("tickets");
    }

    private AppCompatActivity openHelp() throws Exception {
        AccountTestSupport.signIn(api);
        final AppCompatActivity activity = AccountTestSupport.host(new HelpFragment());
        // Each of the three views belongs to a different tab, so the wait ends only once the pager
        // has built all of them.
        waitFor(() -> activity.findViewById(R.id.sp_fragment_help_contact_topic) != null
                && activity.findViewById(R.id.info_missed_checkin_shop) != null
                && activity.findViewById(R.id.fragment_help_ticket_listview) != null);
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tablayout_fragment_help)).getTabCount());
        return activity;
    }

    @Test
    public void contactTabSendsAMessageOnATopicAndItBecomesATicket() throws Exception {
        AppCompatActivity activity = openHelp();
        ((ViewPager) activity.findViewById(R.id.pager_fragment_help)).setCurrentItem(0);
        final Spinner topics = activity.findViewById(R.id.sp_fragment_help_contact_topic);
        waitFor(() -> topics.getAdapter() != null);
        assertEquals(2, topics.getAdapter().getCount()); // the "missed" page's topic is left out
        // Topic 1 is the one saved as subject "My account" below.
        topics.setSelection(1);
        EditText report = activity.findViewById(R.id.fragment_help_contact_report_edit_text);

        // " a " has three characters counted raw yet gets the length error, so the spaces do not
        // count toward the limit.
        report.setText(" a ");
        activity.findViewById(R.id.fragment_help_contact_submit_button).performClick();
        assertEquals("The message must have 3 to 500 characters", report.getError().toString());

        report.setText("Please close my old account");
        activity.findViewById(R.id.fragment_help_contact_submit_button).performClick();
        // The stub starts with three tickets, so the new one lands at index 3.
        waitFor(() -> tickets().length() == 4);
        JSONObject ticket = tickets().getJSONObject(3);
        assertEquals("My account", ticket.getString("subject"));
        assertEquals("New", ticket.getString("status"));
        assertEquals("Your message is sent as ticket 100", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactTopicsShowOnceWhenTheTabIsMadeAgain() throws Exception {
        AccountTestSupport.signIn(api);
        final AppCompatActivity activity = AccountTestSupport.host(new ContactFragment());
        // Waits for the first build before leaving, so the rebuild below starts from a filled
        // spinner.
        waitFor(() -> ((Spinner) activity.findViewById(R.id.sp_fragment_help_contact_topic)).getAdapter() != null);
        AccountTestSupport.leave(activity);
        activity.getSupportFragmentManager().popBackStackImmediate();
        final Spinner topics = activity.findViewById(R.id.sp_fragment_help_contact_topic);
        waitFor(() -> topics.getAdapter() != null);
        // After the view is made again it still holds 2 topics, not a second set appended.
        assertEquals(2, topics.getAdapter().getCount());
    }

    @Test
    public void ticketsThatArriveAfterLeavingAreLeftAlone() throws Exception {
        AccountTestSupport.signIn(api);
        HelpTicketsFragment tickets = new HelpTicketsFragment();
        AppCompatActivity activity = AccountTestSupport.host(tickets);
        final View progress = activity.findViewById(R.id.fragment_help_ticket_progress_container);
        // Removes the fragment right after hosting while its ticket load may still be pending; the
        // progress view was fetched before removal and must still end up GONE.
        activity.getSupportFragmentManager().beginTransaction().remove(tickets).commitNow();
        waitFor(() -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void missedCheckInTabReportsAPurchase() throws Exception {
        AppCompatActivity activity = openHelp();
        ((ViewPager) activity.findViewById(R.id.pager_fragment_help)).setCurrentItem(1);
        ((EditText) activity.findViewById(R.id.info_missed_checkin_shop)).setText("Bloemenhuis");
        ((EditText) activity.findViewById(R.id.info_missed_checkin_order_number)).setText("A-1234");
        ((EditText) activity.findViewById(R.id.info_missed_checkin_order_date)).setText("01-03-2024");
        activity.findViewById(R.id.info_missed_checkin_submit).performClick();
        // Submitting without an amount only shows this toast; the next step's count of 1 shows
        // nothing was stored.
        waitFor(() -> "Please enter the order amount".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) activity.findViewById(R.id.info_missed_checkin_amount)).setText("25.50");
        activity.findViewById(R.id.info_missed_checkin_submit).performClick();
        final JSONArray reports = api.stub.db.getJSONObject("info").getJSONArray("missedCheckIns");
        waitFor(() -> reports.length() == 1);
        assertEquals("A-1234", reports.getJSONObject(0).getString("orderNumber"));
        // The typed "25.50" is stored as the number 25.5.
        assertEquals(25.5, reports.getJSONObject(0).getDouble("amount"), 0.001);
    }

    @Test
    public void ticketsTabGroupsPendingAndClosedAndOpensATicket() throws Exception {
        AppCompatActivity activity = openHelp();
        final ExpandableListView list = activity.findViewById(R.id.fragment_help_ticket_listview);
        waitFor(() -> list.getExpandableListAdapter() != null);
        // Group 0 (pending) and group 1 (closed) each hold one ticket.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));

        list.expandGroup(1);
        // Group 0 stays collapsed, so with group 1 expanded the flat positions are group 0's
        // header at 0, group 1's header at 1, and its closed ticket at 2.
        list.performItemClick(null, 2, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        HelpTicketDetailActivity detail = Robolectric.buildActivity(HelpTicketDetailActivity.class, intent).setup().get();
        assertEquals("Please change my e-mail address.",
                ((TextView) detail.findViewById(R.id.info_help_ticket_detail_message)).getText().toString());
        // The status line is the date, two spaces, then the status.
        assertEquals("10-01-2024  Closed", ((TextView) detail.findViewById(R.id.info_help_ticket_detail_status)).getText().toString());
    }
}
