/*
 * Shows a list of campaign mails fetched through DataRepository and opens a popup dialog for the
 * one the user taps. onCreateView sets up helpers and views, then refreshList shows the progress
 * container and starts the fetch. The fetch callback replaces the cashmails field, and
 * displayCashmails builds a new CashmailAdapter over it. A tapped row, when the network is
 * available, goes to showCashmailPopup, which renders the campaign as an image list or as HTML in
 * a WebView depending on its mailType. A click inside the popup logs the campaign, opens its link
 * when that is a valid URL, and removes the campaign from the shared cashmails list so the main
 * list shrinks by one.
 */
package app.banners.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.AppState;
import com.velderen.general.ApiUrls;
import com.velderen.general.AppUtils;
import com.velderen.general.ResultStatus;

import app.callback.RefreshListener;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.data.DataRepository;
import app.core.data.SessionManager;
import app.model.Campaign;
import app.adapter.CashmailAdapter;
import app.adapter.ImageListAdapter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Fragment holding the campaign list, the fetch state and the popup built for whichever campaign
 * was tapped.
 */
@SuppressLint("ValidFragment")
public class CashmailListFragment extends Fragment {
    private ListView listView;
    private TextView emptyView;
    private RelativeLayout progressContainer;
    /**
     * Listener notified just before a campaign link is opened; every call site checks it for null
     * first.
     */
    private RefreshListener cashmailTracker;

    private ProgressBar progressBar;
    private Context context;
    private Activity activity;

    private TextView headerView;
    private TextView footerView;
    /**
     * Shared by the list adapter, the row click listener and the popup handlers: each fetch
     * replaces it, and each click inside a popup removes the matching campaign from it.
     */
    private TaggedList<Campaign> cashmails = new TaggedList<Campaign>();
    private CashmailAdapter adapter;
    /**
     * Static, so the dialog outlives a single fragment instance; onPause dismisses it and clears
     * the reference.
     */
    public static ProgressDialog progressDialog;
    private DataRepository loader;

    boolean pendingRefresh;
    /**
     * Display density, read each time a popup opens; the HTML touch handler uses it as its
     * movement threshold in pixels.
     */
    float density;

    /**
     * Initializes all Views
     *
     * @param view Root View
     */
    private void initViews(View view) {

        RelativeLayout contentLayout = (RelativeLayout) view.findViewById(R.id.content_layout);


        emptyView = (TextView) view.findViewById(R.id.cashmail_item_empty);
        // Uses context, so initHelpers must already have run.
        emptyView.setTypeface(AppUtils.getTypeface(context));
        listView = (ListView) view.findViewById(R.id.cashmail_item_list);
        progressContainer = (RelativeLayout) view.findViewById(R.id.container_progress_cashmail_list);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_cashmail_list);

        int loadingColor = ContextCompat.getColor(getActivity(), R.color.colorPrimary);

