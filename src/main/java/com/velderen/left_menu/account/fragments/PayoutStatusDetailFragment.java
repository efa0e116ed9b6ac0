/*
 * Shows either bank payouts or gifts in an expandable list, depending on the "type" argument
 * passed to newInstance. onCreateView binds the views, creates the lists and the two group titles,
 * then starts one load. The load checks the network and calls the API client. On success the
 * callback splits the items into two lists keyed by the group titles, installs a fresh adapter and
 * expands every group. A FAILURE or SOME_THING_WENT_WRONG status shows a message instead.
 */
package com.velderen.left_menu.account.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.AppUtils;
import com.velderen.general.ResultStatus;

import app.core.adapters.list.BankAdapter;
import app.core.adapters.list.GiftAdapter;
import app.data.PayoutApiClient;
import app.core.model.entities.Gift;
import app.model.Offer;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class PayoutStatusDetailFragment extends Fragment {

	ExpandableListView listView;
	BankAdapter bankAdapter;

	private ProgressBar progressBar;

	ArrayList<String> groupTitles;
	String payoutType;

	ArrayList<Offer> pendingPayouts;
	ArrayList<Offer> paidPayouts;

	HashMap<String, ArrayList<Offer>> bankGroups;

	ArrayList<Gift> sentGifts;
	ArrayList<Gift> unsentGifts;
	GiftAdapter giftAdapter;

	HashMap<String, ArrayList<Gift>> giftGroups;

	TaggedList<Offer> bankResponse = new TaggedList<>();
	TaggedList<Gift> giftResponse ;

	LinearLayout progressContainer;
	TextView emptyView ;

	/**
	 * The type is stored under "type" and read back in loadForType. Only "bank" or "cadeaus" (in
	 * any case) starts a load.
	 */
	public static PayoutStatusDetailFragment newInstance(String type) {
		PayoutStatusDetailFragment f = new PayoutStatusDetailFragment();
		Bundle b = new Bundle();
		b.putString("type", type);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_payout_status_detail, container, false);

		// Order matters: the views and collections must exist before loadForType, because the load
		// toggles progressContainer and its callback fills the lists and the list view.
		bindViews(rootView);
		initLists();
		loadForType(getArguments());

		return rootView;
	}

	private void loadForType(Bundle bundle) {
		// The default "empty" matches neither branch, so an argument without a type loads nothing.
		payoutType = bundle.getString("type", "empty");
		if(payoutType.equalsIgnoreCase("bank")){
			loadBankPayouts();
		}
		else if (payoutType.equalsIgnoreCase("cadeaus")){
			loadGifts();
		}
	}

	private void loadBankPayouts() {


		PayoutApiClient payoutApiClient = new PayoutApiClient(getActivity());

		// The progress container is shown first. The offline return, success, FAILURE and
		// SOME_THING_WENT_WRONG paths each hide it again.
		progressContainer.setVisibility(View.VISIBLE);

		//check for internet before executing the query

		if (!NetworkUtils.isNetworkAvailable (getActivity ()))
		{
			progressContainer.setVisibility ( View.GONE );
			AppUtils.showMessage (getActivity (), getString(R.string.INTERNET_NOT_FOUND_MSG) );
			return;
		}

		payoutApiClient.fetchBankPayouts(new ResponseCallback() {
			@Override
			public void onResponse(Object response) {
				// The cast assumes fetchBankPayouts always answers with a TaggedList of Offer; another
				// type throws ClassCastException here.
				bankResponse = (TaggedList<Offer>)response;

				if(bankResponse.status == ResultStatus.SUCCESS){

					// This checks the raw response size. With zero items both groups are still
					// installed, just empty.
					if(bankResponse.size() == 0){
						emptyView.setVisibility(View.VISIBLE);
					}
					else{
						emptyView.setVisibility(View.GONE);
					}

					// Items whose name equals "betaald", ignoring case, count as paid, and every
					// other item counts as pending. For example, names [betaald, open, BETAALD]
					// give 2 paid and 1 pending.
					for (int i = 0; i < bankResponse.size(); i++) {
						if(bankResponse.get (i).name.equalsIgnoreCase("betaald") )
							paidPayouts.add(bankResponse.get(i));
						else
							pendingPayouts.add(bankResponse.get(i));
					}

					// Index 0 is the pending label and index 1 the paid label, as added in
					// initLists. The adapter receives both the titles and the map keyed by those
					// same strings.
					bankGroups.put(groupTitles.get(0), pendingPayouts);
					bankGroups.put(groupTitles.get(1), paidPayouts);

					bankAdapter = new BankAdapter(getActivity(), groupTitles,
							bankGroups);

					// The adapter is set before expanding, because expandGroup works on the groups
					// of the current adapter.
					listView.setAdapter(bankAdapter);

					progressContainer.setVisibility(View.GONE);

					bankAdapter.notifyDataSetChanged();
					listView.requestLayout();
					for (int i = 0; i < bankAdapter.getGroupCount(); i++) {
						listView.expandGroup(i);
					}
				}
				else if (bankResponse.status == ResultStatus.FAILURE) {
					progressContainer.setVisibility(View.GONE);
					AppUtils.showMessage (getActivity (), bankResponse.message);
				}
				else if (bankResponse.status == ResultStatus.SOME_THING_WENT_WRONG) {
					progressContainer.setVisibility(View.GONE);
					AppUtils.showMessage (getActivity (), AppUtils.getString (getActivity (), R.string.SOMETHING_WENT_WRONG_MSG) );
				}

			}
		});



	}

	private void loadGifts() {

		PayoutApiClient payoutApiClient = new PayoutApiClient(getActivity());

		progressContainer.setVisibility(View.VISIBLE);

		//check for internet before executing the query

		if (!NetworkUtils.isNetworkAvailable (getActivity ()))
		{
			progressContainer.setVisibility ( View.GONE );
			AppUtils.showMessage (getActivity (), getString(R.string.INTERNET_NOT_FOUND_MSG) );
			return;
		}

		payoutApiClient.fetchGiftPayouts(new ResponseCallback() {
			@Override
			public void onResponse(Object response) {
				giftResponse = (TaggedList<Gift>)response;

				if(giftResponse.status == ResultStatus.SUCCESS){


					if(giftResponse.size() == 0){
						emptyView.setVisibility(View.VISIBLE);
					}
					else{
						emptyView.setVisibility(View.GONE);
					}

					for (int i = 0; i < giftResponse.size(); i++) {
						// Gift statuses are compared case-sensitively. A gift matching neither
						// string joins no group but still counts toward the empty check. For
						// example, ["onverzonden", "verzonden", "x"] gives 1 unsent and 1 sent,
						// and the empty view stays hidden.
						if(giftResponse.get(i).status.equals("onverzonden") )
							unsentGifts.add(giftResponse.get(i));
						else if (giftResponse.get(i).status.equals("verzonden"))
							sentGifts.add(giftResponse.get(i));
					}

					// Gift groups reuse the titles from initLists, so unsent appears under the
					// first title and sent under the second.
					giftGroups.put(groupTitles.get(0), unsentGifts);
					giftGroups.put(groupTitles.get(1), sentGifts);

					giftAdapter = new GiftAdapter(getActivity(), groupTitles,
							giftGroups);

					progressContainer.setVisibility(View.GONE);

					listView.setAdapter(giftAdapter);
					giftAdapter.notifyDataSetChanged();
					listView.requestLayout();
					for (int i = 0; i < giftAdapter.getGroupCount(); i++) {
						listView.expandGroup(i);
					}

				}
				else if (giftResponse.status == ResultStatus.FAILURE) {
					progressContainer.setVisibility(View.GONE);
					AppUtils.showMessage (getActivity (), giftResponse.message);
				}
				else if (giftResponse.status == ResultStatus.SOME_THING_WENT_WRONG) {
					progressContainer.setVisibility(View.GONE);
					AppUtils.showMessage (getActivity (), AppUtils.getString (getActivity (), R.string.SOMETHING_WENT_WRONG_MSG) );
				}

			}
		});



	}

	/**
	 * Collections for both types are created whatever the type is. The order of groupTitles fixes
	 * which group appears first in either list.
	 */
	private void initLists() {


		pendingPayouts = new ArrayList<>();
		paidPayouts = new ArrayList<>();

		groupTitles = new ArrayList<>();

		groupTitles.add(getString(R.string.BANK_PAYMENT_PENDING_LABEL_STRING));
		groupTitles.add(getString(R.string.BANK_PAYMENT_PAID_LABEL_STRING));


		bankGroups = new HashMap<>();


		unsentGifts = new ArrayList<>();
		sentGifts = new ArrayList<>();

		// bankResponse is initialised at its declaration, so both responses start as empty lists
		// before any callback replaces them.
		giftResponse = new TaggedList<>( );

		giftGroups = new HashMap<>();

	}


	private void bindViews(View rootView) {

		listView = rootView.findViewById(R.id.fragment_payout_status_detail_exlistview);
		emptyView = rootView.findViewById(R.id.fragment_payout_status_detail_empty_view);
		progressContainer = rootView.findViewById(R.id.fragment_payout_status_detail_progress_container);

		emptyView.setText(AppUtils.getString(getActivity(), R.string.NO_DELEN_FOUND_LABEL_STRING));

		progressBar = rootView.findViewById(R.id.fragment_payout_status_detail_progress_bar);
		// The indeterminate spinner is tinted with the primary colour using MULTIPLY.
		progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(),R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

	}
}
