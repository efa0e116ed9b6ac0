/*
 * Displays one news article with a preview of its comments. onCreate binds views and sets fonts;
 * populateContent then reads the NewsItem and title from the intent, renders the article HTML in a
 * WebView and starts loadComments. The toolbar is set up afterwards so it can use the title
 * already read. The comments response fills up to two inline comment views and a count link that
 * opens NewsCommentsListActivity with the fetched list. Posting from the floating button shows a
 * static progress dialog and reloads comments on success. Links tapped in the article open
 * WebDisplayActivity, guarded by the shared ApiUrls.webDisplayOpened flag that onResume clears.
 */
package com.velderen.left_menu.general.activities;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velderen.NuCash.NL.R;
import com.velderen.app.WebDisplayActivity;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.ApiUrls;
import com.velderen.general.ResultStatus;
import com.velderen.general.AppUtils;
import com.velderen.helper.TransitionUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.common.data.model.Comment;
import app.model.NewsItem;
import app.model.ApiResponse;
import app.callback2.ApiEndpoints;
import app.callback2.ResponseCallback;
import app.data.ApiRequest;

public class NewsDetailActivity extends AppCompatActivity implements View.OnClickListener {

    public static ProgressDialog progressDialog;
    TextView titleView;
    TextView dateView;
    WebView webView;
    TextView commentsLinkView;
    LinearLayout progressContainer;
    /**
     * Starts empty, so the comments link passes a non-null list even before any response arrives;
     * it is replaced by the whole response on success.
     */
    TaggedList<Comment> comments = new TaggedList<>();
    String newsTitle;
    /**
     * The last response received, kept so that showComments can read its first two entries.
     */
    private TaggedList<Comment> commentsResponse;
    private FloatingActionButton btnPostNews;
    private EditText inputNewsCommentText;
    private int newsId;

