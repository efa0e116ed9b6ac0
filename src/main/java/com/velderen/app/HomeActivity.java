/*
 * Runs the app's home screen: a list whose rows come from MENU_TITLES, where a click opens the
 * matching entry of MENU_SCREENS. onCreate first checks the logout extra, then hands the
 * notification extras to DealNavigator, fills the list and watches the fragment back stack.
 * openScreen starts a class that extends Activity as its own screen and loads a deal first for the
 * two home deal entries. Otherwise it puts a new fragment into the content area on the back stack,
 * wiring up the search view when that fragment listens for queries. The back stack count decides
 * whether the menu or a screen is visible.
 */
package com.velderen.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.velderen.NuCash.NL.R;
import com.velderen.general.AppState;
import com.velderen.right_menu.jackpot.JackpotFragment;
import com.velderen.right_menu.lottery.LotteryListFragment;

import app.banners.ui.BannerFragment;
import app.banners.ui.CashmailListFragment;
import app.banners.ui.CashmailReadFragment;
import app.banners.ui.DelenListFragment;
import app.banners.ui.UpdatedCashmailFragment;
import app.core.ui.bingo.BingoMainFragment;
import app.core.data.SessionManager;
import app.shop.fragment.ShopTabsFragment;
import app.theme.ThemeFragment;
import app.ui.promo.CompetitionFragment;
import app.ui.promo.ReferralFragment;
import app.ui.promo.TestimonialFragment;

import com.velderen.left_menu.account.fragments.BalanceFragment;
import com.velderen.left_menu.account.fragments.CashoutCardGiftActivity;
import com.velderen.left_menu.account.fragments.PayoutStatusFragment;
import com.velderen.right_menu.home_screen.activities.CashbackHomeFragment;
import com.velderen.right_menu.home_screen.activities.HomeDetailActivity;

import app.deals.ui.DealsMainFragment;
import app.gratis.ui.GratisMainFragment;
import app.notification.DealNavigator;
import app.search.DealListFragment;
import app.search.SearchFragment;
import app.welrimex.DailyDealsFragment;
import com.velderen.left_menu.details.AccountTerminateFragment;
import com.velderen.left_menu.details.BirthdayCardFragment;
import com.velderen.left_menu.details.ExtraInformationFragment;
import com.velderen.left_menu.details.UpdateBankDetailFragment;
import com.velderen.left_menu.details.UpdatePasswordEmailFragment;
import com.velderen.left_menu.details.UpdateUserProfileFragment;

import app.ads.AdsFragment;
import app.checkin.missed.FaqFragment;
import app.checkin.missed.HelpFragment;
import app.dalvedor.DalveDorFragment;
import app.fragment.HowItWorksFragment;
import app.fragment.HowItWorksListFragment;
import app.fragment.LegalPages;
import app.fragment.NewsFragment;
import app.settings.social.SocialSettingsFragment;
import app.subscription.ui.OnlinePanelFragment;
import app.whatsapp.WhatsAppFragment;

/**
 * The home screen that SplashScreen and Login open. Started with the extra "logout" it ends the
 * session and returns to Login; otherwise it lists the top-level screens and shows the chosen one.
 */
public class HomeActivity extends AppCompatActivity {

