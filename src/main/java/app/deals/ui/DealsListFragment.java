/*
 * Shows the deals of one type in a swipe-to-refresh list that reveals rows in steps of five as the
 * user scrolls. onCreateView finds the views and starts an asynchronous load through DealApiClient
 * with the "deal_type" argument that newInstance stored. It then sets the context, the refresh
 * gesture and the scroll listener. The load callback writes the shared deals field, and
 * onDealsLoaded either shows the empty view or builds an adapter capped at visibleLimit. A touch
 * listener allows pull-to-refresh only when the first row sits flush at the top, reading the
 * firstVisibleItem that the scroll listener keeps current. A refresh repeats the load without the
 * progress overlay.
 */
package app.deals.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.velderen.general.AppUtils;
import com.velderen.helper.GridAutofitLayoutManager;

import app.client.adapter.deals.DealsAdapter;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.data.DealApiClient;
import app.model.Deal;

import java.util.ArrayList;

public class DealsListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

  private RecyclerView recyclerView;
  private SwipeRefreshLayout refreshLayout;
  private DealsAdapter adapter;
  private ArrayList<Deal> deals;
  /**
   * Number of rows the adapter is told to show. It starts at 10 and grows by 5 in onScrolled,
   * capped at the deal count. It is never reset, so a list reloaded after scrolling to 20 with 30
   * deals opens showing 20 rows.
   */
  private int visibleLimit = 10;
  private LinearLayout progressContainer;
  private ProgressBar progressBar;
  private TextView emptyView;
  /**
   * Re-read from the arguments on every load.
   */
  private String dealType = null;
  /**
   * Assigned in setupEmptyView and used for the network check, messages and the adapter.
   */
  private Context context;
  //primitive ints for firstVisible and last Visible items
  private int firstVisibleItem, lastVisibleItem;
  /**
   * Item count the layout manager reported at the last scroll.
   */
  int itemCount;

  /**
   * Called from the load callback. When offline, only a message is shown and the current list is
   * left as it is. A null list and an empty list both show the empty view. In every case the
   * overlay and the refresh spinner are hidden.
   */
  private void onDealsLoaded() {
    if (!NetworkUtils.isNetworkAvailable(context)) {
      AppUtils.showMessage(context, getString(R.string.INTERNET_NOT_FOUND_MSG));
    } else {
      if (deals == null) emptyView.setVisibility(View.VISIBLE);
      else if (deals.size() == 0) emptyView.setVisibility(View.VISIBLE);
      else showDeals();
    }
    progressContainer.setVisibility(View.GONE);
    hideRefreshing();
  }

  private void setupList(View v) {
    //check if layout is null
    if (recyclerView.getLayoutManager() == null) {
      // A fallback manager so that the cast below has something to work on. The casts here and in
      // onScrolled need whichever manager is set to be a LinearLayoutManager.
      recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }
    //retrieve first visible item in recycler view
    firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    // On each move event the refresh gesture is switched on only when the first child's top is 0
    // and firstVisibleItem is 0, so dragging down in the middle of the list scrolls instead of
    // refreshing.
    recyclerView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(final View v, MotionEvent event) {
        // Check if view is visible/exist
        View view = recyclerView.getChildAt(0);
        if (view != null) {
          int top = view.getTop();
          int action = event.getAction();

          if (action == MotionEvent.ACTION_MOVE) {
            if (top == 0 && firstVisibleItem == 0) {
              refreshLayout.setEnabled(true);
            } else {
              refreshLayout.setEnabled(false);
            }
          }
        }
        // Returning false leaves the event unconsumed, so the RecyclerView still scrolls normally.
        return false;
      }
    });
    // Found here, after onCreateView has already started the load.
    refreshLayout = v.findViewById(R.id.fragment_deal_new_lySwipeRefresh);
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

  /**
   * Factory method to create a new instance of DealsListFragment.
   *
   * @param dealFilter type of deal to be filtered.
   *
   * @return the new fragment with deals type added as argument.
   */
  public static DealsListFragment newInstance(String dealFilter) {
    DealsListFragment fragment = new DealsListFragment();
    Bundle args = new Bundle();
    // The key must match the one loadDeals reads back.
    args.putString("deal_type", dealFilter);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Utility method to simply hide the swipe to refresh.
   */
  private void hideRefreshing() {
    refreshLayout.setRefreshing(false);
  }

  /**
   * Loads the deals of the type given in the arguments.
   */
  public void loadDeals(boolean fromRefresh) {
    // On a refresh the swipe spinner is already showing, so the overlay is skipped.
    if (!fromRefresh)
      progressContainer.setVisibility(View.VISIBLE);
    DealApiClient api = new DealApiClient(getActivity());
    // Needs arguments to be set. A fragment built without newInstance fails here with a
    // NullPointerException.
    dealType = getArguments().getString("deal_type");
    api.loadDeals(new ResponseCallback() {
      @Override
      public void onResponse(Object response) {
        // Replaces the list on every load or refresh. A null response leaves deals null, which
        // onDealsLoaded treats as empty.
        deals = (ArrayList<Deal>) response;
        onDealsLoaded();
      }
    }, dealType);
  }

  /**
   * Populate recyclerView by binding adapter to data.
   */
  public void showDeals() {
    // The adapter is null only before the first show, so the grid manager is installed once and
    // later refreshes keep it.
    if (adapter == null) {
      final GridAutofitLayoutManager layoutManager = new GridAutofitLayoutManager(getActivity(), 1);
      recyclerView.setHasFixedSize(true);
      recyclerView.setLayoutManager(layoutManager);
    }
    emptyView.setVisibility(View.GONE);
    // A fresh adapter is built on every show. With 7 deals and a limit of 10 it shows 7 rows; with
    // 25 deals it shows 10.
    adapter = new DealsAdapter(context, deals,
        (deals.size() <= visibleLimit) ? deals.size() : visibleLimit);
    recyclerView.setAdapter(adapter);
  }

  public void setupPagination() {
    //attach scroll listener to recycler
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (recyclerView.getLayoutManager() == null) {
          recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        // Scrolled
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
        itemCount = recyclerView.getLayoutManager().getItemCount();

        // Once the last visible row is within two of the end, five more rows are revealed, capped
        // at the list size. With a limit of 10 and 12 deals, reaching row 8 raises the limit to
        // 12, not 15.
        // A failed load leaves deals null; the rows shown then stay as they are.
        if (deals != null && lastVisibleItem >= (itemCount - 2)) {
          visibleLimit += 5;
          if (visibleLimit > deals.size()) {
            visibleLimit = deals.size();
          }
          // Tells the adapter the new row count and redraws it, so the extra rows appear.
          adapter.setItemCount(visibleLimit);
          adapter.notifyDataSetChanged();
        }
      }
    });
  }

  public void setupEmptyView() {
    // Also stores the context that onDealsLoaded and showDeals use later.
    emptyView.setText(AppUtils.getString(getActivity(), R.string.NO_RESULT_LABEL_STRING));
    context = getActivity();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Hides the sort item, which GratisListFragment shows, and the crown item, so this list offers
    // neither.
    menu.findItem(R.id.sort_button_shop).setVisible(false);
    menu.findItem(R.id.menu_button_crown).setVisible(false);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_deals_list, container, false);
    recyclerView = view.findViewById(R.id.rv_fragment_deal_new_refreshable_list);
    progressContainer = view.findViewById(R.id.deals_list_progress_container);
    progressBar = view.findViewById(R.id.deals_list_progress_bar);
    progressBar.getIndeterminateDrawable().setColorFilter(
        ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
    emptyView = view.findViewById(R.id.fragment_deal_new_empty_view);
    // The load starts before setupEmptyView assigns the context and before setupList finds
    // refreshLayout.
    loadDeals(false);
    setupEmptyView();
    setHasOptionsMenu(true);
    setupList(view);
    setupPagination();
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onRefresh() {
    // When offline, a pull only stops the spinner and keeps the current list.
    if (NetworkUtils.isNetworkAvailable(getActivity()))
      loadDeals(true);
    else hideRefreshing();
  }
}
