package app.shop.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.AppUtils;
import com.velderen.helper.GridAutofitLayoutManager;

import app.adapter.ShopListAdapter;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.core.data.SessionManager;
import app.data.ShopApiClient;
import app.model.Shop;

/**
 * Fragment listing the shops of a category.
 */
public class CategoryShopListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ResponseCallback, View.OnTouchListener {
    private MenuItem sortMenuItem;
    private RecyclerView shopsList;
    private TextView emptyText;
    private Context context;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Starts empty rather than null so updateAdapter can read its size before the first response
     * arrives.
     */
    private TaggedList<Shop> shops = new TaggedList<>();
    private ShopApiClient shopsLoader;
    private LinearLayout progressContainer;
    private ProgressBar progressBar;
    private Menu optionsMenu;
    private String category;
    int totalItemCount;
    private int sortMode = 0;
    private ShopListAdapter shopsAdapter;
    /**
     * Number of shops the adapter may show; it grows by 5 per page, and the count shown is capped
     * at the list size.
     */
    private int pageSize = 5;
    private int lastVisiblePosition;
    private int firstCompletelyVisiblePosition;

private void setupTouchListener() {
    this.shopsList.setOnTouchListener(this);
    addScrollListener();
}

    /**
     * An Helper function to bind related view to their specific types.
     * @param view - The root view of this fragment( fragment_shops_list.xml )
     */
    private void bindViews(View view) {
        shopsList = view.findViewById(R.id.rv_fragment_shop_new_refreshable_list);
        emptyText = view.findViewById(R.id.fragment_shop_new_empty_text_view);
        refreshLayout = view.findViewById(R.id.lySwipeRefresh);
        progressContainer = view.findViewById(R.id.container_shop_list_progress);
        progressBar = view.findViewById(R.id.progress_shop_list);
        progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(CategoryShopListFragment.this.getActivity(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY
        );
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.red, R.color.colorPrimary, R.color.colorPrimary);
        setHasOptionsMenu(true);
    }

    /**
     * Setup things.
     * The context
     * Add the listener of swipe to refresh
     * Setup the empty text and the layout manager of the shops list.
     */
    private void setupViews() {
        this.context = this.getActivity();
        SessionManager.getInstance(getActivity().getApplicationContext());
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        emptyText.setText(AppUtils.getString(this.getActivity(), R.string.NO_STORE_AVAILBLE_LABEL_STRING));
        shopsList.setLayoutManager(new LinearLayoutManager(this.getActivity()));
    }

    /**
     * A factory method to create an instance of this fragment
     *
     * @param category the category passed to the shops loader.
     * @return The new instance of this fragment
     */
    public static Fragment newInstance(String category) {
        CategoryShopListFragment fragment = new CategoryShopListFragment();
        fragment.setCategory(category);
        // Kept in the arguments too, so a fragment the system recreates loads the same category.
        Bundle args = new Bundle();
        args.putString("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onResponse(Object shops) {
        // The response is taken only while the device is online; a null one is replaced by an
        // empty list below.
        if (NetworkUtils.isNetworkAvailable(context)) {
            this.shops = (TaggedList<Shop>) shops;

            if (this.shops == null) {
                this.shops = new TaggedList<>();
                updateAdapter();
                emptyText.setVisibility(View.VISIBLE);

            } else {
                if (this.shops.size() == 0) {
                    updateAdapter();
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.GONE);
                    /*Sort shops*/
                    updateAdapter();
                    // Sorting runs after updateAdapter because sortShops does nothing until the
                    // adapter exists.
                    sortShops(sortMode);
                }

            }
        } else {
            // When offline the previous list stays on screen and only a message is shown.
            AppUtils.showMessage(context, AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));
        }

