package com.velderen.right_menu.more.activities;

import static com.velderen.left_menu.account.AccountTestSupport.host;
import static com.velderen.left_menu.account.AccountTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velderen.NuCash.NL.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.promo.TestimonialFragment;
import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class TestimonialActivityTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    /**
     * Rebuilt in openForm before every test, so no test sees another's input.
     */
    private TestimonialActivity form;

    /** Opens the form from the testimonial list's add button, as the app does. */
    @Before
    public void openForm() throws Exception {
        signIn(api);
        AppCompatActivity list = host(new TestimonialFragment());
        final RecyclerView rows = list.findViewById(R.id.rv_fragment_testimonial_recyclerview);
        // This waits only for the adapter, not for rows, because the test only needs the add
        // button, which does not depend on the list's contents.
        waitFor(() -> rows.getAdapter() != null);
        list.findViewById(R.id.btn_fab_add_testimonial).performClick();
        form = Robolectric.buildActivity(TestimonialActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private void fill(String review, boolean pickShops) throws Exception {
        ((EditText) form.findViewById(R.id.testimonialtitlefield)).setText("Great savings");
        ((EditText) form.findViewById(R.id.testimonialbespaardfield)).setText("120");
        ((EditText) form.findViewById(R.id.testimonialreviewfield)).setText(review);
        // the photo from the gallery
        form.findViewById(R.id.testimonialchooseimagelayout).performClick();
        Uri uri = Uri.parse("content://media/picked/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real PNG is encoded, rather than arbitrary bytes, so the picked stream holds a
        // decodable image.
        Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(form.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        form.onActivityResult(11, Activity.RESULT_OK, new Intent().setData(uri));
        if (!pickShops) {
            return;
        }
        // the shops, picked in the store picker the form opens
        form.findViewById(R.id.container_testimonialfavoritefield).performClick();
        // The click is captured as an intent started for a result, and the picker activity is
        // built from it.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        TestimonialAddStoresActivity picker = Robolectric.buildActivity(TestimonialAddStoresActivity.class, pick).setup().get();
        final ListView stores = picker.findViewById(R.id.promo_testimonial_store_list);
        waitFor(() -> stores.getAdapter() != null && stores.getAdapter().getCount() == 7);
        // Positions 0 and 2 are checked. The send test expects "1,2" as storeIds, the ids of the
        // stores at those positions in the seeded list, not the positions themselves.
        stores.setItemChecked(0, true);
        stores.setItemChecked(2, true);
        picker.findViewById(R.id.promo_testimonial_store_done).performClick();
        // The picker's own result code and data are passed back to the form, as the platform would
        // do when the picker finishes.
        form.onActivityResult(2, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void sendsTheTestimonialWithPhotoAndShopsAndItIsListed() throws Exception {
        // new char[210] holds 210 NUL characters, and replace turns them into 210 'a's, a review
        // long enough to pass. The nine-character "too short" review fails the same check.
        fill(new String(new char[210]).replace('\0', 'a'), true);
        form.findViewById(R.id.testimonialbutton).performClick();
        // Sending is asynchronous, so the test waits until the session's stored profile marks the
        // review as submitted with "Yes".
        waitFor(() -> "Yes".equals(app.core.data.SessionManager.getInstance(form).getUserProfile().getReviewSubmitted()));
        JSONArray testimonials = api.stub.db.getJSONObject("promo").getJSONArray("testimonials");
        assertEquals("Great savings", testimonials.getJSONObject(0).getString("title"));
        // The name is not typed into the form, so it must come from the signed-in user's profile.
        assertEquals("Anna de Vries", testimonials.getJSONObject(0).getString("name"));
        assertEquals("1,2", testimonials.getJSONObject(0).getString("storeIds"));
        // The new testimonial is first, and the list holds two entries: the seeded one plus the
        // new one.
        assertEquals(2, testimonials.length());
    }

    @Test
    public void aShortTestimonialIsNotSent() throws Exception {
        fill("too short", true);
        form.findViewById(R.id.testimonialbutton).performClick();
        assertEquals(form.getString(R.string.TESTIMONIAL_REVIEW_ERROR),
                ((EditText) form.findViewById(R.id.testimonialreviewfield)).getError().toString());
        // The images list is still empty, so the review's length is checked before the photo is
        // uploaded, not after.
        assertEquals(0, api.stub.db.getJSONObject("promo").getJSONArray("images").length());
    }

    @Test
    public void aTestimonialWithoutShopsIsNotSent() throws Exception {
        fill(new String(new char[210]).replace('\0', 'a'), false);
        form.findViewById(R.id.testimonialbutton).performClick();
        assertEquals(form.getString(R.string.TESTIMONIAL_FAVOURITE_SHOPS_MINIMUM_STRING), ShadowToast.getTextOfLatestToast());
        // As in the short-review test, no photo is uploaded when the shop check fails.
        assertEquals(0, api.stub.db.getJSONObject("promo").getJSONArray("images").length());
    }

    @Test
    public void theCameraIsOpenedOnceDexterHasTheStorageAndCameraPermissions() {
        // Granting all three permissions up front lets Dexter's checks pass without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.findViewById(R.id.testimonialchooseimagelayout).performClick();
        // The image chooser is a dialog; its camera row starts the permission checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_container_select_camera).performClick();
        // Dexter's storage check, then its camera check, end in the camera
        Intent camera = shadowOf(form).getNextStartedActivity();
        // The started intent carries the capture intent in its EXTRA_INTENT extra, as a chooser
        // intent does, so the action is read from that inner intent.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) camera.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}
