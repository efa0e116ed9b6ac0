/*
 * Lists the user's read cashmail campaigns and opens one in a dialog when it is tapped. reload and
 * onRefresh both call repository.getCashmails with the user id, the auth token and the
 * read-cashmails endpoint. The answer replaces items, and onLoaded hands it to populateList, which
 * rebuilds the adapter, reports errors and hides the progress panel. showCashmailDialog renders a
 * campaign as an image list, a single image, or HTML in a WebView, depending on mailType; clicks
 * there log the campaign through SessionManager and open its link in a browser.
 * AppState.currentUser must be set before a dialog opens, and onCreateView makes sure of that.
 */
package app.banners.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import app.callback2.ApiEndpoints;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;
import com.velderen.general.ResultStatus;

import app.adapter.CashmailAdapter;
import app.adapter.ImageListAdapter;
import app.callback.RefreshListener;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.data.DataRepository;
import app.model.Campaign;
import app.core.data.SessionManager;

import java.util.ArrayList;

public class CashmailReadFragment extends Fragment implements RefreshListener {
    boolean clickLocked;
    private TextView headerText, footerText;
    /**
     * Screen density from the last opened dialog; the WebView tap check uses it as its movement
     * tolerance in pixels.
     */
    float density;
    private ListView listView;

    private CashmailAdapter adapter;
    private RelativeLayout progressLayout;
    private ProgressBar progressBar;
    private TextView emptyText;
    private Context context;

    /**
     * Starts empty and is replaced, not changed, by each load; list taps read it at tap time, so a
     * position indexes the latest load.
     */
    private TaggedList<Campaign> items = new TaggedList<Campaign>();
    private DataRepository repository;

    public static ProgressDialog progressDialog;

