/*
 * Loads the free-offer categories from ShopApiClient, and once they arrive builds a tab strip and
 * a ViewPager from them. onCreateView finds the views, sets the context and starts loadCategories.
 * The callback stores the list, and setupTabs adds a fixed first tab plus one tab per category,
 * links the pager and tabs, and sets the GratisPagerAdapter. Any exception while building,
 * including the one from a null category list, is printed and stops the build, leaving only the
 * tabs added so far.
 */
package app.gratis.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppUtils;
import com.google.android.material.tabs.TabLayout;

import app.client.adapter.pager.GratisPagerAdapter;
import app.callback2.ResponseCallback;
import app.data.ShopApiClient;
import app.client.model.GratisCategory;
import app.core.data.SessionManager;

import java.util.ArrayList;

public class GratisMainFragment extends Fragment
    implements TabLayout.OnTabSelectedListener {

  private ViewPager viewPager;
  private TabLayout tabLayout;
  private GratisPagerAdapter pagerAdapter;
  private String[] tabTitles;
  private Context context;
  private ArrayList<GratisCategory> categories;

  public GratisMainFragment() {
    // Required empty public constructor
  }

  private void initContext() {
    context = getActivity();
    // Passes the application context instead of the activity; the returned instance is not kept.
    SessionManager.getInstance(context.getApplicationContext());
  }

  private void setupPager() {
    // With a null or empty list no adapter is set. Zero categories still give one tab (the fixed
    // title) but no pages.
    if (categories != null && categories.size() > 0) {
      pagerAdapter = new GratisPagerAdapter(categories, getChildFragmentManager());
      viewPager.setAdapter(pagerAdapter);
      // With n categories there are n+1 pages, so a limit of n keeps every other page alive from
      // any position.
      viewPager.setOffscreenPageLimit(categories.size());
    }
  }

  private void setupTabs() {
    try {
      // Tab 0 is the fixed title and categories fill indices 1..n. For example, 3 categories give
      // 4 tabs. The pager has the same pages: all products at 0, then one per category, so a tab
      // index is its page index.
      tabTitles = new String[categories.size() + 1];
      tabTitles[0] = AppUtils.getString(getActivity(), R.string.GRATIS_SCREEN_TITLE);
      for (int i = 0; i < categories.size(); i++) {
        tabTitles[i + 1] = categories.get(i).getTitle();
      }

      for (String title : tabTitles) {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(title);
        tabLayout.addTab(tab);
      }

      // Listeners are attached before the adapter, so the first selected page is kept in step with
      // its tab.
      attachListeners();
      setupPager();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  private void attachListeners() {
    // Page swipes select the tab, and onTabSelected moves the pager, keeping them in step both
    // ways.
    viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    tabLayout.addOnTabSelectedListener(this);
  }

  private void findViews(View rootView) {
    viewPager = rootView.findViewById(R.id.gratis_main_pager);
    tabLayout = rootView.findViewById(R.id.tablayout_fragment_gratis_main);
  }

  // region :: overridden methods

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

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.fragment_gratis_main, container, false);
    findViews(rootView);
    // Must run before loadCategories, which builds its client with this context.
    initContext();
    loadCategories();
    return rootView;
  }

  //endregion

  // region :: loading layout data

  public void loadCategories() {
    ShopApiClient gratisLoader = new ShopApiClient(context);
    gratisLoader.loadGratisCategories(new ResponseCallback() {
      @Override
      public void onResponse(Object response) {
        // Stores the categories that setupTabs and setupPager read; a null response makes
        // setupTabs fail inside its try.
        categories = (ArrayList<GratisCategory>) response;
        setupTabs();
      }
    });
  }
  //endregion
}
