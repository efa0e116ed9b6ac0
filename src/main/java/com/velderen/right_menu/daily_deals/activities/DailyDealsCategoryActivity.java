/*
 * Shows a tabbed screen of daily deal categories: a toolbar with an up button, a tab bar with two
 * labelled tabs, and a view pager whose pages come from DailyDealsPagerAdapter. Tab selection and
 * page swipes are linked both ways, so either one moves the other. The activity is also the
 * adapter's dismiss listener, and on dismissal it empties the pager and hides the tabs. Leaving by
 * back or up sets a cancelled result and plays a slide transition.
 */
package com.velderen.right_menu.daily_deals.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.callback.DismissListener;
import com.velderen.NuCash.NL.R;
import com.velderen.general.AppUtils;
import com.velderen.helper.TransitionUtils;
import com.google.android.material.tabs.TabLayout;

import app.core.deals.adapters.DailyDealsPagerAdapter;

public class DailyDealsCategoryActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, DismissListener {

    private ViewPager viewPager;
    private Context context;
    private DailyDealsPagerAdapter pagerAdapter;
    private String[] tabTitles;
    TabLayout tabLayout;
    Toolbar toolbar;

    /**
     * A tab tap moves the pager to the same index through onTabSelected, and the page change
     * listener selects the matching tab after a swipe. Both fields must already be bound when this
     * runs.
     */
    private void setTabListeners() {
        tabLayout.addOnTabSelectedListener(this);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }

    private void populateTabs() {
        // Each tab's position is used directly as the pager index, so this order must match the
        // adapter's page order.
        tabTitles = new String[]{AppUtils.getString(context, R.string.SELECT_CITY), AppUtils.getString(context, R.string.SELECT_HOLIDAY)};
        for (int i = 0; i < tabTitles.length; i++)
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
    }

    private void bindViews() {
        tabLayout = (TabLayout) findViewById(R.id.tablayout_fragment_daily_deals);
        viewPager = (ViewPager) findViewById(R.id.pager_fragment_daily_deals);
        toolbar = (Toolbar) findViewById(R.id.top_main_toolbar);
    }

    private void setupPager() {
        // The activity is passed as the second argument, and it implements DismissListener.
        pagerAdapter = new DailyDealsPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(AppUtils.getString(context, R.string.DAGDEALS_DEALS_SCREEN_TITLE));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_deals_category);
        context = this;
        // Views are bound first because every later step dereferences the tab layout, pager or
        // toolbar fields.
        bindViews();
        populateTabs();
        setupToolbar();
        setTabListeners();
        setupPager();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED, null);
        finish();
        TransitionUtils.slideInFromLeft(this);
    }


    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Clears the adapter's pages and tells the pager the data changed so it re-reads its page
     * count. It then removes and hides the tabs, so no tab is left pointing at a page that is
     * gone.
     */
    @Override
    public void onDismiss() {
        pagerAdapter.clearPages();
        pagerAdapter.notifyDataSetChanged();
        tabLayout.removeAllTabs();
        tabLayout.setVisibility(View.GONE);
    }
}
