/*
 * Opens a fixed external page in a full-screen WebView with JavaScript enabled and keeps every
 * followed link inside that same WebView.
 */
package com.velderen.app;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.velderen.NuCash.NL.R;

public class WebDeepLinkActivity extends AppCompatActivity {

	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_deep_link);
		webView = (WebView) findViewById(R.id.deep_llink_web_pages);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			// The String overload serves older API levels; the request overload below is used from
			// API 24 on.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Handle in webview
				view.loadUrl(url);
				return false;
			}

			@TargetApi(Build.VERSION_CODES.N)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				view.loadUrl(request.getUrl().toString());
				return false;
			}
		});
        // The address is fixed in code; nothing in the intent chooses the page.
        webView.loadUrl("https://www.abnamro.com/en/index.html");
	}
}
