/*
 * One Robolectric test signs in, hosts the DalveDor fragment, and waits until its web view has
 * been loaded with HTML data holding the greeting for Anna. It then calls the view's WebViewClient
 * with a link, checking that the call returns true and starts WebDisplayActivity with the link in
 * the extra "url".
 */
package app.dalvedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.velderen.NuCash.NL.R;
import com.velderen.app.WebDisplayActivity;
import com.velderen.left_menu.account.AccountTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class DalveDorFragmentTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    @Test
    public void showsTheServersPageAndOpensItsLinksInTheWebScreen() throws Exception {
        AccountTestSupport.signIn(api);
        DalveDorFragment fragment = new DalveDorFragment();
        AppCompatActivity activity = AccountTestSupport.host(fragment);
        WebView webView = activity.findViewById(R.id.webview_dalvedor);
        final ShadowWebView web = shadowOf(webView);
        // The page comes from the stub asynchronously, so the test polls until data has been
        // loaded.
        waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("Spin the wheel, Anna!"));

        // A true result means the web view does not load the link itself, and the started activity
        // below shows it instead.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.dalvedor.example/spin"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebDisplayActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://www.dalvedor.example/spin", opened.getStringExtra("url"));
    }
}
