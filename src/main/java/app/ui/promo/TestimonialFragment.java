/*
 * Shows a paged list of user testimonials and an add button for users who have not yet submitted
 * one. onCreateView binds the views, calls loadTestimonials and registers the scroll listener.
 * loadTestimonials fetches content keyed "testimonial"; on Success it stores TestimonialInfo, sets
 * up the add button and layout manager, and only then calls startLoading, which fetches the
 * testimonials themselves. Their callback runs showTestimonials, which either reports a problem or
 * hands the list to updateAdapter. pageSize is shared state: it sets how many items the adapter
 * shows and grows as the user scrolls near the end.
 */
package app.ui.promo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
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
import com.velderen.helper.TransitionUtils;
import com.velderen.right_menu.more.activities.TestimonialActivity;
import com.github.clans.fab.FloatingActionButton;

import app.main.adapter.more.TestimonialAdapter;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.data.ApiRequest;
import app.main.session.model.TestimonialItem;

import app.core.data.SessionManager;
import app.main.content.language.TestimonialInfo;

import org.json.JSONObject;

public class TestimonialFragment extends Fragment {
    private RecyclerView recyclerView;
    private Context context;
    private RelativeLayout progressContainer;
    private ProgressBar progressBar;
    private SessionManager userSession;
    /**
     * Replaced by each fetch; updateAdapter may swap it for the session's cached list.
     */
    private TaggedList<TestimonialItem> testimonials;
    private TestimonialAdapter adapter = null;
    private ApiRequest dataLoader;
    private TextView emptyView;
    private FloatingActionButton addButton;
    private TestimonialInfo testimonialInfo;
    private Menu menu;
    /**
     * Static, so it is shared by all instances of this fragment, and the callback dismisses
     * whichever dialog it holds at that moment.
     */
    public static ProgressDialog progressDialog;

