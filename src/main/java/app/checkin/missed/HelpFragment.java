package app.checkin.missed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppUtils;
import com.google.android.material.tabs.TabLayout;

import app.core.adapter.pager.TabPagerAdapter;

import java.util.ArrayList;

public class HelpFragment extends Fragment {

    private ViewPager viewPager;

    TabLayout tabLayout;

    TabPagerAdapter pagerAdapter;
    ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * Adding the tabs with their labels and fragments
     */
    private void addTabs() {
        // Tabs are added in the order contact, missed check-in, tickets, which gives pager indices
        // 0, 1 and 2.
        TabLayout.f_2 contactTab = tabLayout.w();
        contactTab.p(AppUtils.getStringResource(getActivity(), R.string.CONTACT_SEGMENTE_LABEL_STRING));
        tabLayout.c(contactTab);
        fragments.add(ContactFragment.newInstance());

        TabLayout.f_2 checkinTab = tabLayout.w();
        checkinTab.p(AppUtils.getStringResource(getActivity(), R.string.GEMISTE_AANK_SEGMENTE_LABEL_STRING));
        tabLayout.c(checkinTab);
        fragments.add(MissedCheckInFragment.newInstance());

        TabLayout.f_2 ticketTab = tabLayout.w();
        ticketTab.p(AppUtils.getStringResource(getActivity(), R.string.HELP_TICKETS_SEGMENTE_LABEL_STRING));
        HelpTicketsFragment ticketsFragment = new HelpTicketsFragment();
        tabLayout.c(ticketTab);
        fragments.add(ticketsFragment);

    }


    /**
     * Bind views with variables in Fragment
     */
    private void bindViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tablayout_fragment_help);
        viewPager = (ViewPager) view.findViewById(R.id.pager_fragment_help);
        LinearLayout progressContainer = (LinearLayout) view.findViewById(R.id.fragment_help_progress_container);
        // The list is reset before addTabs, so recreating the view does not duplicate pages.
        fragments = new ArrayList<>();
    }


    /**
     * Sets the adapter of the view pager and links it with the tabs
     */
    private void setupPager() {

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.c(new TabLayout.g_2(tabLayout));
        // A limit of 3 keeps all three pages alive.
        viewPager.setOffscreenPageLimit(3);
        // The pager opens on index 2, which is the tickets tab.
        viewPager.setCurrentItem(2);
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
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        bindViews(view);
        addTabs();
        setupPager();
        return view;

    }


}
