/*
 * Builds the tabbed deals screen: one tab for each string in deal_tab_items, above a ViewPager
 * whose pages come from DealsPagerAdapter. Two listeners keep them in step, with a page swipe
 * selecting its tab and a tab tap moving the pager. Tabs and pages are matched only by index, so
 * the string array's order has to follow the adapter's page order.
 */
package app.deals.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velderen.NuCash.NL.R;
import com.google.android.material.tabs.TabLayout;

import app.client.adapter.pager.DealsPagerAdapter;

public class DealsMainFragment extends Fragment {

  private ViewPager viewPager;
  private DealsPagerAdapter pagerAdapter;
  private TabLayout tabLayout;

  public DealsMainFragment() {
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState
  ) {
    View view = inflater.inflate(R.layout.fragment_deals_main, container, false);

    tabLayout = view.findViewById(R.id.tablayout_fragment_deals_main);
    String[] str_tabs = getResources().getStringArray(R.array.deal_tab_items);

    for (int i = 0; i < str_tabs.length; i++) {
      TabLayout.Tab tab = tabLayout.newTab();
      tab.setText(str_tabs[i]);
      tabLayout.addTab(tab);
    }

    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    viewPager = view.findViewById(R.id.pager_fragment_deals_main);
    // The child fragment manager makes the page fragments belong to this fragment rather than the
    // activity.
    pagerAdapter = new DealsPagerAdapter(getChildFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    viewPager.addOnPageChangeListener(
        new TabLayout.TabLayoutOnPageChangeListener(tabLayout)
    );
    // Keeps up to five pages on each side alive, so switching between them does not rebuild their
    // fragments and reload their deals.
    viewPager.setOffscreenPageLimit(5);
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
      }
    });
    return view;
  }
}
