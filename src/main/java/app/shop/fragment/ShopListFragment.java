/*
 * Shows shops in a RecyclerView that reveals more rows as the user scrolls, with pull-to-refresh
 * and a sort menu. Shops are fetched through ShopApiClient when the view is created, on every
 * resume and on each refresh. onShopsLoaded then rebuilds the adapter through applySort, using the
 * last chosen sortMode. visibleLimit, shared by updateAdapter, applySort and the scroll listener,
 * caps how many shops the adapter displays. Sort modes 2 and 3 replace the loaded list with
 * favourites from SessionManager instead of reordering it.
 */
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
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;

import app.adapter.ShopListAdapter;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.data.ShopApiClient;
import app.model.Shop;
import app.core.data.SessionManager;

public class ShopListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener {

    private Context context;
    private Menu optionsMenu;

    // Adapter
    private ShopListAdapter adapter;

    public static Fragment newInstance(String criteria) {
        return new ShopListFragment();
    }

    private RecyclerView recyclerView;
    private TextView emptyView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * 0 keeps the loaded order, 1 sorts by rating, 2 and 3 load favourites. It is set by the menu
     * handler and reapplied after every load.
     */
    private int sortMode;
    /**
     * Starts at 3, grows by 5 near the end of the list and is capped at the shop count. It is not
     * reset to 3 when shops reload.
     */
    private int visibleLimit = 3;
    /**
     * Item count of the layout manager, i.e. rows currently displayed, not the number of loaded
     * shops.
     */
    int totalItemCount;
    private int lastVisiblePosition;
    /**
     * Updated by onTouch and used there to decide whether pull-to-refresh is enabled.
     */
    private int firstCompletelyVisible;
    private ProgressBar progressBar;
    /**
     * Replaced by each load response, and by applySort for rating or favourite modes.
     */
    private TaggedList<Shop> shops;
    /**
     * List name passed to SessionManager for both favourite sort modes.
     */
    private String favouriteListName = "FavouriteList";

    private SessionManager database;
    private ShopApiClient shopRepository;

