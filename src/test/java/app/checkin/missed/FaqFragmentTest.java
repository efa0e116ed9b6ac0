/*
 * Robolectric tests for the FAQ fragment hosted through AccountTestSupport, whose pager holds a
 * top-questions list and a categories list. Each test waits for the categories list view, then for
 * the adapter it needs, and clicks a row. It then builds the activity the click started from the
 * captured intent, so the path from click to the shown answer or question list is checked end to
 * end.
 */
package app.checkin.missed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.velderen.NuCash.NL.R;
import com.velderen.left_menu.account.AccountTestSupport;
import com.velderen.left_menu.help.activities.FAQAnswerActivity;
import com.velderen.left_menu.help.activities.FAQsCategoryQuestionsActivity;

import app.model.Faq;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class FaqFragmentTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    @Test
    public void topQuestionsMostAskedFirstOpenTheirAnswer() throws Exception {
        final AppCompatActivity activity = AccountTestSupport.host(new FaqFragment());
        // Waiting for the categories list first shows the pager has made its pages before the top
        // list is looked up.
        waitFor(() -> activity.findViewById(R.id.fragment_faqs_categories_mainListView) != null);
        final ListView list = activity.findViewById(R.id.fragment_top_faqs_mainListView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("When can I cash out?", ((Faq) list.getAdapter().getItem(0)).question);

        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Building the answer screen from the captured intent checks that the intent carries
        // enough for it to show the answer text.
        FAQAnswerActivity answer = Robolectric.buildActivity(FAQAnswerActivity.class, intent).setup().get();
        assertEquals("Once your balance reaches 10 euro.",
                ((TextView) answer.findViewById(R.id.info_faq_answer_answer)).getText().toString());
    }

    @Test
    public void aCategoryListsItsQuestionsEachOpeningItsAnswer() throws Exception {
        final AppCompatActivity activity = AccountTestSupport.host(new FaqFragment());
        waitFor(() -> activity.findViewById(R.id.fragment_faqs_categories_mainListView) != null);
        ((ViewPager) activity.findViewById(R.id.pager_fragment_faq)).setCurrentItem(1);
        final ListView categories = activity.findViewById(R.id.fragment_faqs_categories_mainListView);
        waitFor(() -> categories.getAdapter() != null);
        // Category 1 is "Payouts", the row clicked next.
        assertEquals("Payouts", ((Faq) categories.getAdapter().getItem(1)).name);

        categories.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The question screen is built from the category intent and loads its own list, so the
        // test waits for that adapter too.
        FAQsCategoryQuestionsActivity questions = Robolectric.buildActivity(FAQsCategoryQuestionsActivity.class, intent).setup().get();
        final ListView list = questions.findViewById(R.id.info_faq_questions_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        // The second question's click passes its answer text in the extra "a".
        assertEquals("About five working days.", shadowOf(questions).getNextStartedActivity().getStringExtra("a"));
    }
}
