package com.velderen.right_menu.jackpot;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppUtils;
import com.velderen.helper.TransitionUtils;

import app.adapter.JackpotWinnerAdapter;

/**
 * Lists jackpot winners taken from the shared JackpotFragment.allWinners. This activity keeps no
 * list of its own and makes no network request.
 */
public class JacpotWinnerActivity extends AppCompatActivity {

    Toolbar toolbar;

    private ListView winnerList;
    private TextView emptyView;
    private JackpotWinnerAdapter adapter;

    /**
     * This is called when the activity is created.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        // Must run before setContentView, because a window feature cannot be requested once
        // content has been set.
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        setContentView (R.layout.activity_jackpot_winner);

        toolbar = (Toolbar) findViewById (R.id.top_main_toolbar);

        setupToolbar ();

        bindViews ();

        // The text is set before loadWinners so the empty view already reads correctly when it
        // becomes visible.
        setEmptyText ();

        loadWinners ();
    }

    /**
     * This method is called when the user clicks to top back.
     */
    @Override
    public void onBackPressed () {
        super.onBackPressed ();

        // Finishing and then applying the slide transition replaces the default exit animation
        // with the left slide.
        finish ();

        TransitionUtils.slideInFromLeft (this);
    }

    /**
     * This method is called when the user selects an option
     * from the menu.
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {

        // The toolbar home arrow goes through onBackPressed so it gets the same finish and
        // transition as the back key.
        if (item.getItemId () == android.R.id.home) {
            onBackPressed ();
        }

        return super.onOptionsItemSelected (item);
    }



    /**
     * This method finds and links all the Views which
     * is inherited from the layout file using the resource id.
     */
    private void bindViews () {
        winnerList = (ListView) findViewById (R.id.winner_list);
        emptyView = (TextView) findViewById (R.id.jackpot_winner_empty_view);
    }

    /**
     * This called from {@link JacpotWinnerActivity#onCreate(Bundle)} to
     * fill the global list with jackpot winners , if there's no winners
     * then the {@link ListView} will not be loaded and the {@link TextView}
     * will be shown as visible.
     */
    private void loadWinners () {

        // A null list and an empty list both show the empty view. In those cases the ListView
        // never gets an adapter.
        if (JackpotFragment.allWinners == null) {
            emptyView.setVisibility (View.VISIBLE);
        } else if (JackpotFragment.allWinners.size () == 0) {
            emptyView.setVisibility (View.VISIBLE);
        } else {
            adapter = new JackpotWinnerAdapter (this , JackpotFragment.allWinners);
            winnerList.setAdapter (adapter);
        }

    }

    /**
     * set the empty text for the empty view.
     */
    private void setEmptyText () {
        emptyView.setText (AppUtils.getString (this , R.string.NO_RESULT_LABEL_STRING));
    }



    /**
     * Setup the toolbar for this activity.
     */
    private void setupToolbar () {
        setSupportActionBar (toolbar);

        if (getSupportActionBar () != null) {
            getSupportActionBar ().setDisplayHomeAsUpEnabled (true);
            getSupportActionBar ().setDisplayShowHomeEnabled (true);
            getSupportActionBar ().setTitle (AppUtils.getString (this , R.string.CLOSE_LOTTERIES_SECTION_STRING));
        }
    }
}
