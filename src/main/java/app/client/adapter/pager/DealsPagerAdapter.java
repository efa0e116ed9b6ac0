/*
 * Gives each deals tab a list fragment filtered by one DealFilters type; position indexes TYPES,
 * so the tab count and order both come from that array.
 */
package app.client.adapter.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.deals.DealFilters;
import app.deals.ui.DealsListFragment;

/** The deals tabs, in the order of the deal_tab_items titles: new, tips, latest, specials, coupons. */
public class DealsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Reordering this array reorders the tabs, and the order has to match that of the tab titles.
     */
    private static final String[] TYPES = {DealFilters.NEW, DealFilters.TIP, DealFilters.LATEST, DealFilters.SPECIAL, DealFilters.COUPONS};

    public DealsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return DealsListFragment.newInstance(TYPES[position]);
    }

    @Override
    public int getCount() {
        return TYPES.length;
    }
}
