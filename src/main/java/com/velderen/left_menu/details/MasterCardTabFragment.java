/*
 * Shows and submits a card number for the user. When the view is created, it fetches the user
 * profile from the server behind an in-layout progress container. A successful fetch fills the
 * name and number and stops the keyboard from opening for the name. The submit button accepts a
 * number of at least 9 characters and posts it through postMasterCard behind a non-cancelable
 * progress dialog, then reports the result. The apply button opens the Order_Master_Card activity.
 */
package com.velderen.left_menu.details;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppUtils;
import com.velderen.general.ResultStatus;

import app.model.ApiResponse;
import app.model.UserProfile;
import app.data.ApiRequest;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;

public class MasterCardTabFragment extends Fragment  implements  View.OnClickListener{

	EditText nameEditText, numberEditText;
	TextView nameTextView, numberTextView;
	LinearLayout progressContainer;

	Button submitButton, applyButton;

	/**
	 * onClick sets this from the trimmed number field, and submitMasterCard sends it.
	 */
	String accountNumber;

	/**
	 * Replaced by each profile fetch. It holds the server's status, message, name and card number.
	 */
	UserProfile userInfo;


	/**
	 * Static, so every instance shares it. Each submit creates a new one.
	 */
	public static ProgressDialog progressDialog;
	

	public MasterCardTabFragment() {

	}
	
	
	private void bindViews(View view){
		
		
		nameEditText =  (EditText) view.findViewById(R.id.et_fragment_update_master_card_name);
		
		numberEditText =  (EditText) view.findViewById(R.id.et_fragment_update_master_card_number);
		
		submitButton = (Button) view.findViewById(R.id.btn_fragment_master_card_submit);
		
		applyButton = (Button) view.findViewById(R.id.btn_fragment_master_card_apply);
		
		progressContainer =  (LinearLayout) view.findViewById(R.id.fragment_update_bank_detail_progress_container);
		
		nameTextView = (TextView) view.findViewById(R.id.txt_fragment_update_master_card_name);
		
		numberTextView = (TextView) view.findViewById(R.id.txt_fragment_update_master_card_number);

	}
	
	

	
	private void setListeners(){
		
		submitButton.setOnClickListener(this);
		
		applyButton.setOnClickListener(this);
		
	}
	
	
	
	private void applyTypeface(){
		
		nameEditText.setTypeface(AppUtils.getRegularTypeface(getActivity()));
		
		numberEditText.setTypeface(AppUtils.getRegularTypeface(getActivity()));
		
		nameTextView.setTypeface(AppUtils.getRegularTypeface(getActivity()));
		
		numberTextView.setTypeface(AppUtils.getRegularTypeface(getActivity()));

		submitButton.setTypeface(AppUtils.getBoldTypeface(getActivity()));
		
	}
	
	
	/**
	 * The progress container is shown before the network check, and both branches hide it again.
	 */
	private void loadUserInfo(){
		
		
			ApiRequest apiRequest = new ApiRequest(getActivity());
			
			progressContainer.setVisibility(View.VISIBLE);
			
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				
				apiRequest.fetchUserProfile(new ResponseCallback() {
					
					public void onResponse(Object response) {
						
						userInfo = (UserProfile) response;
						
						progressContainer.setVisibility(View.GONE);
						
						

						// Status is compared against the ResultStatus values. Anything else,
						// including null, shows the generic error.
						if (userInfo.status == ResultStatus.SUCCESS) {
							
							// TYPE_NULL gives the name field no input type, so the soft keyboard
							// does not open for it. The name is only displayed.
							nameEditText.setInputType(InputType.TYPE_NULL);
							
							nameEditText.setText(userInfo.name);
							numberEditText.setText(userInfo.cardNumber);

						} else if (userInfo.status == ResultStatus.FAILURE) {
							
							AppUtils.showMessage(getActivity(), userInfo.message);

						} else {
							
							AppUtils.showMessage(getActivity(), AppUtils.getString(getActivity(), R.string.SOMETHING_WENT_WRONG_MSG));
						}
					
					}
						
						
				});
				
			
			} else {
				
				progressContainer.setVisibility(View.GONE);

				AppUtils.showMessage(getActivity(), getString(R.string.INTERNET_NOT_FOUND_MSG));
				
			}
		
		
	}

	/**
	 * The dialog is shown before the network check, so the offline branch has to cancel it again.
	 */
	private void submitMasterCard() {

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.UPDATING_USER_INFO_LOADING_STRING));

		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();

		

		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			
			
			ApiRequest apiRequest = new ApiRequest(getActivity());
			
			apiRequest.postMasterCard(new ResponseCallback() {
				
				@Override
				public void onResponse(Object response) {
					
					ApiResponse apiResponse = (ApiResponse) response;
					
					try {
						
						// Dismissed before the isAdded check, so it goes away even when the
						// fragment has left and the method returns early.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// A fragment that has left its activity meanwhile shows nothing.
					if (!isAdded()) {
						return;
					}

					// Any other status shows the generic error; the dialog has already been
					// dismissed above.
					if (apiResponse.status == ResultStatus.SUCCESS) {
						
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(
								getActivity());
						
						alertDialog.setMessage(getString(R.string.ACCOUNT_UPDATE_STRING));
						alertDialog.setTitle(getString(R.string.app_name));
						alertDialog.setCancelable(false);
						alertDialog.setIcon(R.drawable.ic_launcher);
						// Success needs an explicit tap, because the alert cannot be cancelled.
						alertDialog.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										dialog.cancel();
									}
								});

						alertDialog.create().show();
						

					} else if (apiResponse.status == ResultStatus.FAILURE) {

						AppUtils.showMessage(getActivity(), apiResponse.message);

					} else {

						AppUtils.showMessage(getActivity(), getString(R.string.SOMETHING_WENT_WRONG_MSG));
					}
					
					
				}
			},accountNumber);

		} else {
			
			
			
			// Cancelling is wrapped in a try, and the no-internet message is shown either way.
			try {
				progressDialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			AppUtils.showMessage(getActivity(), getString(R.string.INTERNET_NOT_FOUND_MSG));
			

		}

	}

	
	@Override
	
	public void onClick(View view) {
		
		// Both buttons share this listener and are told apart by view id.
		switch (view.getId()) {

		case R.id.btn_fragment_master_card_submit:

			// 1 means the input passed and 0 means it failed.
			int masterCardSubmit = 1;

			String msg = "";

			accountNumber = numberEditText.getText().toString().trim();

			// Only the length is checked. For example, 8 characters after trimming are rejected,
			// while any 9 characters pass.
			if (accountNumber.length() == 0 || accountNumber.length() < 9) {

				msg += getString(R.string.INVALID_ACCOUNT_NUMBER_STRING);

				masterCardSubmit = 0;
			}

			if (masterCardSubmit == 1) {

				submitMasterCard();

			} else {

				AppUtils.showMessage(getActivity(), msg);
			}

			break;

		case R.id.btn_fragment_master_card_apply:

			// Opens the ordering screen without checking the network or the input.
			Intent intent = new Intent(getActivity(), Order_Master_Card.class);
	    	  startActivity(intent);

			break;

		}


	}
	
	

	
	/**
	 * Views are bound and styled before loadUserInfo, because its callback writes to them. The
	 * profile fetch starts as soon as the view is created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_update_bank_detail_master_card_tab, container, false);
		
		bindViews(rootView);
		 
		applyTypeface();
		
		loadUserInfo();
		
		setListeners();
		
		return rootView;
	}
	

}
