/*
 * Shows a paged list of deals in a RecyclerView through DealListAdapter and lets the user narrow
 * it to a city or a category. onCreateView binds the views, sets up the listeners and runs
 * loadDeals, which creates the DealApiClient that later loads reuse. The more button opens
 * DailyDealsCategoryActivity for a result, and onActivityResult stores the picked id and type,
 * then runs loadByCity or loadByCategory. The deals, adapter, pageSize, itemType and sortMode
 * fields are shared by all loads: each response replaces deals, the adapter is built once and then
 * refreshed, and scrolling near the end raises the number of rows shown.
 */
package app.welrimex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velderen.NuCash.NL.R;
import app.adapter.DealListAdapter;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.data.DealApiClient;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.AppUtils;
import com.velderen.helper.TransitionUtils;
import com.velderen.right_menu.daily_deals.activities.DailyDealsCategoryActivity;

import app.model.Deal;

public class DailyDealsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {


    private RecyclerView recyclerView;
    private Context context;
    private DealApiClient api;




    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    private DealListAdapter adapter;
    private ImageView moreButton;
    LinearLayout progressContainer;
    /**
     * Written by the scroll listener on each scroll event; together with lastVisiblePosition, it
     * decides when more rows are revealed.
     */
    int itemCount;
    private int lastVisiblePosition;


    // For Categories
    private int selectedItemId = 0;
    /**
     * Starts as "daily_deal" and takes the type returned by the picker, either "city_deals" or
     * "category_list". onRefresh picks its load from it, and it is passed to the adapter when the
     * adapter is first built.
     */
    private String itemType = "daily_deal";
    /**
     * Matched in onActivityResult to recognise the picker's answer.
     */
    private int requestCode = 1;
    /**
     * Rows shown by the adapter when it is first built; each scroll trigger adds 5, capped at the
     * number of deals.
     */
    private int pageSize = 5;

    private TaggedList<Deal> deals = new TaggedList<>();
    /**
     * 0 keeps the order as received; 1, 2 and 3 select the sorts in sortDeals.
     */
    private int sortMode = 0;

