/*
 * Supplies the shops screen's pager with one new fragment per page: getItem maps a page index to a
 * list fragment built with a fixed key, and getCount fixes the number of pages at six.
 */
package app.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.shop.fragment.ShopCategoryFragment;
import app.shop.fragment.ShopListFragment;
import app.shop.fragment.CategoryShopListFragment;

/**
 * The six pages of the shops screen, in the order of its tabs: popular, new, exclusive,
 * favourite shops, categories and best shops.
 */
public class ShopPagerAdapter extends FragmentPagerAdapter {

    public ShopPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Pages 1, 2, 3 and 5 share CategoryShopListFragment and differ only in the key they pass,
        // while page 0 uses ShopListFragment and page 4 the category fragment with an empty key.
        switch (position) {
            case 0:
                return ShopListFragment.newInstance("popular");
            case 1:
                return CategoryShopListFragment.newInstance("new");
            case 2:
                return CategoryShopListFragment.newInstance("exclusive");
            case 3:
                return CategoryShopListFragment.newInstance("favorite");
            case 4:
                return ShopCategoryFragment.newInstance("");
            default:
                // Index 5, and any index past it, lands here, so the best-shops page has no case
                // of its own; a seventh page would need its own case and a larger getCount.
                return CategoryShopListFragment.newInstance("best");
        }
    }

    @Override
    public int getCount() {
        // This count must stay in step with the switch above; if it is raised without a new case,
        // the extra pages also show the best-shops list.
        return 6;
    }
}
