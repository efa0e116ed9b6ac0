/*
 * Lists the active lottery and the completed lotteries and opens a detail screen for either.
 * onCreateView resets the static lotteries list and binds views and listeners. When a network is
 * available, it then shows the progress container and chains two requests: first the active
 * lottery, then the completed ones, after which updateViews fills both lists and hides the
 * progress. Tapping the active list opens LotteryActiveDetail for lotteries.get(0), passing labels
 * built here. Tapping a completed row opens LotteryCompleteDetail for the entry at that position.
 */
package com.velderen.right_menu.lottery;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.AppUtils;
import com.velderen.general.ResultStatus;
import com.velderen.helper.TransitionUtils;

import app.data.ApiRequest;
import app.model.Prediction;
import app.core.data.model.Prize;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.adapter.LotteryPredictionAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class LotteryListFragment extends Fragment implements AdapterView.OnItemClickListener {

    /*************************************************
    *   Fields                                        *
    *************************************************/
    private Context context;

    /**
     * Static, so LotteryActiveDetail can read and update the active lottery. A new list replaces
     * it on every onCreateView, and it holds one entry once loading returns.
     */
    public static TaggedList<Prediction> lotteries;
    /**
     * Sorted newest draw first in updateViews before its adapter is set, so list positions match
     * the indexes here.
     */
    private TaggedList<Prediction> completedLotteries;
    private ApiRequest loader;
    private LotteryPredictionAdapter activeAdapter;
    private LotteryPredictionAdapter completedAdapter;

    private ListView activeList;
    private ListView completedList;
    private RelativeLayout progressContainer;
    private ProgressBar progressBar;
    private TextView completedTitle;
    private TextView emptyText;
    private TextView emptyNoDataText;
    private RelativeLayout emptyLayout;
    private ScrollView scrollView;

    /*************************************************
     *   Public Methods                               *
     *************************************************/

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate Layout
        final View view = inflater.inflate (R.layout.fragment_lottery_main , container , false);

        //Enable Options Menu
        setHasOptionsMenu (true);

        //Initialize Basic Fields
        initFields ();

        //Find all the views of the current fragment.
        bindViews (view);

        //Bind All Listeners to views.
        bindListeners ();

        //Validating network.
        if (!NetworkUtils.isNetworkAvailable (context)) {
            // Without a network nothing is requested, so the lists stay empty and the progress
            // container is not shown.
            AppUtils.showMessage (context , AppUtils.getString (context , R.string.INTERNET_NOT_FOUND_MSG));
        } else {
            startLoading (); //Start loading data from web server using request.
        }

        //Return generated fragment view.
        return view;
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu (menu, inflater);
        // Hides two items of the options menu; both ids must be present in the menu passed in.
        menu.findItem (R.id.sort_button_shop).setVisible (false);
        menu.findItem (R.id.menu_button_crown).setVisible (false);
    }

    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
        // The tapped position is not used: the detail always shows the first active lottery.
        Intent intent = new Intent (context , LotteryActiveDetail.class);

        ArrayList<String> prices = new ArrayList<> (lotteries.get (0).prizes.size ());
        ArrayList<String> lotteryNumbers = new ArrayList<> (lotteries .get (0).prizes.size ());


        // The prizes are put in position order first and each label is appended, so 2 before 1
        // or a gap such as 1, 3 still lists them by position.
        Collections.sort (lotteries .get (0).prizes , new Comparator<Prize> () {
            @Override
            public int compare (Prize p1, Prize p2) {
                return Integer.compare (p1.position , p2.position);
            }
        });
        for ( Prize prize : lotteries .get (0).prizes ) {
            // A prize with amount 0 is shown by its text, and a text equal to the string "null"
            // becomes an empty label. Otherwise the amount is cast to int, which drops any
            // fraction, and is followed by the coins label.
            if (prize.amount == 0) {
                if (!prize.text.equalsIgnoreCase ("null")) {
                    prices.add (AppUtils.getString (getActivity() , R.string.reward_key_competition_label_string ) + " " + prize.position + ": " + prize.text );
                } else {
                    prices.add (AppUtils.getString (getActivity() , R.string.reward_key_competition_label_string ) + " " + prize.position + ":  " );
                }
            } else {
                prices.add (AppUtils.getString (getActivity() , R.string.reward_key_competition_label_string ) + " " + prize.position + ": " + (int) prize.amount + " " + AppUtils.getString (context , R.string.CASH_COINS));
            }
        }

        // Example: activated lots A and B with maxLots 4 give "Lot 1: A" and "Lot 2: B", then lots
        // 3 and 4 marked as not activated.
        int count = 1;
        for ( String lots : LotteryListFragment.lotteries .get (0).activatedLots) {
            lotteryNumbers.add ("Lot " + count + ": " + lots);
            count++;
        }

        count = LotteryListFragment.lotteries .get (0).activatedLots.size ();

        while (count < LotteryListFragment.lotteries .get (0).maxLots) {
            lotteryNumbers.add ("Lot " + (count + 1) + ": " + AppUtils.getString (context , R.string.NOT_ACTIVATED_STRING));
            count++;
        }

        intent.putExtra ("JoinCost" , lotteries .get (0).joinCost);
        intent.putExtra ("TitleString" , lotteries .get (0).title);
        // MaxLots is sent as the number of lots still left to activate: 4 in total minus 2
        // activated passes 2, which LotteryActiveDetail uses as the counter's upper bound.
        intent.putExtra ("MaxLots" , LotteryListFragment.lotteries .get (0).maxLots - LotteryListFragment.lotteries .get (0).activatedLots.size ());
        intent.putExtra ("LotteryId" , lotteries .get (0).lotteryId);
        intent.putExtra ("HeaderImageUrl" , lotteries .get (0).headerImageUrl);
        intent.putExtra ("InformationText" , lotteries .get (0).informationText);
        intent.putExtra ("CloseDate" , lotteries .get (0).closeDate);
        intent.putExtra ("DrawDate" , lotteries .get (0).drawDate);
        // These keys must match the ones LotteryActiveDetail.readExtras reads.
        intent.putExtra ("PrizeList" , prices);
        intent.putExtra ("LotNumber" , lotteryNumbers);
        intent.putExtra ("Conditions" , lotteries .get (0).conditions);

        startActivity (intent);
        TransitionUtils.slideInFromRight (getActivity ());
    }

    /**
     * Bind all the Click (or OnAction) Listeners to the views.
     */
    private void bindListeners () {
        activeList.setOnItemClickListener (this);
        completedList.setOnItemClickListener (new AdapterView.OnItemClickListener () {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent (context , LotteryCompleteDetail.class);
                // Uses the tapped position directly; this matches because completedLotteries was
                // sorted before the adapter was built from it.
                intent.putExtra ("TitleString", completedLotteries .get (position).title);
                intent.putExtra ("DrawDate", completedLotteries .get (position).drawDate);
                intent.putExtra ("WinnerDetail", completedLotteries .get (position).winnerDetail);
                startActivity (intent);
                TransitionUtils.slideInFromRight (getActivity ());
            }
        });
    }

    /**
     * Parse date string into date object.
     */
    private Date parseDate (String dateStr) {
        // Dates are expected as day-month-year separated by dashes. A string that fails to parse
        // yields the current time instead, so DateComparator sorts it as if it were drawn now.
        SimpleDateFormat formatter = new SimpleDateFormat ("dd-MM-yyyy");

        Date date = new Date ();

        try {
            date = formatter.parse (dateStr);
        } catch (ParseException e) {
            e.printStackTrace ();
        }
        return date;
    }

    /**
     * Find all the required views from the layout file.
     */
    private void bindViews (View view) {
        emptyText = (TextView) view.findViewById (R.id.empty_view);
        completedTitle = (TextView) view.findViewById (R.id.lottery_second_list_title);
        emptyNoDataText = (TextView) view.findViewById (R.id.empty_view_no_data);
        emptyLayout = (RelativeLayout) view.findViewById (R.id.empty_layout);
        scrollView = (ScrollView) view.findViewById (R.id.scroll_view);

        activeList = (ListView) view.findViewById (R.id.lottery_listview_active);
        // The empty view shows whenever the active list has no adapter or no rows, so it stays
        // visible until updateViews sets an adapter with entries.
        activeList.setEmptyView(emptyText);

        completedList = (ListView) view.findViewById (R.id.lottery_listview_complete);

        progressContainer = (RelativeLayout) view.findViewById (R.id.container_progress_lottery_main);

        progressBar = (ProgressBar) view.findViewById (R.id.progress_lottery_main);
        // Tints the spinner with the primary colour by multiplying it into the drawable.
        progressBar.getIndeterminateDrawable ().setColorFilter (ContextCompat.getColor (getActivity() , R.color.colorPrimary) , PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Initialize the Fields required by this fragment.
     */
    private void initFields () {
        this.context = getActivity ();

        // Recreated each time the view is built, so a revisit starts from an empty list before the
        // active lottery is added.
        lotteries = new TaggedList<> ();

        loader = new ApiRequest (context);
    }

    /**
     * Get the data for this fragment, and run requests to the web server.
     */
    protected void loadLotteries () {

        loader.getActiveLottery (new ResponseCallback () {
            @Override
            public void onResponse (Object object) {
                // The single active result is appended and becomes index 0 of the fresh list. The
                // completed request starts only after this, so updateViews sees both results.
                lotteries .add ((Prediction) object);

                loader.getCompletedLotteries (new ResponseCallback () {
                    @Override
                    public void onResponse (Object object) {
                        completedLotteries = (TaggedList<Prediction>) object;
                        updateViews ();
                    }
                });

            }
        });

    }

    /**
     * Calling update views to this fragment views after receiving
     * the data from the request.
     */
    protected void updateViews () {
        // The empty layout replaces the whole scroll view only when the active lottery reports an
        // empty database and there are no completed lotteries.
        if (lotteries .get (0).status.equals (ResultStatus.DATABASE_EMPTY) && completedLotteries.size () == 0) {
            emptyLayout.setVisibility (View.VISIBLE);
            scrollView.setVisibility (View.GONE);
        } else
            if (completedLotteries.size () > 0) {
                completedTitle.setVisibility (View.VISIBLE);
                Collections.sort (completedLotteries , new DateComparator ());
                completedAdapter = new LotteryPredictionAdapter (context , completedLotteries );
                completedList.setAdapter (completedAdapter);
                setListViewHeight (completedList);
            }
        // Separately from the completed branch above, the active list is filled only on SUCCESS,
        // and sorting a one-entry list leaves it unchanged. An empty-database status puts the
        // server message in both empty views; any other status shows the generic error.
        if (lotteries .get (0).status.equals (ResultStatus.SUCCESS)) {
            Collections.sort (lotteries , new DateComparator ());
            activeAdapter = new LotteryPredictionAdapter (context , lotteries );
            activeList.setAdapter (activeAdapter);
            setListViewHeight (activeList);
        } else {
            if (lotteries .get (0).status.equals (ResultStatus.DATABASE_EMPTY)) {
                emptyText.setText (lotteries .get (0).message);
                emptyNoDataText.setText (lotteries .get (0).message);
            } else {
                emptyText.setText (AppUtils.getString ( context , R.string.SOMETHING_WENT_WRONG_MSG));
                AppUtils.showMessage (context , AppUtils.getString (context , R.string.SOMETHING_WENT_WRONG_MSG));
            }
        }
        // Hidden at the end whichever branch ran.
        progressContainer.setVisibility (View.GONE);
    }

    /**
     * start loading the data from the web server to fill the views.
     */
    protected void startLoading () {
        progressContainer.setVisibility (View.VISIBLE);
        loadLotteries ();
    }


    public void setListViewHeight (ListView listView) {
        ListAdapter mAdapter = listView.getAdapter ();

        if (mAdapter == null) { return; }
        int totalHeight = listView.getPaddingTop () + listView.getPaddingBottom ();
        View mView;
        // Only the first row is measured and its height is multiplied by the count, so all rows
        // are taken to share one height.
        if (mAdapter.getCount () != 0) {
            mView = mAdapter.getView (0 , null , listView);
            if (mView instanceof ViewGroup) { mView.setLayoutParams (new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT , RelativeLayout.LayoutParams.WRAP_CONTENT)); }
            mView.measure (0 , 0);
            totalHeight += mAdapter.getCount () * mView.getMeasuredHeight ();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams ();
        // Adds the dividers and a further 100 px. Example: 4 rows of 60 px, padding 0 and a
        // divider of 2 give 240 + 8 + 100 = 348 px; an empty adapter gives the padding plus 100.
        params.height = totalHeight + (listView.getDividerHeight () * (mAdapter.getCount ())) +100;
        listView.setLayoutParams (params);
    }

    /**
     * An inner class rather than a static one because it calls the fragment's parseDate.
     */
    public class DateComparator implements Comparator<Prediction> {
        @Override
        public int compare (Prediction d1, Prediction d2) {
            String string1 = d1.drawDate;
            String string2 = d2.drawDate;

            // newest draw date first
            if (string1 != null && string2 != null) {
                Date date1 = parseDate (string1);
                Date date2 = parseDate (d2.drawDate);

                // Comparing date2 to date1 reverses the natural order. If either draw date is
                // null, the pair counts as equal and, since Collections.sort is stable, keeps its
                // relative order.
                return date2.compareTo (date1);
            } else
                return 0;
        }
    }


}