    /**
     * Load items
     */
    private void loadDeals() {
        // Show loader
        progressContainer.setVisibility(View.VISIBLE);
        // Made even offline, so a category or city picked later can still load.
        this.api = new DealApiClient(context);
        // Offline, only a message is shown and no request is sent.
        if(NetworkUtils.isNetworkAvailable(getActivity())) {
            this.api.fetchDeals(0, 100, new ResponseCallback() {
                @Override
                public void onResponse(Object data) {
                    // The response replaces the list rather than merging into it.
                    deals = (TaggedList<Deal>)data;
                    updateDisplay();
                }
            });
        }else{
            AppUtils.showMessage(getActivity(), AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));
        }


    }

    private void updateDisplay() {
        // An empty result shows the empty label but leaves the RecyclerView's visibility
        // unchanged.
        if (this.deals.size() > 0) {
            updateAdapter();

            // Sorting comes after updateAdapter because sortDeals writes to the adapter, which
            // must exist by then.
            if (sortMode != 0) {
                this.sortDeals(sortMode);
            }

            emptyView.setVisibility(View.GONE);
        }
        else {
            emptyView.setVisibility(View.VISIBLE);
        }
        progressContainer.setVisibility(View.GONE);

    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_daily_deal);
        emptyView = (TextView) view.findViewById(R.id.city_deals_no_deal_message);
        emptyView.setTypeface(AppUtils.getTypeface(getActivity()));
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.dally_deals_swipte_refresh);
        moreButton = (ImageView) view.findViewById(R.id.btn_daily_deal_more);
        progressContainer = (LinearLayout) view.findViewById(R.id.container_progress_deily_deals);
        ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progress_daily_deals);
        setupRefresh();
    }

    private void setupListeners() {
        refreshLayout.setOnRefreshListener(this);
        setupScrollPaging();
        moreButton.setOnClickListener(this);
    }

    private void setupRefresh() {
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        // The pull gesture starts disabled, so onRefresh runs only after the layout has been
        // enabled.
        refreshLayout.setEnabled(false);
    }

    private void updateAdapter() {
        if (recyclerView.getVisibility() == View.GONE)
            recyclerView.setVisibility(View.VISIBLE);
        if(adapter == null) {
            // For example, 12 deals with pageSize 5 show 5 rows at first, while 3 deals show all
            // 3.
            int maxItems = this.deals.size() > pageSize ? pageSize : this.deals.size();
            adapter = new DealListAdapter(this.context, this.deals, maxItems, itemType);
            recyclerView.setAdapter(adapter);
        } else {
            // Later loads show every deal at once: with 12 deals, displayCount becomes 12 whatever
            // pageSize holds.
            adapter.displayCount = this.deals.size();
            adapter.deals = this.deals;
            adapter.refresh();
        }
    }

    public static DailyDealsFragment newInstance() {
        return new DailyDealsFragment();
    }

    private void setupEmptyView() {
        emptyView.setText(AppUtils.getString(context, R.string.NO_DEAL_AVAILBLE_LABEL_STRING));
        // The scroll listener also installs a LinearLayoutManager when none is set.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_daily_deals_list, container, false);
        // Captured before bindViews and loadDeals, which read it for the strings, the client and
        // the adapter.
        this.context = getActivity();
        bindViews(view);
        setupEmptyView();
        setupListeners();

        // Runs after setupListeners and creates the api field that loadByCity and loadByCategory
        // use, so neither of them may run before it.
        loadDeals();

        return view;
    }


    @Override
    public void onRefresh() {
        if(NetworkUtils.isNetworkAvailable(getActivity())) {
            // Repeats the kind of load that produced the current list, chosen by itemType.
            if(itemType.equalsIgnoreCase("city_deals")) loadByCity();
            else if(itemType.equalsIgnoreCase("category_list")) loadByCategory();
            else loadDeals();

        }
        else{
            // Offline, only the refresh spinner is stopped.
            stopRefreshing();
        }
    }

    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    public void loadByCategory() {
        progressContainer.setVisibility(View.VISIBLE);
        api.fetchDealsByCategory(new ResponseCallback() {

            @Override
            public void onResponse(Object data) {
                // The old list is emptied before the response replaces it.
                deals.clear();
                deals = (TaggedList<Deal>)data;
                progressContainer.setVisibility(View.GONE);
                applyDeals();
            }
        },selectedItemId);
    }

    public void loadByCity() {
        progressContainer.setVisibility(View.VISIBLE);
        api.fetchDealsByCity(new ResponseCallback() {
            @Override
            public void onResponse(Object data) {
                deals = (TaggedList<Deal>)data;
                showDeals();
                progressContainer.setVisibility(View.GONE);
            }
        },selectedItemId);
    }


    protected void showDeals() {
        // A null or empty response hides the RecyclerView and shows the empty label; otherwise the
        // adapter is updated and the sort is reapplied.
        if(this.deals == null) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }else{
            if(this.deals.size() == 0){
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }else{
                emptyView.setVisibility(View.GONE);
                if (this.deals.size() > 0) {
                    updateAdapter();
                    if (sortMode != 0) {
                        this.sortDeals(sortMode);
                    }
                }
            }

        }
    }

    public void applyDeals() {
        // The empty label is hidden first and shown again only when no deals came back.
        emptyView.setVisibility(View.GONE);
        if (this.deals.size() > 0) {
            updateAdapter();
            if (sortMode != 0) {
                this.sortDeals(sortMode);
            }
        }
        else if(this.deals == null) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else if (this.deals.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void setupScrollPaging(){

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged( RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled( RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(DailyDealsFragment.this.recyclerView.getLayoutManager()== null)
                    DailyDealsFragment.this.recyclerView.setLayoutManager( new LinearLayoutManager( getActivity() ) );

                LinearLayoutManager layoutManager = (LinearLayoutManager) DailyDealsFragment.this.recyclerView.getLayoutManager();

                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                itemCount =DailyDealsFragment.this.recyclerView.getLayoutManager().getItemCount();
                // Show more items once the list is scrolled close to its end
                if ( lastVisiblePosition >= itemCount - 2) {
                    // This runs on every scroll event near the end, so one fling may add several
                    // steps of 5.
                    pageSize += 5;
                    if(pageSize > deals.size())
                        pageSize = deals.size();
                    adapter.displayCount = pageSize;
                    adapter.refresh();
                }
            }
        } );
    }

    /**
     * Each mode replaces deals with the list returned by AppUtils and points the adapter at it
     * before refreshing; any other value changes nothing.
     */
    public void sortDeals(int sortMode) {
        if (sortMode == 1) {
            deals = AppUtils.sortByPopularity(deals);
            adapter.deals = deals;
            adapter.refresh();

            // Asks the RecyclerView for a new layout pass after the rows were reordered.
            recyclerView.requestLayout();
        }
        else if (sortMode == 2) {
            deals = AppUtils.sortByPriceLowToHigh(deals);
            adapter.deals = deals;
            adapter.refresh();
            recyclerView.requestLayout();
        }
        else if (sortMode == 3) {
            deals = AppUtils.sortByPriceHighToLow(deals);
            adapter.deals = deals;
            adapter.refresh();
            recyclerView.requestLayout();
        }
    }







    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only answers to request code 1 with RESULT_OK count. Item_ID and Item_type are the
        // extras the city and category pickers set, and the id falls back to 0 when the extra is
        // missing.
        if (requestCode == this.requestCode && resultCode == getActivity().RESULT_OK) {
            selectedItemId = data.getIntExtra("Item_ID",0);
            itemType = data.getStringExtra("Item_type");
            // Any other type leaves the list as it is, though itemType has already been
            // overwritten by then.
            if(itemType.equalsIgnoreCase("city_deals")){
                loadByCity();
            }else if(itemType.equalsIgnoreCase("category_list")) {
                loadByCategory();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), DailyDealsCategoryActivity.class);

        startActivityForResult(intent , requestCode);
        TransitionUtils.slideInFromBottom(getActivity());
    }
}
