package com.velderen.right_menu.more.activities;

import static com.velderen.left_menu.account.AccountTestSupport.host;
import static com.velderen.left_menu.account.AccountTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppState;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.model.config.GeneralLanguage;
import app.ui.promo.CompetitionFragment;
import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class CompetitionDetailTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    @Before
    public void signInAnna() throws Exception {
        signIn(api);
        // ApiStubRule.before sets AppState.currentLanguage to null, so each test sets it here. The
        // map carries the PDF upload label and error texts, and the error text is the toast the
        // unreadable-receipt test expects.
        AppState.currentLanguage = GeneralLanguage.fromJson("{\"lbl_upload_pdf_file\":\"Upload a PDF file\",\"err_upload_pdf_file\":\"Please choose a PDF file\"}");
    }

    /** Opens the competition list and taps the row, as the app does. */
    private CompetitionDetail open(int row) throws Exception {
        AppCompatActivity list = host(new CompetitionFragment());
        final RecyclerView rows = list.findViewById(R.id.rv_competition);
        waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > row);
        rows.getChildAt(row).performClick();
        // The click only records the started intent. The detail activity is built from that intent
        // by hand, and setup takes it through create, start and resume.
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(CompetitionDetail.class, intent).setup().get();
    }

    private JSONObject competition(int id) throws Exception {
        // Competitions sit in a JSON array in seed order, so id n is read at index n − 1. For
        // example, competition(2) returns element 1. This holds only while the seeded ids run 1,
        // 2, 3 without gaps.
        return api.stub.db.getJSONObject("promo").getJSONArray("competitions").getJSONObject(id - 1);
    }

    private static String lastAlert() {
        // Walks the shown dialogs from newest to oldest. ProgressDialog extends AlertDialog, so it
        // is skipped; otherwise a loading dialog shown after the alert would be returned instead
        // of the alert.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog instanceof AlertDialog && !(dialog instanceof android.app.ProgressDialog)) {
                return shadowOf((AlertDialog) dialog).getMessage().toString();
            }
        }
        // Null means no alert has been shown yet, which is what the waitFor in the
        // missing-purchase test polls on.
        return null;
    }

    @Test
    public void answersTheQuestionsAndJoinsPayingTheJoinCost() throws Exception {
        CompetitionDetail detail = open(1);
        RelativeLayout questions = detail.findViewById(R.id.simple_question_layout);
        waitFor(() -> detail.answerInputs.size() == 2);
        detail.findViewById(R.id.competition_submit_button).performClick();
        // Submitting with empty answers is refused with the incomplete-answers toast, and the
        // screen stays on the questions.
        assertEquals(detail.getString(R.string.INCOMPLETE_ANSWERS_ERROR_STRING), ShadowToast.getTextOfLatestToast());

        detail.answerInputs.get(0).setText("2");
        detail.answerInputs.get(1).setText("red");
        detail.findViewById(R.id.competition_submit_button).performClick();
        waitFor(() -> detail.findViewById(R.id.competition_joined_or_result_waiting).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, questions.getVisibility());
        // 1001 is the signed-in user's id, the same id that appears in the upload path of the
        // receipt test. The expected balance of 10.0 is what remains after the join cost is
        // charged, so a join that skips the charge fails here.
        assertEquals("[1001]", competition(1).getJSONArray("joinedBy").toString());
        assertEquals(10.0, api.stub.findUser("anna@example.com").getDouble("balance"), 0.001);
    }

    @Test
    public void aStoreTransactionIsCheckedThenTheReceiptUploadedAndJoined() throws Exception {
        CompetitionDetail detail = open(2);
        // The file-name view appears only after the store-purchase check passes. The no-purchase
        // test shows it stays GONE otherwise.
        waitFor(() -> detail.findViewById(R.id.txtpdfFileName).getVisibility() == View.VISIBLE);
        Uri uri = Uri.parse("content://downloads/receipt.pdf");
        // Robolectric's content resolver serves this stream for the uri in place of a picked file;
        // its bytes start with a PDF header.
        shadowOf(detail.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream("%PDF-1.4 receipt".getBytes(StandardCharsets.ISO_8859_1)));
        detail.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(uri));
        detail.findViewById(R.id.competition_submit_button).performClick();
        waitFor(() -> competition(2).getJSONArray("joinedBy").length() == 1);
        assertEquals("uploads/1001_2_receipt.pdf", api.stub.db.getJSONObject("promo").getJSONArray("uploads").getString(0));
    }

    @Test
    public void aReceiptThatCannotBeOpenedIsNotChosenAndOneReportingNoAvailableBytesIsSentWhole() throws Exception {
        CompetitionDetail detail = open(2);
        waitFor(() -> detail.findViewById(R.id.txtpdfFileName).getVisibility() == View.VISIBLE);
        // No stream is registered for this file uri, so it cannot be opened, no file is chosen,
        // and submitting gives the error text from the language map.
        detail.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/Download/gone.pdf")));
        detail.findViewById(R.id.competition_submit_button).performClick();
        assertEquals("Please choose a PDF file", ShadowToast.getTextOfLatestToast());

        Uri uri = Uri.parse("content://downloads/receipt.pdf");
        shadowOf(detail.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream("%PDF-1.4 receipt".getBytes(StandardCharsets.ISO_8859_1)) {
                    // A stream may report zero available bytes while still holding data. The join
                    // is still expected, so the screen must read the receipt to the end of the
                    // stream rather than size it by available().
                    @Override
                    public synchronized int available() {
                        return 0;
                    }
                });
        detail.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(uri));
        detail.findViewById(R.id.competition_submit_button).performClick();
        waitFor(() -> competition(2).getJSONArray("joinedBy").length() == 1);
    }

    @Test
    public void aCompetitionEndingTodayStillRunsInTheAfternoon() throws Exception {
        // a time zone where it is now about three in the afternoon
        int offset = Math.floorMod(15 - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24);
        // The default time zone is JVM-wide, so it is saved here and restored in finally, before
        // any other test runs.
        TimeZone saved = TimeZone.getDefault();
        // ZoneOffset.ofHours accepts only −18 to +18, so offsets above 14 are folded into the
        // negative range. For example, at 20:00 UTC floorMod(−5, 24) = 19, which becomes 19 − 24 =
        // −5, and in UTC−5 it is 15:00.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 14 ? offset - 24 : offset)));
        try {
            // The end date is today's date in the new default zone. The submit button must stay
            // visible, so the screen has to count that day as running until its end, not as over
            // at midnight when it starts.
            competition(1).put("endDate", new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
            CompetitionDetail detail = open(1);
            assertEquals(View.VISIBLE, detail.findViewById(R.id.competition_submit_button).getVisibility());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void withoutAPurchaseAtTheStoreNoReceiptCanBeSent() throws Exception {
        // The purchases are emptied before the screen opens, so the store check finds none; the
        // alert is shown and the receipt picker stays hidden.
        api.stub.db.getJSONObject("promo").put("transactions", new org.json.JSONArray());
        CompetitionDetail detail = open(2);
        waitFor(() -> lastAlert() != null);
        assertTrue(lastAlert().startsWith("You have no purchase at this shop"));
        assertEquals(View.GONE, detail.findViewById(R.id.txtpdfFileName).getVisibility());
    }

    @Test
    public void aCompetitionAlreadyJoinedOffersNoJoin() throws Exception {
        // Adding the user's id to joinedBy before opening makes the screen start in its joined
        // state, with neither the submit button nor the receipt picker shown.
        competition(1).getJSONArray("joinedBy").put(1001);
        CompetitionDetail detail = open(1);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.competition_joined_or_result_waiting).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.competition_submit_button).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.txtpdfFileName).getVisibility());
    }

    @Test
    public void aFinishedCompetitionShowsItsWinners() throws Exception {
        // Competition 4 is seeded as finished with one winner, so the winner list shows and
        // joining is not offered.
        CompetitionDetail detail = open(4);
        RecyclerView winners = detail.findViewById(R.id.rv_activity_competition_detail_winner_list);
        assertEquals(View.VISIBLE, winners.getVisibility());
        assertEquals(1, winners.getAdapter().getItemCount());
        assertEquals(View.GONE, detail.findViewById(R.id.competition_submit_button).getVisibility());
    }
}
