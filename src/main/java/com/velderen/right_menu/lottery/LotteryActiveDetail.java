/*
 * Shows one active lottery and lets the user activate lots in it. onCreate binds views and reads
 * the extras that LotteryListFragment.onItemClick puts on the intent. It then fills the toolbar,
 * prize list, lot list and conditions before wiring the buttons. The minus and plus buttons move a
 * counter held in lotCountText between 1 and maxLots. Submit checks the network and the balance,
 * then showLoading opens the static progressDialog and joinLottery sends the counter value.
 * handleResponse closes the dialog and, on success, refreshDetail fetches the lottery again so
 * applyDetail can rewrite both the shared LotteryListFragment.lotteries entry and the lot list.
 */
package com.velderen.right_menu.lottery;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppUtils;
import com.velderen.general.ImageUtils;
import com.velderen.helper.TransitionUtils;

import app.data.ApiRequest;
import app.core.data.SessionManager;
import app.model.ApiResponse;
import app.model.Prediction;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;

import java.util.ArrayList;

public class LotteryActiveDetail extends AppCompatActivity implements View.OnClickListener {

    /************************************************************************************
     * Fields                                                                           *
     ************************************************************************************/
    Prediction detail = new Prediction ();
    /**
     * Static, so one dialog reference is shared by every instance of this screen; showLoading
     * replaces it and dismissLoading sets it back to null once it has been dismissed.
     */
    public static ProgressDialog progressDialog;

    private ArrayList<String>   prizeList;
    private Button              submitButton;
    private ImageButton         negativeButton;
    private ImageButton         positiveButton;
    private ImageView           headerImage;
    private ListView            prizesList;
    private ListView            myLotsList;
    private WebView             conditionsWebView;
    private TextView            lotCountText;
    private TextView            informationView;
    private TextView            closeDateView;
    private TextView            drawDateView;
    /**
     * Labels such as "Lot 1: X" built by the list screen; they are shown as-is until applyDetail
     * rebuilds the list from fresh server data.
     */
    private ArrayList<String>   lotNumbers;
    private ApiResponse         response = new ApiResponse ();
    private String              title;
    private String              headerImageUrl;
    private String              informationText;
    private String              closeDate;
    private String              drawDate;
    private String              conditions;
    private float               balance;
    private Toolbar             toolbar;
    private ArrayAdapter<String> myLotsAdapter;

    /**
     * Holds the lots the user can still activate, not the lottery's total: the caller passes the
     * total minus the activated lots, and applyDetail recomputes it the same way. It is the upper
     * bound for incrementLots.
     */
    private int                 maxLots;
    /**
     * Sent with every join request to name the lottery.
     */
    private int                 lotteryId;
    private ApiRequest          loader;


    /**
     * This method is called when the user clicks to top back.
     */
    @Override
    public void onBackPressed () {
        super.onBackPressed ();

        finish ();

        // Plays the slide-in-from-left transition after the activity finishes.
        TransitionUtils.slideInFromLeft (this);
    }

    /**
     * This method is called when the user selects an option
     * from the menu.
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {

        // The toolbar's up arrow is handled as a back press, so both paths play the same exit
        // transition.
        if (item.getItemId () == android.R.id.home) {
            onBackPressed ();
        }

        return super.onOptionsItemSelected (item);
    }

    /**
     * This method is called when the submit button is clicked.
     */
    public void onSubmit () {

        // The network is checked first, so with no connection the balance message never shows.
        if (!NetworkUtils.isNetworkAvailable (this)) {
            AppUtils.showMessage (this , AppUtils.getString (this , R.string.INTERNET_NOT_FOUND_MSG));
        } else {
            // Only a positive balance starts the request; a zero or negative balance gets the
            // not-enough-balance message and nothing is sent.
            if (balance > 0) {
                showLoading ();
            } else {
                AppUtils.showMessage (this , AppUtils.getString (this , R.string.SALDO_NOT_ENOUGH_COMPETITION_JOIN_ERROR_STRING));
            }
        }

    }

    private void bindListeners () {
        //Bind On Click Listeners
        submitButton.setOnClickListener (this);
        positiveButton.setOnClickListener (this);
        negativeButton.setOnClickListener (this);
    }

