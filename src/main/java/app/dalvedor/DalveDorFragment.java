/*
 * Shows an HTML page fetched by ApiRequest.fetchDalveDor in a WebView and covers the load with a
 * modal progress dialog. onCreateView wires the WebView and starts loadData. It then attaches a
 * chrome client that dismisses the dialog once page progress reaches 100. Tapped http and https
 * links are not followed in place; they are handed to WebDisplayActivity together with the title
 * taken from the fragment arguments.
 */
package app.dalvedor;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.app.WebDisplayActivity;
import app.callback2.ResponseCallback;
import app.data.ApiRequest;
import com.velderen.general.AppUtils;

public class DalveDorFragment extends Fragment {


    /**
     * Read from the "title" argument in onCreate and forwarded with every link opened in
     * WebDisplayActivity; stays null when the fragment was created without arguments.
     */
    private String title;
    WebView webView;
    ProgressDialog progressDialog;

    public DalveDorFragment() {
        // Required empty public constructor
    }

    /**
     * The dialog cannot be cancelled by the user, so it stays on screen until onProgressChanged
     * sees 100 after the fetched HTML has been loaded.
     */
    private void loadData() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(AppUtils.getString(getActivity(), R.string.REQUEST_LOADING_STRING));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        ApiRequest request = new ApiRequest(getActivity());
        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onResponse(Object data) {
                String html = (String) data;
                try {
                    // A null base URL leaves relative links in the HTML without a base, and the
                    // null history URL keeps no history entry; any failure here is only logged.
                    webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                } catch (Exception e) {
                    AppUtils.logError(e);
                }

            }
        };
        request.fetchDalveDor(callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_coin_wheel, container, false);
        webView = (WebView) view.findViewById(R.id.webview_dalvedor);

        webView.setWebViewClient(webViewClient);
        // The initial scale is given in percent, so 130 starts the page enlarged to 130%.
        webView.setInitialScale(130);
        webView.getSettings().setJavaScriptEnabled(true);
        loadData();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    progressDialog.dismiss();
                }
            }
        });
        return view;
    }





    /**
     * Created as a field initializer, so it already exists when onCreateView attaches it to the
     * WebView.
     */
    WebViewClient webViewClient = new WebViewClient() {



        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if ((url.startsWith("http://") || url.startsWith("https://"))) {
                    Intent intent = new Intent(getActivity(), WebDisplayActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", title);
                    startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }


        // Overload used from Android N on; it keeps the same rule, but reads the URL from the
        // request object.
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            try {
                String pageUrl = request.getUrl().toString();
                if ((pageUrl.startsWith("http://") || pageUrl.startsWith("https://"))) {
                    Intent intent = new Intent(getActivity(), WebDisplayActivity.class);
                    intent.putExtra("url", pageUrl);
                    intent.putExtra("title", title);
                    startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    };


}
