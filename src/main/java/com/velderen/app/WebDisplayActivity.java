/*
 * Shows a web page whose address and title come from the launching intent's extras. onCreate binds
 * the views, reads the extras and sets the toolbar title and up arrow. It then loads the page and
 * installs a client that keeps links inside the WebView and hides the progress overlay when a page
 * finishes. The back key and the up arrow both step back through the WebView history and close the
 * screen only when no history is left.
 */
package com.velderen.app;

import android.annotation.TargetApi;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velderen.NuCash.NL.R;
import com.velderen.general.ApiUrls;
import com.velderen.general.AppUtils;
import com.velderen.helper.TransitionUtils;

public class WebDisplayActivity extends AppCompatActivity {
    private WebView webView;
    private String url;
    private ProgressBar progressBar;
    private LinearLayout progressContainer;
    private String pageTitle;

    private void bindViews() {
        webView = (WebView) findViewById(R.id.wv_display_content);
        progressBar = (ProgressBar) findViewById(R.id.activity_webdetail_progress_bar);
        progressContainer = (LinearLayout) findViewById(R.id.activity_webdetail_progress_container);
        // Tints the loading spinner with the primary colour by multiplying that colour over the
        // drawable.
        progressBar.getIndeterminateDrawable().setColorFilter(AppUtils.getColor(WebDisplayActivity.this, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
    }

    private void readExtras() {
        // getExtras must not be null: this runs outside the try in onCreate, so an intent without
        // extras throws here. A missing url key only gives null, which onCreate handles.
        url = getIntent().getExtras().getString("url");
        pageTitle = getIntent().getExtras().getString("title");
    }

    private void setupWebViewClient() {
        // The overlay is shown once here and hidden in onPageFinished.
        progressContainer.setVisibility(View.VISIBLE);

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Links are loaded in this same WebView instead of being handed to another
                    // app, and any error is only logged.
                    view.loadUrl(url);
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try {
                    view.loadUrl(request.getUrl().toString());
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Runs after every page, including followed links; after the first hide, nothing
                // shows the overlay again.
                progressContainer.setVisibility(View.GONE);

            }
        };

        webView.setWebViewClient(webViewClient);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_activity_webview_detail);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(pageTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    private void goBackOrFinish() {
        // Shared by the back key and the toolbar up arrow.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_display);
        bindViews();
        readExtras();
        setupToolbar();

        try {
            // A null url, for example from an intent without a url key, shows a generic error and
            // closes the screen.
            if (url != null) {
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadUrl(url);

                setupWebViewClient();

            } else {
                AppUtils.showMessage(WebDisplayActivity.this, AppUtils.getString(this, R.string.SOMETHING_WENT_WRONG_MSG));
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the shared ApiUrls flag each time this screen is left through onBackPressed.
        ApiUrls.webBackPressed = false;

        // From Lollipop on, the screen closes through the transition-aware finish; older versions
        // finish and play the slide-in animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            supportFinishAfterTransition();
        } else {
            finish();
            TransitionUtils.slideInFromLeft(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here on key down, so web history is walked before the screen
        // closes, and returning true stops the default back handling for this event.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            goBackOrFinish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow walks web history in the same way as the back key, and the item is
            // still passed on to the superclass afterwards.
            goBackOrFinish();
        }

        return super.onOptionsItemSelected(item);
    }
}
