/*
 * Hosts the online subscription panel for a signed-in user and checks that the subscribe and
 * unsubscribe panels take turns being visible, both after button taps and when the user is already
 * marked as subscribed in the stubbed data.
 */
package app.subscription.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.velderen.NuCash.NL.R;
import com.velderen.left_menu.account.AccountTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class OnlinePanelFragmentTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    @Test
    public void subscribeAndUnsubscribeToggleThePanels() throws Exception {
        AccountTestSupport.signIn(api);
        AppCompatActivity activity = AccountTestSupport.host(OnlinePanelFragment.newInstance());
        View subscribe = activity.findViewById(R.id.ll_subscribe);
        View unsubscribe = activity.findViewById(R.id.ll_unsubscribe);
        // Before any tap only the subscribe panel is expected.
        assertEquals(View.GONE, unsubscribe.getVisibility());
        // The visibility checks follow the taps with no wait, so the panels must switch as soon as
        // a button is clicked.
        activity.findViewById(R.id.btn_subscribe).performClick();
        assertEquals(View.VISIBLE, unsubscribe.getVisibility());
        assertEquals(View.GONE, subscribe.getVisibility());
        activity.findViewById(R.id.btn_unsub).performClick();
        assertEquals(View.VISIBLE, subscribe.getVisibility());
        assertEquals(View.GONE, unsubscribe.getVisibility());
    }

    @Test
    public void aSubscribedUserSeesTheUnsubscribePanel() throws Exception {
        AccountTestSupport.signIn(api);
        // Marks user 1001 as subscribed before the fragment is hosted, so its first load already
        // sees the subscription.
        api.stub.db.getJSONObject("info").getJSONObject("subscriptions").put("1001", true);
        AppCompatActivity activity = AccountTestSupport.host(OnlinePanelFragment.newInstance());
        View unsubscribe = activity.findViewById(R.id.ll_unsubscribe);
        // The panel only changes after that load, so this waits instead of asserting straight
        // away.
        ApiStubRule.waitFor(() -> unsubscribe.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_subscribe).getVisibility());
    }
}
