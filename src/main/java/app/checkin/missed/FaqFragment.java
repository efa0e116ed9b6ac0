/*
 * Shows two FAQ tabs, TopFaqsFragment and FaqCategoriesFragment, in a view pager kept in step with
 * a tab bar. The optional title argument is read first and passed down to both child fragments.
 * Tabs and pages are then added in the same order, so tab position i matches fragment i.
 */
package app.checkin.missed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppUtils;
import com.google.android.material.tabs.TabLayout;

import app.core.adapter.pager.TabPagerAdapter;

import java.util.ArrayList;

public class FaqFragment extends Fragment {
    ViewPager viewPager;
    TabLayout tabLayout;
    ArrayList<Fragment> fragments;
    TabPagerAdapter pagerAdapter;
    String title;

    private void addTabs() {
        Fragment topFragment, categoryFragment;
        // One Bundle instance is set as the arguments of both child fragments.
        Bundle args = new Bundle();
        args.putString("title", title);

        TabLayout.Tab topFaq = tabLayout.newTab();
        topFaq.setText(AppUtils.getString(getActivity(), R.string.TOP_10_FAQS_SEGMENT_LABEL_STRING));
        tabLayout.addTab(topFaq);
        topFragment = new TopFaqsFragment();
        topFragment.setArguments(args);
        fragments.add(topFragment);

        TabLayout.Tab categoryFaq = tabLayout.newTab();
        categoryFaq.setText(AppUtils.getString(getActivity(), R.string.FAQ_CATEGORY_SEGMENT_LABEL_STRING));
        tabLayout.addTab(categoryFaq);
        categoryFragment = new FaqCategoriesFragment();
        categoryFragment.setArguments(args);
        fragments.add(categoryFragment);

    }

    /**
     * Bind views with variables in Fragment
     */
    private void bindViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tablayout_fragment_faq);
        viewPager = (ViewPager) view.findViewById(R.id.pager_fragment_faq);
        fragments = new ArrayList<>();
    }

    /**
     * Sets the adapter of the view pager and links it with the tabs
     */
    private void setupPager() {
        // Pages are managed by this fragment's child fragment manager; the list must already hold
        // both pages, so addTabs runs before this.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // A limit of 2 covers the one other page, so neither tab's fragment is torn down when
        // switching tabs.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab taps move the pager, while the page change listener added above moves the
                // tab on swipes.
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


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq, container, false);
        bindViews(view);
        // Opened from the home menu there are no arguments and no title.
        title = getArguments() == null ? null : getArguments().getString("title");
        addTabs();
        setupPager();
        return view;
    }
}