    private void dismissLoading () {

        // Guarding on isShowing lets onPause and onDestroy both call this; the second call finds
        // the field already null and does nothing.
        if (progressDialog != null && progressDialog.isShowing ()) {
            progressDialog.dismiss ();
            progressDialog = null;
        }

    }



    private void decrementLots () {
        int lotCount;

        // The counter exists only as the TextView's text, so each press parses it back;
        // populateViews and applyDetail always write digits there.
        lotCount = Integer.parseInt (lotCountText.getText ().toString ());

        // The lower bound is 1. When the counter shows 0 because no lots are left, decrementing
        // leaves it at 0.
        if (lotCount > 1) {
            lotCount--;
            lotCountText.setText ("" + lotCount);
        }
    }

    private void incrementLots () {
        int lotCount;

        lotCount = Integer.parseInt (lotCountText.getText ().toString ());

        // Stops at maxLots: with maxLots 3, presses go 1, 2, 3, and further presses keep 3.
        if (lotCount < maxLots) {
            lotCount++;
            lotCountText.setText ("" + lotCount);
        }
    }



    private void populateViews () {

        // With no lots left the counter shows 0; otherwise it starts at 1, so the first submit
        // activates one lot.
        if (maxLots == 0) {
            lotCountText.setText ("" + maxLots);
        } else {
            lotCountText.setText ("1");
        }

        ArrayAdapter<String> prizeAdapter;
        prizeAdapter = new ArrayAdapter<> (this , android.R.layout.simple_list_item_1 , prizeList);
        prizesList.setAdapter (prizeAdapter);
        prizesList.setDividerHeight(0);
        // The list's height is fixed to the total height of its rows, so every prize shows without
        // the list scrolling on its own.
        setListViewHeight (prizesList);

        myLotsAdapter = new ArrayAdapter<> (this , android.R.layout.simple_list_item_1 , lotNumbers);
        myLotsList.setAdapter (myLotsAdapter);
        myLotsList.setDividerHeight(0);
        setListViewHeight (myLotsList);

        new ImageUtils ().loadImage (R.drawable.empty_frame, headerImageUrl , headerImage , this);

        informationView.setText (informationText);
        closeDateView.setText (closeDate);
        drawDateView.setText (drawDate);

        //WebView Configs.
        conditionsWebView.loadDataWithBaseURL (null , "<html><body>" + TextUtils.htmlEncode (Html.fromHtml (conditions).toString ()) + "</body></html>" , "text/html" , "UTF-8" , null);
        // The conditions above were turned into plain text by Html.fromHtml and then escaped by
        // htmlEncode, so the WebView shows any markup characters literally instead of rendering
        // them. The transparent background lets the layout behind show through.
        conditionsWebView.setBackgroundColor (Color.TRANSPARENT);


    }



    private void setupToolbar () {
        setSupportActionBar (toolbar);

        if (getSupportActionBar () != null) {
            // The title comes from the TitleString extra, so readExtras must run before this.
            getSupportActionBar ().setTitle (AppUtils.formatTitle (title));
            getSupportActionBar ().setDisplayHomeAsUpEnabled (true);
            getSupportActionBar ().setDisplayShowHomeEnabled (true);
        }
    }



    /********************************************************************************
     * Activity Life Cycle Methods
     ********************************************************************************/

    /**
     * This method is called the first time when
     * the activity is created.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        setContentView (R.layout.activity_lottery_active_detail);

        // Created first because joinLottery and refreshDetail both send their requests through it.
        loader = new ApiRequest (this);

        bindViews ();

        // This must come before setupToolbar and populateViews, which use the title, lists and
        // maxLots it stores; bindViews must come before them as well for the view fields.
        readExtras ();

        setupToolbar ();

        populateViews ();

        // Listeners are attached last, so a click cannot reach the counter before it holds a
        // number.
        bindListeners ();

    }

    /**
     * Handles clicks on the lot count buttons and the submit button.
     */
    @Override
    public void onClick (View v) {

        // Clicks from any other id are ignored.
        switch (v.getId ()) {
            case R.id.fragment_lottery_image_negative:
                decrementLots ();
                break;
            case R.id.fragment_lottery_image_positive:
                incrementLots ();
                break;
            case R.id.fragment_lottery_submit_button:
                onSubmit ();
                break;
        }

    }