    private void loadComments() {
        ApiRequest apiRequest = new ApiRequest(this);
        apiRequest.fetchComments(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {

                // The response is stored before its status is checked, so even a failed response
                // replaces what showComments would read.
                commentsResponse = (TaggedList<Comment>) response;

                // Hiding Progress
                progressContainer.setVisibility(View.GONE);

                // Checking for error condition
                if (commentsResponse.status == ResultStatus.SUCCESS) {
                    comments = commentsResponse;

                    // For example, 5 comments give the link text "5 " followed by the comments
                    // string and show the first two comments.
                    int count = commentsResponse.size();

                    if (count > 0) {
                        commentsLinkView.setVisibility(View.VISIBLE);
                        commentsLinkView.setText(count + " " + AppUtils.getString(NewsDetailActivity.this, R.string.COMMENTS_STRING));
                        showComments();
                    } else {
                        // With zero comments both inline views are hidden and the link shows only
                        // the label, without a number.
                        hideCommentViews();
                        commentsLinkView.setText(AppUtils.getString(NewsDetailActivity.this, R.string.COMMENTS_STRING));
                    }

                } else if (commentsResponse.status == ResultStatus.FAILURE) {
                    // A Failure also hides the inline comments, while the generic error branch
                    // leaves the views as they were.
                    hideCommentViews();
                    AppUtils.showMessage(NewsDetailActivity.this, commentsResponse.message);
                } else if (commentsResponse.status == ResultStatus.SOME_THING_WENT_WRONG) {
                    AppUtils.showMessage(NewsDetailActivity.this, AppUtils.getString(NewsDetailActivity.this, R.string.SOMETHING_WENT_WRONG_MSG));
                }

            }
        }, newsId);
    }

    private void setupListeners() {
        commentsLinkView.setOnClickListener(this);
        btnPostNews.setOnClickListener(this);
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Only called when the count is at least 1, so index 0 exists; the second view is filled only
     * when there are two or more comments.
     */
    private void showComments() {

        // Show First Comment
        bindCommentView(R.id.inc_first_comment, commentsResponse.get(0));

        // Show Second Comment if exists
        if (commentsResponse.size() > 1) {
            bindCommentView(R.id.inc_second_comment, commentsResponse.get(1));
        }

    }

    /**
     * Fills one included comment layout, found by its resource id, with a comment's name, date and
     * text, and always hides its reply area.
     */
    public void bindCommentView(int res, Comment comment) {
        RelativeLayout commentView = findViewById(res);
        commentView.setVisibility(View.VISIBLE);
        TextView textComment = commentView.findViewById(R.id.comment);
        TextView nameUser = commentView.findViewById(R.id.user_name);

        RelativeLayout layoutReplyComment = commentView.findViewById(R.id.layout_reply_comment);
        layoutReplyComment.setVisibility(View.GONE);

        // The strings "null" and "(null)", in any letter case, count as a missing name and are
        // shown as an empty formatted name; the date is appended after a fixed run of spaces
        // either way.
        if (!comment.userName.equalsIgnoreCase("null") && !comment.userName.equalsIgnoreCase("(null)")) {
            nameUser.setText(AppUtils.formatTitle(comment.userName) + "           " + comment.date);
        } else {
            nameUser.setText(AppUtils.formatTitle("") + "           " + comment.date);
        }

        // The same placeholder check applies to the body text.
        if (!comment.text.equalsIgnoreCase("null") && !comment.text.equalsIgnoreCase("(null)")) {
            textComment.setText(AppUtils.formatTitle(comment.text));
        } else {
            textComment.setText(AppUtils.formatTitle(""));
        }
    }

    /**
     * Back navigation first steps through pages followed inside the WebView and only closes the
     * activity when no history is left.
     */
    private void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Hides both inline comment slots, regardless of how many were shown.
     */
    private void hideCommentViews() {
        RelativeLayout firstCommentView = findViewById(R.id.inc_first_comment);
        firstCommentView.setVisibility(View.GONE);

        RelativeLayout secondCommentView = findViewById(R.id.inc_second_comment);
        secondCommentView.setVisibility(View.GONE);
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.activity_news_complete_title);
        dateView = (TextView) findViewById(R.id.activity_news_complete_date_publish);
        webView = (WebView) findViewById(R.id.activity_news_complete_webview);
        commentsLinkView = (TextView) findViewById(R.id.activity_news_comments_link);
        progressContainer = (LinearLayout) findViewById(R.id.fragment_balance_progress_container);
        btnPostNews = (FloatingActionButton) findViewById(R.id.btn_fab_add_comment);
        inputNewsCommentText = (EditText) findViewById(R.id.et_activity_news_comments_list_message_text);

    }

    private void setupTypefaces() {
        titleView.setTypeface(AppUtils.getBoldTypeface(this));
        dateView.setTypeface(AppUtils.getBoldTypeface(this));
        commentsLinkView.setTypeface(AppUtils.getRegularTypeface(this));
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_activity_news_detail);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(newsTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Must run after bindViews, and before setupToolbar because it sets newsTitle.
     */
    private void populateContent() {

        Bundle extras = getIntent().getExtras();
        NewsItem newsItem = new NewsItem();
        // Without extras, the default-constructed NewsItem supplies the id, title, date and
        // content.
        if (extras != null) {

            newsItem = (NewsItem) extras.getSerializable("NewsDetail");
            newsTitle = extras.getString("title");
        }

        // Shown here and hidden by the comments callback, so it covers the wait for loadComments.
        progressContainer.setVisibility(View.VISIBLE);

        // Stored for later comment fetches, comment posts and the comments list screen.
        newsId = newsItem.id;
        titleView.setText(newsItem.title);
        dateView.setText(newsItem.date);

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptEnabled(true);
        // The article body is wrapped in a page whose style rules clear left margins on paragraphs
        // and scale images to at most 98% of the width, centered. Relative links starting with "/"
        // are rewritten to the site's absolute root.
        String textContent = "<html><head> <style>p {margin-left: 0px !important;} img {max-width:98% !important;height:auto !important; display: block; margin: 0 auto;}</style></head><body width='100%'>" + newsItem.content.replaceAll("a href=\"/", "a href=\"https://www.cashback.example/") + "</br></body></html>";

        webView.loadData(textContent, "text/html; charset=utf-8", "UTF-8");
        // The client is installed right after loading so that link taps in the article go through
        // the overrides below.
        webView.setWebViewClient(webClient);
        loadComments();
    }

    /**
     * Both shouldOverrideUrlLoading overloads apply the same rule: an http or https link opens
     * WebDisplayActivity with the URL and article title, unless ApiUrls.webDisplayOpened is
     * already set. In that case, for any other scheme and on an exception, false is returned and
     * the WebView loads the URL itself.
     */
    WebViewClient webClient = new WebViewClient() {
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {

                if (url.startsWith("http://") || url.startsWith("https://")) {
                    if (!ApiUrls.webDisplayOpened) {
                        Intent intent = new Intent(NewsDetailActivity.this, WebDisplayActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", newsTitle);
                        startActivity(intent);
                        // Setting the shared flag makes further link taps load in place until
                        // onResume clears it.
                        ApiUrls.webDisplayOpened = true;
                        return true;
                    }

                }

                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        // This overload is used on API 24 and newer, which pass a request object instead of a
        // string.
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            try {


                String url = request.getUrl().toString();

                if (url.startsWith("http://") || url.startsWith("https://")) {
                    if (!ApiUrls.webDisplayOpened) {
                        Intent intent = new Intent(NewsDetailActivity.this, WebDisplayActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", newsTitle);
                        startActivity(intent);
                        ApiUrls.webDisplayOpened = true;
                        return true;
                    }
                }

                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        }
    };

    private void postComment(String commentText) {

        // Non-cancelable, so it stays until the callback cancels it or dismissProgress runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(AppUtils.getString(this, R.string.REQUEST_LOADING_STRING));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        ApiRequest apiRequest = new ApiRequest(this);
        apiRequest.postComment(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {

                ApiResponse postResponse = (ApiResponse) response;

                if (postResponse.status == ResultStatus.SUCCESS) {
                    // Success Callback
                    loadComments();
                    try {
                        progressDialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppUtils.showMessage(NewsDetailActivity.this, postResponse.message);
                } else if (postResponse.status == ResultStatus.FAILURE) {
                    // Failure Callback
                    AppUtils.showMessage(NewsDetailActivity.this, postResponse.message);

                } else if (postResponse.status == ResultStatus.SOME_THING_WENT_WRONG) {
                    // Something Went Wrong
                    AppUtils.showMessage(NewsDetailActivity.this, AppUtils.getString(NewsDetailActivity.this, R.string.SOMETHING_WENT_WRONG_MSG));
                }

                // Runs for every status; the try absorbs the case where dismissProgress has
                // already nulled the field.
                try {
                    progressDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, newsId, commentText);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.activity_news_comments_link:
                Intent intent = new Intent(this, NewsCommentsListActivity.class);
                // Passes the list from the last successful load, or the initial empty list if no
                // load has succeeded yet.
                intent.putExtra("CommentsArrayList", comments);
                intent.putExtra("Newsid", newsId);

                TransitionUtils.slideInFromRight(this);
                startActivity(intent);
                break;

            case R.id.btn_fab_add_comment:
                String commentText = inputNewsCommentText.getText().toString();

                // The same 10-to-299-character rule as on the comments list screen.
                if (commentText.length() > 9 && commentText.length() < 300) {
                    postComment(commentText);
                    // Cleared only after a valid post is started, so invalid text stays for
                    // editing; postComment already received the text as an argument.
                    inputNewsCommentText.getText().clear();
                } else {
                    // Validation Error
                    AppUtils.showMessage(NewsDetailActivity.this, AppUtils.getString(NewsDetailActivity.this, R.string.NEWS_COMMENT_LENGTH_ERROR_STRING));
                }

                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        ApiEndpoints.initUrls();
        bindViews();
        setupTypefaces();
        // populateContent runs before setupToolbar so the title from the intent is already set.
        populateContent();
        setupToolbar();
        setupListeners();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgress();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here so that it walks the WebView history through
        // goBackOrFinish.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            goBackOrFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goBackOrFinish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the link guard when the user returns, for example after closing
        // WebDisplayActivity, so the next link opens it again.
        ApiUrls.webDisplayOpened = false;
    }

}