    /**
     * Written by the scroll listener on each scroll event and compared with itemCount to decide
     * when to show more items.
     */
    int lastVisiblePosition;
    int itemCount;
    /**
     * Number of items the adapter shows. It starts at 10 and grows by 5 each time
     * setupScrollPaging triggers, capped at the list size.
     */
    private int pageSize = 10;

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_fragment_testimonial_recyclerview);
        emptyView = (TextView) view.findViewById(R.id.testimonial_empty_view);
        emptyView.setText(AppUtils.getString(context, R.string.NO_DELEN_FOUND_LABEL_STRING));
        progressContainer = (RelativeLayout) view.findViewById(R.id.container_progress_testimonial);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_testimonial);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        addButton = (FloatingActionButton) view.findViewById(R.id.btn_fab_add_testimonial);
    }

    private void loadTestimonials() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(AppUtils.getString(context, R.string.REQUEST_LOADING_STRING));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        // Blocking dialog; the response callback dismisses it before parsing.
        progressDialog.show();
        ApiRequest request = new ApiRequest(getActivity());
        request.fetchContent(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }catch (Exception ex){
                    try{
                        ex.printStackTrace();
                    }catch(Exception e){
                        AppUtils.logException(e);
                        return;
                    }
                }

                try {
                    JSONObject root = new JSONObject((String) response);
                    String status = root.getString("status");
                    // Order matters on Success: testimonialInfo is stored first because the add
                    // button's click handler and the adapter both take it, and the recycler gets
                    // its layout manager before the list fetch starts.
                    if (status.equalsIgnoreCase("Success")) {
                        JSONObject data = root.getJSONObject("data");
                        testimonialInfo = TestimonialInfo.fromJson(data);
                        setupAddButton();
                        setupRecyclerView();
                        startLoading();
                    }else if(status.equalsIgnoreCase("FAILURE")){
                        String message = AppUtils.getJsonString(root, "message");
                        AppUtils.showMessage(getActivity(), message);
                    }else{
                        AppUtils.showMessage(getActivity(), AppUtils.getString(context,R.string.SOMETHING_WENT_WRONG_MSG));
                    }
                } catch (Exception ex) {
                    AppUtils.logException(ex);
                }
            }
        }, "testimonial");
    }

    private void setupAddButton(){
        // When the profile has no review-submitted value, the visibility is left as it was. Only
        // "No" (any case) shows the button; any other value hides it.
        if (userSession.getUserProfile().getReviewSubmitted() != null) {
            if (userSession.getUserProfile().getReviewSubmitted().equalsIgnoreCase("No")) {
                addButton.setVisibility(View.VISIBLE);
            } else {
                addButton.setVisibility(View.GONE);
            }
        }
        // A new listener is set on each call, replacing the previous one. testimonialInfo is read
        // at click time and passed to TestimonialActivity under "languagemodelkey".
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TestimonialActivity.class);
                intent.putExtra("languagemodelkey", testimonialInfo);
                startActivity(intent);
                TransitionUtils.slideInFromRight(getActivity());
            }
        });
    }

    private void initPresenter() {
        context = getActivity();
        dataLoader = new ApiRequest(getActivity());
        // userSession is read by setupAddButton, which onResume also calls, so this method has to
        // run first in onCreateView.
        userSession = SessionManager.getInstance(context);
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    protected void fetchTestimonials() {
        dataLoader.getTestimonials(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                testimonials = (TaggedList<TestimonialItem>) response;
                showTestimonials();
            }
        });
    }

    /**
     * On the first call for a view the adapter gets the fetched list. Later calls switch to the
     * session's cached testimonials instead. Either way the count is min(size, pageSize); for
     * example 7 items with pageSize 10 gives 7.
     */
    public void updateAdapter() {
        // A new adapter is built when none exists yet or when the recycler currently holds a
        // different one.
        if (adapter == null || recyclerView.getAdapter() != adapter) {
            adapter = new TestimonialAdapter(context, testimonials, testimonials.size() <= pageSize ? testimonials.size() : pageSize, testimonialInfo);
            recyclerView.setAdapter(adapter);
        } else {
            testimonials = userSession.getCachedTestimonials();
            adapter.itemCount = testimonials.size() <= pageSize ? testimonials.size() : pageSize;
            adapter.refresh();
        }
    }

    protected void showTestimonials() {
        // Checks run in this order: connectivity, null, empty, then status. An empty list
        // therefore shows the empty view even when its status is FAILURE.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            AppUtils.showMessage(context, AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));
        } else if (testimonials == null) {
            emptyView.setVisibility(View.VISIBLE);
        } else if (testimonials.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else if (testimonials.status.equals(ResultStatus.FAILURE)) {
            AppUtils.showMessage(context, testimonials.message);
        } else if(testimonials.status.equals(ResultStatus.SOME_THING_WENT_WRONG)){
            AppUtils.showMessage(context, AppUtils.getString(context, R.string.SOMETHING_WENT_WRONG_MSG));
        }
        else {
            updateAdapter();
        }
        // Runs in every branch: the progress container slides up by its own height and fades out
        // over 1000 ms, then is set to GONE when the animation ends.
        progressContainer.animate().translationY(-progressContainer.getHeight()).alpha(0.0F).setDuration(1000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                progressContainer.setVisibility(View.GONE);
            }
        });
    }

    protected void startLoading() {
        // Made visible before the fetch; showTestimonials animates it away afterwards.
        progressContainer.setVisibility(View.VISIBLE);
        fetchTestimonials();
    }

    public void setupScrollPaging() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Falls back to a LinearLayoutManager if none is set yet, so the cast below holds.
                if (recyclerView.getLayoutManager() == null) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                }

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                itemCount = recyclerView.getLayoutManager().getItemCount();
                // near the end of the list: show five more items, capped at the list size
                if (lastVisiblePosition >= itemCount - 2) {
                    // For example, with pageSize 10 and 12 testimonials, scrolling until position
                    // 8 is visible with 10 items counted raises pageSize to 15, which the cap then
                    // reduces to 12.
                    pageSize += 5;
                    if (pageSize > (testimonials.size())) {
                        pageSize = testimonials.size();
                    }
                    adapter.itemCount = pageSize;
                    adapter.refresh();
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is kept in the menu field before the two items are hidden.
        this.menu = menu;
        menu.findItem(R.id.sort_button_shop).setVisible(false);
        menu.findItem(R.id.menu_button_crown).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_testimonial_main, container, false);
        initPresenter();
        initViews(view);
        loadTestimonials();
        // The scroll listener is added right away, before any list has loaded.
        setupScrollPaging();
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the profile's review-submitted value each time the fragment resumes and updates
        // the button's visibility to match.
        setupAddButton();
    }
}