    /**
     * Bind Views
     **/
    private void bindViews(View view) {
        RelativeLayout content_layout = (RelativeLayout) view.findViewById(R.id.content_layout);
        emptyText = (TextView) view.findViewById(R.id.cashmail_item_empty);
        emptyText.setTypeface(AppUtils.getTypeface(getActivity()));
        listView = (ListView) view.findViewById(R.id.cashmail_item_list);

        progressLayout = (RelativeLayout) view.findViewById(R.id.container_progress_cashmail_list);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_cashmail_list);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

    }

    /**
     * Returns a WebView scale percentage of 50 times the screen density, truncated to an int:
     * density 2.0 gives 100, 1.5 gives 75, and 2.625 gives 131.
     */
    private int getInitialScale() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        double density = metrics.density;
        Double val = new Double(density);
        Double pixelVal = val * 50d;
        return pixelVal.intValue();
    }

    private void initContext() {

        this.context = getActivity();
        // The instance is not kept; the singleton is requested with the application context before
        // the repository is built.
        SessionManager.getInstance(getActivity().getApplicationContext());
        repository = new DataRepository(context);

    }

    /**
     * Popup dialog for
     *
     * @param campaign
     */
    private void showCashmailDialog(final Campaign campaign) {

        final String imageUrl, header, footer;
        final int campaignId;
        final String linkUrl;
        imageUrl = campaign.image;
        campaignId = campaign.campaignId;
        // Fills the %FIRST_NAME% placeholder from AppState.currentUser, which would throw
        // NullPointerException if no user were loaded; onCreateView loads the profile when it is
        // missing.
        header = campaign.header.replace("%FIRST_NAME%", AppState.currentUser.getFirstName());
        footer = campaign.explanation;
        linkUrl = campaign.linkUrl;
        // Kept in a field that the touch listener below reads; with density 3.0, a tap may move
        // less than 3 px on each axis.
        density = this.getResources().getDisplayMetrics().density;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.cashmail_banner_list, null);
        dialogBuilder.setView(dialogLayout);
        WebView webView;
        final ListView cashmailList = (ListView) dialogLayout.findViewById(R.id.lv_cashmail_banner_list);
        webView = (WebView) dialogLayout.findViewById(R.id.wv_cashmail_banner_list);
        webView.setPadding(0, 0, 0, 0);
        webView.setInitialScale(getInitialScale());

        cashmailList.setDividerHeight(0);
        headerText = (TextView) dialogLayout.findViewById(R.id.header_textview);
        footerText = (TextView) dialogLayout.findViewById(R.id.footer_textview);
        headerText.setText(header);
        footerText.setText(footer);
        // mailType is compared without regard to case: "multiple_image" lists
        // campaign.multiImages, "html_kit" and "html" render htmlContent in the WebView, and any
        // other value shows campaign.image as a one-item list.
        if (campaign.mailType.equalsIgnoreCase("multiple_image")) {
            cashmailList.setAdapter(new ImageListAdapter(getActivity(), campaign.multiImages));
        } else if (campaign.mailType.equalsIgnoreCase("html_kit") || campaign.mailType.equalsIgnoreCase("html")) {
            // This is the fragment's own progress panel, not part of the dialog; it is hidden once
            // the page reports 100 percent progress.
            progressLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            webView.loadDataWithBaseURL(null, campaign.htmlContent, "text/html; charset=utf-8", "UTF-8", null);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    if (progress == 100) {
                        progressLayout.setVisibility(View.GONE);
                    }
                }
            });

        } else {
            ArrayList<String> imageList = new ArrayList<>();
            imageList.add(campaign.image);
            cashmailList.setAdapter(new ImageListAdapter(getActivity(), imageList));
        }

        // show both builds and displays the dialog; the close button and every click handler
        // dismiss it through this reference.
        final AlertDialog dialog = dialogBuilder.show();

        ImageView cancelImage = (ImageView) dialogLayout.findViewById(R.id.img_app_popup_cross);
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        if (campaign.mailType.equalsIgnoreCase("html_kit") || campaign.mailType.equalsIgnoreCase("html")) {
            // A touch that barely moves counts as a tap on the web content
            webView.setOnTouchListener(new View.OnTouchListener() {
                float downX, upX;
                float downY, upY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            downX = event.getX();
                            downY = event.getY();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            upX = event.getX();
                            upY = event.getY();
                            // A release less than one dp from the press on both axes counts as a
                            // tap; the campaign click is logged even when linkUrl is not a valid
                            // URL, and the dialog then stays open.
                            if (Math.abs(upX - downX) < density && Math.abs(upY - downY) < density) {
                                SessionManager.getInstance(context.getApplicationContext()).logCampaignClick(campaignId + "");
                                if (URLUtil.isValidUrl(linkUrl)) {
                                    Intent i = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(linkUrl));
                                    startActivity(i);
                                    dialog.dismiss();
                                }
                                clickLocked = false;
                            }
                            break;
                        }
                    }
                    // Returning false leaves the event unconsumed, so the WebView still scrolls
                    // and handles the touch itself.
                    return false;
                }
            });
        } else {
            cashmailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Logged before the link is checked, so taps on an invalid link are still
                    // counted.
                    SessionManager.getInstance(context.getApplicationContext()).logCampaignClick(campaignId + "");
                    String linkUrl;
                    if (campaign.mailType.equalsIgnoreCase("multiple_image")) {
                        // For multiple images, multiLinks must line up with multiImages by index,
                        // because the tapped position picks the link.
                        linkUrl = campaign.multiLinks.get(position);
                    } else {
                        linkUrl = campaign.linkUrl;
                    }

                    if (URLUtil.isValidUrl(linkUrl)) {
                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(linkUrl));
                        startActivity(i);
                        dialog.dismiss();
                    }

                    clickLocked = false;
                }
            });
        }
    }

    /**
     * Fetches read cashmails for the current user and token; the callback replaces items and
     * redraws through onLoaded.
     */
    protected void initData() {
        this.repository.getCashmails(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                items = (TaggedList<Campaign>) response;
                onLoaded();
            }
        }, AppState.userId, AppState.authToken, ApiEndpoints.readCashmailsUrl);
    }

    public void reload() {
        showProgress();
    }

    protected void onLoaded() {
        populateList();
    }

    protected void showProgress() {
        // progressLayout may still be null if this runs before bindViews; the load starts either
        // way.
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }
        initData();
    }

    @Override
    public void onRefresh() {
        // Guards against a refresh that arrives before onCreateView has built the repository.
        if (repository != null) {
            this.repository.getCashmails(new ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    items = (TaggedList<Campaign>) response;
                    onLoaded();
                }
            }, AppState.userId, AppState.authToken, ApiEndpoints.readCashmailsUrl);
        }
        // This notify runs right away on the current adapter, before the new answer arrives; the
        // fresh data reaches the screen later, when onLoaded builds a new adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    public void populateList() {
        // An empty result only changes the label text; this method does not change the label's
        // visibility.
        if (items.size() == 0) {
            emptyText.setText(AppUtils.getString(context, R.string.NO_READED_CASHMAILS_FOUND_LABEL_STRING));
        }
        // A new adapter is made over items on every load, but only while the fragment is attached
        // to an activity.
        if (getActivity() != null) {
            this.adapter = new CashmailAdapter(getActivity(), items);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            listView.requestLayout();

        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    AppUtils.showMessage(getActivity(), AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));
                    return;
                } else {
                    Campaign campaign = items.get(position);
                    showCashmailDialog(campaign);
                }

            }
        });


        // Status messages are shown only while the fragment is attached; a missing network takes
        // precedence over SOME_THING_WENT_WRONG, and any other status shows nothing.
        if (getActivity() != null) {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                AppUtils.showMessage(getActivity(), AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));

            } else if (items.status == ResultStatus.SOME_THING_WENT_WRONG) {
                AppUtils.showMessage(getActivity(), AppUtils.getString(context, R.string.SOMETHING_WENT_WRONG_MSG));

            }

        }
        // Reached on every path, including errors and an empty list.
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.sort_button_shop).setVisible(false);
        menu.findItem(R.id.menu_button_crown).setVisible(false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initContext runs first because bindViews, the profile lookup and reload use context and
        // repository.
        initContext();
        View view = inflater.inflate(R.layout.cashmail_read, container, false);
        // The dialog header needs the user's first name, so a missing profile is loaded from the
        // session before any load can open a dialog.
        if (AppState.currentUser == null) {
            AppState.currentUser = SessionManager.getInstance(this.context).getUserProfile();
        }
        setHasOptionsMenu(true);
        bindViews(view);
        reload();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
