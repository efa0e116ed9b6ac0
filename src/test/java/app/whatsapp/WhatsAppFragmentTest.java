/*
 * Drives WhatsAppFragment against the ApiStubRule server. It signs in through AccountTestSupport
 * and hosts the fragment, then waits for the web view to load its HTML and for the number dialog
 * to appear. It then checks that a too-short number is refused on the field and that an accepted
 * number is written to the stub's database under user 1001.
 */
package app.whatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velderen.NuCash.NL.R;
import com.velderen.left_menu.account.AccountTestSupport;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class WhatsAppFragmentTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    @Test
    public void showsThePageThenSendsThePhoneNumberTheUserConfirms() throws Exception {
        AccountTestSupport.signIn(api);
        AppCompatActivity activity = AccountTestSupport.host(new WhatsAppFragment());
        final ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.wtsp_webview_id));
        // The page is loaded with loadDataWithBaseURL after the fragment starts, so waitFor polls
        // the shadow until it records a load instead of asserting at once.
        waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("Deals on WhatsApp"));

        // The condition also requires the number field, so a latest dialog with another layout
        // does not satisfy it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.edit_mob_no) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Get our best deals on WhatsApp", ((TextView) dialog.findViewById(R.id.txt_desc1)).getText().toString());
        EditText number = dialog.findViewById(R.id.edit_mob_no);
        assertEquals("+31612345678", number.getText().toString());

        number.setText("12345");
        dialog.findViewById(R.id.btn_send).performClick();
        // "12345" has five digits, below the eight-digit minimum named in the message, so the
        // click sets an error on the field instead of sending.
        assertEquals("A phone number has 8 to 15 digits", number.getError().toString());

        number.setText("+31687654321");
        dialog.findViewById(R.id.btn_send).performClick();
        // numbers is the live object inside the stub's database, so waitFor sees the write when
        // the request arrives; the key "1001" is the user id set by signIn.
        final JSONObject numbers = api.stub.db.getJSONObject("info").getJSONObject("whatsappNumbers");
        waitFor(() -> numbers.has("1001"));
        assertEquals("+31687654321", numbers.getString("1001"));
    }
}
