/*
 * Shows one type of free offer, given as the int "gratis_type" through newInstance, in a
 * swipe-to-refresh list that reveals rows in steps of five and can be sorted from the options
 * menu. onCreateView finds the views, attaches the scroll listener, sets the context and
 * ShopApiClient, and wires the refresh gesture. Last of all, showLoading shows the overlay and
 * fetches. The callback replaces gratisDeals, and showData builds a new adapter and reapplies the
 * last chosen sortMode. The touch and scroll listeners share firstVisibleItem, so refresh is
 * allowed only at the top of the list.
 */
package app.gratis.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.AppUtils;

import app.adapter.GratisListAdapter;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.data.ShopApiClient;
import app.core.data.SessionManager;
import app.model.GratisDeal;

import java.util.Collections;
import java.util.Comparator;

public class GratisListFragment extends Fragment
    implements SwipeRefreshLayout.OnRefreshListener {

  /**
   * Read from the arguments in onCreate; it stays 0 when there are none.
   */
  private int gratisType;
  /**
   * 0 means no sort, and 1, 2 and 3 match the cases in sortBy. It is set when a menu option is
   * picked and reapplied by showData after every load.
   */
  private int sortMode = 0;

  /**
   * Assigned in onPrepareOptionsMenu and used by onOptionsItemSelected to uncheck the other sort
   * options.
   */
  private Menu menu;
  private Context context;
  private ShopApiClient loader;
  private MenuItem sortItem;
  private SwipeRefreshLayout refreshLayout;

  private RelativeLayout progressContainer;
  private ProgressBar progressBar;
  private TextView emptyView;

  private RecyclerView recyclerView;
  private GratisListAdapter adapter;
  /**
   * getActivity() is null while fields initialise, so this manager is built without a context;
   * setupRecycler gives each new list view a manager of its own.
   */
  private LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

  /**
   * Starts as an empty list, so the size checks work before the first load finishes.
   */
  private TaggedList<GratisDeal> gratisDeals = new TaggedList<>();
  //primitive ints for firstVisible and last Visible items
  private int firstVisibleItem, lastVisibleItem;
  int itemCount;
  /**
   * Rows the adapter is told to show. It grows by 5 while scrolling and is not reset on reload.
   */
  private int visibleLimit = 10;

  private void initPagination() {
    attachScrollListener();
  }

  private void findViews(View view) {
    progressContainer = view.findViewById(R.id.container_progress_gratis_list);
    progressBar = view.findViewById(R.id.progress_gratis_list);
    // Tints the spinner with the primary colour by multiplying it.
    progressBar.getIndeterminateDrawable().setColorFilter(
        ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
    recyclerView = view.findViewById(R.id.rv_fragment_gratis_refreshing_list);
    emptyView = view.findViewById(R.id.fragment_gratis_list_empty_view);
  }

  private void setupRecycler(View view) {
    //check if layout is null
    if (recyclerView.getLayoutManager() == null) {
      // Also stored in the field so that it replaces the context-less manager built at
      // construction.
      layoutManager = new LinearLayoutManager(getActivity());
      recyclerView.setLayoutManager(layoutManager);
    }
    //retrieve first visible item in recycler view
    firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    recyclerView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(final View v, MotionEvent event) {
        // Check if view is visible/exist
        View view = recyclerView.getChildAt(0);
        if (view != null) {
          int top = view.getTop();
          int action = event.getAction();

          if (action == MotionEvent.ACTION_MOVE) {
            // Refresh is enabled only when the first row is flush at the top, using the
            // first-visible value kept up to date by the scroll listener.
            if (top == 0 && firstVisibleItem == 0) {
              refreshLayout.setEnabled(true);
            } else {
              refreshLayout.setEnabled(false);
            }
          }
        }
        // Returning false keeps the event unconsumed, so the list still scrolls.
        return false;
      }
    });
    // Found here, before showLoading can call hideRefreshing on it.
    refreshLayout = view.findViewById(R.id.lySwipeRefresh_gratis_list);
    //handling refresh from refresh listener
    refreshLayout.setOnRefreshListener(this);
    refreshLayout.setColorSchemeResources(
        R.color.colorPrimary,
        R.color.red,
        R.color.colorPrimary,
        R.color.colorPrimary
    );
    refreshLayout.setEnabled(true);
  }

  public static GratisListFragment newInstance(int index) {
    GratisListFragment fragment = new GratisListFragment();
    Bundle args = new Bundle();
    // Read back in onCreate and passed to loadGratis as the type to fetch.
    args.putInt("gratis_type", index);
    fragment.setArguments(args);
    return fragment;
  }

  private void initLoader() {
    // The returned instance is not kept; getInstance only runs with this context before the client
    // is built.
    SessionManager.getInstance(context);
    loader = new ShopApiClient(context);
    emptyView.setText(AppUtils.getString(context, R.string.NO_STORE_AVAILBLE_LABEL_STRING));
  }

  private void hideRefreshing() {
    refreshLayout.setRefreshing(false);
  }

  protected void fetchGratis() {
    // The response replaces the whole list, and may be null, which showData handles.
    loader.loadGratis(new ResponseCallback() {
      @Override
      public void onResponse(Object response) {
        gratisDeals = (TaggedList<GratisDeal>) response;
        showData();
      }
    }, gratisType);
  }

  public void setupAdapter() {
    // A new adapter is built on every load. With 4 items and a limit of 10 it shows 4 rows; with
    // 40 items and a limit of 15 it shows 15.
    adapter = new GratisListAdapter(
        context,
        gratisDeals,
        (gratisDeals.size() <= visibleLimit) ? gratisDeals.size() : visibleLimit
    );
    recyclerView.setAdapter(adapter);
  }

  protected void showData() {
    // When offline, only a message is shown, and the old adapter and empty-view state stay. The
    // overlay is still animated away.
    if (!NetworkUtils.isNetworkAvailable(context)) {
      AppUtils.showMessage(context, AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));
    } else {
      /* Without data an empty adapter is still set up and the empty view is shown. */
      if (gratisDeals == null) {
        // Swapping null for an empty list keeps setupAdapter and the scroll listener's size()
        // calls from failing.
        gratisDeals = new TaggedList<>();
        setupAdapter();
        emptyView.setVisibility(View.VISIBLE);
      } else if (gratisDeals.size() == 0) {
        setupAdapter();
        emptyView.setVisibility(View.VISIBLE);
      } else {
        emptyView.setVisibility(View.GONE);
        setupAdapter();
        // Runs after setupAdapter because it sorts adapter.shopItems. Mode 0 matches no case, so
        // the loaded order is kept.
        sortBy(sortMode);
      }
    }
    // Slides the overlay up by its own height while fading it out over 1000 ms, then marks it GONE
    // once the animation ends.
    progressContainer.animate().translationY(progressContainer.getHeight() * -1)
        .alpha(0.0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        progressContainer.setVisibility(View.GONE);
      }
    });
    hideRefreshing();
  }

  /**
   * Used for the first load and for refreshes, so a refresh shows the overlay as well as the
   * spinner.
   */
  protected void showLoading() {
    progressContainer.setVisibility(View.VISIBLE);
    fetchGratis();
  }

  public void attachScrollListener() {
    //attach scroll listener to recycler
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Scrolled
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();

        itemCount = recyclerView.getLayoutManager().getItemCount();

        // With 30 items, a limit of 10 and last visible row 8, the check 8 >= 8 holds and the
        // limit becomes 15. Once the limit equals the list size, later passes leave it there.
        if (lastVisibleItem >= (itemCount - 2)) {
          visibleLimit += 5;
          if (visibleLimit > gratisDeals.size()) {
            visibleLimit = gratisDeals.size();
          }
          // The adapter's row count field is written directly before redrawing.
          adapter.itemCount = visibleLimit;
          adapter.notifyDataSetChanged();
        }
      }
    });
  }

  //region Utility methods
  public void sortBy(int mode) {
    // 1 sorts by valuation, 2 swaps in the list from AppUtils.copyList, and 3 sorts by amount.
    // Each does nothing until an adapter exists.
    switch (mode) {
      case 1:
        if (adapter != null) {
          // Sorts the adapter's list in place, highest valuation first.
          Collections.sort(adapter.shopItems, new ValuationComparator());
          adapter.notifyDataSetChanged();
          recyclerView.requestLayout();
        }
        break;
      case 2:
        if (adapter != null) {
          // The adapter is pointed at this new list, which setupAdapter also builds later adapters
          // from.
          gratisDeals = AppUtils.copyList(gratisDeals);
          this.adapter.shopItems = gratisDeals;
          adapter.notifyDataSetChanged();
          recyclerView.requestLayout();
        }
        break;
      case 3:
       if(adapter != null) {
         // Sorts in place, largest amount first.
         Collections.sort(adapter.shopItems, new AmountComparator());
         adapter.notifyDataSetChanged();
         recyclerView.requestLayout();
       }
    }
  }
  //endregion

  //region overridden methods

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments gratisType keeps its default of 0.
    if (getArguments() != null) {
      gratisType = getArguments().getInt("gratis_type");
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Shown here and hidden again in onDetach, so the sort button appears only while this list is
    // attached.
    sortItem = menu.findItem(R.id.sort_button_shop);
    sortItem.setVisible(true);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState
  ) {
    View rootView = inflater.inflate(R.layout.fragment_gratis_list, container, false);
    findViews(rootView);
    setHasOptionsMenu(true);
    initPagination();
    // Must be set before initLoader, which builds the client and reads strings with it.
    context = getActivity();
    initLoader();
    setupRecycler(rootView);
    // Runs last because showData uses the recycler, empty view and refresh layout set up above.
    showLoading();
    return rootView;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    if (sortItem != null) {
      sortItem.setVisible(false);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Each sort option unchecks at most one other checked option, checks itself, sorts now and
    // records the mode for later reloads. For example, picking percentage while waardering is
    // checked unchecks waardering, checks percentage, calls sortBy(2) and sets sortMode to 2.
    switch (item.getItemId()) {
      case R.id.waardering:
        if (menu.findItem(R.id.percentage).isChecked()) {
          menu.findItem(R.id.percentage).setChecked(false);
        } else if (menu.findItem(R.id.bedrag).isChecked()) {
          menu.findItem(R.id.bedrag).setChecked(false);
        }
        item.setChecked(true);
        sortBy(1);
        // Saved so that showData reapplies the same sort after a refresh.
        sortMode = 1;
        break;

      case R.id.percentage:
        if (menu.findItem(R.id.waardering).isChecked()) {
          menu.findItem(R.id.waardering).setChecked(false);
        } else if (menu.findItem(R.id.bedrag).isChecked()) {
          menu.findItem(R.id.bedrag).setChecked(false);
        }
        item.setChecked(true);
        sortBy(2);
        sortMode = 2;
        break;

      case R.id.bedrag:
        if (menu.findItem(R.id.waardering).isChecked()) {
          menu.findItem(R.id.waardering).setChecked(false);
        } else if (menu.findItem(R.id.percentage).isChecked()) {
          menu.findItem(R.id.percentage).setChecked(false);
        }
        item.setChecked(true);
        sortBy(3);
        sortMode = 3;
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // Keeps the menu so that item clicks can find and uncheck the other sort options.
    this.menu = menu;
  }

  @Override
  public void onRefresh() {
    if (NetworkUtils.isNetworkAvailable(getActivity())) {
      showLoading();
    } else {
      hideRefreshing();
    }
  }


  //endregion

  // Sort Filter
  public class ValuationComparator implements Comparator<GratisDeal> {
    public int compare(GratisDeal first, GratisDeal second) {
      // The second value comes first, so the order is descending: 3.5 sorts ahead of 2.0.
      return Float.compare(second.valuation, first.valuation);
    }
  }
  public class AmountComparator implements Comparator<GratisDeal> {
    public int compare(GratisDeal left, GratisDeal right) {
      // Descending by amount, the same way as by valuation.
      return Float.compare(right.amount, left.amount);
    }
  }
}
