/*
 * Hosts a tabbed pager of payout screens. The bank tab is always shown, the gift tab appears when
 * the GIFTS feature is enabled, and the annual tab appears when the ANNUAL feature is not enabled.
 * onCreateView binds the views and creates the fragment list, then setupPager calls setupTabs,
 * which adds each tab together with its page. Because of this, tab position equals page index. The
 * pager and the tab row are kept in sync in both directions.
 */
package com.velderen.left_menu.account.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.velderen.NuCash.NL.R;
import com.velderen.flavour_general.MinorConstants;
import com.velderen.general.AppFlags;
import com.velderen.general.AppUtils;
import com.google.android.material.tabs.TabLayout;

import app.core.adapter.pager.TabPagerAdapter;

import java.util.ArrayList;

public class PayoutStatusFragment extends Fragment {


	ViewPager viewPager;
	TabLayout tabLayout;
	TabPagerAdapter pagerAdapter;
	ArrayList<Fragment> fragments;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_payout_status, container, false);


		bindViews(rootView);
		initFragments();
		setupPager();
		return rootView;
	}

	private void setupTabs() {

		//BankSegment
		TabLayout.Tab bankTab = tabLayout.newTab();
		bankTab.setText(getActivity().getString(R.string.BANK_SEGMENT_LABEL_STRING));
		tabLayout.addTab(bankTab);
		// Each tab is added alongside its fragment so that the two lists stay index-aligned.
		fragments.add(PayoutStatusDetailFragment.newInstance("bank"));

		// Counts the tabs added beyond the bank tab.
		int added = 0;


		if(AppUtils.isFeatureEnabled (MinorConstants.class, AppFlags.GIFTS) ){

			TabLayout.Tab giftTab = tabLayout.newTab();
			giftTab.setText(getActivity().getString(R.string.CADEAUS_SEGMENT_LABEL_STRING));
			tabLayout.addTab(giftTab);
			fragments.add(PayoutStatusDetailFragment.newInstance("cadeaus"));

			added++;
		}

		if(!AppUtils.isFeatureEnabled (MinorConstants.class, AppFlags.ANNUAL) ){

			TabLayout.Tab annualTab = tabLayout.newTab();
			annualTab.setText(getActivity().getString(R.string.ANNUAL_SEGMENT_LABEL_STRING));
			tabLayout.addTab(annualTab);
			fragments.add(PayoutStatusAnnualDetailFragment.newInstance());

			added++;
		}

		// With only the bank tab the tab row is hidden, and the pager shows the bank page alone.
		if(added == 0)
		{
			//i.e there are no additional payment segments
			this.tabLayout.setVisibility (View.GONE);
		}


	}

	private void initFragments() {
		fragments = new ArrayList<>();
	}

	private void bindViews(View rootView) {

		LinearLayout progressContainer = rootView.findViewById(R.id.fragment_payout_status_progress_container);
		tabLayout = rootView.findViewById(R.id.tablayout_fragment_payout_status);
		viewPager = rootView.findViewById(R.id.pager_fragment_payout_status);
	}

	private void setupPager() {

		// setupTabs must run first, because the adapter is built from the fragments list it fills.
		this.setupTabs();
		// The child fragment manager ties the pages to this fragment's lifecycle.
		FragmentManager fragmentManager = getChildFragmentManager();
		pagerAdapter = new TabPagerAdapter(
				fragmentManager, fragments);

		viewPager.setAdapter(pagerAdapter);

		// Swiping updates the selected tab, and the tab listener below handles the reverse
		// direction.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

		// There are at most three pages, so a limit of 3 keeps every page alive. A detail page
		// therefore does not rebuild its view and reload when revisited.
		viewPager.setOffscreenPageLimit(3);
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				//empty implementation
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				//empty implementation
			}

		});
	}

}
