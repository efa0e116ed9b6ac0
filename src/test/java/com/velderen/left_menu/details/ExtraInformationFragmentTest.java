/*
 * Drives the extra-information screen hosted in an activity: each test signs in against the
 * stubbed API, waits for the question list to show two rows, picks spinner answers row by row and
 * presses submit. Results are read back from the stub's "details" data, where answers are grouped
 * under the user's id and then under each question's id.
 */
package com.velderen.left_menu.details;

import static com.velderen.left_menu.account.AccountTestSupport.host;
import static com.velderen.left_menu.account.AccountTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.velderen.NuCash.NL.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class ExtraInformationFragmentTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    private AppCompatActivity activity;
    private ListView list;

    @Before
    public void open() throws Exception {
        signIn(api);
        activity = host(new ExtraInformationFragment());
        list = activity.findViewById(R.id.lv_fragment_extra_information_List);
        // The list is usable only once the adapter is set and both rows are laid out, because
        // answer reaches each row through getChildAt.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
    }

    /**
     * Selects option index option in row question, then idles the main looper so that the
     * spinner's selection listener runs before the next step.
     */
    private void answer(int question, int option) {
        ((Spinner) list.getChildAt(question).findViewById(R.id.sp_details_question_row_answer)).setSelection(option);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void answersTheQuestionsAndSubmitsThem() throws Exception {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_fragment_extra_information_submit).getVisibility());
        answer(0, 2);
        answer(1, 1);
        activity.findViewById(R.id.btn_fragment_extra_information_submit).performClick();
        JSONObject answers = api.stub.db.getJSONObject("details").getJSONObject("answers");
        waitFor(() -> answers.has("1001"));
        // Option 2 of the first row is stored as "2" under question id "1", while option 1 of the
        // second row is stored as "Yes" under "2".
        assertEquals("2", answers.getJSONObject("1001").getString("1"));
        assertEquals("Yes", answers.getJSONObject("1001").getString("2"));
    }

    @Test
    public void anUnansweredQuestionStopsTheSubmit() throws Exception {
        // Only the first row gets an answer and the second keeps its initial selection, so submit
        // must show the toast and store nothing.
        answer(0, 1);
        activity.findViewById(R.id.btn_fragment_extra_information_submit).performClick();
        assertEquals("Please Answer All Questions Before Submit", ShadowToast.getTextOfLatestToast());
        assertEquals(0, api.stub.db.getJSONObject("details").getJSONObject("answers").length());
    }
}