        // The spinner and the refresh indicator are cleared on every response, whether online or
        // not.
        progressContainer.setVisibility(View.GONE);
        stopRefreshing();
    }

    public void updateAdapter() {
        if (shopsAdapter == null) {

            // Shows at most pageSize shops at first, e.g. 3 shops with pageSize 5 gives 3, 12
            // shops gives 5.
            shopsAdapter = new ShopListAdapter(context, shops,
                    (shops.size() <= pageSize)? shops.size(): pageSize );
            shopsList.setHasFixedSize(true);

            // This grid manager replaces the linear one set in setupViews, so the cast in the
            // scroll listener assumes it extends LinearLayoutManager.
            GridAutofitLayoutManager layoutManager = new GridAutofitLayoutManager(getActivity(), 1);
            shopsList.setLayoutManager(layoutManager);
            shopsList.setAdapter(shopsAdapter);
        } else {
            // Hands the adapter the new list and reapplies the cap, so it never shows more items
            // than the new list holds.
            shopsAdapter.shops = shops;
            shopsAdapter.displayCount = (shops.size() <= pageSize)? shops.size(): pageSize;
            shopsAdapter.notifyDataSetChanged();
        }
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void addScrollListener() {

        this.shopsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Puts a linear manager back if none is set, so the cast and calls below do not
                // fail on null.
                if (shopsList.getLayoutManager() == null) {
                    shopsList.setLayoutManager(new LinearLayoutManager(getActivity()));
                }

                    LinearLayoutManager layoutManager = ((LinearLayoutManager)shopsList.getLayoutManager());

                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                totalItemCount = shopsList.getLayoutManager().getItemCount();

                // Show the next page of shops when nearing the end of the list
                if (lastVisiblePosition >= (totalItemCount - 2)) {
                    pageSize += 5;

                    // Capping the shown count at the list size keeps displayCount within the list,
                    // e.g. 12 shops stop at 12 rather than 15. pageSize itself is not lowered, so a
                    // later response with more shops (or after an empty one) shows them.
                    shopsAdapter.displayCount = (shops.size() <= pageSize)? shops.size(): pageSize;
                    shopsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Values 1 to 3 choose a sort; any other value, including the default 0, keeps the order as
     * loaded.
     */
    public void sortShops(int sortMethode) {
        switch (sortMethode) {
            case 1: {
                if ( shopsAdapter != null ) {
                    shops = AppUtils.sortByRating(shops);
                    // The adapter is given the sorted list because the sort helpers return a list
                    // that replaces the field.
                    shopsAdapter.shops = shops;
                    shopsAdapter.notifyDataSetChanged();
                    shopsList.requestLayout();
                }
            }
            break;
            case 2: {
                if ( shopsAdapter != null ) {
                    shops = AppUtils.sortByPercentage(shops);
                    shopsAdapter.shops = shops;
                    shopsAdapter.notifyDataSetChanged();
                    shopsList.requestLayout();
                }
            }
            break;
            case 3: {
                if ( shopsAdapter != null ) {
                    shops = AppUtils.sortByAmount(shops);
                    shopsAdapter.shops = shops;
                    shopsAdapter.notifyDataSetChanged();
                    shopsList.requestLayout();
                }
            }
            break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Assumes the sort item is in a menu inflated elsewhere; the lookup is not checked for
        // null.
        sortMenuItem = menu.findItem(R.id.sort_button_shop);
        sortMenuItem.setVisible(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
       View view = inflater.inflate(R.layout.fragment_shops_list, container, false);
       if (getArguments() != null) {
           category = getArguments().getString("category");
       }
       bindViews(view);

       setupTouchListener();

       setupViews();

       // The loader is only started when online; otherwise the list stays empty until a swipe
       // refresh.
       if ( NetworkUtils.isNetworkAvailable(this.getActivity()) ) {
           progressContainer.setVisibility(View.VISIBLE);
           shopsLoader = new ShopApiClient(this.getActivity());
           shopsLoader.loadShops(this, category);
       }

       return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Hides the shared sort button again when this fragment leaves its activity.
        if ( sortMenuItem != null )
        {
            sortMenuItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // The three sort items work as one exclusive group, so the other checked item is
            // unchecked before this one is checked.
            case R.id.waardering: {
                // optionsMenu is set in onPrepareOptionsMenu, which must run before any item can
                // be selected here.
                if (optionsMenu.findItem(R.id.percentage).isChecked()) {
                    optionsMenu.findItem(R.id.percentage).setChecked(false);
                } else if (optionsMenu.findItem(R.id.bedrag).isChecked()) {
                    optionsMenu.findItem(R.id.bedrag).setChecked(false);
                }
                sortShops(1);
                item.setChecked(true);
                // The choice is stored so that later responses are sorted the same way.
                sortMode = 1;
            }
                break;
            case R.id.percentage: {
                if (optionsMenu.findItem(R.id.waardering).isChecked()) {
                    optionsMenu.findItem(R.id.waardering).setChecked(false);
                } else if (optionsMenu.findItem(R.id.bedrag).isChecked()) {
                    optionsMenu.findItem(R.id.bedrag).setChecked(false);
                }
                sortShops(2);
                item.setChecked(true);
                sortMode = 2;
            }
                break;
            case R.id.bedrag: {
                if (optionsMenu.findItem(R.id.waardering).isChecked()) {
                    optionsMenu.findItem(R.id.waardering).setChecked(false);
                } else if (optionsMenu.findItem(R.id.percentage).isChecked()) {
                    optionsMenu.findItem(R.id.percentage).setChecked(false);
                }
                item.setChecked(true);
                sortShops(3);
                sortMode = 3;
            }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the options menu so the sort items can be checked and unchecked.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        optionsMenu = menu;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // With no child rows visible, the refresh state is left unchanged.
        View topView = this.shopsList.getChildAt(0);
        int top = - 1;
        if (topView != null) {
            top = topView.getTop();

            firstCompletelyVisiblePosition = ((LinearLayoutManager)this.shopsList.getLayoutManager()).findFirstCompletelyVisibleItemPosition();

            // Swipe to refresh is only enabled while the list is scrolled to its top
            switch (motionEvent.getAction() ) {
                case android.view.MotionEvent.ACTION_MOVE:

                if (top == 0 && firstCompletelyVisiblePosition == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }

                break;
            }
        }

        // Returns false so the list still receives the touch and keeps scrolling.
        return false;
    }

    @Override
    public void onRefresh() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // The loader is only created in onCreateView when the device was online then
            if (shopsLoader == null) {
                shopsLoader = new ShopApiClient(this.getActivity());
            }
            shopsLoader.loadShops(this, this.category);

        } else {
            stopRefreshing();
        }
    }
}
