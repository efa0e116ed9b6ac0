/*
 * Shows one legal text page in a web view, chosen by a screen title passed as an argument.
 * newInstance stores the title, onCreate reads it, and onCreateView binds views and calls
 * loadDocument, which matches the title to an endpoint and requests the page. handleResponse
 * parses the reply into the response and items fields and ends in showContent on every path.
 * showContent turns the first item into HTML or shows a message.
 */
package app.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppUtils;
import com.velderen.general.ResultStatus;

import app.callback2.ApiEndpoints;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.data.ApiRequest;
import app.model.ApiResponse;
import app.model.FaqItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows a legal document like terms and conditions, privacy, disclaimer or
 * impressum in a web view
 */

public class LegalDocumentFragment extends Fragment {
    /**
     * Recreated at the start of each loadDocument; handleResponse writes the status and failure
     * message that showContent then reads.
     */
    private ApiResponse response;
    private String screenTitle;
    /**
     * Filled by handleResponse from the data array; only the first entry is displayed.
     */
    private ArrayList<FaqItem> items = new ArrayList<>();

    LinearLayout loadingContainer;
    WebView webView;

    private ProgressBar progressBar;


    private void showContent() {
        loadingContainer.setVisibility(View.GONE);
        // Network is checked again when the reply is handled, so a connection lost by then shows
        // the no-internet message instead of the page.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            if (response.status == ResultStatus.SUCCESS) {
                if (items.size() != 0) {
                    // The first item becomes an h2 heading followed by its body, e.g. title
                    // "Privacy" and body "<p>Text</p>" give "<h2>Privacy</h2>\n<p>Text</p>"; a
                    // success with no items leaves the web view empty.
                    String summary = "<h2>" + items.get(0).title + "</h2>\n" + items.get(0).body;
                    // Root-relative links such as a href="/page" are rewritten to absolute links
                    // on the site host, because the HTML is loaded without a base URL; the
                    // %SITE_TITLE% placeholder is then replaced with the app name.
                    String str = summary.replaceAll("a href=\"/", "a href=\"https://www.portal.example/");
                    String dataInHTML = str.replaceAll("%SITE_TITLE%", AppUtils.getString(getActivity(), R.string.app_name));
                    webView.loadDataWithBaseURL(null, dataInHTML, "text/html", "UTF-8", null);
                    webView.getSettings().setDefaultTextEncodingName("UTF-8");
                }
            } else if (response.status == ResultStatus.FAILURE) {
                AppUtils.showMessage(getActivity(), response.message);
            } else if (response.status == ResultStatus.SOME_THING_WENT_WRONG) {
                AppUtils.showMessage(getActivity(), AppUtils.getString(getActivity(), R.string.SOMETHING_WENT_WRONG_MSG));
            }
        } else {
            AppUtils.showMessage(getActivity(), AppUtils.getString(getActivity(), R.string.INTERNET_NOT_FOUND_MSG));
        }
    }


    private void showLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
    }


    private void handleResponse(String stringResponse) {
        try {
            JSONObject rootObject = new JSONObject(stringResponse);
            // Status is compared ignoring case; any value other than Success or Failure is treated
            // as a generic error.
            if (rootObject.getString("status").equalsIgnoreCase("Success")) {
                response.status = ResultStatus.SUCCESS;
                JSONArray data = rootObject.getJSONArray("data");
                for (int index = 0; index < data.length(); index++) {
                    JSONObject jsonObject = data.getJSONObject(index);
                    items.add(FaqItem.fromJson(jsonObject));
                }
            } else if (rootObject.getString("status").equalsIgnoreCase("Failure")) {
                response.status = ResultStatus.FAILURE;
                response.message = AppUtils.getJsonString(rootObject, "message");
            } else {
                response.status = ResultStatus.SOME_THING_WENT_WRONG;
            }
        } catch (Exception e) {
            // Parse errors also end in showContent, so the loading view is hidden and the generic
            // error shown; the early return keeps it from being called twice.
            response.status = ResultStatus.SOME_THING_WENT_WRONG;
            AppUtils.logException(e);
            showContent();
            return;
        }
        showContent();
    }


    private void bindViews(View view) {
        loadingContainer = (LinearLayout) view.findViewById(R.id.container_privacy_progress);
        webView = (WebView) view.findViewById(R.id.fragment_privacy_disclaimer_conditions_webview);
        progressBar = (ProgressBar) view.findViewById(R.id.fragment_privacy_disclaimer_conditions_progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

    }


    /**
     * @param screenTitle title of the legal document screen to show
     * @return newInstance of LegalDocumentFragment
     */
    public static LegalDocumentFragment newInstance(String screenTitle) {

        LegalDocumentFragment fragment = new LegalDocumentFragment();
        Bundle args = new Bundle();
        // The title is stored under the key "Class", the same key onCreate reads.
        args.putString("Class", screenTitle);
        fragment.setArguments(args);
        return fragment;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // onCreate runs before onCreateView, so the title is set before loadDocument uses it.
            screenTitle = getArguments().getString("Class");
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_disclaimer_conditions, container, false);
        bindViews(view);
        loadDocument();
        return view;
    }

    /**
     * Based on the legal document passed to the fragment, load the url and show the data
     */
    public void loadDocument() {
        showLoading();
        response = new ApiResponse();
        String url = null;
        // Titles are matched ignoring case against the localized screen-title strings, and
        // Impressum against a fixed literal; an unmatched title leaves url null and it is passed
        // to the request as is.
        if (screenTitle.equalsIgnoreCase(AppUtils.getString(getActivity(), R.string.TERMS_CONDITIONS_SCREEN_TITLE))) {
            url = ApiEndpoints.termsConditionsUrl;

        } else if (screenTitle.equalsIgnoreCase(AppUtils.getString(getActivity(), R.string.PRIVACY_SCREEN_TITLE))) {
            url = ApiEndpoints.privacyUrl;

        } else if (screenTitle.equalsIgnoreCase(AppUtils.getString(getActivity(), R.string.DISCLAIMER_SCREEN_TITLE))) {
            url = ApiEndpoints.disclaimerUrl;

        } else if (screenTitle.equalsIgnoreCase("Impressum")) {
            url = ApiEndpoints.impressumUrl;
        }

        // The callback casts the reply to a String and hands it to handleResponse, which updates
        // the screen.
        new ApiRequest(getActivity()).getPageContent(
                new ResponseCallback() {
                    @Override
                    public void onResponse(Object data) {
                        handleResponse((String) data);
                    }
                }, url);

    }
}
