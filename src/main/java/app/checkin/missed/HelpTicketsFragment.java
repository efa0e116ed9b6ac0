/*
 * Loads the user's help tickets from the server into an expandable list with a pending group and a
 * closed group, and opens a ticket's detail screen when one is tapped. onCreateView binds the
 * views before loadTickets runs, since loadTickets shows the progress panel. On a successful
 * answer the callback hands the list to showTickets, which groups the tickets, builds the adapter
 * and wires the list.
 */
package app.checkin.missed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.AppUtils;
import com.velderen.general.ResultStatus;
import com.velderen.left_menu.help.activities.HelpTicketDetailActivity;

import app.data.ApiRequest;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.model.HelpTicket;
import app.core.view.adapter.HelpTicketsAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpTicketsFragment extends Fragment {

    ExpandableListView listView;
    /**
     * Set to the hosting activity in bindViews; showTickets casts it to Activity to read the
     * display width, so it must hold the activity itself.
     */
    Context context;
    private ProgressBar progressBar;
    LinearLayout progressContainer;

    public HelpTicketsFragment() {
        // Required empty public constructor
    }

    private void loadTickets(){
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
        // Offline, the method returns before the progress panel is shown and no request is sent,
        // so the list stays empty until the view is created again.
        if (isNetworkAvailable == false) {
            AppUtils.showMessage(getActivity(), AppUtils.getString(getActivity(), R.string.INTERNET_NOT_FOUND_MSG));
            return;
        }

        final ApiRequest apiRequest = new ApiRequest(getActivity());
        // Shown before the request so the spinner covers the wait; the callback hides it again
        // whatever the status.
        progressContainer.setVisibility(View.VISIBLE);

        apiRequest.getHelpTickets(new ResponseCallback() {
            @Override
            public void onResponse(Object object) {
                // The cast assumes the callback receives a TaggedList of tickets carrying the
                // status and message read below; any other type throws ClassCastException here.
                TaggedList<HelpTicket> result = (TaggedList<HelpTicket>) object;

                // Hidden before the activity check so the spinner also stops when the answer is
                // dropped.
                progressContainer.setVisibility(View.GONE);
                // A screen left while the request ran has no activity to show the answer in.
                if (getActivity() == null) {
                    return;
                }

                // Only SUCCESS fills the list; FAILURE shows the server's message text and any
                // other status shows the generic error message.
                if(result.status == ResultStatus.SUCCESS) {
                    // TaggedList is accepted where showTickets takes an ArrayList, so the result
                    // itself serves as the ticket list.
                    showTickets(result);
                }
                else if (result.status == ResultStatus.FAILURE) {
                    AppUtils.showMessage(getActivity(), result.message);
                }
                else {
                    AppUtils.showMessage(getActivity(), AppUtils.getString(getActivity(), R.string.SOMETHING_WENT_WRONG_MSG));
                }
            }
        });
    }

    private void bindViews(View view) {
        listView = (ExpandableListView) view.findViewById(R.id.fragment_help_ticket_listview);
        context = getActivity();
        progressContainer = (LinearLayout) view.findViewById(R.id.fragment_help_ticket_progress_container);
        progressBar = (ProgressBar) view.findViewById(R.id.fragment_help_ticket_progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(),R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; at density 1.5, 10 dp gives
     * 15.5 and returns 15, and at density 2.0, 40 dp returns 80.
     */
    public int dpToPx(float dp)
    {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_help_ticket, container, false);


        bindViews(view);
        loadTickets();


        return view;
    }

    public void showTickets(ArrayList<HelpTicket> tickets) {



        // Header 0 is the pending heading and header 1 the closed heading, matching the order in
        // which the two ticket lists are added to helpTickets below.
        List<Map<String,String>> headers = new ArrayList<Map<String, String>>();
        Map<String, String> item = new HashMap<String, String>();
        headers.add(item);
        item.put("NAME_COLUMN", AppUtils.getString(getActivity(), R.string.HELP_TICKETS_PENDING_HEADING_STRING));
        item.put("VALUE_COLUMN", "");

        item = new HashMap<String, String>();
        headers.add(item);
        item.put("NAME_COLUMN", AppUtils.getString(getActivity(), R.string.HELP_TICKETS_CLOSED_HEADING_STRING));
        item.put("VALUE_COLUMN", "");

        // Indexed by group and then by child; final because the click listener reads it to find
        // the tapped ticket.
        final List<List<HelpTicket>> helpTickets = new ArrayList<List<HelpTicket>>();

        List<HelpTicket> openHelpTicket = new ArrayList<HelpTicket>();
        List<HelpTicket> closedHelpTicket = new ArrayList<HelpTicket>();


        // Open, answered and new tickets are pending; closed ones go to the second group
        for (int i = 0; i < tickets.size() ; i++){

            // Matching ignores case but otherwise needs the server's status text to equal one of
            // the localized strings.
            if(tickets.get(i).status.equalsIgnoreCase(AppUtils.getString(getActivity(),R.string.Help_TICKET_OPEN_STRING)) ||
                    tickets.get(i).status.equalsIgnoreCase(AppUtils.getString(getActivity(),R.string.Help_TICKET_ANSWER_STRING))  ||
                    tickets.get(i).status.equalsIgnoreCase(AppUtils.getString(getActivity(),R.string.Help_TICKET_NEW_STRING))  ){
                openHelpTicket.add(tickets.get(i));

            }
            else if(tickets.get(i).status.equalsIgnoreCase(AppUtils.getString(getActivity(),R.string.Help_TICKET_CLOSED_STRING)) ){
                closedHelpTicket.add(tickets.get(i));

            }

        }
        // A ticket whose status matches none of the four strings was skipped above and appears in
        // neither group.
        helpTickets.add(openHelpTicket);
        helpTickets.add(closedHelpTicket);


        HelpTicketsAdapter adapter = new HelpTicketsAdapter(getActivity(), headers, helpTickets);
        listView.setAdapter(adapter);
        listView.setDivider(getResources().getDrawable(R.color.transparent));
        listView.setDividerHeight(1);
        adapter.notifyDataSetChanged();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // setIndicatorBoundsRelative exists only from API 18. At 1080 px wide and density 3, older
        // devices get 960 to 1050 and newer ones 930 to 1050.
        if(Build.VERSION.SDK_INT < 18) {
            listView.setIndicatorBounds(width - dpToPx(40), width - dpToPx(10));
        } else {
            listView.setIndicatorBoundsRelative(width - dpToPx(50), width - dpToPx(10));
        }

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(getActivity(), HelpTicketDetailActivity.class);
                // The group and child positions index helpTickets, the lists the adapter was built
                // from. The cast needs HelpTicket to implement Serializable, or a tap throws
                // ClassCastException.
                intent.putExtra("KEY", (Serializable) helpTickets.get(groupPosition).get(childPosition));
                startActivity(intent);
                return true;
            }
        });

    }
}
