/*
 * Tests the shop detail screen, which is opened with a "StoreId" extra. Sign-in is done by setting
 * AppState.userId and AppState.authToken directly rather than through the login flow. A known
 * store fills in its name and cashback and shows the reviews entry, which starts
 * ShopReviewListActivity for a result. An unknown store ends with the generic error toast.
 */
package com.velderen.right_menu.Shops.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class ShopDetailActivityTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    @Before
    public void signIn() {
        AppState.userId = 1001;
        AppState.authToken = AppUtils.buildAuthToken("anna@example.com", "secret12");
    }

    private static ShopDetailActivity open(int storeId) {
        return Robolectric.buildActivity(ShopDetailActivity.class, new Intent().putExtra("StoreId", storeId)).setup().get();
    }

    @Test
    public void showsTheNamedStoreAndOpensItsReviews() throws Exception {
        ShopDetailActivity detail = open(3);
        View reviews = detail.findViewById(R.id.shops_detail_reviews);
        waitFor(() -> reviews.getVisibility() == View.VISIBLE);
        assertEquals("Phone House", ((TextView) detail.findViewById(R.id.shops_detail_name)).getText().toString());
        // The cashback amount is shown with a euro sign, a space and two decimals, as in "€
        // 12.50".
        assertEquals("€ 12.50", ((TextView) detail.findViewById(R.id.shops_detail_cashback)).getText().toString());
        reviews.performClick();
        Intent next = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(ShopReviewListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("StoreId", 0));
        assertEquals("Phone House", next.getStringExtra("Name"));
        // isReview starts at 0. After the review list returns RESULT_OK with isReview 1, the next
        // launch passes 1, so the detail screen keeps the flag from the returned result.
        assertEquals(0, next.getIntExtra("isReview", -1));
        // the review list reports a posted review
        shadowOf(detail).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("isReview", 1));
        reviews.performClick();
        assertEquals(1, shadowOf(detail).getNextStartedActivityForResult().intent.getIntExtra("isReview", 0));
    }

    @Test
    public void anUnknownStoreShowsTheAppsMessage() throws Exception {
        ShopDetailActivity detail = open(999);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(detail.getString(R.string.SOMETHING_WENT_WRONG_MSG), ShadowToast.getTextOfLatestToast());
        // Store 999 is not in the stub, so the reviews entry stays GONE and the error toast shows.
        assertEquals(View.GONE, detail.findViewById(R.id.shops_detail_reviews).getVisibility());
    }
}
