/*
 * Runs a text search over stores, deals and shop categories and shows the results in three tabs
 * backed by a view pager. Typing calls onQueryTextChange, which starts a new SearchLoader once the
 * text has at least three characters and differs, ignoring case, from the previous text;
 * submitting always starts one. Each loader answers through onSearchResult, which keeps only the
 * latest loader's answer and builds the pager only while the searching flag is set. The progress
 * row is shown while a search runs and hidden when an answer is handled.
 */
package app.search;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.ListItem;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.AppUtils;
import com.google.android.material.tabs.TabLayout;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import app.model.Deal;
import app.model.Shop;

import java.util.ArrayList;

public class SearchFragment extends Fragment implements MaterialSearchView.OnQueryTextListener, SearchResultListener {
        TabLayout tabLayout;
        ViewPager viewPager;
        SearchLoader searchLoader;
        ProgressBar progressBar;
        LinearLayout searchContainer;
        LinearLayout progressContainer;
        /**
         * Marks a search whose answer should fill the pager.
         */
        private boolean searching;
        /**
         * Previous query text, compared without case so a repeated query starts no new search.
         */
        private String lastQuery;


        /**
         * Resets the search state and adds the tabs in the order stores, deals, categories; the
         * pager adapter later gets its lists in that same order, so each tab index matches its
         * page. The result and progress containers both start hidden.
         */
        private void bindViews(View view)
        {
            lastQuery = "";
            searchContainer = (LinearLayout) view.findViewById(R.id.registration_search_layout_container);
            tabLayout = (TabLayout)view.findViewById(R.id.tablayout_registration);
            viewPager = (ViewPager)view.findViewById(R.id.pager_registration);
            progressContainer = (LinearLayout)view.findViewById(R.id.registration_progress_container);
            progressBar = (ProgressBar)view.findViewById(R.id.registration_search_progress_bar);

            String dealsTabTitle = AppUtils.getString(getActivity(), R.string.deal_detail_screen_title);
            String storeTabTitle = AppUtils.getString(getActivity(), R.string.search_tab_first_title);
            String shopCategoryTitle = AppUtils.getString(getActivity(), R.string.search_tab_category_txt);
            tabLayout.addTab(tabLayout.newTab().setText(storeTabTitle));
            tabLayout.addTab(tabLayout.newTab().setText(dealsTabTitle));
            tabLayout.addTab(tabLayout.newTab().setText(shopCategoryTitle));
            // Tints the spinner with the primary color by multiplying it.
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
            if(searchContainer != null)
                searchContainer.setVisibility(View.GONE);
            if(progressContainer != null)
                progressContainer.setVisibility(View.GONE);
            searching = false;
        }

        public static SearchFragment newInstance() {
            SearchFragment fragment = new SearchFragment();
            Bundle args = new Bundle();
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Traces: after "sh" (2 characters) no search starts; "sho" starts one with offset 0 and
         * limit 1000; then "SHO" matches the last text without case, so none starts and searching
         * is cleared. lastQuery is updated on every call, even when the text is null.
         */
        @Override
        public boolean onQueryTextChange(String newText) {
                if(newText != null )
                {
                    if(!newText.equalsIgnoreCase(lastQuery)){
                        if(newText.length() >= 3) {
                            searchLoader = new SearchLoader(getActivity(), this, true);
                            searchLoader.search(newText, 0, 1000);
                            if (progressContainer != null)
                                progressContainer.setVisibility(View.VISIBLE);
                            searching = true;
                        }else {
                            searching = false;
                        }
                    }
                     else
                    {
                        searching = false;
                    }
                }
                lastQuery = newText;
            return false;
        }


        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
        }

    @Override
        public boolean onQueryTextSubmit(String query) {
            searching = true;
            searchLoader = new SearchLoader(getActivity(), this, true);
            searchLoader.search(query, 0, 1000);
            if (progressContainer != null)
                progressContainer.setVisibility(View.VISIBLE);
            return true;
        }

        @Override
        public void onSearchResult(TaggedList<Deal> deals, TaggedList<Shop> stores, ArrayList<ListItem> categories) {
            // An earlier search's answer that arrives after a newer search started is dropped; the
            // newer search's answer is still awaited.
            if(stores != searchLoader.getStores())
                return;
            // The flag is cleared when the last text change started no search; in that case the
            // answer only hides the progress row.
            if(searching)
            {
                // Reads the lists from the current loader, which is the one that answered.
                SearchPagerAdapter adapter = new SearchPagerAdapter(getChildFragmentManager(), searchLoader.getStores(), searchLoader.getDeals(), searchLoader.getCategories(), false);
                viewPager.setAdapter(adapter);
                // Keeps the tab indicator in step with swiping; the listener below does the
                // reverse and moves the pager when a tab is picked. Both listeners are added again
                // on each handled answer.
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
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
                if(progressContainer != null)
                    progressContainer.setVisibility(View.GONE);
                if(searchContainer != null)
                    searchContainer.setVisibility(View.VISIBLE);
            }else{
                if(progressContainer != null)
                    progressContainer.setVisibility(View.GONE);
            }
            // Cleared after every answer that reaches this point, so a second answer from the same
            // loader does not rebuild the pager.
            searching = false;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState)
        {
            View view = inflater.inflate(R.layout.fragment_earch_controller, container, false);
            bindViews(view);
            return view;
        }

        @Override
        public void onDetach() {
            super.onDetach();
        }

        }