        // MULTIPLY blends the primary colour into the spinner drawable instead of replacing its
        // pixels.
        progressBar.getIndeterminateDrawable().setColorFilter(loadingColor,
                android.graphics.PorterDuff.Mode.MULTIPLY);

    }

    /**
     * Returns 50 times the display density as the WebView's initial scale percentage; a density of
     * 2.75 gives 137.5, which intValue truncates to 137.
     */
    private int getInitialScale() {
        Double density = Double.valueOf(getResources().getDisplayMetrics().density);
        Double val = 50*density;
        return val.intValue();

    }

    /**
     * Initializes all Helpers like SessionManager and Loaders
     */
    private void initHelpers() {
        SessionManager.getInstance(getActivity());
        // context and activity both hold the hosting activity; later handlers use them after this
        // point.
        context = getActivity();
        activity = getActivity();
        loader = new DataRepository(context);
    }

    /**
     * Shows cashmail Popup when cashmail/Image is clicked
     *
     * @param campaign selected Campaign
     */

    private void showCashmailPopup(final Campaign campaign) {

        String image = campaign.image;
        final int campaignId = campaign.campaignId;
        String header = campaign.header;
        String explanation = campaign.explanation;
        final String linkUrl = campaign.linkUrl;

        // Loads the profile from the session when no user is cached, because the header
        // substitution below dereferences it.
        if (AppState.currentUser == null)
            AppState.currentUser = SessionManager.getInstance(getActivity()).getUserProfile();


        // Puts the user's first name into the header wherever the %FIRST_NAME% placeholder
        // appears.
        header = header.replace("%FIRST_NAME%",
                AppState.currentUser.getFirstName());

        final AlertDialog dialog;
        // Refreshed on every popup so the touch threshold matches the current display.
        density = this.getResources().getDisplayMetrics().density;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.cashmail_banner_list, null);
        builder.setView(view);
        ListView bannerListView = (ListView) view.findViewById(R.id.lv_cashmail_banner_list);
        final WebView webView = (WebView) view.findViewById(R.id.wv_cashmail_banner_list);

        // The WebView starts hidden and is shown only for the HTML mail types below.
        webView.setPadding(0, 0, 0, 0);
        webView.setInitialScale(getInitialScale());
        webView.setVisibility(View.GONE);


        bannerListView.setDividerHeight(0);


        headerView = (TextView) view.findViewById(R.id.header_textview);
        footerView = (TextView) view.findViewById(R.id.footer_textview);
        // multiple_image lists all images, html and html_kit render markup, and any other type
        // shows the single campaign image; mailType is compared ignoring case.
        if (campaign.mailType.equalsIgnoreCase("multiple_image")) {
            ImageListAdapter adapter=new ImageListAdapter(getActivity(),campaign.multiImages);
            bannerListView.setAdapter(adapter);
        }
        else if(campaign.mailType.equalsIgnoreCase("html_kit")||campaign.mailType.equalsIgnoreCase("html")){

            // Reuses the fragment's list progress view as the loading indicator for the HTML
            // content.
            progressContainer.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            // A null base URL loads the markup as inline data with no page origin.
            webView.loadDataWithBaseURL(null, campaign.htmlContent, "text/html; charset=utf-8", "UTF-8", null);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // The progress view is hidden only once loading reports 100, so a page that
                    // never finishes keeps it shown.
                    if(progress == 100){
                        progressContainer.setVisibility(View.GONE);
                    }
                }
            });



        }else{
            // Wraps the single image in a one-element list so the same ImageListAdapter serves
            // both image types.
            ArrayList<String> list = new ArrayList<>();
            list.add(campaign.image);

            ImageListAdapter adapter=new ImageListAdapter(getActivity(),list);
            bannerListView.setAdapter(adapter);
        }

        headerView.setText(header);
        footerView.setText(explanation);
        // show creates and displays the dialog; the close button and the click handlers below
        // dismiss this same instance.
        dialog = builder.show();

        ImageView appCloseButton = view.findViewById(R.id.img_app_popup_cross);
        appCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                 dialog.dismiss();
            }
        });

        // HTML content is clicked through raw touch events, because the WebView takes the touch;
        // image types use the list's item clicks.
        if (campaign.mailType.equalsIgnoreCase("html_kit")||campaign.mailType.equalsIgnoreCase("html")) {

            // a touch that barely moves counts as a click on the web content
            webView.setOnTouchListener(new View.OnTouchListener() {
                // Kept on the listener so the DOWN position is still available when the matching
                // UP arrives.
                float downX, downY, upX, upY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            downX = event.getX();
                            downY = event.getY();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            try {

                                upX = event.getX();
                                upY = event.getY();
                                float deltaX = upX - downX;
                                float deltaY = upY - downY;
                                // A touch counts as a click only if it moved less than one density
                                // unit on both axes; at density 3.0, a move of 2 px by 1 px
                                // counts, while 4 px sideways is treated as a scroll.
                                if (Math.abs(deltaX) < density && Math.abs(deltaY) < density) {
                                    SessionManager.getInstance(context.getApplicationContext())
                                            .logCampaignClick(campaignId + "");
                                    try {
                                        // An invalid linkUrl skips the browser and the dismissal,
                                        // but the click is still logged and the campaign still
                                        // removed.
                                        if (URLUtil.isValidUrl(linkUrl)) {

                                            if (cashmailTracker != null)
                                                cashmailTracker.onRefresh();

                                            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));

                                            activity.startActivity(browse);

                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    pendingRefresh = false;
                                    // Removes only the first campaign with the same id from the
                                    // shared list, then redraws the main list so it drops that
                                    // row.
                                    Iterator<Campaign> itr = cashmails.iterator();
                                    while (itr.hasNext()) {
                                        Campaign campaignTemp = itr.next();
                                        if (campaignTemp.campaignId == campaign.campaignId) {
                                            itr.remove();
                                            break;
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                    listView.requestLayout();
                                }
                            } catch (IllegalStateException exception) {
                                exception.printStackTrace();
                            }

                        }
                    }
                    // Returning false lets the WebView still handle every touch itself, so
                    // scrolling keeps working.
                    return false;
                }
            });


        } else {
            bannerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    SessionManager.getInstance(context.getApplicationContext())
                            .logCampaignClick(campaignId + "");

                    String url;

                    if (campaign.mailType.equalsIgnoreCase("multiple_image")) {
                        // For multiple_image, the link list is read by the tapped row position, so
                        // it must line up with multiImages.
                        url = campaign.multiLinks.get(position);
                    } else
                        url = linkUrl;

                    if (URLUtil.isValidUrl(url)) {

                        if (cashmailTracker != null)
                            cashmailTracker.onRefresh();

                        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                        startActivity(browse);

                        dialog.dismiss();
                    }

                    // As in the HTML path, the campaign is removed whether or not a link was
                    // opened.
                    pendingRefresh = false;

                    Iterator<Campaign> itr = cashmails.iterator();
                    while (itr.hasNext()) {
                        Campaign campaignTemp = itr.next();
                        if (campaignTemp.campaignId == campaign.campaignId) {
                            itr.remove();
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    listView.requestLayout();

                }
            });
        }
    }

    /**
     * Requests Cashmail list from API
     */
    protected void loadCashmails() {
        // The user id, auth token and base URL are read from AppState when the request is made.
        loader.fetchCashmails(new ResponseCallback() {
            @Override
            public void onResponse(final Object result) {
                // Replaces the list rather than merging, so the adapter is rebuilt over the new
                // instance in displayCashmails.
                cashmails = (TaggedList<Campaign>) result;
                onCashmailsLoaded();
            }

        }, AppState.userId, AppState.authToken, ApiUrls.baseUrl);
    }

    /**
     * Refreshes Cashmail list
     */
    public void refreshList() {
        startLoading();
    }

    /**
     * Shows Cashmail list once it is loaded
     */
    protected void onCashmailsLoaded() {
        // A hook on the load path; it simply displays the list.
        displayCashmails();
    }

    /**
     * Shows Progress View
     */
    protected void startLoading() {
        // The progress view stays up until displayCashmails hides it at the end of the callback
        // path.
        progressContainer.setVisibility(View.VISIBLE);
        loadCashmails();
    }


    /**
     * Shows Cashmail list
     */
    public void displayCashmails() {
        // The empty label text is set only when the list is empty; whether it shows depends on the
        // layout.
        if (cashmails.size() == 0)
            emptyView.setText(AppUtils.getString(context, R.string.NO_CASHMAILS_FOUND_LABEL_STRING));

        // A fresh adapter is built on every display so it wraps the list instance the latest fetch
        // assigned.
        if (context != null) {
            adapter = new CashmailAdapter(context, cashmails);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            listView.requestLayout();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                if (!NetworkUtils.isNetworkAvailable(context))
                    AppUtils.showMessage(context,
                            AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));
                else {
                    // The position indexes cashmails directly, which is the same list the adapter
                    // shows.
                    final Campaign campaign = cashmails.get(position);

                    showCashmailPopup(campaign);
                }

            }
        });

        // The network check runs first, so when offline only the connection message appears, even
        // if the fetch also failed.
        if (context != null)
            if (!NetworkUtils.isNetworkAvailable(context))
                AppUtils.showMessage(context,
                        AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));
            else if (cashmails.status == ResultStatus.SOME_THING_WENT_WRONG)
                AppUtils.showMessage(context,
                        AppUtils.getString(context, R.string.SOMETHING_WENT_WRONG_MSG));

        // Reached on every display, so the progress view is hidden whatever the result was.
        progressContainer.setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Hides the shop sort and crown menu items that the host menu inflates.
        MenuItem item = menu.findItem(R.id.sort_button_shop);
        item.setVisible(false);
        MenuItem item1 = menu.findItem(R.id.menu_button_crown);
        item1.setVisible(false);
    }

    /**
     * Stars list fragment flow
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initHelpers sets the context that initViews uses, and refreshList needs
        // the views from initViews.
        initHelpers();
        View view = inflater.inflate(R.layout.cashmails_undread_list, container, false);
        setHasOptionsMenu(true);
        initViews(view);
        refreshList();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Dismissed only while it is still showing, then the static reference is cleared; any
            // failure is printed and ignored.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            progressDialog = null;
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
