/*
 * Shows a list of cashback entries that it fetches from the server for the item described by the
 * launching intent. onCreate reads three string extras, binds the views and toolbar, and then
 * starts the request. The callback hides the progress container and then either shows the no-data
 * view or attaches an adapter built from the returned list. The "ISVALUE" extra is sent with the
 * request and is also given to the adapter.
 */
package com.velderen.left_menu.account.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.velderen.NuCash.NL.R;

import app.core.data.model.CashbackItem;
import app.data.ApiRequest;
import app.core.ui.adapters.CashbackDetailAdapter;
import app.callback2.ApiEndpoints;
import app.callback2.ResponseCallback;

import java.util.ArrayList;

public class CashbackDetail extends AppCompatActivity
{

    /**
     * Read from the "IDENTIFIER" extra in onCreate and passed as the last argument of the cashback
     * request.
     */
    String identifierExtra;
    /**
     * Read from the "ISVALUE" extra; sent with the request and passed to the adapter, so both see
     * the same value.
     */
    String valueExtra;
    String titleText;
    CashbackDetailAdapter cashbackAdapter;
    Toolbar toolbar;
    ArrayList<CashbackItem> cashbackItems;
    ListView listView;
    ProgressBar progressBar;
    LinearLayout progressContainer;
    LinearLayout noDataView;

    /**
     * The progress container is shown before the request is sent and hidden as soon as any
     * response arrives, so it never stays on screen after the callback runs.
     */
    private void loadCashbacks()
    {
        progressContainer.setVisibility(View.VISIBLE);
        new ApiRequest(this).getCashbackDetails(new ResponseCallback()
        {
            @Override
            public void onResponse(Object response)
            {
                progressContainer.setVisibility(View.GONE);
                // The response is cast to ArrayList; a response of another type fails here with a
                // ClassCastException.
                cashbackItems = (ArrayList<CashbackItem>)response;
                // A null list and an empty list both end on the no-data view, and in those cases
                // the list view gets no adapter.
                if(cashbackItems == null)
                {
                    noDataView.setVisibility(View.VISIBLE);
                }
                else
                {
                    if(cashbackItems.size()==0)
                    {
                        noDataView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        cashbackAdapter = new CashbackDetailAdapter(CashbackDetail.this, cashbackItems, valueExtra);
                        listView.setAdapter(cashbackAdapter);
                    }
                }
            }
        }, valueExtra, identifierExtra);
    }

    private void initViews()
    {
        // Every view is bound before setupToolbar runs, because that method reads the toolbar
        // field.
        listView = findViewById(R.id.lv_activity_cashback_detail_list);
        toolbar = findViewById(R.id.top_main_toolbar);
        progressContainer = findViewById(R.id.activity_cashback_detail_progress_container);
        progressBar = findViewById(R.id.activity_cashback_detail_progress_bar);
        // Tints the spinner's indeterminate drawable with the primary color, using MULTIPLY
        // blending over the drawable's own pixels.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        noDataView = findViewById(R.id.activity_cashback_detail_nodatafound);
        setupToolbar();
    }

    private void setupToolbar()
    {
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            // titleText is already set here because onCreate reads the extras before calling
            // initViews; a missing "TITLE" extra gives a null title.
            getSupportActionBar().setTitle(titleText);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
        // Runs after finish so the closing screen slides out to the right instead of using the
        // default transition.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashback_detail);
        // Endpoint URLs are set up before loadCashbacks sends its request.
        ApiEndpoints.initUrls();
        Intent intent = getIntent();
        valueExtra = intent.getStringExtra("ISVALUE");
        identifierExtra = intent.getStringExtra("IDENTIFIER");
        titleText = intent.getStringExtra("TITLE");
        initViews();
        loadCashbacks();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            // The toolbar's up arrow goes through onBackPressed, so it closes the screen with the
            // same animation as the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
