/*
 * Opens RewardPopupDialog on a plain activity and checks that it shows the RewardInfo description.
 * It then presses activate and waits for the server's reply to replace that text. It finally
 * checks that the floating button is visible and that the stub's user record is active with a
 * balance of 15.0.
 */
package com.velderen.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stub.ApiStubRule.waitFor;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;

import app.core.model.RewardInfo;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class RewardPopupDialogTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    @Test
    public void activatingShowsTheServersAnswerAndCreditsTheReward() throws Exception {
        // The static user id and Basic token are set directly; this test saves no session.
        AppState.userId = 1001;
        AppState.authToken = AppUtils.buildAuthToken("anna@example.com", "secret12");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RewardInfo info = new RewardInfo();
        info.title = "Welcome bonus";
        info.description = "Activate your welcome bonus";
        RewardPopupDialog popup = new RewardPopupDialog(activity, info);
        final TextView description = popup.dialog.findViewById(R.id.txt_reward_desc);
        assertEquals("Activate your welcome bonus", description.getText().toString());

        popup.dialog.findViewById(R.id.btn_reward_activate).performClick();
        // The reply is written into the same description view, so polling its text detects when
        // the request completed.
        waitFor(() -> description.getText().toString().startsWith("Your Welcome bonus is active"));
        assertEquals(View.VISIBLE, popup.dialog.findViewById(R.id.fab_reward_popup_dailogue).getVisibility());
        JSONObject anna = api.stub.findUser("anna@example.com");
        assertTrue(anna.getBoolean("rewardActive"));
        // Doubles are compared with a tolerance of 0.001.
        assertEquals(15.0, anna.getDouble("balance"), 0.001);
    }
}
