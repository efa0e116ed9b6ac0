/*
 * Tests the news article screen and its comment list. start builds a NewsItem with an id, title,
 * date and HTML content, passes it as the "NewsDetail" extra along with a screen title, and runs
 * NewsDetailActivity through setup. open returns only the activity. Comments are read back from
 * the stub's "info" comments array, which holds three entries before anything is posted.
 */
package com.velderen.left_menu.general.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.velderen.NuCash.NL.R;
import com.velderen.app.WebDisplayActivity;
import com.velderen.left_menu.account.AccountTestSupport;

import app.model.NewsItem;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    private NewsDetailActivity open(int id) {
        return start(id).get();
    }

    /**
     * The returned controller lets a test drive later lifecycle steps on the same activity, and
     * the link test uses it to background and restore the screen.
     */
    private ActivityController<NewsDetailActivity> start(int id) {
        NewsItem item = new NewsItem();
        item.id = id;
        item.title = "Double cashback weekend";
        item.date = "20-03-2024";
        item.content = "<p>Text <a href=\"/x\">link</a></p>";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
                .putExtra("NewsDetail", item).putExtra("title", "News");
        return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup();
    }

    private JSONArray comments() throws Exception {
        return api.stub.db.getJSONObject("info").getJSONArray("comments");
    }

    @Test
    public void showsTheArticleWithTwoCommentPreviewsAndPostsAComment() throws Exception {
        AccountTestSupport.signIn(api);
        NewsDetailActivity activity = open(2);
        final TextView link = activity.findViewById(R.id.activity_news_comments_link);
        waitFor(() -> link.getVisibility() == View.VISIBLE);
        // Article id 2 has three comments in the stub. The link shows that count, and the first
        // preview shows the first comment's text.
        assertEquals("3 comments", link.getText().toString());
        assertEquals("Great, I will shop this weekend!",
                ((TextView) activity.findViewById(R.id.inc_first_comment).findViewById(R.id.comment)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.inc_second_comment).getVisibility());
        // The relative href in the content is rewritten to an absolute address on the site before
        // the HTML is handed to the WebView.
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.activity_news_complete_webview)).getLastLoadData().data
                .contains("href=\"https://www.cashback.example/x"));

        ((EditText) activity.findViewById(R.id.et_activity_news_comments_list_message_text)).setText("Nice offer, thanks a lot");
        activity.findViewById(R.id.btn_fab_add_comment).performClick();
        // Posting takes the link text from "3 comments" to "4 comments", and the new entry at
        // index 3 carries the signed-in user's first name.
        waitFor(() -> "4 comments".equals(link.getText().toString()));
        assertEquals("Anna", comments().getJSONObject(3).getString("userName"));
    }

    @Test
    public void theArticlesLinkOpensTheWebScreenEachTimeItIsTapped() throws Exception {
        AccountTestSupport.signIn(api);
        ActivityController<NewsDetailActivity> controller = start(2);
        WebView web = controller.get().findViewById(R.id.activity_news_complete_webview);
        for (int tap = 0; tap < 2; tap++) {
            // Each tap on the link must be consumed by the WebView client, which returns true and
            // starts WebDisplayActivity instead of loading the page inside the WebView.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.cashback.example/x"));
            assertEquals(WebDisplayActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
            // The activity is sent to the background and brought back before the second tap, so
            // link handling must still work after a restart.
            controller.pause().stop().restart().start().resume();
        }
    }

    @Test
    public void aShortCommentIsRefusedAndNotSent() throws Exception {
        AccountTestSupport.signIn(api);
        NewsDetailActivity activity = open(1);
        ((EditText) activity.findViewById(R.id.et_activity_news_comments_list_message_text)).setText("Too short");
        // "Too short" has 9 characters, one below the 10 to 299 range, so the toast appears and
        // the stub still holds its three comments.
        activity.findViewById(R.id.btn_fab_add_comment).performClick();
        assertEquals("A comment must have 10 to 299 characters", ShadowToast.getTextOfLatestToast());
        assertEquals(3, comments().length());
    }

    @Test
    public void theCommentListShowsAllCommentsAndAPostedOne() throws Exception {
        AccountTestSupport.signIn(api);
        NewsDetailActivity detail = open(2);
        final TextView link = detail.findViewById(R.id.activity_news_comments_link);
        waitFor(() -> link.getVisibility() == View.VISIBLE);
        // Tapping the count link starts NewsCommentsListActivity, and the started intent is reused
        // to build it.
        link.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        NewsCommentsListActivity activity = Robolectric.buildActivity(NewsCommentsListActivity.class, intent).setup().get();
        final ListView list = activity.findViewById(R.id.activity_news_comments_list);
        assertEquals(3, list.getAdapter().getCount());

        ((EditText) activity.findViewById(R.id.et_activity_news_comments_list_message_text)).setText("");
        activity.findViewById(R.id.btn_fab_add_comment).performClick();
        assertEquals("A comment must have 10 to 299 characters", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_activity_news_comments_list_message_text)).setText("I used it for my holiday");
        activity.findViewById(R.id.btn_fab_add_comment).performClick();
        // A 24-character message is accepted, and the list grows from three to four rows.
        waitFor(() -> list.getAdapter().getCount() == 4);
    }
}
