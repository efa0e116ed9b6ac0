/*
 * Exercises the deal detail screen and the voucher countdown screen it leads to, against the API
 * stub. open signs in through AccountTestSupport and starts the detail for one voucher id. Because
 * deals load asynchronously, each test waits on a view before reading it. Clicks on the go-to
 * button and the share controls are checked through the activities they queue, and shop visits
 * through the stub's deals.clicks array. The countdown tests advance the main looper's clock
 * instead of waiting in real time. assertShareButton is public and is reused by the home screen
 * tests to check share images and labels.
 */
package com.velderen.right_menu.deals.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;

import com.velderen.NuCash.NL.R;
import com.velderen.left_menu.account.AccountTestSupport;

import java.lang.reflect.Method;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class DealDetailActivityTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    /**
     * Signs in, then starts the screen with only the voucher id; the deal itself arrives later
     * from the stub.
     */
    private DealDetailActivity open(int voucherId) throws Exception {
        AccountTestSupport.signIn(api);
        Intent intent = new Intent().putExtra("VoucherId", voucherId);
        DealDetailActivity activity = Robolectric.buildActivity(DealDetailActivity.class, intent).setup().get();
        return activity;
    }

    /** A share control shows its channel's image; a floating one also carries the channel's word. */
    public static void assertShareButton(Activity activity, int id, int image, String label) throws Exception {
        View button = activity.findViewById(id);
        Drawable drawable = ((ImageView) button).getDrawable();
        // For a floating button the icon is read through its non-public getIconDrawable, by
        // reflection, in place of the ImageView drawable; the label is checked only on this path,
        // so plain views pass null.
        if (button instanceof FloatingActionButton) {
            Method icon = FloatingActionButton.class.getDeclaredMethod("getIconDrawable");
            icon.setAccessible(true);
            drawable = (Drawable) icon.invoke(button);
            assertEquals(label, ((FloatingActionButton) button).getLabelText());
        }
        // getCreatedFromResId reports the resource the drawable was made from, so the check
        // compares resource ids rather than pixels.
        assertEquals(image, shadowOf(drawable).getCreatedFromResId());
    }

    @Test
    public void aCodeDealShowsItselfAndLeadsThroughTheVoucherCode() throws Exception {
        final DealDetailActivity activity = open(101);
        final TextView title = activity.findViewById(R.id.deal_detail_title);
        // The title appears only once the stub has answered, which marks the deal as loaded.
        ApiStubRule.waitFor(() -> "20% off all sneakers".equals(title.getText().toString()));
        assertEquals("Shoe Palace", ((TextView) activity.findViewById(R.id.deal_shop_name)).getText().toString());

        activity.findViewById(R.id.deal_detail_button_ganaar).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DealDiscountVoucher.class.getName(), next.getComponent().getClassName());

        // the voucher screen copies the code, counts down and then opens the shop through the click
        next.putExtra("Code", "SNEAK20").putExtra("StoreId", 1).putExtra("StoreUserLink", "https://shoes.example.com/");
        // Robolectric does not start the next activity itself, so the voucher screen is built from
        // the recorded intent after adding the code, store and link extras it reads.
        DealDiscountVoucher voucher = Robolectric.buildActivity(DealDiscountVoucher.class, next).setup().get();
        ClipboardManager clipboard = (ClipboardManager) voucher.getSystemService(Context.CLIPBOARD_SERVICE);
        // The code is already on the clipboard right after setup, before any countdown time
        // passes.
        assertEquals("SNEAK20", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Moves the main looper's clock six seconds ahead so the countdown runs out without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        final JSONArray clicks = api.stub.db.getJSONObject("deals").getJSONArray("clicks");
        // The click is recorded and the screen finishes asynchronously, so the test waits before
        // counting clicks.
        ApiStubRule.waitFor(() -> voucher.isFinishing());
        assertEquals(1, clicks.length());
        // The shop itself is opened with a VIEW intent once the countdown ends.
        assertEquals(Intent.ACTION_VIEW, shadowOf(voucher).getNextStartedActivity().getAction());
    }

    @Test
    public void aLockedDealDoesNotLeadToTheShopAndSaysWhy() throws Exception {
        final com.velderen.app.SplashScreen splash = Robolectric.buildActivity(com.velderen.app.SplashScreen.class).setup().get();
        // Runs the splash screen to its end and removes its next started activity from the queue,
        // so it cannot be mistaken for one started by the deal screen.
        ApiStubRule.waitFor(splash::isFinishing);
        shadowOf(splash).getNextStartedActivity();
        final DealDetailActivity activity = open(103);
        final View lock = activity.findViewById(R.id.lock_deal_image);
        ApiStubRule.waitFor(() -> lock.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.deal_detail_button_ganaar).performClick();
        // A locked deal starts nothing on the go-to click.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The reason is shown instead as the message of the latest dialog.
        assertEquals("This shop is only open to members", ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aDealWithoutTheShareMenuSharesFromItsRow() throws Exception {
        final DealDetailActivity activity = open(102);
        final TextView shop = activity.findViewById(R.id.deal_shop_name);
        // Waiting for the shop name confirms that deal 102 has loaded before its share row is
        // checked.
        ApiStubRule.waitFor(() -> "Phone House".equals(shop.getText().toString()));
        // isShown is true only when the row and every one of its ancestors are visible.
        assertTrue(activity.findViewById(R.id.deal_detail_sharing_layout).isShown());
        activity.findViewById(R.id.deal_detail_button_mail).performClick();
        // The mail share goes through a chooser, so the mail intent itself is read from the
        // chooser's EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("/u/25005"));
        activity.findViewById(R.id.deal_detail_button_twitter).performClick();
        // The Twitter share targets the Twitter app by package, while the Facebook share below
        // opens a sharer web address.
        assertEquals("com.twitter.android", shadowOf(activity).getNextStartedActivity().getPackage());
        activity.findViewById(R.id.deal_detail_button_fb).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://www.facebook.com/sharer/"));
    }

    @Test
    public void eachShareChannelHasItsOwnImageInTheRowAndTheMenu() throws Exception {
        DealDetailActivity activity = open(102);
        // Row buttons pass null because only the floating menu entries carry a label.
        assertShareButton(activity, R.id.deal_detail_button_mail, R.drawable.share_email, null);
        assertShareButton(activity, R.id.deal_detail_button_fb, R.drawable.share_facebook, null);
        assertShareButton(activity, R.id.deal_detail_button_twitter, R.drawable.share_twitter, null);
        assertShareButton(activity, R.id.deal_detail_button_google_plus, R.drawable.share_google_plus, null);
        assertShareButton(activity, R.id.fab_share_email, R.drawable.share_email, "E-mail");
        assertShareButton(activity, R.id.fab_share_facebook, R.drawable.share_facebook, "Facebook");
        assertShareButton(activity, R.id.fab_share_twitter, R.drawable.share_twitter, "Twitter");
    }

    @Test
    public void anUnknownVoucherShowsTheErrorPanel() throws Exception {
        // Voucher 999 is not in the stub, so loading fails and the error panel shows.
        final DealDetailActivity activity = open(999);
        final View error = activity.findViewById(R.id.container_deal_error);
        ApiStubRule.waitFor(() -> error.getVisibility() == View.VISIBLE);
        // the buttons under the panel lead nowhere without a deal
        activity.findViewById(R.id.deal_detail_button_ganaar).performClick();
        activity.findViewById(R.id.deal_detail_button_fb).performClick();
        activity.findViewById(R.id.deal_detail_button_twitter).performClick();
        // One null check covers all three clicks, because any activity started by them would still
        // be waiting in the queue.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theVoucherCountdownWaitsWhileAwayAndRedirectsOnceAfterRotation() throws Exception {
        AccountTestSupport.signIn(api);
        // This intent carries every extra the voucher screen reads, so the screen is built
        // directly, without the detail screen.
        Intent intent = new Intent().putExtra("VoucherId", 101).putExtra("StoreId", 1).putExtra("Code", "SNEAK20")
                .putExtra("StoreUserLink", "https://shoes.example.com/").putExtra("UrlKey", "https://shoes.example.com/");
        final JSONArray clicks = api.stub.db.getJSONObject("deals").getJSONArray("clicks");
        // home pressed during the countdown: nothing opens while away; back again, it counts down anew
        ActivityController<DealDiscountVoucher> voucher = Robolectric.buildActivity(DealDiscountVoucher.class, intent).setup();
        voucher.pause().stop();
        // Six seconds pass while the screen is stopped; idleAndSettle also gives work on other
        // threads real time to post back.
        idleAndSettle(6);
        assertEquals(0, clicks.length());
        // After coming back the countdown starts again from the beginning, so another full six
        // seconds are needed.
        voucher.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ApiStubRule.waitFor(() -> voucher.get().isFinishing());
        // Exactly one click was recorded, so nothing was opened while the screen was stopped.
        assertEquals(1, clicks.length());
        // the device turned during the countdown: the shop opens once
        ActivityController<DealDiscountVoucher> turned = Robolectric.buildActivity(DealDiscountVoucher.class, intent).setup().recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ApiStubRule.waitFor(() -> turned.get().isFinishing());
        // Lets any work left over from the destroyed instance finish, so a second redirect would
        // be counted too.
        idleAndSettle(0);
        // One more click than before rather than two shows the shop opened once across the
        // rotation.
        assertEquals(2, clicks.length());
    }

    /**
     * Advances the main looper by the given seconds, sleeps one real second so work on other
     * threads can post results, then runs whatever was posted.
     */
    private static void idleAndSettle(int seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
