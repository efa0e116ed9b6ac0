/*
 * Robolectric tests of the info pages. Privacy, terms, disclaimer and impressum all render HTML
 * fetched from the stubbed API into the same WebView id, and the how-it-works screens show a video
 * and a list of steps. The HTML is read from ShadowWebView's last loadDataWithBaseURL call, so
 * these tests pass only while the pages load their content that way and not by URL.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.velderen.NuCash.NL.R;
import com.velderen.app.HomeActivity;
import com.velderen.left_menu.account.AccountTestSupport;

import app.model.HowItWorksItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    @org.junit.Before
    public void startOfTheApp() {
        // the page's URL is read before its request sets the endpoints, as after sign-in
        app.callback2.ApiEndpoints.initUrls();
    }

    @Test
    public void homeMenuOpensThePrivacyPageFromTheApi() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView menu = home.findViewById(R.id.home_menu);
        // Every menu row is scanned for the "Privacy" label and clicked at its position, so the
        // test depends on that exact English text.
        for (int i = 0; i < menu.getCount(); i++) {
            if ("Privacy".equals(menu.getItemAtPosition(i))) {
                menu.performItemClick(null, i, i);
            }
        }
        // The page fragment is added asynchronously, so the WebView must exist before its shadow
        // is taken.
        waitFor(() -> home.findViewById(R.id.fragment_privacy_disclaimer_conditions_webview) != null);
        final ShadowWebView web = shadowOf((WebView) home.findViewById(R.id.fragment_privacy_disclaimer_conditions_webview));
        // The HTML arrives only after the API answers, so the test waits until loadDataWithBaseURL
        // has been called.
        waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        String html = web.getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<h2>Privacy</h2>\n<p>NuCash keeps your data safe."));
        // The body must keep its anchor markup, so the link in the document stays a link and is
        // not shown as plain text.
        assertTrue(html, html.contains("href=\"https://www.portal.example/privacy\""));
    }

    @Test
    public void eachLegalPageLoadsItsOwnDocument() throws Exception {
        // The three legal pages share LegalDocumentFragment and differ only in the document they
        // request, so each must start with its own heading.
        LegalDocumentFragment[] pages = {new LegalPages.Terms(), new LegalPages.Disclaimer(), new LegalPages.Impressum()};
        String[] titles = {"<h2>Terms and conditions</h2>", "<h2>Disclaimer</h2>", "<h2>Impressum</h2>"};
        for (int i = 0; i < pages.length; i++) {
            // Each page gets its own host activity, so the WebView found belongs to the page that
            // was just added.
            AppCompatActivity activity = AccountTestSupport.host(pages[i]);
            final ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.fragment_privacy_disclaimer_conditions_webview));
            waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
            assertTrue(web.getLastLoadDataWithBaseURL().data.startsWith(titles[i]));
        }
    }

    @Test
    public void howItWorksLinksWithNoAddressOpenNothing() throws Exception {
        // With checkActivities on, Robolectric throws if an intent resolves to no activity, so the
        // null check below shows that the click started nothing at all.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppCompatActivity activity = AccountTestSupport.host(new HowItWorksFragment());
        activity.findViewById(R.id.txt_how_it_works2_header_title_link1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void howItWorksShowsItsStepsAndTheVideo() throws Exception {
        AppCompatActivity activity = AccountTestSupport.host(new HowItWorksFragment());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_how_it_work2_video).getVisibility());

        // The list fragment is hosted on its own, apart from the main fragment checked above.
        HowItWorksListFragment list = new HowItWorksListFragment();
        AccountTestSupport.host(list);
        ListView rows = list.getView().findViewById(R.id.fragment_how_it_works_list);
        assertEquals(4, rows.getAdapter().getCount()); // the video header and three steps
        // Position 2 is the second step, because the video header takes position 0.
        assertEquals("Collect cashback", ((HowItWorksItem) rows.getAdapter().getItem(2)).title);
    }
}
