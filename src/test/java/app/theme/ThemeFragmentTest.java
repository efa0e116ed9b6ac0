/*
 * Hosts the theme screen for a signed-in user and checks its title, its three tabs with their list
 * counts, and its banners. It also checks what happens when the screen is left for another and
 * popped back, and that a theme with no banners loads its full image. Tests edit the promo data in
 * the stub db before hosting when they need other content, and use the host and leave helpers from
 * AccountTestSupport.
 */
package app.theme;

import static com.velderen.left_menu.account.AccountTestSupport.host;
import static com.velderen.left_menu.account.AccountTestSupport.leave;
import static com.velderen.left_menu.account.AccountTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velderen.NuCash.NL.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class ThemeFragmentTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    @Test
    public void showsTheThemeWithItsTabsOfStoresVouchersAndDealsAndItsBanners() throws Exception {
        signIn(api);
        AppCompatActivity activity = host(new ThemeFragment());
        final TabLayout tabs = activity.findViewById(R.id.tab_theme);
        final RecyclerView list = activity.findViewById(R.id.rv_fragment_theme_list);
        // A non-null adapter marks the theme as loaded.
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Summer deals", ((TextView) activity.findViewById(R.id.txt_theme_title)).getText().toString());
        assertEquals(3, tabs.getTabCount());
        // The screen is expected to open on the Top vouchers tab rather than on tab 0.
        assertEquals("Top vouchers", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        assertEquals(1, list.getAdapter().getItemCount());
        // The counts are read right after select() with no wait, so switching tabs has to reuse
        // the data already loaded: two items on tab 0 and one on tab 2.
        tabs.getTabAt(0).select();
        assertEquals(2, list.getAdapter().getItemCount());
        tabs.getTabAt(2).select();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.vp_banner)).getAdapter().getCount());
    }

    private static String title(AppCompatActivity activity) {
        return ((TextView) activity.findViewById(R.id.txt_theme_title)).getText().toString();
    }

    @Test
    public void leavingStopsTheBannersAndComingBackShowsTheSameThemeOnce() throws Exception {
        signIn(api);
        // Themes 0 and 7 are hosted in separate activities; waiting for Winter sale makes sure the
        // second load has finished before the first screen is left.
        AppCompatActivity activity = host(ThemeFragment.newInstance(0));
        final RecyclerView list = activity.findViewById(R.id.rv_fragment_theme_list);
        waitFor(() -> list.getAdapter() != null);
        ViewPager banners = activity.findViewById(R.id.vp_banner);
        final AppCompatActivity other = host(ThemeFragment.newInstance(7));
        waitFor(() -> "Winter sale".equals(title(other)));

        // After leaving, the main looper is run 8 seconds ahead; a banner position still at 0
        // shows the banners did not keep turning while the screen was away.
        leave(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(0, banners.getCurrentItem());

        // Popping the back stack brings the theme screen back, so its list is looked up again
        // instead of reusing the old reference.
        activity.getSupportFragmentManager().popBackStackImmediate();
        final RecyclerView again = activity.findViewById(R.id.rv_fragment_theme_list);
        waitFor(() -> again.getAdapter() != null);
        assertEquals("Summer deals", title(activity));
        // One item on the restored list means the same theme was shown once and not added a second
        // time.
        assertEquals(1, again.getAdapter().getItemCount());
    }

    @Test
    public void aThemeWithoutBannersShowsItsFullImage() throws Exception {
        signIn(api);
        // a file, which Picasso's singleton (kept from earlier tests) reads whatever context it holds
        File file = File.createTempFile("winter", ".png");
        // Writes a 4 by 4 PNG, so the loader has a real image to decode.
        file.deleteOnExit();
        try (FileOutputStream png = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        Uri image = Uri.fromFile(file);
        // Points the fullImage of the theme at index 1 at the file; that is the theme hosted just
        // below with newInstance(7).
        api.stub.db.getJSONObject("promo").getJSONArray("themes").getJSONObject(1).put("fullImage", image.toString());
        AppCompatActivity activity = host(ThemeFragment.newInstance(7));
        final ImageView header = activity.findViewById(R.id.img_theme);
        // Picasso hands on its result after a delay on its own thread, so the clock is moved on
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Passes only when the header holds a drawable that was not created from
            // R.mipmap.ic_cashmail_cross, so that resource showing instead of the file does not
            // count.
            return header.getDrawable() != null && shadowOf(header.getDrawable()).getCreatedFromResId() != R.mipmap.ic_cashmail_cross;
        });
    }
}
