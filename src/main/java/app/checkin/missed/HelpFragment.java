/*
 * Hosts a three-tab help screen, the contact form, MissedCheckInFragment and HelpTicketsFragment,
 * in a view pager linked to a tab bar. Tabs and fragments are added in the same order so tab
 * position i shows fragment i, and the pager opens on the third tab.
 */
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
    /**
     * Pages in tab order; bindViews replaces this list with an empty one before addTabs fills it.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * Adding the tabs with their labels and fragments
     */
    private void addTabs() {
        TabLayout.Tab contactTab = tabLayout.newTab();
        contactTab.setText(AppUtils.getString(getActivity(), R.string.CONTACT_SEGMENTE_LABEL_STRING));
        tabLayout.addTab(contactTab);
        // Each fragment is appended right after its tab so list index and tab position stay
        // aligned.
        fragments.add(ContactFragment.newInstance());

        TabLayout.Tab checkinTab = tabLayout.newTab();
        checkinTab.setText(AppUtils.getString(getActivity(), R.string.GEMISTE_AANK_SEGMENTE_LABEL_STRING));
        tabLayout.addTab(checkinTab);
        fragments.add(MissedCheckInFragment.newInstance());

        TabLayout.Tab ticketTab = tabLayout.newTab();
        ticketTab.setText(AppUtils.getString(getActivity(), R.string.HELP_TICKETS_SEGMENTE_LABEL_STRING));
        HelpTicketsFragment ticketsFragment = new HelpTicketsFragment();
        tabLayout.addTab(ticketTab);
        fragments.add(ticketsFragment);

    }


    /**
     * Bind views with variables in Fragment
     */
    private void bindViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tablayout_fragment_help);
        viewPager = (ViewPager) view.findViewById(R.id.pager_fragment_help);
        LinearLayout progressContainer = (LinearLayout) view.findViewById(R.id.fragment_help_progress_container);
        fragments = new ArrayList<>();
    }


    /**
     * Sets the adapter of the view pager and links it with the tabs
     */
    private void setupPager() {

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // A limit of 3 exceeds the two other pages, so all three fragments are kept; the contact
        // form therefore keeps its text and loaded topics across tab switches.
        viewPager.setOffscreenPageLimit(3);
        // Index 2 is the third page, the tickets tab, so the screen opens there rather than on the
        // contact form.
        viewPager.setCurrentItem(2);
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


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        bindViews(view);
        // bindViews must come first to create the tab bar and list, and addTabs before setupPager
        // so the adapter receives all three pages.
        addTabs();
        setupPager();
        return view;

    }


}
