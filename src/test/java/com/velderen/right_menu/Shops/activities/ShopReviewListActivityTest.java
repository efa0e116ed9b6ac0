/*
 * Drives the shop review list screen under Robolectric against the in-memory API stub held by the
 * rule. The tests check how a store's reviews load, page in on scrolling and reload after the
 * review form reports back. Each test opens the screen through open and waits on the list with
 * waitFor, because the stub answers asynchronously. Extra reviews are seeded straight into the
 * stub's shops.reviews array before the screen fetches them. The form itself is never run: its
 * result is delivered with receiveResult on the intent the list started.
 */
package com.velderen.right_menu.Shops.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class ShopReviewListActivityTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    /**
     * Signs in as user 1001 before each test, so reviews seeded with userId 1001 count as this
     * user's own.
     */
    @Before
    public void signIn() {
        AppState.userId = 1001;
        AppState.authToken = AppUtils.buildAuthToken("anna@example.com", "secret12");
    }

    /**
     * Starts the list with isReview 0, the value the tests use for a store the user has not yet
     * reviewed, and an empty image address.
     */
    private static ShopReviewListActivity open(int storeId) {
        return Robolectric.buildActivity(ShopReviewListActivity.class, new Intent().putExtra("StoreId", storeId)
                .putExtra("isReview", 0).putExtra("Name", "Shoe Palace").putExtra("ImageUrl", "")).setup().get();
    }

    @Test
    public void listsTheStoresReviewsAndOpensTheForm() throws Exception {
        ShopReviewListActivity list = open(1);
        RecyclerView reviews = list.findViewById(R.id.rv_shop_review_list);
        // Store 1 starts with one review in the stub, so exactly one row is expected once loading
        // ends.
        waitFor(() -> reviews.getChildCount() == 1);
        assertEquals("Ben Jansen", ((TextView) reviews.getChildAt(0).findViewById(R.id.shops_review_name)).getText().toString());
        list.findViewById(R.id.shop_add_review_button).performClick();
        // The add button starts the form for a result, so the intent is taken from the
        // started-for-result queue rather than from getNextStartedActivity.
        Intent form = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(UserReviewActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(1, form.getIntExtra("StoreId", 0));
        assertEquals("Shoe Palace", form.getStringExtra("Name"));
    }

    private void addReview(int storeId, int userId, String name) throws Exception {
        // Appends a row in the stub's own field layout with every score set to 8; the screen sees
        // it only on its next fetch.
        api.stub.db.getJSONObject("shops").getJSONArray("reviews").put(new JSONObject().put("storeId", storeId).put("userId", userId)
                .put("name", name).put("shop", 8).put("price", 8).put("shipping", 8).put("service", 8).put("cashback", 8)
                .put("review", "Fine").put("date", "2024-05-01"));
    }

    @Test
    public void scrollingToTheEndShowsMoreThanTenReviews() throws Exception {
        // Together with store 1's existing review, these eleven bring the store to 12 reviews.
        for (int i = 0; i < 11; i++) {
            addReview(1, 2000 + i, "Member " + i);
        }
        RecyclerView reviews = open(1).findViewById(R.id.rv_shop_review_list);
        waitFor(() -> reviews.getAdapter() != null);
        // Scrolling near the end is what lets the count climb to all 12; without it the wait below
        // would time out.
        reviews.scrollToPosition(9);
        waitFor(() -> reviews.getAdapter().getItemCount() == 12);
    }

    @Test
    public void aReviewPostedToAStoreWithReviewsIsListedAfterTheReload() throws Exception {
        ShopReviewListActivity list = open(1);
        RecyclerView reviews = list.findViewById(R.id.rv_shop_review_list);
        waitFor(() -> reviews.getChildCount() == 1);
        list.findViewById(R.id.shop_add_review_button).performClick();
        Intent form = shadowOf(list).getNextStartedActivityForResult().intent;
        // The review goes into the stub before the result arrives, as the form's post would, so
        // the reload triggered by the result finds it.
        addReview(1, 1001, "Anna");
        shadowOf(list).receiveResult(form, Activity.RESULT_OK, new Intent().putExtra("isReview", 1));
        waitFor(() -> reviews.getAdapter().getItemCount() == 2);
        // The newly posted review is expected in the first row, ahead of the older one.
        assertEquals("Anna", ((TextView) reviews.getChildAt(0).findViewById(R.id.shops_review_name)).getText().toString());
    }

    @Test
    public void aPostedReviewIsListedAndTheAddEntryHidden() throws Exception {
        ShopReviewListActivity list = open(2);
        // Store 2 has no reviews, so the empty message shows in place of rows.
        waitFor(() -> list.findViewById(R.id.shop_review_empty).getVisibility() == View.VISIBLE);
        assertEquals(list.getString(R.string.SHOP_REVIEW_EMPTY_STRING),
                ((TextView) list.findViewById(R.id.shop_review_empty)).getText().toString());
        list.findViewById(R.id.shop_add_review_button).performClick();
        Intent form = shadowOf(list).getNextStartedActivityForResult().intent;
        // the form posted its review
        api.stub.db.getJSONObject("shops").getJSONArray("reviews").put(new JSONObject().put("storeId", 2).put("userId", 1001)
                .put("name", "Anna").put("shop", 10).put("price", 8).put("shipping", 8).put("service", 8).put("cashback", 6)
                .put("review", "Great shop").put("date", "2024-05-01"));
        shadowOf(list).receiveResult(form, Activity.RESULT_OK, new Intent().putExtra("isReview", 1));
        RecyclerView reviews = list.findViewById(R.id.rv_shop_review_list);
        waitFor(() -> reviews.getChildCount() == 1);
        // Once the reload finds the user's own review, both the empty message and the add button
        // are hidden.
        assertEquals(View.GONE, list.findViewById(R.id.shop_review_empty).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.shop_add_review_button).getVisibility());
        // The list also hands isReview 1 on to its own caller.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(1, shadowOf(list).getResultIntent().getIntExtra("isReview", 0));
    }
}