    /** Title and screen (a Fragment or an Activity) of each menu entry, in the same order. */
    static final int[] MENU_TITLES = {
            R.string.menu_shops_shops,
            R.string.menu_jackpot_jackpot,
            R.string.menu_jackpot_lottery,
            R.string.menu_banners_banner,
            R.string.menu_banners_cashmail_list,
            R.string.menu_banners_cashmail_read,
            R.string.menu_banners_updated_cashmail,
            R.string.menu_banners_delen_list,
            R.string.menu_account_balance,
            R.string.menu_account_payout_status,
            R.string.menu_account_cashout,
            R.string.menu_bingo_main,
            R.string.menu_deals_deals,
            R.string.menu_deals_cashback_home,
            R.string.menu_deals_home_detail,
            R.string.menu_deals_search,
            R.string.menu_deals_daily_deals,
            R.string.menu_deals_gratis,
            R.string.menu_details_profile,
            R.string.menu_details_password_email,
            R.string.menu_details_bank,
            R.string.menu_details_birthday,
            R.string.menu_details_extra_information,
            R.string.menu_details_terminate,
            R.string.menu_info_news,
            R.string.menu_info_help,
            R.string.menu_info_faq,
            R.string.menu_info_terms,
            R.string.menu_info_privacy,
            R.string.menu_info_disclaimer,
            R.string.menu_info_impressum,
            R.string.menu_info_how_it_works,
            R.string.menu_info_how_it_works_list,
            R.string.menu_info_whatsapp,
            R.string.menu_info_dalvedor,
            R.string.menu_info_social_settings,
            R.string.menu_info_online_panel,
            R.string.menu_info_ads,
            R.string.menu_promo_competitions,
            R.string.menu_promo_testimonials,
            R.string.menu_promo_referral,
            R.string.menu_promo_theme,
    };
    /**
     * MENU_TITLES[i] labels row i and MENU_SCREENS[i] is what row i opens, because the adapter's
     * rows follow MENU_TITLES in order. Both arrays hold 42 entries, and an entry added to one but
     * not to the other at the same index moves every later row onto a different screen.
     */
    static final Class<?>[] MENU_SCREENS = {
            ShopTabsFragment.class,
            JackpotFragment.class,
            LotteryListFragment.class,
            BannerFragment.class,
            CashmailListFragment.class,
            CashmailReadFragment.class,
            UpdatedCashmailFragment.class,
            DelenListFragment.class,
            BalanceFragment.class,
            PayoutStatusFragment.class,
            CashoutCardGiftActivity.class,
            BingoMainFragment.class,
            DealsMainFragment.class,
            CashbackHomeFragment.class,
            HomeDetailActivity.class,
            SearchFragment.class,
            DailyDealsFragment.class,
            GratisMainFragment.class,
            UpdateUserProfileFragment.class,
            UpdatePasswordEmailFragment.class,
            UpdateBankDetailFragment.class,
            BirthdayCardFragment.class,
            ExtraInformationFragment.class,
            AccountTerminateFragment.class,
            NewsFragment.class,
            HelpFragment.class,
            FaqFragment.class,
            LegalPages.Terms.class,
            LegalPages.Privacy.class,
            LegalPages.Disclaimer.class,
            LegalPages.Impressum.class,
            HowItWorksFragment.class,
            HowItWorksListFragment.class,
            WhatsAppFragment.class,
            DalveDorFragment.class,
            SocialSettingsFragment.class,
            OnlinePanelFragment.class,
            AdsFragment.class,
            CompetitionFragment.class,
            TestimonialFragment.class,
            ReferralFragment.class,
            ThemeFragment.class,
    };

    /**
     * Kept as a field so that the back stack listener can hide and show the list after onCreate
     * has returned.
     */
    private ListView menuList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView so that a logout request inflates no layout; logout
        // finishes this activity, and the early return stops the rest of onCreate from running on
        // it.
        if (getIntent().getBooleanExtra("logout", false)) {
            logout();
            return;
        }
        setContentView(R.layout.activity_home);
        // The three notification extras go to DealNavigator as they are, and an extra absent from
        // the Intent arrives as null; the keys, including the spelling "launchURl", must match
        // those the sender used.
        new DealNavigator(this, getIntent().getStringExtra("typeOf"), getIntent().getStringExtra("typeID"),
                getIntent().getStringExtra("launchURl")).open();
        Toolbar toolbar = findViewById(R.id.home_toolbar);
        setSupportActionBar(toolbar);