    private void bindViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_fragment_shop_new_refreshable_list);
        emptyView = (TextView) rootView.findViewById(R.id.fragment_shop_new_empty_text_view);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.lySwipeRefresh);

        LinearLayout progressContainer = (LinearLayout) rootView.findViewById(R.id.container_shop_list_progress);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_shop_list);

        progressBar
                .getIndeterminateDrawable()
                .setColorFilter(
                        ContextCompat.getColor(getActivity(), R.color.colorPrimary),
                        PorterDuff.Mode.MULTIPLY);

        // setupViews runs after this and sets another colour scheme, so the later one is what the
        // spinner shows.
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary,
                R.color.red, R.color.colorPrimary, R.color.colorPrimary);
    }

    /**
     * Starts with an empty list and no sort, so size checks made before the first response see
     * zero shops.
     */
    public ShopListFragment() {
        this.shops = new TaggedList<>();
        this.sortMode = 0;
    }

    private void setupViews() {
        // updateAdapter and applySort build adapters with this context, so it must be set before
        // any load completes.
        this.context = getActivity();

        emptyView.setText(AppUtils.getString(getActivity(),
                R.string.NO_STORE_AVAILBLE_LABEL_STRING));

        setHasOptionsMenu(true);

        // Source of the favourite lists used by sort modes 2 and 3.
        this.database = SessionManager.getInstance(getActivity().getApplicationContext());
        this.shopRepository = new ShopApiClient(getActivity());

        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.purple,
                R.color.red, R.color.green, R.color.orange);


        // The scroll listener and onTouch cast this layout manager to LinearLayoutManager.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void attachListeners() {
        recyclerView.setOnTouchListener(this);

        addScrollListener();
    }

    private void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Shows min(shops.size(), visibleLimit) rows: with 10 shops and a limit of 3 it shows 3, with
     * 2 shops it shows 2. The first call creates the adapter; later calls only change displayCount
     * and refresh.
     */
    public void updateAdapter() {
        if (adapter == null) {
            adapter = new ShopListAdapter(context, shops,
                    shops.size() > visibleLimit ? visibleLimit : shops.size());

            recyclerView.setAdapter(adapter);
        } else {
            adapter.displayCount = shops.size() > visibleLimit ? visibleLimit : shops.size();

            adapter.refresh();
        }
    }

    protected void onShopsLoaded() {

        // A null or empty result shows the empty view; the refresh spinner stops in every case.
        if (this.shops == null) {
            emptyView.setVisibility(View.VISIBLE);
        } else if (this.shops.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);

            updateAdapter();

            // applySort replaces the adapter with one that keeps the same limit.
            applySort(sortMode);
        }

        stopRefreshing();
    }

    /**
     * Requests shops with 0, 100 and the current user id; the callback casts the response and
     * passes it, possibly null, to onShopsLoaded.
     */
    public void loadShops() {
        this.shopRepository.loadShops(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                shops = (TaggedList<Shop>) response;

                onShopsLoaded();
            }
        }, 0, 100, AppState.userId);
    }

    // Shows five more shops whenever the list is scrolled near its end.
    public void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);

                // Safe to cast only because setupViews, and onTouch if needed, install a
                // LinearLayoutManager.
                LinearLayoutManager manager = ((LinearLayoutManager) recyclerView.getLayoutManager());

                lastVisiblePosition = manager.findLastVisibleItemPosition();

                totalItemCount = recyclerView.getLayoutManager().getItemCount();

                // Triggers when the last visible position is within 2 of the layout item count.
                // Example: 8 items and last visible 6 raises the limit by 5, capped at the shop
                // count.
                if (lastVisiblePosition >= totalItemCount - 2) {
                    // Every scroll event that still meets the condition adds another 5, so one
                    // fling near the end can raise the limit several times before the cap applies.
                    visibleLimit += 5;

                    if (visibleLimit > shops.size()) {
                        visibleLimit = shops.size();
                    }

                    // Updates the current adapter, which applySort may have replaced since the
                    // last scroll.
                    adapter.displayCount = visibleLimit;
                    adapter.refresh();
                }
            }
        });
    }

    /**
     * Modes other than 1 to 3 leave shops as loaded. In every mode a new adapter is created
     * showing min(shop count, visibleLimit) rows, which discards the one updateAdapter set up.
     */
    public void applySort(int mode) {
        switch (mode) {
            case 1:
                shops = AppUtils.sortByRating(shops);
                break;
            case 2:
                // Modes 2 and 3 drop the shops fetched from the server and show only the stored
                // favourites, sorted or not.
                shops = this.database.getFavouriteShopsSorted(favouriteListName, false, 0);
                break;
            case 3:
                shops = this.database.getFavouriteShops(favouriteListName, false, 0);
                break;
        }

        adapter = new ShopListAdapter(context, shops,
                shops.size() > visibleLimit ? visibleLimit : shops.size());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Shows the shop sort action that ShopCategoryFragment hides.
        menu.findItem(R.id.sort_button_shop).setVisible(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shops_list, container, false);

        // Views must be bound before setupViews configures them, and the layout manager set there
        // before listeners use it.
        bindViews(rootView);
        setupViews();
        attachListeners();

        // onResume also calls loadShops right after this, so with a network two requests can run,
        // and whichever answers last sets shops.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            loadShops();
        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each sort item unchecks whichever other sort item is checked, applies its sort, checks
        // itself and stores sortMode so later reloads reapply it. optionsMenu must already have
        // been saved by onPrepareOptionsMenu.
        switch (item.getItemId()) {
            case R.id.waardering:

                if (optionsMenu.findItem(R.id.percentage).isChecked())
                    optionsMenu.findItem(R.id.percentage).setChecked(false);
                else if (optionsMenu.findItem(R.id.bedrag).isChecked())
                    optionsMenu.findItem(R.id.bedrag).setChecked(false);


                applySort(1);
                item.setChecked(true);

                sortMode = 1;

                break;
            case R.id.percentage:

                if (optionsMenu.findItem(R.id.waardering).isChecked())
                    optionsMenu.findItem(R.id.waardering).setChecked(false);
                else if (optionsMenu.findItem(R.id.bedrag).isChecked())
                    optionsMenu.findItem(R.id.bedrag).setChecked(false);

                applySort(2);
                item.setChecked(true);

                sortMode = 2;

                break;
            case R.id.bedrag:

                if (optionsMenu.findItem(R.id.waardering).isChecked())
                    optionsMenu.findItem(R.id.waardering).setChecked(false);
                else if (optionsMenu.findItem(R.id.percentage).isChecked())
                    optionsMenu.findItem(R.id.percentage).setChecked(false);


                item.setChecked(true);

                applySort(3);

                sortMode = 3;
                break;
        }

        // The superclass result is returned even for handled sort items.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Saves the menu so onOptionsItemSelected can reach the other sort items.
        optionsMenu = menu;
    }

    @Override
    public void onResume() {
        // Reloads every time the fragment resumes, without checking for a network first.
        loadShops();

        super.onResume();
    }

    // Pull to refresh is only enabled while the first item is fully visible.
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        View c = recyclerView.getChildAt(0);
        // Installs a LinearLayoutManager if none is set, so the cast below cannot fail on a
        // missing manager.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView
                    .setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        LinearLayoutManager llm = (LinearLayoutManager) recyclerView
                .getLayoutManager();

        if (llm != null) {
            firstCompletelyVisible = llm.findFirstCompletelyVisibleItemPosition();
        }


        if ( c != null) {
            c.getTop();
        }

        // Pull-to-refresh is switched on or off only during move events, so it follows the latest
        // scroll position.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {

            if (firstCompletelyVisible == 0) {

                swipeRefresh.setEnabled(true);
            } else {

                swipeRefresh.setEnabled(false);

            }
        }
        // Returning false leaves the touch for RecyclerView to handle, so scrolling works as
        // usual.
        return false;
    }

    @Override
    public void onRefresh() {
        // With a network the spinner is stopped later by onShopsLoaded; without one it stops here
        // at once.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            loadShops();
        } else {
            stopRefreshing();
        }
    }
}
