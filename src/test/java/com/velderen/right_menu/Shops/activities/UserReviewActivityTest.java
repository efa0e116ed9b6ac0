/*
 * Drives the review form screen under Robolectric against the API stub, covering a successful
 * post, a review too short to send, a refusal from the stub and the state for a store already
 * reviewed. open builds the form for store 2 and waits until its submit label has been filled in,
 * because the screen sets it after setup. Tests then fill the rating bars and text fields
 * directly, click submit and inspect the dialog, the toast, the activity result and the stub's
 * shops.reviews array.
 */
package com.velderen.right_menu.Shops.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.saveSession;
import static stub.ApiStubRule.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class UserReviewActivityTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    /**
     * Repeats an 11-character sentence 21 times, giving 231 characters, long enough to pass the
     * length check that rejects "Nice" below.
     */
    private static final String LONG_REVIEW = new String(new char[21]).replace("\0", "Good shop. ");

    @Before
    public void signIn() throws Exception {
        AppState.userId = 1001;
        AppState.authToken = AppUtils.buildAuthToken("anna@example.com", "secret12");
        // Besides the in-memory AppState, the same user is written to the saved session, for code
        // that reads the user from there.
        saveSession(RuntimeEnvironment.getApplication(), 1001, "anna@example.com", "secret12", true);
    }

    private static UserReviewActivity open(int isReview) throws Exception {
        UserReviewActivity form = Robolectric.buildActivity(UserReviewActivity.class, new Intent().putExtra("StoreId", 2)
                .putExtra("Name", "Style Corner").putExtra("ImageUrl", "").putExtra("isReview", isReview)).setup().get();
        TextView submit = form.findViewById(R.id.btn_submit);
        // The label is filled in after setup, so the wait lets tests read it right after open
        // returns.
        waitFor(() -> submit.getText().length() > 0);
        return form;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aRatedReviewIsPostedAndReportedBack() throws Exception {
        UserReviewActivity form = open(0);
        assertEquals("Post review", text(form, R.id.btn_submit));
        assertEquals("Tell others about Style Corner", text(form, R.id.et_review_note));
        ((RatingBar) form.findViewById(R.id.rb_activity_user_review_rating_shop)).setRating(4.5f);
        ((EditText) form.findViewById(R.id.et_username)).setText("Anna");
        ((EditText) form.findViewById(R.id.et_review)).setText(LONG_REVIEW);
        // The shop rating, display name and long text are set first, so the only field left at its
        // default is the price bar.
        form.findViewById(R.id.btn_submit).performClick();
        // The success dialog appears only after the stub answers, so the wait checks both that a
        // dialog exists and that its message is the success text.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .equals(form.getString(R.string.REVIEW_SUCCESS_STRING)));
        // The form reports RESULT_OK with isReview 1 to the list that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals(1, shadowOf(form).getResultIntent().getIntExtra("isReview", 0));
        JSONArray reviews = api.stub.db.getJSONObject("shops").getJSONArray("reviews");
        JSONObject posted = reviews.getJSONObject(reviews.length() - 1);
        assertEquals(1001, posted.getInt("userId"));
        assertEquals("Anna", posted.getString("name"));
        // The 4.5-star shop rating is expected to arrive as 9, and the untouched price bar as 2.
        assertEquals(9, posted.getInt("shop"));
        assertEquals(2, posted.getInt("price"));
    }

    @Test
    public void aShortReviewIsRefusedBeforeAnyCall() throws Exception {
        UserReviewActivity form = open(0);
        EditText review = form.findViewById(R.id.et_review);
        review.setText("Nice");
        form.findViewById(R.id.btn_submit).performClick();
        // Asserted without waiting: the length check runs on the click itself.
        assertEquals(form.getString(R.string.REVIEW_MESSAGE_LENGTH_ERROR_STRING), review.getError().toString());
        // The stub still holds only its single seeded review, so nothing was sent.
        assertEquals(1, api.stub.db.getJSONObject("shops").getJSONArray("reviews").length());
    }

    @Test
    public void aRefusedReviewShowsTheServersMessage() throws Exception {
        // Seeds a review by this user for store 2, so the stub refuses the new one as a repeat.
        api.stub.db.getJSONObject("shops").getJSONArray("reviews").put(new JSONObject().put("storeId", 2).put("userId", 1001)
                .put("name", "Anna").put("shop", 8).put("price", 8).put("shipping", 8).put("service", 8).put("cashback", 8)
                .put("review", "Fine").put("date", "2024-05-01"));
        UserReviewActivity form = open(0);
        ((EditText) form.findViewById(R.id.et_review)).setText(LONG_REVIEW);
        form.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast shows the stub's refusal text as it came back.
        assertEquals("You have already reviewed Style Corner", ShadowToast.getTextOfLatestToast());
        // No result is set on refusal, so the caller sees the default canceled code.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
    }

    @Test
    public void aReviewedStoreShowsTheInstructionInsteadOfTheForm() throws Exception {
        // Opening with isReview 1 hides the text field and submit button and shows the
        // already-reviewed note instead.
        UserReviewActivity form = open(1);
        assertEquals(View.GONE, form.findViewById(R.id.et_review).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.btn_submit).getVisibility());
        assertTrue(form.findViewById(R.id.tv_already_added).getVisibility() == View.VISIBLE);
        assertEquals("You have already reviewed Style Corner", text(form, R.id.tv_already_added));
    }
}
