/*
 * Checks the promo screens (competitions, testimonials and referral sharing), each hosted alone
 * for a user signed in before every test. Tests change the promo data in the stub db before
 * hosting, then read adapter counts and view visibility, or the intents and toasts that the share
 * buttons produce.
 */
package app.ui.promo;

import static com.velderen.left_menu.account.AccountTestSupport.host;
import static com.velderen.left_menu.account.AccountTestSupport.leave;
import static com.velderen.left_menu.account.AccountTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velderen.NuCash.NL.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class PromoScreensTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    @Before
    public void signInAnna() throws Exception {
        // Signs in through AccountTestSupport against this test's stub before each test.
        signIn(api);
    }

    @Test
    public void listsRunningAndFinishedCompetitions() throws Exception {
        AppCompatActivity activity = host(new CompetitionFragment());
        final RecyclerView list = activity.findViewById(R.id.rv_competition);
        waitFor(() -> list.getAdapter() != null);
        // two headers, two running competitions, one finished
        assertEquals(5, list.getAdapter().getItemCount());
        // The explanation shown is expected to be the app's string resource, unchanged.
        assertEquals(activity.getString(R.string.COMPETITION_EXPLANATION_STRING),
                ((TextView) activity.findViewById(R.id.competition_explanation)).getText().toString());
    }

    @Test
    public void withNoCompetitionsOnlyTheHeadersComeAndTheEmptyViewShows() throws Exception {
        // With an empty competitions array the headers alone would still give rows, so the test
        // checks the empty layout shows and the list container is gone.
        api.stub.db.getJSONObject("promo").put("competitions", new JSONArray());
        AppCompatActivity activity = host(new CompetitionFragment());
        waitFor(() -> activity.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.LADENACTIES_EMPTY_STRING),
                ((TextView) activity.findViewById(R.id.empty_view_no_data)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.container_rv_comp).getVisibility());
    }

    @Test
    public void listsTestimonialsAndShowsMoreOnScroll() throws Exception {
        JSONArray testimonials = api.stub.db.getJSONObject("promo").getJSONArray("testimonials");
        // With the one testimonial already stored this makes 20, more than a first page of 10 plus
        // a next page of 5, so the count 15 is reached without running out of data.
        for (int i = 0; i < 19; i++) {
            testimonials.put(new JSONObject().put("name", "Member " + i).put("title", "Title " + i)
                    .put("details", "Saved a lot").put("bespaard", "10").put("rating", 6));
        }
        AppCompatActivity activity = host(new TestimonialFragment());
        final RecyclerView list = activity.findViewById(R.id.rv_fragment_testimonial_recyclerview);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(10, list.getAdapter().getItemCount());
        // a window that shows three cards, scrolled to the end of the first ten
        list.getLayoutParams().height = list.getChildAt(0).getHeight() * 3;
        list.requestLayout();
        // At most four children means the smaller height has taken effect.
        waitFor(() -> list.getChildCount() <= 4);
        // A 10000 pixel scroll reaches the end of the first ten, where five more are expected to
        // load.
        list.scrollBy(0, 10000);
        waitFor(() -> list.getAdapter().getItemCount() == 15);
    }

    @Test
    public void comingBackToTestimonialsShowsTheListFetchedAgain() throws Exception {
        final AppCompatActivity activity = host(new TestimonialFragment());
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.rv_fragment_testimonial_recyclerview)).getAdapter() != null);
        // Adds a second testimonial after the first load, so only a fresh fetch on return can show
        // 2.
        api.stub.db.getJSONObject("promo").getJSONArray("testimonials").put(new JSONObject().put("name", "Cor de Vries")
                .put("title", "Easy savings").put("details", "Saved on shoes").put("bespaard", "5").put("rating", 7));
        // leave moves to another screen; popping the back stack returns to the testimonials with a
        // new view, looked up again below.
        leave(activity);
        activity.getSupportFragmentManager().popBackStackImmediate();
        final RecyclerView list = activity.findViewById(R.id.rv_fragment_testimonial_recyclerview);
        waitFor(() -> list.getAdapter() != null);
        // The one stored testimonial plus the one added shows the list was fetched again, not
        // restored from before.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void showsTheReferralTextAndSharesTheReferralLink() throws Exception {
        AppCompatActivity activity = host(new ReferralFragment());
        final TextView heading = activity.findViewById(R.id.refferlheadingtext);
        // The heading text arrives from the stub, so the test waits for it before pressing any
        // button.
        waitFor(() -> heading.getText().toString().equals("Invite your friends"));
        activity.findViewById(R.id.refferelemailbutton).performClick();
        // The mail button is expected to start a chooser, whose wrapped intent sits under
        // EXTRA_INTENT; that intent's text must contain the referral link.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.rewardportal.example/u/25005"));
        activity.findViewById(R.id.refferelfaceboookbutton).performClick();
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The second share button's wrapped text must end with the same link.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://www.rewardportal.example/u/25005"));
        activity.findViewById(R.id.refferelwhatsappbutton).performClick();
        // The third button is expected to show the WHATS_APP_ERROR toast when that app cannot be
        // started.
        assertEquals(activity.getString(R.string.WHATS_APP_ERROR), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTwitterButtonTweetsTheReferralTextAndLink() throws Exception {
        AppCompatActivity activity = host(new ReferralFragment());
        activity.findViewById(R.id.reffereltwitterbutton).performClick();
        // The expected data is the tweet intent address with the referral text and link passed
        // through Uri.encode, so spaces and the link's punctuation arrive percent-escaped.
        assertEquals("https://twitter.com/intent/tweet?text=" + android.net.Uri.encode("Join me and get cashback on your purchases https://www.rewardportal.example/u/25005"),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
