/*
 * Supplies the three pages of the search screen: stores at position 0, deals at 1 and shop
 * categories at 2. Each page's fragment is built on first request from the lists given to the
 * constructor and kept in a field, so later requests for the same position return the same
 * instance.
 */
package app.search;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velderen.customComponents.ListItem;
import com.velderen.customComponents.TaggedList;

import app.model.Deal;
import app.model.Shop;

import java.util.ArrayList;

public class SearchPagerAdapter extends FragmentStatePagerAdapter{

    TaggedList<Shop> storeList;
    TaggedList<Deal> offerList;
    ArrayList<ListItem> filterList;
    DealListFragment productsFragment;
    SearchStoresFragment storesFragment;
    ShopCategoryFragment categoriesFragment;
    /**
     * Passed unchanged to each page's newInstance.
     */
    boolean enableTabs;

    public SearchPagerAdapter(FragmentManager fm, TaggedList<Shop> storeList, TaggedList<Deal> offerList, ArrayList<ListItem> filterList, boolean enableTabs) {
        super(fm);
        this.storeList = storeList;
        this.offerList = offerList;
        this.filterList = filterList;
        this.enableTabs = enableTabs;
    }

    @Override
    public Fragment getItem(int index) {
        switch (index) {
            case 0:
                if (this.storesFragment == null) {
                    this.storesFragment = SearchStoresFragment.newInstance(this.storeList, enableTabs);
                }
                return this.storesFragment;
            case 1:
                if (this.productsFragment == null) {
                    this.productsFragment = DealListFragment.newInstance(this.offerList, enableTabs);
                }
                return this.productsFragment;
            case 2:
                if (this.categoriesFragment == null) {
                    this.categoriesFragment = ShopCategoryFragment.newInstance(this.filterList, enableTabs);
                }
                return this.categoriesFragment;
            // getCount limits the pager to positions 0 to 2, so this branch only answers
            // out-of-range calls, with null.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // Fixed at three pages to match the cases in getItem; adding a page means changing both.
        return 3;
    }
}