        // Resolves each string resource id to its text in array order, so row i shows the text of
        // MENU_TITLES[i].
        String[] titles = new String[MENU_TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(MENU_TITLES[i]);
        }
        menuList = findViewById(R.id.home_menu);
        menuList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the row index, which is also the index into MENU_SCREENS.
                openScreen(position);
            }
        });
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Every fragment that openScreen shows is added with addToBackStack, so a count of
                // 0 means no screen is open. For example, opening News makes the count 1 and hides
                // the menu, and pressing back makes it 0 and shows the menu again.
                boolean atMenu = getSupportFragmentManager().getBackStackEntryCount() == 0;
                menuList.setVisibility(atMenu ? View.VISIBLE : View.GONE);
                if (atMenu) {
                    // openScreen makes the search view visible only for fragments that listen for
                    // queries, and it is hidden here once the user is back at the menu, so it does
                    // not stay over the list.
                    findViewById(R.id.home_search).setVisibility(View.GONE);
                }
            }
        });
    }

    private void openScreen(int position) {
        // The list offers only positions of MENU_TITLES, so with both arrays the same length the
        // index always falls within MENU_SCREENS.
        Class<?> screen = MENU_SCREENS[position];
        // Tested before the general Activity branch below, which would otherwise start
        // HomeDetailActivity with a plain Intent and none of the deal extras.
        if (screen == HomeDetailActivity.class) {
            // the home deal tip: the first tip deal, with the extras its details screen reads
            new app.data.DealApiClient(this).loadDeals(new app.callback2.ResponseCallback() {
                @Override
                public void onResponse(Object result) {
                    java.util.List<?> deals = (java.util.List<?>) result;
                    // An empty result opens nothing and leaves the menu showing. A non-empty one
                    // uses only element 0: its detail Intent from DealListFragment is pointed at
                    // HomeDetailActivity by setClass and keeps its extras.
                    if (!deals.isEmpty()) {
                        startActivity(DealListFragment.detailIntent(HomeActivity.this, (app.model.Deal) deals.get(0))
                                .setClass(HomeActivity.this, HomeDetailActivity.class));
                    }
                }
            }, app.deals.DealFilters.TIP);
            return;
        }
        // Any remaining class that extends Activity is started with a plain Intent; it never
        // touches the fragment back stack, so the menu stays visible underneath it.
        if (Activity.class.isAssignableFrom(screen)) {
            startActivity(new Intent(this, screen));
            return;
        }
        // This fragment is built from a loaded deal through its own factory rather than through
        // the no-argument path below.
        if (screen == CashbackHomeFragment.class) {
            // the home cashback tab shows today's double-cashback deal
            new app.data.DataRepository(this).loadDoubleCashback(new app.callback2.ResponseCallback() {
                @Override
                public void onResponse(Object result) {
                    java.util.List<?> deals = (java.util.List<?>) result;
                    // As with the tip, nothing opens when the list is empty; otherwise the first
                    // deal is shown in the content area and put on the back stack, which hides the
                    // menu.
                    if (!deals.isEmpty()) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.home_content,
                                CashbackHomeFragment.newInstance((app.deal.Deal) deals.get(0))).addToBackStack(null).commit();
                    }
                }
            });
            return;
        }
        try {
            // Class.newInstance needs an accessible no-argument constructor; a class without one,
            // or one that is not a Fragment, throws and ends in the catch below.
            Fragment fragment = (Fragment) screen.newInstance();
            // Only fragments that implement the query listener receive search input, and the view
            // is made visible before the fragment is committed.
            if (fragment instanceof MaterialSearchView.OnQueryTextListener) {
                MaterialSearchView searchView = findViewById(R.id.home_search);
                searchView.setOnQueryTextListener((MaterialSearchView.OnQueryTextListener) fragment);
                searchView.setVisibility(View.VISIBLE);
            }
            // replace swaps out whatever screen is in home_content, and addToBackStack lets back
            // return to the previous screen or, once the count reaches 0, to the menu.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.home_content, fragment)
                    .addToBackStack(null)
                    .commit();
        } catch (Exception e) {
            // On failure nothing is committed, so the back stack and the visible menu stay as they
            // were.
            e.printStackTrace();
        }
    }

    private void logout() {
        // The stored session is cleared first, then the in-memory AppState copies; authToken
        // becomes "" rather than null.
        SessionManager.getInstance(this).clearSession();
        AppState.userId = 0;
        AppState.currentUser = null;
        AppState.authToken = "";
        // finish removes this activity, so pressing back from Login does not return to a
        // signed-out home screen.
        startActivity(new Intent(this, Login.class));
        finish();
    }

    /** The toolbar's actions (hidden); the screens shown here show the ones they use. */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Returning true lets the inflated menu be shown.
        getMenuInflater().inflate(R.menu.home_actions, menu);
        return true;
    }
}
