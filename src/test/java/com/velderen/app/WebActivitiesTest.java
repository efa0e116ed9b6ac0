package com.velderen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.velderen.NuCash.NL.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebActivitiesTest {

    @Test
    public void webDisplayShowsTheGivenPageAndRefusesNone() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebDisplayActivity.class)
                .putExtra("url", "https://example.com/terms").putExtra("title", "Terms");
        WebDisplayActivity screen = Robolectric.buildActivity(WebDisplayActivity.class, intent).setup().get();
        WebView web = screen.findViewById(R.id.wv_display_content);
        assertEquals("https://example.com/terms", shadowOf(web).getLastLoadedUrl());
        assertEquals("Terms", screen.getSupportActionBar().getTitle());

        // The same screen without a url extra finishes during setup and shows
        // SOMETHING_WENT_WRONG_MSG as a toast.
        intent = new Intent(RuntimeEnvironment.getApplication(), WebDisplayActivity.class).putExtra("title", "Terms");
        screen = Robolectric.buildActivity(WebDisplayActivity.class, intent).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.SOMETHING_WENT_WRONG_MSG), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deepLinkOpensItsPage() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("nucash://web"));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity matches the intent against the manifest filters, so a browsable VIEW
        // intent for this URI must resolve to WebDeepLinkActivity.
        assertEquals(WebDeepLinkActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        WebDeepLinkActivity screen = Robolectric.buildActivity(WebDeepLinkActivity.class, link).setup().get();
        WebView web = screen.findViewById(R.id.deep_llink_web_pages);
        // Only the https scheme is checked, not a particular page.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));
    }
}
