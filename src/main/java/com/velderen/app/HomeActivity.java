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

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppState;
import com.velderen.right_menu.jackpot.JackpotFragment;
import com.velderen.right_menu.lottery.LotteryListFragment;

import app.banners.ui.BannerFragment;
import app.banners.ui.CashmailListFragment;
import app.banners.ui.CashmailReadFragment;
import app.banners.ui.DelenListFragment;
import app.banners.ui.UpdatedCashmailFragment;
import app.core.data.SessionManager;
import app.shop.fragment.ShopTabsFragment;
import app.theme.ThemeFragment;
import app.ui.promo.CompetitionFragment;
import app.ui.promo.ReferralFragment;
import app.ui.promo.TestimonialFragment;

import com.velderen.left_menu.account.fragments.BalanceFragment;
import com.velderen.left_menu.account.fragments.CashoutCardGiftActivity;
import com.velderen.left_menu.account.fragments.PayoutStatusFragment;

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
            R.string.menu_promo_competitions,
            R.string.menu_promo_testimonials,
            R.string.menu_promo_referral,
            R.string.menu_promo_theme,
    };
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
            CompetitionFragment.class,
            TestimonialFragment.class,
            ReferralFragment.class,
            ThemeFragment.class,
    };

    private ListView menuList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("logout", false)) {
            logout();
            return;
        }
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.home_toolbar);
        setSupportActionBar(toolbar);

        String[] titles = new String[MENU_TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(MENU_TITLES[i]);
        }
        menuList = findViewById(R.id.home_menu);
        menuList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openScreen(position);
            }
        });
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                boolean atMenu = getSupportFragmentManager().getBackStackEntryCount() == 0;
                menuList.setVisibility(atMenu ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void openScreen(int position) {
        Class<?> screen = MENU_SCREENS[position];
        if (Activity.class.isAssignableFrom(screen)) {
            startActivity(new Intent(this, screen));
            return;
        }
        try {
            Fragment fragment = (Fragment) screen.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.home_content, fragment)
                    .addToBackStack(null)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logout() {
        SessionManager.getInstance(this).clearSession();
        AppState.sessionState = 0;
        AppState.currentUser = null;
        AppState.lastMessage = "";
        startActivity(new Intent(this, Login.class));
        finish();
    }

    /** The toolbar's actions (hidden); the screens shown here show the ones they use. */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.home_actions, menu);
        return true;
    }
}
