/*
 * Robolectric test that the news list loads three items from the stubbed API, newest first, and
 * that a tap on a row opens the detail activity with that item passed as a serializable extra.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.velderen.NuCash.NL.R;
import com.velderen.left_menu.account.AccountTestSupport;
import com.velderen.left_menu.general.activities.NewsDetailActivity;

import app.model.NewsItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    @Test
    public void listsNewsNewestFirstAndOpensTheArticle() throws Exception {
        AccountTestSupport.signIn(api);
        NewsFragment fragment = new NewsFragment();
        AppCompatActivity activity = AccountTestSupport.host(fragment);
        final ListView list = fragment.getView().findViewById(R.id.fragment_news_list);
        // The adapter is set only once the response arrives, so the count is read after it exists.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // Row 0 holds the newest item and row 2, the last of three, the oldest.
        assertEquals("Double cashback weekend", ((NewsItem) list.getAdapter().getItem(0)).title);
        assertEquals("Welcome to the new app", ((NewsItem) list.getAdapter().getItem(2)).title);

        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
        // Row 0 is the item with id 2, and the detail screen receives that whole item under the
        // "NewsDetail" key.
        assertEquals(2, ((NewsItem) opened.getSerializableExtra("NewsDetail")).id);
    }
}
