/*
 * Robolectric tests for the deal share list. open() hosts the fragment, keeps the activity in a
 * field, and waits until the recycler has an adapter and more than one laid-out child, so the
 * header row and the first deal both exist. Tests check those two rows and paging on scroll. They
 * also check the list after the back stack brings it back, the share intent's text, and a failure
 * toast when host gets false.
 */
package app.banners.ui;

import static app.banners.ui.BannerFragmentTest.host;
import static org.junit.Assert.assertEquals;
import static com.velderen.left_menu.account.AccountTestSupport.leave;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velderen.NuCash.NL.R;

import app.adapter.DealShareAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class DelenListFragmentTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    /**
     * Set by open(), and read by tests that inspect started activities or the back stack.
     */
    private AppCompatActivity activity;

    private RecyclerView open() throws Exception {
        DelenListFragment fragment = new DelenListFragment();
        activity = host(fragment, true);
        final RecyclerView list = fragment.getView().findViewById(R.id.delen_recyclerview);
        // Child 0 is the summary header and child 1 the first deal, so more than one child is
        // needed before getChildAt(1).
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
        return list;
    }

    @Test
    public void showsTheSummaryThenTheDealsAndFiveMoreOnScroll() throws Exception {
        RecyclerView list = open();
        assertEquals("Share and earn", ((TextView) list.getChildAt(0).findViewById(R.id.banners_delen_heading)).getText().toString());
        assertEquals("Bloemenhuis roses", ((TextView) list.getChildAt(1).findViewById(R.id.banners_delen_name)).getText().toString());
        // Ten items at first: the header plus the first page of deals.
        assertEquals(10, list.getAdapter().getItemCount());

        // Scrolling far past the end loads the next page; the adapter's itemCount field reads 14
        // afterwards.
        list.scrollBy(0, 10000);
        assertEquals(14, ((DealShareAdapter) list.getAdapter()).itemCount);
    }

    @Test
    public void comingBackToTheListShowsTheDealsAgain() throws Exception {
        open();
        leave(activity);
        activity.getSupportFragmentManager().popBackStackImmediate();
        // After the pop the view is new, so the list is looked up on the activity again instead of
        // reusing the old one.
        final RecyclerView list = activity.findViewById(R.id.delen_recyclerview);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void shareSendsTheUsersLinkToTheDeal() throws Exception {
        RecyclerView list = open();
        list.getChildAt(1).findViewById(R.id.banners_delen_share).performClick();
        // The share click starts a chooser, and the real send intent sits inside it under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text is the deal name, a space, then the share link with ref set to user id 1001.
        assertEquals("Bloemenhuis roses https://www.example.com/share/d1?ref=1001", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void signedOutTheListIsRefused() throws Exception {
        host(new DelenListFragment(), false);
        // The error text is read from resources, so the check follows whatever string the app
        // defines.
        String failed = RuntimeEnvironment.getApplication().getString(R.string.SOMETHING_WENT_WRONG_MSG);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
    }
}
