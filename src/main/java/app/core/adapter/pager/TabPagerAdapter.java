package app.core.adapter.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a tabbed screen: one fragment per tab, in the tabs' order.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public TabPagerAdapter(FragmentManager manager, List<Fragment> fragments) {
        super(manager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The list's order is the tab order; the same fragment object is returned each time for a
        // position.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
