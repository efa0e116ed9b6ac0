/*
 * Shows a paged list of shared deals under a summary header. onCreateView wires up the views, then
 * requestDelenInfo shows a blocking progress dialog and fetches the summary content. On a success
 * status it parses a DelenSummary and only then loads the deal list through DataRepository.
 * showDelenList reports errors or the empty state, or else hands the deals to updateAdapter, and
 * in every case fades the progress container out. The adapter's itemCount is a window over the
 * list that starts at pageLimit and grows by five as the scroll listener sees the user near the
 * end.
 */
package app.banners.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.AppUtils;
import com.velderen.general.ResultStatus;

import app.adapter.DealShareAdapter;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.data.ApiRequest;
import app.data.DataRepository;
import app.core.data.SessionManager;
import app.deal.Deal;

import org.json.JSONObject;

public class DelenListFragment extends Fragment {
    private RecyclerView recyclerView;
    private TextView emptyView;
    private RelativeLayout progressContainer;
    private ProgressBar progressBar;
    private DealShareAdapter adapter;
    private Context context;

    /**
     * Static dialog that blocks input while the summary request runs; the response callback
     * dismisses it.
     */
    public static ProgressDialog progressDialog;

    /**
     * Summary parsed from the info request and handed to every new DealShareAdapter.
     */
    DelenSummary delenInfo;
    private DataRepository loader;
    private TaggedList<Deal> delens = new TaggedList<Deal>();
    /**
     * Most items the adapter will show; it starts at 10, grows by 5 on scroll, and is clipped to
     * the list size plus one.
     */
    private int pageLimit = 10;

