/*
 * Loads the annual payout list when the view is created and shows it under a non-selectable
 * header, or shows an empty-state text when the list is empty or the request fails.
 * loadPayoutStatus shows a progress spinner over the list until the offline check fails or the
 * callback arrives.
 */
package com.velderen.left_menu.account.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.AppUtils;
import com.velderen.general.ResultStatus;

import app.data.PayoutApiClient;
import app.model.PayoutItem;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.core.ui.adapters.PayoutStatusAdapter;

public class PayoutStatusAnnualDetailFragment extends Fragment {

	LinearLayout progressContainer;
	/**
	 * Starts empty and is replaced by the response list in the callback.
	 */
	TaggedList<PayoutItem> payoutItems = new TaggedList<PayoutItem>();
	ListView listView;
	private ProgressBar progressBar;
	TextView emptyText;
	
	
	private void loadPayoutStatus() 
	{
		PayoutApiClient apiClient = new PayoutApiClient(getActivity());
		progressContainer.setVisibility(View.VISIBLE);

		// When offline, the spinner is hidden and a message is shown without sending any request.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			progressContainer.setVisibility(View.GONE);

			AppUtils.showMessage(getActivity(),
					getString(R.string.INTERNET_NOT_FOUND_MSG));
			return;
		}

		apiClient.fetchAnnualPayouts(new ResponseCallback() {
			@Override
			public void onResponse(Object response) 
			{
				payoutItems = (TaggedList<PayoutItem>) response;
				progressContainer.setVisibility(View.GONE);

				if(payoutItems.status ==  ResultStatus.SUCCESS)
				{
					 // The header is added only for a non-empty list, just before the adapter is
					 // set, so an empty result shows only the empty text.
					 if (payoutItems.size() != 0) {
						PayoutStatusAdapter adapter = new PayoutStatusAdapter(
								getActivity(), payoutItems);

						ViewGroup listHeader = (ViewGroup) getActivity()
								.getLayoutInflater().inflate(
										R.layout.payment_status_list_header, listView,
										false);
						listView.addHeaderView(listHeader, null, false);

						listView.setAdapter(adapter);
					} else {
						emptyText.setVisibility(View.VISIBLE);
					}

				}
				else if( payoutItems.status == ResultStatus.FAILURE)
				{
					AppUtils.showMessage(getActivity(), payoutItems.message);
					emptyText.setVisibility(View.VISIBLE);
				}
				else if(payoutItems.status == ResultStatus.SOME_THING_WENT_WRONG)
				{
					AppUtils.showMessage(getActivity(), AppUtils.getString(getActivity(),R.string.SOMETHING_WENT_WRONG_MSG));
					emptyText.setVisibility(View.VISIBLE);
				}
			 
			}

		});
	}

	private void bindViews(View container) {

		listView = (ListView) container
				.findViewById(R.id.lv_fragment_payout_status_annual_detail);

		emptyText = (TextView) container.findViewById(R.id.txt_fragment_payout_status_annual_detail_empty_view);
		// The empty text is filled here but stays hidden until the callback makes it visible.
		emptyText.setText(AppUtils.getString(getActivity(), R.string.NO_DELEN_FOUND_LABEL_STRING));
		progressContainer = (LinearLayout) container.findViewById(R.id.fragment_payout_status_annual_detail_progress_container);
		progressBar = (ProgressBar) container.findViewById(R.id.fragment_payout_status_annual_detail_progress_bar);
		progressBar.getIndeterminateDrawable().setColorFilter(
				AppUtils.getColor(getActivity(), R.color.colorPrimary),
				PorterDuff.Mode.MULTIPLY);
	}

	/**
	 * Takes no arguments, so every instance starts out the same and loads the same annual list.
	 */
	public static PayoutStatusAnnualDetailFragment newInstance() {
		PayoutStatusAnnualDetailFragment fragment = new PayoutStatusAnnualDetailFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(
				R.layout.fragment_payout_status_annual_detail, container, false);

		bindViews(view);

		loadPayoutStatus();

		return view;
	}
}
