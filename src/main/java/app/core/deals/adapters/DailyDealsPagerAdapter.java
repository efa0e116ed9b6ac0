package app.core.deals.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.callback.DismissListener;
import app.welrimex.CategoryListFragment;
import app.welrimex.CityListFragment;

import java.util.ArrayList;

/**
 * The daily-deal pickers: cities, then holidays (categories). clearPages drops the holiday page
 * (the listener hears when it has nothing to offer), leaving the city picker.
 */
public class DailyDealsPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> pages = new ArrayList<>();

    public DailyDealsPagerAdapter(FragmentManager fm, DismissListener listener) {
        super(fm);
        pages.add(new CityListFragment());
        pages.add(CategoryListFragment.newInstance(listener));
    }

    /**
     * Keeps only the city page; with one page left this does nothing. The pager notices the
     * shorter list only after notifyDataSetChanged.
     */
    public void clearPages() {
        while (pages.size() > 1) {
            pages.remove(pages.size() - 1);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages no longer in the list report POSITION_NONE, so the pager destroys them instead of
        // keeping a stale holiday page.
        return pages.contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
