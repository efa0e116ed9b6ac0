/*
 * Edits the user's bank payout details: name, IBAN, optional BIC and city. On creation it fills
 * the fields from the stored session profile and shows the BIC card only when the BIC feature flag
 * is on. Tapping submit checks the network, trims every input and validates them in a fixed order,
 * reporting only the first failure. A valid form is sent as key/value pairs through updateUserInfo
 * behind a progress dialog. The reply's status and message are kept in fields that
 * showResultDialog reads. On success the new values are also passed to the session manager's
 * updateBankDetails.
 */
package com.velderen.left_menu.details;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.flavour_general.MinorConstants;
import com.velderen.general.AppFlags;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;

import app.core.data.SessionManager;
import app.model.UserDetails;
import app.model.UserProfile;
import app.data.ApiRequest;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.net.http.params.KeyValue;
import org.iban4j.Iban;
import org.iban4j.IbanUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BankTabFragment extends Fragment  implements  View.OnClickListener{

	EditText nameEditText, ibanEditText, bicEditText, cityEditText;
	TextView nameTextView, ibanTextView, bicTextView, cityTextView;

	CardView bicCardView;

	Button submitButton;

	/**
	 * onClick fills the first four from the trimmed inputs, and submitBankUpdate and the callback
	 * read them later. The response callback writes status and message, and showResultDialog reads
	 * them.
	 */
	String accountName, iban, city, bicCode, status, message;

	UserDetails userInfo;
	SessionManager dataManager;
	/**
	 * Static, so every instance of this class shares it. Each submit replaces it with a new
	 * dialog.
	 */
	public static ProgressDialog progressDialog;
	/**
	 * Set in onCreateView from the BIC feature flag; the BIC card is shown and checked only then.
	 */
	Boolean bicRequired = false;
	


	public BankTabFragment() {

	}
	
	
	/**
	 * Needs bindViews to have run first, since it writes straight into the edit texts.
	 */
	private void fillFields(UserProfile userProfile){
		
		nameEditText.setText(userProfile.bankAccountName);	
		ibanEditText.setText(userProfile.iban);	
		bicEditText.setText(userProfile.bicCode);	
		cityEditText.setText(userProfile.city);
		
	}
	
	
	/**
	 * Reads only the fields set by onClick, so it must run after onClick has validated them.
	 */
	private void submitBankUpdate(){
		
		ArrayList<KeyValue> nameValuePairs = new ArrayList<KeyValue>();
		  
		
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.UPDATING_USER_INFO_LOADING_STRING));
		 
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		    
		
		nameValuePairs.add(new KeyValue("info_type", "updatebank"));
		nameValuePairs.add(new KeyValue("email", userInfo.username));
		nameValuePairs.add(new KeyValue("bacs_acc_name", accountName));

	
		// With the BIC flag off, the bacs_bic_code key is left out of the request entirely.
		if (AppUtils.isFeatureEnabled(MinorConstants.class,AppFlags.bicCodeEnabled)) {
			nameValuePairs.add(new KeyValue("bacs_bic_code", bicCode));
		}
		
		// The IBAN goes to the server in iban4j's formatted, space-grouped form. The local update
		// on success uses the raw trimmed value instead.
		nameValuePairs.add(new KeyValue("bacs_acc_number", Iban.valueOf(iban).toFormattedString()));
		nameValuePairs.add(new KeyValue("woonplaats", city));
		nameValuePairs.add(new KeyValue("os", "android"));
			    
		 // The callback runs when the reply arrives. It casts the result to a String and parses it
		 // as JSON.
		 new ApiRequest(getActivity()).updateUserInfo(new ResponseCallback() {
			    	
    		@Override
    		public void onResponse(Object result) {
    			String response = (String) result;
    			try {
    				JSONObject jsonObject = new JSONObject(response);
    				AppState.authToken.equalsIgnoreCase("");
    			      // getString throws JSONException when "status" is missing. The catch then
    			      // empties status, so showResultDialog shows the generic error.
    			      status = jsonObject.getString("status");
    			      
    			 
    			      // The status check ignores case, so "success" counts the same as "SUCCESS".
    			      if(status.equalsIgnoreCase("SUCCESS")){
    			    	  message = jsonObject.getString("message");
    			    	  // The flag is checked again here. When it is off, an empty string is
    			    	  // passed in place of the BIC.
    			    	  if (AppUtils.isFeatureEnabled(MinorConstants.class,AppFlags.bicCodeEnabled)) {
    			    		  dataManager.updateBankDetails(iban, accountName, bicCode, city);
    			    	  }else{
    			    		  dataManager.updateBankDetails(iban, accountName, "", city);
    			    	  }
    			      }else if(status.equalsIgnoreCase("FAILURE")){
    			        // Any status other than SUCCESS or FAILURE leaves message as it was, and
    			        // the dialog then shows the generic error.
    			        message = jsonObject.getString("message");
    			      }
				} catch (JSONException e) {
					AppUtils.logException(e);
					status = "";
				}
    			
    			// The result dialog is shown before the progress dialog is dismissed, and only while
    			// the fragment is attached. Dismissal is wrapped in a try because the fragment may
    			// already have been detached when the reply arrives.
    			if (isAdded()) {
    				showResultDialog();
    			}

				 try {
					 if (progressDialog != null && progressDialog.isShowing()) {
						 progressDialog.dismiss();

					 }
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
    		}
    	}, nameValuePairs);
		

	}
	
	
	/**
	 * Checks the network again, so a reply that arrives after connectivity is lost shows the
	 * no-internet message instead of the result.
	 */
	private void showResultDialog(){
		
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			
			try {
				
				// An empty status (from an unreadable reply) is reported as the generic error.
				if(status.equalsIgnoreCase("SUCCESS")){
					// Success uses a non-cancelable alert with a single OK button, so the user has
					// to acknowledge it.
					AlertDialog.Builder alertDiag = new AlertDialog.Builder(getActivity());
					  alertDiag.setTitle(getString(R.string.app_name));
					  alertDiag.setMessage(message);
					  alertDiag.setCancelable(false);
					  alertDiag.setIcon(R.drawable.ic_launcher);
					  alertDiag.setPositiveButton(getString(R.string.OK_STRING),new DialogInterface.OnClickListener(){
					  public void onClick(DialogInterface dialog,int id){
						
						  dialog.cancel();
					  }
					  });
					  
					  alertDiag.create().show();
				}else if(status.equalsIgnoreCase("FAILURE")){
					AppUtils.showMessage(getActivity(), message);
				}else{
					AppUtils.showMessage(getActivity(), getString(R.string.SOMETHING_WENT_WRONG_MSG));
				
				}
				
				} catch (Exception e) {
					// Any exception while building or showing a message falls back to the generic
					// error.
					AppUtils.logException(e);
					AppUtils.showMessage(getActivity(), getString(R.string.SOMETHING_WENT_WRONG_MSG));
				}
				
			
		}else{
			
			AppUtils.showMessage(getActivity(), getString(R.string.INTERNET_NOT_FOUND_MSG));
			
			
		}
		
	}
	

	
	/**
	 * Looks up every input, label, the submit button and the BIC card from the inflated layout.
	 * All later methods use these references.
	 */
	private void bindViews(View view){
		
		
		nameEditText =  (EditText) view.findViewById(R.id.et_fragment_update_cashout_name);
		
		ibanEditText =  (EditText) view.findViewById(R.id.et_fragment_update_cashout_iban);
		
		bicEditText =  (EditText) view.findViewById(R.id.et_fragment_update_cashout_bic);
		
		cityEditText =  (EditText) view.findViewById(R.id.et_fragment_update_cashout_city);
		
		submitButton = (Button) view.findViewById(R.id.btn_fragment_update_cashout_submit);
		
		bicCardView = (CardView) view.findViewById(R.id.card_fragment_update_cashout_bic);
		
		nameTextView = (TextView) view.findViewById(R.id.txt_fragment_update_cashout_name);
		
		ibanTextView = (TextView) view.findViewById(R.id.txt_fragment_update_cashout_iban);
		
		bicTextView = (TextView) view.findViewById(R.id.txt_fragment_update_cashout_bic);
		
		cityTextView = (TextView) view.findViewById(R.id.txt_fragment_update_cashout_city);
		

	}
	
	

	
	/**
	 * Only the submit button is wired, so onClick needs no view-id switch.
	 */
	private void setListeners(){
		
		submitButton.setOnClickListener(this);
		
	}
	
	
	
	/**
	 * Labels and inputs alike get the regular typeface, fetched once per view.
	 */
	private void applyTypeface(){
		
		nameEditText.setTypeface(AppUtils.getRegularTypeface(getActivity()));
		
		ibanEditText.setTypeface(AppUtils.getRegularTypeface(getActivity()));
		
		bicEditText.setTypeface(AppUtils.getRegularTypeface(getActivity()));
		
		cityEditText.setTypeface(AppUtils.getRegularTypeface(getActivity()));
		
		nameTextView.setTypeface(AppUtils.getRegularTypeface(getActivity()));
		
		ibanTextView.setTypeface(AppUtils.getRegularTypeface(getActivity()));
		
		bicTextView.setTypeface(AppUtils.getRegularTypeface(getActivity()));
		
		cityTextView.setTypeface(AppUtils.getRegularTypeface(getActivity()));
	    
	
	}
	
	
	/**
	 * The network is checked before any input is read, so offline taps only show the no-internet
	 * message.
	 */
	@Override    
	public void onClick(View view) {
		
		if (NetworkUtils.isNetworkAvailable(getActivity())) {

			boolean isVerifySuccess = true;
		    String msg = "";
			// All four inputs are trimmed, so spaces alone count as empty in the length checks
			// below.
			accountName = nameEditText.getText().toString().trim();
			iban = ibanEditText.getText().toString().trim();
			
			city = cityEditText.getText().toString().trim();
			bicCode = bicEditText.getText().toString().trim();
			
			boolean invalidIban;
		
			// A blank IBAN is rejected before the library check. Any exception from that check is
			// also treated as an invalid IBAN.
			try {
				if (AppUtils.isNotBlank(iban) && IbanUtil.isValid(iban)) {
					
					invalidIban = false;
				}else{
					invalidIban = true;
				}
				
			} catch (Exception e) {
				AppUtils.logException(e);
				invalidIban = true;
			}
		
			
			// The else-if chain stops at the first failed rule, so msg holds at most one message.
			// For example, a two-letter name with an empty city reports only the name error.
			if (accountName.length() < 3) {

				msg += getString(R.string.INVALID_ACCOUNT_NAME_STRING);
				isVerifySuccess = false;
	
			}else if (invalidIban) {


				msg += getString(R.string.INVALID_ACCOUNT_NUMBER_STRING);
				
				isVerifySuccess = false;

			}else if (bicCode.length() == 0 && bicRequired) {


				// Both BIC rules apply only when bicRequired is true. With the flag off, whatever
				// is in the BIC field is never checked.
				msg += getString(R.string.ENTER_BIC_CODE_STRING);
				
				isVerifySuccess = false;

			}else if (!AppUtils.isValidBicCode(bicCode) && bicRequired) {


				msg += getString(R.string.INVALID_BIC_CODE_STRING);
				
				isVerifySuccess = false;

			} else if (city.length() == 0) {


				msg += getString(R.string.ENTER_CITY_STRING);
				
				isVerifySuccess = false;
	
			}else if (!AppUtils.isValidCity(city)) {


				// Reached only when the city is non-empty. AppUtils.isValidCity decides which
				// characters are allowed.
				msg += getString(R.string.ENTER_VALID_CITY_CHARACTERS_STRING);
				
				isVerifySuccess = false;
			}
			
			
			
			// Submission happens only when every rule in the chain has passed.
			if(isVerifySuccess){
				
				submitBankUpdate();
			}else{
			
				AppUtils.showMessage(getActivity(), msg);
			}

			
		}else{
			
			AppUtils.showMessage(getActivity(), getString(R.string.INTERNET_NOT_FOUND_MSG));
		}
		
		
	}
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	

	/**
	 * The views are bound before the typeface, listeners, BIC card visibility and fillFields touch
	 * them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		
		View rootView = inflater.inflate(
				R.layout.fragment_update_bank_detail_bank_tab, container, false);
		bindViews(rootView);
		applyTypeface();
		setListeners();
	
		// The session must be fetched before userInfo and fillFields are read, because
		// submitBankUpdate later reads userInfo.username.
		dataManager = SessionManager.getInstance(
				getActivity().getApplicationContext());
		
		// The flag is read once here. onClick uses it, and submitBankUpdate and its callback query
		// the flag directly.
		bicRequired = AppUtils.isFeatureEnabled(MinorConstants.class,AppFlags.bicCodeEnabled);
		bicCardView.setVisibility(bicRequired ? View.VISIBLE : View.GONE);
		 
		// Kept for the request's email parameter. The profile passed to fillFields is used only to
		// pre-fill the form.
		userInfo = dataManager.getUserDetails();
		
		fillFields(dataManager.getUserProfile());
		
		
		
		return rootView;
	}
	
	

}
