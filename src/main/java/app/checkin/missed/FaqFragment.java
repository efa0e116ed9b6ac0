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

    /**
     * Both child fragments share one Bundle carrying "title". The order in which fragments are
     * added sets their pager index: top FAQs at 0, categories at 1.
     */
    private void addTabs() {
        Fragment topFragment, categoryFragment;
        Bundle args = new Bundle();
        args.putString("title", title);

        TabLayout.f_2 topFaq = tabLayout.w();
        topFaq.p(AppUtils.getStringResource(getActivity(), R.string.TOP_10_FAQS_SEGMENT_LABEL_STRING));
        tabLayout.c(topFaq);
        topFragment = new TopFaqsFragment();
        topFragment.setArguments(args);
        fragments.add(topFragment);

        TabLayout.f_2 categoryFaq = tabLayout.w();
        categoryFaq.p(AppUtils.getStringResource(getActivity(), R.string.FAQ_CATEGORY_SEGMENT_LABEL_STRING));
        tabLayout.c(categoryFaq);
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
        // Rebuilt with each view so the pager only holds the fragments added for this view.
        fragments = new ArrayList<>();
    }

    /**
     * Sets the adapter of the view pager and links it with the tabs
     */
    private void setupPager() {
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.c(new TabLayout.g_2(tabLayout));
        // A limit of 2 keeps both pages alive, so neither page reloads its data when the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.b(new TabLayout.c_2() {
            @Override
            public void J(TabLayout.f_2 tab) {
                viewPager.setCurrentItem(tab.e());
            }

            @Override
            public void D(TabLayout.f_2 tab) {

            }

            @Override
            public void t(TabLayout.f_2 tab) {

            }
        });

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq, container, false);
        bindViews(view);
        // Requires arguments. Without them getArguments() is null and this throws a
        // NullPointerException.
        title = getArguments().getString("title");
        addTabs();
        setupPager();
        return view;
    }
}
