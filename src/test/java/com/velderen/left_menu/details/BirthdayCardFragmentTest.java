/*
 * Robolectric tests of BirthdayCardFragment against the API stub. For a user without a date of
 * birth, a date typed as day-month-year is sent and stored by the stub as year-month-day, after
 * which the session profile changes and the field hides. An empty date is refused with a toast. A
 * user whose fixture already has a date sees the remaining-days view instead of the update button.
 */
package com.velderen.left_menu.details;

import static com.velderen.left_menu.account.AccountTestSupport.host;
import static com.velderen.left_menu.account.AccountTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static stub.ApiStubRule.waitFor;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velderen.NuCash.NL.R;

import app.core.data.SessionManager;
import app.model.UserProfile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class BirthdayCardFragmentTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    /** Anna, signed in, without a date of birth here and at the stand-in. */
    private AppCompatActivity openWithoutDateOfBirth() throws Exception {
        // The date is cleared both in the stub and in the session profile, so that the fragment
        // and the server agree that none is set.
        signIn(api);
        api.stub.findUser("anna@example.com").put("dateOfBirth", "");
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        UserProfile profile = session.getUserProfile();
        profile.dateOfBirth = "";
        session.updateUserProfile(profile);
        return host(new BirthdayCardFragment());
    }

    @Test
    public void aUserWithoutDateOfBirthPicksAndSubmitsOne() throws Exception {
        AppCompatActivity activity = openWithoutDateOfBirth();
        TextView dob = activity.findViewById(R.id.txt_fragment_birthday_card_dob_edit_field);
        assertEquals(View.VISIBLE, dob.getVisibility());
        dob.setText("12-04-1990");
        activity.findViewById(R.id.btn_fragment_birthday_card_update_account).performClick();
        // The stub stores the date reordered as year-month-day.
        waitFor(() -> api.stub.findUser("anna@example.com").getString("dateOfBirth").equals("1990-04-12"));
        // The session profile's status changes to 1 once the date is accepted, and the input field
        // is then hidden.
        waitFor(() -> SessionManager.getInstance(activity).getUserProfile().getDobStatus() == 1);
        assertEquals(View.GONE, dob.getVisibility());
    }

    @Test
    public void anEmptyDateIsNotSent() throws Exception {
        AppCompatActivity activity = openWithoutDateOfBirth();
        activity.findViewById(R.id.btn_fragment_birthday_card_update_account).performClick();
        assertEquals(activity.getString(R.string.ENTER_DOB_STRING), ShadowToast.getTextOfLatestToast());
        // The stub's date stays empty because nothing was sent.
        assertEquals("", api.stub.findUser("anna@example.com").getString("dateOfBirth"));
    }

    @Test
    public void aUserWithDateOfBirthSeesItSet() throws Exception {
        signIn(api);
        AppCompatActivity activity = host(new BirthdayCardFragment());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_fragment_birthday_card_no_of_day_remains).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_fragment_birthday_card_update_account).getVisibility());
        // The session profile keeps the date in the day-month-year form.
        assertEquals("12-04-1990", SessionManager.getInstance(activity).getUserProfile().dateOfBirth);
    }
}
