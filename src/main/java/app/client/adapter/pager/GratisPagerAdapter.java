/*
 * Builds the gratis tabs from the fetched categories; position 0 is the all-products tab,
 * requested with category id 0, and position n shows the category at index n-1.
 */
package app.client.adapter.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.client.model.GratisCategory;
import app.gratis.ui.GratisListFragment;

import java.util.ArrayList;

/** The gratis tabs: all products first, then one tab per category. */
public class GratisPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<GratisCategory> categories;

    public GratisPagerAdapter(ArrayList<GratisCategory> categories, FragmentManager fm) {
        super(fm);
        this.categories = categories;
    }

    @Override
    public Fragment getItem(int position) {
        return GratisListFragment.newInstance(position == 0 ? 0 : categories.get(position - 1).getId());
    }

    @Override
    public int getCount() {
        // The extra page is the all-products tab, so an empty category list still yields one page.
        return categories.size() + 1;
    }
}
