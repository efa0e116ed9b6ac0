/*
 * Shows a shop's reviews in a list that grows five rows at a time as the user scrolls, and opens
 * UserReviewActivity so the user can write one. onCreate reads the store extras and binds the
 * views. It then calls showLoading, which goes through refresh to loadReviews. The fetch callback
 * stores the returned list and calls onReviewsLoaded, which toggles the empty text and builds the
 * adapter with pageSize as its visible count. The scroll listener raises pageSize and pushes it
 * into that adapter. A review written in the child screen comes back through onActivityResult,
 * which reloads the list and, when isReview is 1, hides the add button and passes the flag on to
 * this screen's caller.
 */
package com.velderen.right_menu.Shops.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;
import com.velderen.helper.TransitionUtils;
import com.github.clans.fab.FloatingActionButton;

import app.common.views.adapter.ReviewAdapter;
import app.common.storage.model.Review;
import app.callback2.ApiEndpoints;
import app.callback2.ResponseCallback;
import app.data.ShopApiClient;

import java.util.ArrayList;

public class ShopReviewListActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code used when starting UserReviewActivity; onActivityResult acts only on results
     * carrying it.
     */
    private static int reviewRequestCode = 1;
    private RecyclerView reviewList;
    private LinearLayoutManager layoutManager;
    private FloatingActionButton addReviewButton;
    private TextView emptyView;
    private Context context;
    private Toolbar toolbar;
    private ReviewAdapter adapter;
    private TaggedList<Review> reviews;
    private int lastVisibleItem;
    int totalItemCount;
    /**
     * Number of reviews the adapter shows: starts at 10, grows by 5 while scrolling and is capped
     * at the list size; a reload does not reset it.
     */
    private int pageSize = 10;
    private ProgressBar progressBar;
    private ShopApiClient reviewApi;
    /**
     * isReview of 1 means the user already reviewed this store; it is forwarded to
     * UserReviewActivity and updated from that screen's result.
     */
    private int storeId, isReview;
    private String imageUrl, storeName;

    public ShopReviewListActivity() {
        reviews = new TaggedList<>();
        // Created once here; updateAdapter attaches it to the list only while no adapter exists
        // yet.
        layoutManager = new LinearLayoutManager(this);
    }

    private void setupListeners() {
        attachPaginationListener();
        addReviewButton.setOnClickListener(this);
    }

    private void initViews() {
        reviewList = (RecyclerView) findViewById(R.id.rv_shop_review_list);
        addReviewButton = (FloatingActionButton) findViewById(R.id.shop_add_review_button);
        emptyView = (TextView) findViewById(R.id.shop_review_empty);
        toolbar = (Toolbar) findViewById(R.id.top_main_toolbar);
        progressBar = (ProgressBar) findViewById(R.id.progress_shop_review_list);
        // Tints the spinner with the primary colour; this needs context, which onCreate sets
        // before calling initViews.
        progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(context, R.color.colorPrimary),
                PorterDuff.Mode.MULTIPLY);

        setupToolbar();
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        storeId = extras.getInt("StoreId");
        isReview = extras.getInt("isReview");
        imageUrl = extras.getString("ImageUrl");
        storeName = extras.getString("Name");
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(AppUtils.getString(this, R.string.REVIEW_LABEL_STRING));
        }
    }

    private void showEmptyText() {
        emptyView.setText(AppUtils.getString(this, R.string.SHOP_REVIEW_EMPTY_STRING));
    }

    protected String[] loadReviews() {

        // The list arrives asynchronously, and the callback replaces the whole reviews list, so
        // each reload drops the earlier one; the spinner stays up until onReviewsLoaded runs.
        reviewApi.fetchReviews(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                reviews = (TaggedList<Review>) response;
                onReviewsLoaded();
            }
        }, storeId, AppState.userId);

        return null;
    }


    public void showLoading() {
        // The spinner is shown before the request starts so it is visible for the whole fetch;
        // onReviewsLoaded hides it.
        progressBar.setVisibility(View.VISIBLE);
        refresh();
    }


    /**
     * The first call attaches the layout manager; each call makes an adapter for the loaded list.
     * With 4 reviews and pageSize 10 the window is 4, and with 30 reviews it is 10.
     */
    public void updateAdapter() {

        if (adapter == null) {
            reviewList.setLayoutManager(layoutManager);
        }
        adapter = new ReviewAdapter(this, context, reviews, (reviews.size() <= pageSize) ? reviews.size() : pageSize);
        reviewList.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the review screen triggers a reload; a cancelled or failed submit
        // leaves the list as it is.
        if (resultCode == RESULT_OK && requestCode == reviewRequestCode) {
            showLoading();
            // Reads the flag UserReviewActivity sets on a successful submit; it defaults to 0 when
            // absent.
            isReview = data.getIntExtra("isReview", 0);
            if (isReview == 1) {
                addReviewButton.setVisibility(View.GONE);
                // Passes isReview 1 on to the screen that opened this one, so that screen learns
                // the store is now reviewed.
                setResult(RESULT_OK, new Intent().putExtra("isReview", 1));
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        TransitionUtils.slideInFromLeft(this);
    }

    @Override
    public void onClick(View v) {
        // Forwards the store extras this screen received, so the review form shows the same store
        // and the same already-reviewed state.
        Intent intent = new Intent(this, UserReviewActivity.class);
        intent.putExtra("ImageUrl", imageUrl);
        intent.putExtra("Name", storeName);
        intent.putExtra("StoreId", storeId);
        intent.putExtra("isReview", isReview);
        startActivityForResult(intent, reviewRequestCode);
        TransitionUtils.slideInFromRight(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_review_list);

        // Endpoint URLs are set before the API client is made and before the first fetch in
        // showLoading.
        ApiEndpoints.initUrls();
        context = this;
        reviewApi = new ShopApiClient(this);

        // Extras are read before anything else, so storeId is set when showLoading starts the
        // fetch.
        readIntentExtras();
        initViews();
        // This only sets the empty text; onReviewsLoaded decides whether it is visible.
        showEmptyText();
        setupListeners();
        showLoading();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onReviewsLoaded() {

        // Null and empty results both show the empty text, and reviews hide it; the progress bar
        // is hidden in every case.
        if (reviews == null) {
            emptyView.setVisibility(View.VISIBLE);
        } else if (reviews.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            updateAdapter();
        }
        progressBar.setVisibility(View.GONE);
    }

    protected void refresh() {
        loadReviews();
    }


    /**
     * Widens the visible window by 5 each time the last visible row comes within two rows of the
     * end, capped at the list size. For example, 10 becomes 15, and with 12 reviews it stops at
     * 12.
     */
    public void attachPaginationListener() {
        reviewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Runs on every scroll callback, so the window keeps widening while the user stays
                // near the end.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) (reviewList.getLayoutManager());
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                totalItemCount = reviewList.getLayoutManager().getItemCount();

                // Show five more reviews when the end of the list is near
                if (lastVisibleItem >= totalItemCount - 2) {
                    pageSize += 5;
                    // Once pageSize reaches the list size, each further trigger adds 5 and is cut
                    // back to that same size.
                    if (pageSize > reviews.size()) {
                        pageSize = reviews.size();
                    }
                    // Changes the count on the adapter made in updateAdapter instead of building a
                    // new adapter.
                    adapter.visibleCount = pageSize;
                    adapter.refreshItems();
                }
            }
        });
    }

}
