/*
 * Shows the winners of one completed lottery. onCreate reads the draw date and the serialized
 * winner list that LotteryListFragment's completed-list click handler puts on the intent, sets up
 * the toolbar, and hands both values to a LotteryWinnerAdapter. The toolbar title is the fixed
 * lottery string, not the TitleString extra.
 */
package com.velderen.right_menu.lottery;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppUtils;
import com.velderen.helper.TransitionUtils;

import app.core.ui.adapter.LotteryWinnerAdapter;

import java.util.ArrayList;

public class LotteryCompleteDetail extends AppCompatActivity {

    /**************************************************************
     * Fields
     **************************************************************/
    Toolbar toolbar;


    /**************************************************************
     *
     * Activity Lifecycle Override Methods of this activity.
     *
     **************************************************************/

    /**
     *  {@link Activity#onCreate(Bundle)}
     */
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        setContentView (R.layout.activity_lottery_complete_detail);

        Bundle extras = getIntent ().getExtras ();

        String drawDate;
        String lotteryTitle;

        drawDate = extras.getString ("DrawDate");
        lotteryTitle = extras.getString ("TitleString");
        // The winner list comes back as a raw ArrayList from the serializable extra, so its
        // element type is not checked here; a missing extra gives null.
        ArrayList winnerList = ((ArrayList) extras.getSerializable ("WinnerDetail"));

        // setupToolbar reads this field, so the view is found before the call.
        toolbar = (Toolbar) findViewById (R.id.top_main_toolbar);
        setupToolbar ();

        ListView winnerListView;
        winnerListView = findViewById (R.id.lottery_winner_list);
        LotteryWinnerAdapter adapter;
        adapter = new LotteryWinnerAdapter (this , winnerList , drawDate);
        winnerListView.setAdapter (adapter);
    }

    /**
     * {@link Activity#onBackPressed()}
     */
    @Override
    public void onBackPressed () {
        super.onBackPressed ();
        finish ();
        // Plays the slide-in-from-left exit transition after finishing.
        TransitionUtils.slideInFromLeft (this);
    }

    /**
     * {@link Activity#onOptionsItemSelected(MenuItem)}
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {

        // The up arrow is routed through onBackPressed so it uses the same transition.
        if (item.getItemId () == android.R.id.home) {
            onBackPressed ();
        }

        return super.onOptionsItemSelected (item);
    }







    /**************************************************************
     * Private Methods
     **************************************************************/
    private void setupToolbar () {
        setSupportActionBar (toolbar);
        if (getSupportActionBar () != null) {
            // formatTitle is applied to the lottery label string resource.
            getSupportActionBar ().setTitle (AppUtils.formatTitle (AppUtils.getString (this , R.string.lottery)));
            getSupportActionBar ().setDisplayHomeAsUpEnabled (true);
            getSupportActionBar ().setDisplayShowHomeEnabled (true);
        }
    }















}
