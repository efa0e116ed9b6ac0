/*
 * Robolectric tests of BalanceFragment against the API stub. Before each test the test user is
 * signed in, the fragment is hosted in an activity, and the balance list is awaited until its rows
 * have loaded. The tests check the shown name and total and that a row opens CashbackDetail. They
 * also check that a picked picture is uploaded to the stub, and that the locally saved picture is
 * shown when the online one cannot be loaded. The activity, fragment and list fields are filled in
 * open() and used by every test.
 */
package com.velderen.left_menu.account.fragments;

import static com.velderen.left_menu.account.AccountTestSupport.host;
import static com.velderen.left_menu.account.AccountTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;
import com.velderen.left_menu.account.activities.CashbackDetail;

import app.core.data.SessionManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class BalanceFragmentTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    private BalanceFragment fragment;
    private AppCompatActivity activity;
    private ListView list;

    @Before
    public void open() throws Exception {
        signIn(api);
        fragment = new BalanceFragment();
        activity = host(fragment);
        list = activity.findViewById(R.id.lv_fragment_balance_list);
        // The fixture gives six balance lines. Waiting for that count, not just for an adapter,
        // keeps tests from clicking or asserting on a half-loaded list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
    }

    @Test
    public void showsNameBalanceLinesAndOpensTheDetailOfALine() {
        assertEquals("Anna de Vries", ((TextView) activity.findViewById(R.id.txt_fragment_balance_name)).getText().toString());
        // The total is shown with a comma as the decimal separator, so the fixture's 12.50 reads
        // "12,50".
        assertEquals("12,50", ((TextView) activity.findViewById(R.id.txt_fragment_balance_totalbalance)).getText().toString());
        list.performItemClick(null, 1, 1);
        // Robolectric records a started intent instead of launching the activity, so the intent is
        // read back from the activity's shadow.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CashbackDetail.class.getName(), opened.getComponent().getClassName());
        // The identifier extra tells CashbackDetail which kind of line to show; row 1 of the
        // fixture gives "shops".
        assertEquals("shops", opened.getStringExtra("IDENTIFIER"));
    }

    @Test
    public void aPickedPictureIsUploaded() throws Exception {
        Uri uri = Uri.parse("content://media/picked/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 600 by 300 PNG is encoded and registered under the URI, so the fragment can read
        // it through the content resolver as if it came from a picker.
        Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // The result handler is called directly with the URI as its data, which is what a picker
        // would return.
        fragment.onActivityResult(11, Activity.RESULT_OK, new Intent().setData(uri));
        // The stub stores an image URL under the user's id once the upload succeeds, so its prefix
        // shows that the upload went through.
        waitFor(() -> api.stub.findUser("anna@example.com").getString("imageUrl").startsWith("images/1001"));
    }

    /**
     * Encodes a blank PNG of the given size, registers it with the shadow content resolver under
     * the URI, and returns the parsed URI.
     */
    private Uri picture(String uri, int width, int height) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(Uri.parse(uri), new ByteArrayInputStream(png.toByteArray()));
        return Uri.parse(uri);
    }

    @Test
    public void whenTheOnlinePictureFailsTheSavedLocalPictureShows() throws Exception {
        // A token built with a wrong password makes the stub refuse the upload that follows, so no
        // new online picture is stored.
        AppState.authToken = AppUtils.buildAuthToken("anna@example.com", "wrong");
        fragment.onActivityResult(11, Activity.RESULT_OK, new Intent().setData(picture("content://media/picked/1", 600, 300)));
        // The fragment's progress dialog closes when the refused upload ends. Only then is the
        // local fallback set up.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("local_image_path", picture("content://media/saved/2", 300, 600).toString()).commit();
        // The profile image path points at a file the stub does not have, so loading the online
        // picture fails.
        SessionManager.getInstance(activity).setProfileImagePath(api.stub.url() + "images/missing.jpg");
        // Detaching and reattaching rebuilds the fragment's view, which makes it load the profile
        // picture again with the new settings.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        ImageView image = activity.findViewById(R.id.img_fragment_balance_profile);
        // Picasso hands on its result after a delay on its own thread, so the clock is moved on
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() instanceof BitmapDrawable;
        });
        // The asserted height depends on the saved portrait picture having been loaded, not the
        // online one.
        assertEquals(480, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
    }
}
