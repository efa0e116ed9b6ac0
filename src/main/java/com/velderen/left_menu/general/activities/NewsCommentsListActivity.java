/*
 * Lists the comments of one news item and lets the user post a new one. onCreate sets up the
 * toolbar, binds views and initializes endpoints, then reads the intent: the list passed as
 * "CommentsArrayList" seeds the screen, and "Newsid" identifies the item for later requests.
 * Tapping the floating button validates the typed text and, if its length fits, posts it under a
 * blocking progress dialog. A successful post triggers loadComments, which refreshes the same
 * comments list in place. The dialog lives in a static field and is dismissed from onPause and
 * onDestroy.
 */
package com.velderen.left_menu.general.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.ResultStatus;
import com.velderen.general.AppUtils;
import com.velderen.helper.TransitionUtils;
import com.github.clans.fab.FloatingActionButton;

import app.common.ui.adapter.CommentsAdapter;
import app.common.data.model.Comment;
import app.model.ApiResponse;
import app.callback2.ApiEndpoints;
import app.callback2.ResponseCallback;
import app.data.ApiRequest;

import java.util.ArrayList;

public class NewsCommentsListActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so it is shared with any other instance of this activity; dismissProgress nulls it
     * after dismissing.
     */
    public static ProgressDialog progressDialog;
    private ListView commentsList;
    private TextView emptyView;
    /**
     * Once setupAdapter has run, the adapter wraps this exact list object, so reloads change its
     * contents with clear and addAll rather than reassigning the field.
     */
    private ArrayList<Comment> comments = new ArrayList<>();
    private CommentsAdapter adapter;
    private int newsId;
    /**
     * Set in onClick and sent by postComment, so onClick must store it before the request starts.
     */
    private String commentText;
    private EditText inputNewsCommentText;
    private FloatingActionButton btnPostNews;

    private void loadComments() {

        ApiRequest apiRequest = new ApiRequest(this);
        apiRequest.fetchComments(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                // The callback hands back a TaggedList whose status carries the result
                // status and whose message carries the failure message.
                TaggedList<Comment> commentResponse = (TaggedList<Comment>) response;

                if (commentResponse.status == ResultStatus.SUCCESS) {
                    // Success Callback

                    comments.clear();
                    // Replacing the contents in place keeps an existing adapter pointing at the
                    // updated data.
                    comments.addAll(commentResponse);

                    // The adapter is still null when the intent delivered an empty list, so the
                    // first successful reload creates it here.
                    if (adapter == null) {
                        // Setup Adapter
                        setupAdapter();
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                } else if (commentResponse.status == ResultStatus.FAILURE) {
                    // Failure Callback
                    AppUtils.showMessage(NewsCommentsListActivity.this, commentResponse.message);

                } else if (commentResponse.status == ResultStatus.SOME_THING_WENT_WRONG) {
                    // Something Went Wrong
                    AppUtils.showMessage(NewsCommentsListActivity.this, AppUtils.getString(NewsCommentsListActivity.this, R.string.SOMETHING_WENT_WRONG_MSG));
                }

            }
        }, newsId);
    }

    /**
     * Only a dialog that is still showing is dismissed; the field is then nulled, so the post
     * callback's guarded cancel() calls hit a null and fall into their catch blocks.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void bindViews() {
        commentsList = (ListView) findViewById(R.id.activity_news_comments_list);
        emptyView = (TextView) findViewById(R.id.activity_news_comments_list_empty_text_view);
        btnPostNews = (FloatingActionButton) findViewById(R.id.btn_fab_add_comment);
        inputNewsCommentText = (EditText) findViewById(R.id.et_activity_news_comments_list_message_text);
    }

    private void setupAdapter() {
        adapter = new CommentsAdapter(this, comments);
        commentsList.setAdapter(adapter);
    }

    private void setupListeners() {
        btnPostNews.setOnClickListener(this);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_activity_news_comments_list);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(AppUtils.getString(this, R.string.COMMENTS_STRING));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Must run after bindViews, since it uses commentsList and emptyView.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        // Replaces the initial empty list with the one passed by the caller; an adapter created
        // below wraps this object.
        comments = (ArrayList<Comment>) intent.getSerializableExtra("CommentsArrayList");
        // The empty view is attached before the size check, so the list shows it whenever the
        // adapter is absent or empty.
        commentsList.setEmptyView(emptyView);
        if (comments.size() > 0) {
            setupAdapter();
        } else {
            emptyView.setText(AppUtils.getString(this, R.string.NO_COMMENT_AVAILABLE_STRING));
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt gives 0 when the extra is missing.
            newsId = extras.getInt("Newsid");
            extras.getString("title");
        }
    }

    /**
     * The dialog is not cancelable, so the user waits until the response callback cancels it.
     */
    private void postComment() {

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
                    AppUtils.showMessage(NewsCommentsListActivity.this, postResponse.message);
                } else if (postResponse.status == ResultStatus.FAILURE) {
                    // Failure Callback
                    AppUtils.showMessage(NewsCommentsListActivity.this, postResponse.message);

                } else if (postResponse.status == ResultStatus.SOME_THING_WENT_WRONG) {
                    // Something Went Wrong
                    AppUtils.showMessage(NewsCommentsListActivity.this, AppUtils.getString(NewsCommentsListActivity.this, R.string.SOMETHING_WENT_WRONG_MSG));
                }

                // Runs for every status, so the dialog also closes on failure; the try absorbs a
                // field already nulled by dismissProgress.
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
        finish();
        TransitionUtils.slideInFromLeft(this);
    }

    @Override
    public void onClick(View v) {

        // Stored in the field that postComment sends together with newsId.
        commentText = inputNewsCommentText.getText().toString();

        // Accepts 10 to 299 characters: a 9-character or a 300-character text shows the length
        // error and sends nothing.
        if (commentText.length() > 9 && commentText.length() < 300) {
            postComment();

        } else {
            // Validation Error
            AppUtils.showMessage(NewsCommentsListActivity.this, AppUtils.getString(NewsCommentsListActivity.this, R.string.NEWS_COMMENT_LENGTH_ERROR_STRING));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_comments_list);

        setupToolbar();

        bindViews();
        ApiEndpoints.initUrls();
        readIntentExtras();
        setupListeners();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both onDestroy and onPause dismiss the dialog so it does not outlive the visible window.
        dismissProgress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through onBackPressed so it finishes with the same slide
            // transition as the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissProgress();
    }

}
