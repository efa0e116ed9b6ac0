/*
 * Robolectric tests of AccountTerminateFragment against the API stub. Before each test the user is
 * signed in and the fragment hosted. Once the question text has loaded, submit is pressed once to
 * show the reason options. A second submit then opens a confirmation alert. Its buttons are
 * pressed through click(), which also runs the posted main-thread work. The tests check closing
 * the account with a reason, the text some reasons require, the reward for staying taken only
 * once, and a reason list whose first entry asks for text.
 */
package com.velderen.left_menu.details;

import static com.velderen.left_menu.account.AccountTestSupport.host;
import static com.velderen.left_menu.account.AccountTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velderen.NuCash.NL.R;
import com.velderen.app.SplashScreen;

import app.core.data.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class AccountTerminateFragmentTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    private AppCompatActivity activity;
    private JSONObject anna;

    @Before
    public void open() throws Exception {
        signIn(api);
        // The user's JSON record is kept so the tests can read the status, balance and reason the
        // stub stores.
        anna = api.stub.findUser("anna@example.com");
        activity = host(new AccountTerminateFragment());
        TextView question = activity.findViewById(R.id.txt_fragment_account_terminate_question);
        waitFor(() -> question.getText().toString().equals("Why do you want to leave?"));
        activity.findViewById(R.id.btn_fragment_account_terminate_submit).performClick();
        RadioGroup options = activity.findViewById(R.id.rg_fragment_account_terminate_alloptions);
        // The fixture's reasons give two option views once they are shown.
        waitFor(() -> options.getChildCount() == 2);
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Button handlers post their follow-up work to the main looper. Idling it runs that work
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void closesTheAccountWithTheChosenReasonAndGoesBackToTheSplash() throws Exception {
        assertEquals(View.VISIBLE, question().getVisibility());
        activity.findViewById(R.id.btn_fragment_account_terminate_submit).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> anna.getString("accountStatus").equals("terminated"));
        String done = activity.getString(R.string.TERMINATE_SUCCESS_STRING);
        // After the account is closed a second alert shows the success text. Its OK starts the
        // splash screen and ends the session.
        waitFor(() -> done.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(SplashScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SessionManager.getInstance(activity).isLoggedIn());
    }

    private View question() {
        return activity.findViewById(R.id.txt_fragment_account_terminate_question);
    }

    @Test
    public void aReasonThatAsksForTextNeedsIt() throws Exception {
        ((RadioGroup) activity.findViewById(R.id.rg_fragment_account_terminate_alloptions)).check(2);
        activity.findViewById(R.id.btn_fragment_account_terminate_submit).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Please tell us why you leave".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("active", anna.getString("accountStatus"));
    }

    @Test
    public void theRewardForStayingIsTakenOnce() throws Exception {
        TextView reactivate = activity.findViewById(R.id.btn_fragment_account_reactivate_submit);
        // The offer is shown with a no-break space between the euro sign and 5,00.
        assertEquals("Stay and get €\u00a05,00", reactivate.getText().toString());
        reactivate.performClick();
        // Staying adds the 5.00 reward to the 12.50 balance, giving 17.50.
        waitFor(() -> anna.getDouble("balance") == 17.5);
        // A second press must not pay again and is answered with a toast.
        reactivate.performClick();
        waitFor(() -> "You already took the offer for staying".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFirstReasonThatAsksForTextTakesItAndATakenOfferIsSaid() throws Exception {
        // The flag marks the reward as already taken. The first reason is replaced by one that
        // needs text, and a new fragment is hosted so it loads these changes.
        anna.put("rewardTaken", true);
        JSONArray reasons = api.stub.db.getJSONObject("details").getJSONArray("reasons");
        reasons.put(0, new JSONObject().put("id", 3).put("label", "Something else").put("inputFlag", 1));
        activity = host(new AccountTerminateFragment());
        waitFor(() -> ((TextView) question()).getText().toString().equals("Why do you want to leave?"));
        activity.findViewById(R.id.btn_fragment_account_terminate_submit).performClick();
        RadioGroup options = activity.findViewById(R.id.rg_fragment_account_terminate_alloptions);
        // Three children are expected here: the options plus the text field of the reason that
        // asks for text.
        waitFor(() -> options.getChildCount() == 3);
        TextView taken = activity.findViewById(R.id.txt_fragment_account_terminate_alreadyavail);
        assertEquals(View.VISIBLE, taken.getVisibility());
        assertEquals("You already took the offer for staying.", taken.getText().toString().trim());
        // The text field's position among the options isn't fixed, so each child is checked and
        // any EditText is filled.
        for (int i = 0; i < options.getChildCount(); i++) {
            if (options.getChildAt(i) instanceof EditText) {
                ((EditText) options.getChildAt(i)).setText("Too many e-mails");
            }
        }
        activity.findViewById(R.id.btn_fragment_account_terminate_submit).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> anna.getString("accountStatus").equals("terminated"));
        // The stored reason is the option label and the typed text, joined by a space.
        assertEquals("Something else Too many e-mails", anna.getString("terminationReason"));
    }
}