    @Override
    protected void onDestroy () {
        super.onDestroy ();
        dismissLoading ();
    }

    @Override
    protected void onPause () {
        super.onPause ();
        // Runs on pause as well as on destroy, so leaving the screen mid-request closes the
        // dialog; handleResponse's later call on the cleared field is caught by its try block.
        dismissLoading ();
    }


    /***********************************************************************************
     * Public (Non-static) Method
     ***********************************************************************************/

    public void setListViewHeight (ListView listView) {
        ListAdapter mAdapter = listView.getAdapter ();

        // With no adapter there is nothing to measure, so the height stays as laid out.
        if (mAdapter == null) {
            // pre-condition
            return;
        }

        // Starts from the list's own padding, then adds every row's natural height. measure(0, 0)
        // passes UNSPECIFIED for both sides, so each row reports its unconstrained size.
        int totalHeight = listView.getPaddingTop () + listView.getPaddingBottom ();
        View mView;

        for (int i = 0; i < mAdapter.getCount (); i++) {
            // Passing null as the convert view inflates a fresh view for each row.
            mView = mAdapter.getView (i , null , listView);

            if (mView instanceof ViewGroup) { mView.setLayoutParams (new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT , RelativeLayout.LayoutParams.WRAP_CONTENT)); }

            mView.measure (0 , 0);

            totalHeight += mView.getMeasuredHeight ();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams ();
        // Example: three rows of 48 px, padding of 8 and 8, and a divider of 0 give 16 + 144 + 0 =
        // 160 px.
        params.height = (totalHeight) + (listView.getDividerHeight () * (mAdapter.getCount ()));
        listView.setLayoutParams (params);
    }



    /**
     * This method reads the values which passed while
     * calling this activity.
     */
    public void readExtras () {
        // The keys must match those LotteryListFragment.onItemClick puts on the intent. A missing
        // string key leaves its field null, and a missing int key gives 0.
        Bundle bundle = this.getIntent ().getExtras ();

        // The balance is a snapshot from SessionManager taken when the screen opens.
        balance = SessionManager.getInstance (getApplicationContext ()).getUserProfile ().getBalance ();

        //noinspection ConstantConditions
        maxLots = bundle.getInt ("MaxLots");
        lotteryId = bundle.getInt ("LotteryId");
        title = bundle.getString ("TitleString");
        headerImageUrl = bundle.getString ("HeaderImageUrl");
        informationText = bundle.getString ("InformationText");
        closeDate = bundle.getString ("CloseDate");
        drawDate = bundle.getString ("DrawDate");
        prizeList = bundle.getStringArrayList ("PrizeList");
        lotNumbers = bundle.getStringArrayList ("LotNumber");
        conditions = bundle.getString ("Conditions");
        bundle.getInt ("JoinCost");
    }

    /**
     * This method sends a request to the server to join to the
     * current lottery.
     */
    protected void joinLottery () {
        try {
            int activateCount;

            // The counter text is the number of lots to activate. A parse failure, like any other
            // error while building the call, is logged and no request is sent.
            activateCount = Integer.parseInt (lotCountText.getText ().toString ());

            loader.joinLottery (new ResponseCallback () {
                @Override
                public void onResponse (Object object) {
                    // The callback stores the response in a field before handleResponse reads it.
                    response = (ApiResponse) object;
                    handleResponse ();
                }
            } , lotteryId , activateCount);
        } catch (Exception e) {
            AppUtils.logException (e);
        }
    }

    /**
     * This method is called after sending request to
     * the server to join the lottery.
     */
    protected void refreshDetail () {

        // Fetches the lottery again so the lot numbers the server assigned can be shown.
        loader.getActiveLottery (new ResponseCallback () {
            @Override
            public void onResponse (Object object) {
                detail = (Prediction) object;
                applyDetail ();
            }
        });

    }

