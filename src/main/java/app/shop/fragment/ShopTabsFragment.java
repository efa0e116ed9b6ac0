/*
 * Builds the shops screen as a TabLayout on top of a ViewPager whose pages come from
 * ShopPagerAdapter. onCreateView binds both widgets and adds six tabs with localised titles. It
 * then calls SessionManager.getInstance and constructs a ShopApiClient, links the tabs and the
 * pager in both directions, and finally sets the pager's adapter. Tabs and pages are matched only
 * by position: the tab at index i shows page i.
 */
package app.shop.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppUtils;
import com.google.android.material.tabs.TabLayout;

import app.pager.ShopPagerAdapter;
import app.data.ShopApiClient;
import app.core.data.SessionManager;

/** Main fragment of Shops Screen has a ViewPager which holds all other fragments
 * as Tabs
 *
 */
public class ShopTabsFragment extends Fragment {

    /**
     * Tab titles in display order; index i labels pager page i.
     */
    private String[] titles;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private   ShopPagerAdapter pagerAdapter;

    private void setupTabs() {
        String popularTab = AppUtils.getString(this.getActivity(), R.string.POPULAIRE_SHOP_SCREEN_TITLE);
        String newTab = AppUtils.getString(this.getActivity(), R.string.NEW_SHOP_SCREEN_TITLE);
        String exclusiveTab = AppUtils.getString(this.getActivity(), R.string.EXCLUSIEVE_SHOP_SCREEN_TITLE);
        String favoritesTab = AppUtils.getString(this.getActivity(), R.string.FAVORITE_SHOP_SCREEN_TITLE);
        String categoriesTab = AppUtils.getString(this.getActivity(), R.string.SHOP_CATEGORIES_SCREEN_TITLE);
        String bestTab = AppUtils.getString(this.getActivity(), R.string.BEST_SHOP_SCREEN_TITLE);

        // This order has to match the page order of ShopPagerAdapter, because a selected tab's
        // position is used directly as the pager index.
        titles = new String[]{popularTab, newTab, exclusiveTab, favoritesTab,
                categoriesTab, bestTab};

        for (String title : titles) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(title);
            tabLayout.addTab(tab);
        }
    }

    private void setupPager() {
        // Keeps up to six pages on each side of the current one alive, instead of the default one,
        // so pages in that range keep their views while the user switches tabs.
        viewPager.setOffscreenPageLimit(6);
        // Uses this fragment's child manager, so the pages are held by this fragment and come
        // back with its view.
        pagerAdapter = new ShopPagerAdapter( getChildFragmentManager());
        viewPager.setAdapter( pagerAdapter );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_shop_main, container, false);

        tabLayout = view.findViewById(R.id.tablayout_fragment_shops_main);
        viewPager = view.findViewById(R.id.shops_pager);

        setupTabs();

        SessionManager.getInstance(getActivity().getApplicationContext());

        new ShopApiClient(this.getActivity());

        setupTabListeners();

        setupPager();

        return view;
    }

    /**
     * Keeps the selected tab and the pager's current page in sync.
     */
    public void setupTabListeners() {
        // A swipe to a new page selects the tab at the same position.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener( new TabLayout.OnTabSelectedListener(){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tapping a tab moves the pager to the page at the tab's index.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}// class Ends.
