/*
 * Hosts the bank-details screen as tabs in a ViewPager kept in step with a TabLayout. The bank tab
 * is always present. A card tab is added only when the MasterCard flag is on, and the tab bar is
 * hidden otherwise. onCreateView runs bindViews, setupTabs and setupPager in that order. The
 * fragment list is created in bindViews, filled in setupTabs and handed to the adapter in
 * setupPager.
 */
package com.velderen.left_menu.details;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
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

public class UpdateBankDetailFragment extends Fragment implements TabLayout.OnTabSelectedListener {

	TabLayout tabLayout;
	ViewPager viewPager;
	/**
	 * Filled in the same order as the tabs, so tab position i shows fragments.get(i).
	 */
	ArrayList<Fragment> fragments;
	TabPagerAdapter tabAdapter;

	private ProgressBar progressBar;

	/**
	 * Adds each tab item and its fragment together, so tab count and page count stay equal: one or
	 * two.
	 */
	private void setupTabs() {

		BankTabFragment bankTab = new BankTabFragment();
		TabLayout.Tab bankTabItem = tabLayout.newTab();
		bankTabItem.setText(R.string.BANK_ACCOUNT_UPDATE_SCREEN_TITLE);
		tabLayout.addTab(bankTabItem);

		fragments.add(bankTab);

		boolean masterCardEnabled = false;

		if (AppUtils.isFeatureEnabled(MinorConstants.class,AppFlags.masterCardEnabled)) {
			masterCardEnabled = true;

			MasterCardTabFragment masterCardTab = new MasterCardTabFragment();
			TabLayout.Tab masterCardTabItem = tabLayout.newTab();
			masterCardTabItem.setText(R.string.mastercard);
			tabLayout.addTab(masterCardTabItem);

			fragments.add(masterCardTab);

		}

		// the tab bar is only shown when there is more than the bank tab
		if (!masterCardEnabled) {
			tabLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {

	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		
		// The tab position is used directly as the pager index, which relies on the matching order
		// in setupTabs.
		viewPager.setCurrentItem(tab.getPosition());

	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {

	}

	private void bindViews(View rootView) {
		tabLayout = (TabLayout) rootView
				.findViewById(R.id.tablayout_fragment_update_bank_detail);
		viewPager = (ViewPager) rootView
				.findViewById(R.id.pager_fragment_update_bank_detail);

		LinearLayout progressContainer = (LinearLayout) rootView.findViewById(R.id.fragment_update_bank_detail_progress_container);

		

		// Created here so it exists before setupTabs adds to it.
		fragments = new ArrayList<Fragment>();

		progressBar = (ProgressBar) rootView
				.findViewById(R.id.fragment_update_bank_detail_progress_bar);

		// Tints the loading spinner with the app's primary colour.
		progressBar.getIndeterminateDrawable().setColorFilter(
				ContextCompat.getColor(getActivity(), R.color.colorPrimary),
				PorterDuff.Mode.MULTIPLY);

	}

	private void setupPager() {
		// The child manager is used because the tab pages are nested inside this fragment.
		FragmentManager manager = this.getChildFragmentManager();

		tabAdapter = new TabPagerAdapter(manager, fragments);

		viewPager.setAdapter(tabAdapter);
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

		// With at most two pages, a limit of 2 keeps both created, so switching tabs does not
		// recreate their views.
		viewPager.setOffscreenPageLimit(2);

		tabLayout.addOnTabSelectedListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				R.layout.fragment_update_bank_detail, container, false);

		bindViews(rootView);
		setupTabs();
		setupPager();

		return rootView;
	}

}