    /**
     * This method modifies the displayed data when
     * receives the updated data from server.
     */
    protected void applyDetail () {
        // Writes into the first entry of the shared list, which LotteryListFragment filled before
        // opening this screen, so reopening the detail from the list shows the new lots.
        LotteryListFragment.lotteries .get (0).activatedLots = detail.activatedLots;
        LotteryListFragment.lotteries.get (0).maxLots = detail.maxLots;

        // Example: a detail.maxLots of 5 with two activated lots leaves 3, so the counter resets
        // to 1 and can go up to 3.
        maxLots = detail.maxLots - detail.activatedLots.size ();

        if (maxLots == 0) {
            lotCountText.setText ("" + maxLots);
        } else {
            lotCountText.setText ("1");
        }

        ArrayList<String> myLot;
        myLot = new ArrayList<> (detail.prizes.size ());

        int count;

        count = 1;
        // Activated lots are numbered from 1 in the order the server returns them, e.g. "Lot 1:
        // A", "Lot 2: B".
        for ( String lots : detail.activatedLots) {
            myLot.add ("Lot " + count + ": " + lots);
            count++;
        }

        int counter = detail.activatedLots.size ();

        // The remaining slots up to the total are listed as not activated; with a total of 5 and
        // two activated lots this adds lots 3, 4 and 5.
        while (counter < detail.maxLots) {
            myLot.add ("Lot " + count + ": " + AppUtils.getString (this , R.string.NOT_ACTIVATED_STRING));
            count++;
            counter++;
        }

        myLotsAdapter = new ArrayAdapter<> (this , android.R.layout.simple_list_item_1 , myLot);
        myLotsList.setAdapter (myLotsAdapter);
        myLotsList.setDividerHeight(0);
        setListViewHeight (myLotsList);

    }

    /**
     * This method is called after getting a response
     * from server after the activation
     */
    protected void handleResponse () {

        try {
            // The dialog may already have been cleared by onPause, which nulls the field; the
            // catch absorbs the resulting exception.
            if (progressDialog.isShowing ()) {
                progressDialog.cancel ();
            }
        } catch (Exception e) {
            e.printStackTrace ();
        }


        // Only success triggers a refresh. Failure shows the server's message, and any status not
        // listed here shows nothing.
        switch (response.status) {
            case SUCCESS:
                refreshDetail ();
                AppUtils.showMessage (this , response.message);
                break;
            case FAILURE:
                AppUtils.showMessage (this, response.message);
                break;
            case SOME_THING_WENT_WRONG:
                AppUtils.showMessage (this , AppUtils.getString (this , R.string.SOMETHING_WENT_WRONG_MSG));
                break;
        }

    }

    /**
     * This method finds and links all the Views which
     * is inherited from the layout file using the resource id.
     */
    public void bindViews () {
        submitButton = (Button) findViewById (R.id.fragment_lottery_submit_button);
        positiveButton = (ImageButton) findViewById (R.id.fragment_lottery_image_positive);
        negativeButton = (ImageButton) findViewById (R.id.fragment_lottery_image_negative);
        headerImage = (ImageView) findViewById (R.id.fragment_lottery_image);
        informationView = (TextView) findViewById (R.id.fragment_lottery_imformation_value);
        closeDateView = (TextView) findViewById (R.id.fragment_lottery_close_date_value);
        drawDateView = (TextView) findViewById (R.id.fragment_lottery_draw_date_value);
        prizesList = (ListView) findViewById (R.id.fragment_lottery_prices_list);
        myLotsList = (ListView) findViewById (R.id.fragment_lottery_my_lotnumber_list);
        lotCountText = (TextView) findViewById (R.id.fragment_lottery_number_of_lots_value);
        conditionsWebView = (WebView) findViewById (R.id.fragment_lottery_contitions_webview);
        toolbar = (Toolbar) findViewById (R.id.top_main_toolbar);
    }

    /**
     * This method is called to display a progress dialog
     * after user clicks to activate the lots.
     */
    protected void showLoading () {
        // Each submit replaces the static reference with a new dialog. The dialog cannot be
        // cancelled by the user, so it stays until handleResponse or dismissLoading closes it.
        progressDialog = new ProgressDialog (this);
        progressDialog.setMessage (AppUtils.getString (this , R.string.REQUEST_LOADING_STRING));
        progressDialog.setIndeterminate (true);
        progressDialog.setCancelable (false);
        progressDialog.show ();
        // The request starts only after the dialog is showing, so handleResponse has a dialog to
        // close unless the screen paused in the meantime.
        joinLottery ();
    }
}