    private void initViews(View view)
    {
        this.recyclerView = (RecyclerView) view.findViewById(R.id.delen_recyclerview);
        this.emptyView = (TextView) view.findViewById(R.id.empty_view);
        this.progressContainer = (RelativeLayout) view.findViewById(R.id.container_progress_delen_list);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress_delen_list);
        int loadingColor = ContextCompat.getColor(getActivity(), R.color.colorPrimary);
        progressBar.getIndeterminateDrawable().setColorFilter(loadingColor, android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    private void requestDelenInfo() {

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(AppUtils.getString(context, R.string.REQUEST_LOADING_STRING));
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the user waits for the response before interacting.
        progressDialog.setCancelable(false);
        progressDialog.show();
        ApiRequest mAppRequest = new ApiRequest(getActivity());
        mAppRequest.fetchContent(new ResponseCallback() {
            @Override
            public void onResponse(Object result) {

                try {
                    // The dialog is dismissed before the response is parsed, whatever the outcome.
                    if (progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String response = (String) result;
                    JSONObject json;
                    json = new JSONObject(response);
                    String status = json.getString("status");

                    // Status is compared ignoring case: success parses the data and continues
                    // loading, FAILURE shows the server's message, and anything else shows the
                    // generic error.
                    if(status.equalsIgnoreCase("Success")) {

                        JSONObject data = json.getJSONObject("data");

                        // Set before onDelenInfoLoaded so the adapter built later receives the
                        // summary.
                        delenInfo = DelenSummary.fromJson(data);
                        onDelenInfoLoaded();

                    }else if (status.equalsIgnoreCase("FAILURE")) {
                        String errorMsg = AppUtils.getJsonString(json, "message");
                        AppUtils.showMessage(getActivity(), errorMsg);

                    } else {
                        AppUtils.showMessage(getActivity(), AppUtils.getString(context, R.string.SOMETHING_WENT_WRONG_MSG));
                    }

                } catch (Exception e) {
                    // Parse or cast errors are only logged, so no message is shown and the deal
                    // list is not requested.
                    AppUtils.logException(e);
                }
            }
        }, "delen");
    }

    public void updateAdapter(){
        if (adapter == null || recyclerView.getAdapter() != adapter) {
            // A new view, or the first list, gets a new adapter over the loaded list. Item count
            // is the list size plus one, capped by pageLimit: 4 deals give 5, 30 deals give 10.
            adapter = new DealShareAdapter(getActivity(),context, delens, delens.size()+1 <= pageLimit ? delens.size()+1 : pageLimit, delenInfo);
            recyclerView.setAdapter(adapter);
        } else {
            // The same adapter is still attached, so only the visible count is recomputed with the
            // same cap and the rows redrawn.
            adapter.itemCount = delens.size()+1 <= pageLimit ? delens.size()+1 : pageLimit;
            adapter.refreshData();
        }
    }
    protected void fetchDelenList() {
        loader.loadDelens(new ResponseCallback() {
            @Override
            public void onResponse(final Object result) {
                // Replaces the list wholesale with the fetched result before it is displayed.
                delens = (TaggedList<Deal>) result;
                onDelenLoaded();
            }
        });
    }

    public void refreshDelenInfo(){
        requestDelenInfo();
    }

    /**
     * Shows Delen list
     */
    public void showDelenList() {

        // Checks run in order; the null check comes after status is read, so a null list
        // would fail before reaching it.
        if (!NetworkUtils.isNetworkAvailable(context))
            AppUtils.showMessage(context,
                    AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));
        else if (delens.status == ResultStatus.FAILURE)
            AppUtils.showMessage(context,
                    AppUtils.getString(context, R.string.SOMETHING_WENT_WRONG_MSG));
        else if(delens.status == ResultStatus.SOME_THING_WENT_WRONG)
            AppUtils.showMessage(context,
                    AppUtils.getString(context, R.string.SOMETHING_WENT_WRONG_MSG));
        else if (delens == null)
            emptyView.setVisibility(View.VISIBLE);
        else if (delens.size() == 0)
            emptyView.setVisibility(View.VISIBLE);
        else
            updateAdapter();
        // Slides the progress view up by its own height while fading it out over one second, then
        // sets it GONE when the animation ends.
        progressContainer.animate()
                .translationY(progressContainer.getHeight() * -1)
                .alpha(0.0f)
                .setDuration(1000)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        progressContainer.setVisibility(View.GONE);
                    }
                });
    }

    protected void onDelenLoaded() {

        showDelenList();
    }

    protected void onDelenInfoLoaded() {
        // Shown again while the deal list is fetched.
        progressContainer.setVisibility(View.VISIBLE);
        fetchDelenList();
    }
    public void setupList()
    {
        emptyView.setText(AppUtils.getString(context, R.string.NO_DELEN_FOUND_LABEL_STRING));
        // The list needs a layout manager before any adapter is attached.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }
    private int lastVisibleItem;
     /**
      * Item count read from the layout manager on each scroll.
      */
     int totalItems;
    public void addScrollListener()
    {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Attaches a linear layout manager if none is set, since the cast below needs one.
                if (recyclerView.getLayoutManager() == null)
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int firstCompletelyVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                totalItems = DelenListFragment.this.recyclerView.getLayoutManager().getItemCount();

                // near the end of the list: show five more items, capped at the list size
                if(lastVisibleItem >= (totalItems - 2)){
                    // With 30 deals and pageLimit 10, reaching item 8 of 10 raises it to 15; with
                    // 12 deals, 15 is clipped to 13.
                    pageLimit = pageLimit + 5;
                    if(pageLimit > (delens.size() + 1))
                        pageLimit = delens.size() + 1;
                    adapter.itemCount = pageLimit;
                    adapter.refreshData();
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.findItem(R.id.sort_button_shop);
        item.setVisible(false);
        MenuItem item1 = menu.findItem(R.id.menu_button_crown);
        item1.setVisible(false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_delen_list, container, false);
        // Runs before setupList and refreshDelenInfo, which both read context for strings.
        initContext();
        initViews(view);
        setupList();
        setHasOptionsMenu(true);
        refreshDelenInfo();
        // Registered last, after the layout manager has been set.
        addScrollListener();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    private void initContext()
    {
        SessionManager.getInstance(getActivity());
        context = getActivity();
        loader = new DataRepository(context);
    }
}
