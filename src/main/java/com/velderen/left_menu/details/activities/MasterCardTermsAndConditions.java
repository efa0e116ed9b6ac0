/*
 * Shows terms fetched from the server. onCreate inflates the layout, initializes the API
 * endpoints, binds the progress container and WebView, then starts the request. On a Success
 * status, each element of the response's data array becomes a FaqItem, and only the first one is
 * displayed: its title in the toolbar and its HTML content in the WebView. A Failure status, any
 * other status or a parse error is reported through AppUtils.showMessage instead, and the progress
 * container is hidden as soon as any response arrives.
 */
package com.velderen.left_menu.details.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppUtils;
import com.velderen.helper.TransitionUtils;

import app.model.FaqItem;
import app.callback2.ApiEndpoints;
import app.callback2.ResponseCallback;
import app.data.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MasterCardTermsAndConditions extends AppCompatActivity {

    /**
     * Collects every item parsed from the response; only index 0 is ever rendered.
     */
    private ArrayList<FaqItem> termsList = new ArrayList<>();

    LinearLayout progressContainer;
    WebView webView;

    private void bindViews() {
        progressContainer = (LinearLayout) findViewById(R.id.activity_master_card_terms_and_conditions_progress_container);
        webView = (WebView) findViewById(R.id.activity_master_card_terms_and_conditions_webview);
    }

    private void loadTerms() {
        // Stays visible until the callback runs; it is hidden before parsing, so it also
        // disappears when parsing throws.
        progressContainer.setVisibility(View.VISIBLE);
        ApiRequest request = new ApiRequest(this);

        request.fetchTerms(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {

                progressContainer.setVisibility(View.GONE);
                try {

                    // The callback result is treated as raw JSON text; a non-String response makes
                    // the cast throw, which lands in the generic error branch below.
                    JSONObject jsonObject = new JSONObject((String) response);
                    String status = jsonObject.getString("status");

                    // Status is compared case-insensitively, so "SUCCESS" and "success" both take
                    // this branch; any value other than Success or Failure gets the generic
                    // message.
                    if (status.equalsIgnoreCase("Success")) {
                        JSONArray dataJsonArray = jsonObject.getJSONArray("data");

                        for (int i = 0; i < dataJsonArray.length(); i++) {
                            JSONObject faqItem = dataJsonArray.getJSONObject(i);
                            termsList.add(FaqItem.fromJson(faqItem));
                        }

                        // The toolbar is only configured here, so with an empty data array the
                        // screen gets no title or up button and the WebView stays blank.
                        if (termsList.size() != 0) {
                            setupToolbar(termsList.get(0).title);
                            // Relative links are made absolute so they resolve outside the site
                            String textContentWeb = termsList.get(0).content.replaceAll("a href=\"/", "a href=\"https://www.cashback.example/");

                            webView.loadDataWithBaseURL(null, textContentWeb, "text/html", "UTF-8", null);
                            webView.getSettings().setDefaultTextEncodingName("UTF-8");

                        }

                    } else if (status.equalsIgnoreCase("Failure")) {
                        // On Failure the server's own message field is shown to the user.
                        String message = AppUtils.getJsonString(jsonObject, "message");
                        AppUtils.showMessage(MasterCardTermsAndConditions.this, message);
                    } else {
                        // Something Went Wrong
                        AppUtils.showMessage(MasterCardTermsAndConditions.this, AppUtils.getString(MasterCardTermsAndConditions.this, R.string.SOMETHING_WENT_WRONG_MSG));
                    }
                } catch (Exception e) {
                    // Something Went Wrong
                    AppUtils.showMessage(MasterCardTermsAndConditions.this, AppUtils.getString(MasterCardTermsAndConditions.this, R.string.SOMETHING_WENT_WRONG_MSG));
                    AppUtils.logException(e);
                }

            }
        });

    }

    /**
     * Called from the response callback rather than from onCreate, so the title comes from the
     * first fetched item.
     */
    private void setupToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.titlelayout_activity_master_card_terms_and_conditions);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        TransitionUtils.slideInFromLeft(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_card_terms_and_conditions);
        ApiEndpoints.initUrls();

        bindViews();
        // Runs after bindViews because the request immediately uses progressContainer and the
        // callback writes to webView.
        loadTerms();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow is routed through onBackPressed so it finishes with the same slide
        // transition as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
