/*
 * Activity screen that collects a user's personal and address details, checks them field by field
 * and posts them as a card order request. onCreate sets up the toolbar, binds the views, loads the
 * stored session profile and prefills the form from it. A submit tap runs validateAndSubmit, which
 * stops at the first failing field and, only when every check passes, copies the text into the
 * String fields and calls submitOrder. submitOrder builds a key/value list, shows a blocking
 * progress dialog held in the static progressDialog and sends the request with the app auth token;
 * the callback closes the dialog and shows the server's message. onPause and onDestroy also close
 * that dialog.
 */
package com.velderen.left_menu.details;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.DatePickerDialogFragment;
import com.velderen.flavour_general.SupportedCountries;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;
import com.velderen.helper.TransitionUtils;
import com.velderen.left_menu.details.activities.MasterCardTermsAndConditions;

import app.core.data.SessionManager;
import app.model.UserDetails;
import app.model.UserProfile;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.data.ApiRequest;
import app.net.http.params.KeyValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Order_Master_Card extends AppCompatActivity implements OnClickListener
{

	/**
	 * Exactly one of these is checked by populateFields; validateAndSubmit sends "male" only when
	 * maleRadio is checked and "female" in every other case.
	 */
	RadioButton maleRadio, femaleRadio;
	EditText firstNameField, lastNameField, houseNumberField, streetField, address2Field, postCodeField, cityField, mobileField, emailField,nameOnCardField;
	TextView dobView;
	/**
	 * Snapshot of the form values, filled by validateAndSubmit just before submitOrder reads them;
	 * they are not kept in step with the views at any other time.
	 */
	private String firstName, lastName, gender, dobText, postCode, houseNumber, street, city, mobileNumber,nameOnCard,email;
	Button submitButton;
	/**
	 * Session store set in bindViews; userProfile is read from it once there and is used both to
	 * prefill the form and for the userid parameter.
	 */
	private SessionManager dataManager;
	private UserProfile userProfile;
	TextView termsText;
	CheckBox termsCheckBox;

	/**
	 * Optional second address line: sent as an empty string when the field is blank or only
	 * whitespace, otherwise sent exactly as typed, untrimmed.
	 */
	private String address2Value="";
	/**
	 * Start date handed to the picker; the month is zero-based as returned by Calendar.MONTH, so
	 * March gives 2.
	 */
	private int dobYear,dobMonth,dobDay;
	/**
	 * Last date parsed from the dob text by showDatePicker with the pattern dd-MM-yyyy.
	 */
	private Date dobDate;


	/**
	 * Posts the order built from the String fields copied by validateAndSubmit, so it must only
	 * run after that copy has happened.
	 */
	private void submitOrder() {
		String userName = null;
		String userEmail = null;
		UserDetails userDetails = dataManager.getUserDetails();
		if (userDetails != null) {
			userEmail = userDetails.username;
		}
		ArrayList<KeyValue> params = new ArrayList<KeyValue>();
		// Concatenation with an empty string turns whatever getUserId returns into text; the
		// profile comes from bindViews.
		params.add(new KeyValue("userid", ""+userProfile.getUserId()));
		params.add(new KeyValue("first_name",firstName));
		params.add(new KeyValue("last_name",lastName));
		params.add(new KeyValue("email", email));
		// Street and house number are joined with a space, e.g. "Main St 12"; house_number is also
		// sent on its own.
		params.add(new KeyValue("address1",street+" "+houseNumber));
		params.add(new KeyValue("address2",address2Value));
		params.add(new KeyValue("house_number",houseNumber));
		params.add(new KeyValue("postcode",postCode));
		params.add(new KeyValue("city",city));
		// dobText has had all whitespace stripped in validateAndSubmit before it reaches
		// formatDob.
		params.add(new KeyValue("dob", AppUtils.formatDob(dobText)));
		params.add(new KeyValue("mobile_number",mobileNumber));
		params.add(new KeyValue("gender",gender));
		// The country code is always the first entry of SupportedCountries.COUNTRY_CODES, whatever
		// address the user typed.
		params.add(new KeyValue("country_code",SupportedCountries.COUNTRY_CODES[0]));
		params.add(new KeyValue("name_on_card",nameOnCard));
		// Not cancelable, so the screen stays blocked until the callback, onPause or onDestroy
		// closes it; it is kept in the static field so dismissProgress can reach it.
		progressDialog = new ProgressDialog(Order_Master_Card.this);
		progressDialog.setMessage(getString(R.string.PROCESSING_LOADING_STRING));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
		// The request carries the auth token held in AppState and the params list built above.
		new ApiRequest(Order_Master_Card.this).orderMasterCard(new ResponseCallback() {
			@Override
			public void onResponse(Object response) {
				// The callback treats the response as the raw JSON text of the reply.
				String result = (String) response;
				JSONObject jsonObject;
				try {
					// Closed first and inside its own try, so a failure while closing the dialog
					// still lets the reply be handled and shown.
					progressDialog.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					jsonObject = new JSONObject(result);
					// getString throws JSONException when status is missing, which drops to the
					// outer catch and shows the generic error.
					String status = jsonObject.getString("status");
					try {
						// Status is matched ignoring case: SUCCESS shows the server message in a
						// dialog, FAILURE shows it through showMessage, and any other value shows
						// the generic error.
						if (status.equalsIgnoreCase("SUCCESS")) {
							String message = AppUtils.getJsonString(jsonObject, "message");
							AlertDialog.Builder builder = new AlertDialog.Builder(
									Order_Master_Card.this);
							builder.setTitle(getString(R.string.app_name));
							builder.setMessage(message);
							// The user must tap OK to close this dialog; the activity itself stays
							// open with the form still filled.
							builder.setCancelable(false);
							builder.setIcon(R.drawable.ic_launcher);
							builder.setPositiveButton(getString(R.string.OK_STRING),
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
							AlertDialog alertDialog = builder.create();
							alertDialog.show();
						} else if (status.equalsIgnoreCase("FAILURE")) {
							String message = AppUtils.getJsonString(jsonObject, "message");
							AppUtils.showMessage(Order_Master_Card.this,
									message);
						} else {
							AppUtils.showMessage(Order_Master_Card.this,
									getString(R.string.SOMETHING_WENT_WRONG_MSG));
						}

					} catch(Exception e) {
						// Any runtime exception raised while showing the result is logged and
						// replaced by the generic error message.
						AppUtils.logError(e);
						AppUtils.showMessage(Order_Master_Card.this,
								getString(R.string.SOMETHING_WENT_WRONG_MSG));
					}

				} catch (JSONException e) {
					AppUtils.logError(e);
					AppUtils.showMessage(Order_Master_Card.this,
							getString(R.string.SOMETHING_WENT_WRONG_MSG));
				}
			}
		}, AppState.authToken, params);
	}

	/**
	 * Checks fields in a fixed order and stops at the first failure, focusing that view and
	 * setting its error; nothing is sent unless every check and the terms box pass. Lengths are
	 * counted after trim, so " ab " fails the three-character first-name rule.
	 */
	private void validateAndSubmit() {
		// With no network only a message is shown and none of the fields are checked.
		if(!NetworkUtils.isNetworkAvailable(Order_Master_Card.this))
				{
					 AppUtils.showMessage(Order_Master_Card.this,getString(R.string.INTERNET_NOT_FOUND_MSG));
				}
		else {

			// Removes every whitespace character from the shown date, so "12 - 05 - 1990" becomes
			// "12-05-1990"; this cleaned text is what later lands in dobText.
			dobView.setText(dobView.getText().toString().replaceAll("\\s", ""));

			if (firstNameField.getText().toString().trim().length() == 0) {
				firstNameField.requestFocus();
				firstNameField.setError(AppUtils.getString(Order_Master_Card.this,R.string.ENTER_FIRST_NAME_STRING));
			} else if (firstNameField.getText().toString().trim().length() < 3) {
				firstNameField.requestFocus();
				firstNameField.setError(AppUtils.getString(Order_Master_Card.this,R.string.FIRST_NAME_LENGTH_STRING));
			} else if (lastNameField.getText().toString().trim().length() == 0) {
				lastNameField.requestFocus();
				lastNameField.setError(AppUtils.getString(Order_Master_Card.this,R.string.ENTER_LAST_NAME_STRING));
			} else if (lastNameField.getText().toString().trim().length() < 3) {
				lastNameField.requestFocus();
				lastNameField.setError(AppUtils.getString(Order_Master_Card.this,R.string.LAST_NAME_LENGTH_STRING));
			}  else if (houseNumberField.getText().toString().trim().length() == 0) {
				houseNumberField.requestFocus();
				houseNumberField.setError(AppUtils.getString(Order_Master_Card.this,R.string.ENTER_NUMBER_STRING));
			} else if (streetField.getText().toString().trim().length() == 0) {
				streetField.requestFocus();
				streetField.setError(AppUtils.getString(Order_Master_Card.this,R.string.ENTER_STREET_STRING));
			} else if (streetField.getText().toString().trim().length() < 5) {
				streetField.requestFocus();
				streetField.setError(AppUtils.getString(Order_Master_Card.this,R.string.STREET_LENGTH_STRING));
			} else if (postCodeField.getText().toString().trim().length() == 0) {
				postCodeField.requestFocus();
				postCodeField.setError(AppUtils.getString(Order_Master_Card.this,R.string.ENTER_POST_CODE_STRING));
			} else if (postCodeField.getText().toString().trim().length() < 4) {
				postCodeField.requestFocus();
				postCodeField.setError(AppUtils.getString(Order_Master_Card.this,R.string.POST_CODE_LENGTH_STRING));
			} else if (cityField.getText().toString().trim().length() == 0) {
				cityField.requestFocus();
				cityField.setError(AppUtils.getString(Order_Master_Card.this,R.string.ENTER_CITY_STRING));
			} else if (cityField.getText().toString().trim().length() < 2) {
				cityField.requestFocus();
				cityField.setError(AppUtils.getString(Order_Master_Card.this,R.string.CITY_LENGTH_STRING));
			} else if (dobView.getText().toString().equals("null")
					|| dobView.getText().toString().equals("")) {
				dobView.requestFocus();
				dobView.setError(AppUtils.getString(Order_Master_Card.this,R.string.ENTER_DOB_STRING));
			} else if (mobileField.getText().toString().trim().length() == 0) {
				mobileField.requestFocus();
				mobileField.setError(AppUtils.getString(Order_Master_Card.this,R.string.ENTER_PHONE_NUMBER_STRING));
			} else if (mobileField.getText().toString().trim().length() < 8) {
				mobileField.requestFocus();
				mobileField.setError(AppUtils.getString(Order_Master_Card.this,R.string.PHONE_NUMBER_LENGTH_STRING));
			}
            else if(mobileField.getText().toString().trim().length() > 15 ){
				mobileField.requestFocus();
				mobileField.setError(AppUtils.getString(Order_Master_Card.this,R.string.PHONE_NUMBER_LENGTH_STRING));
			}
			else if (emailField.getText().toString().trim().length() == 0) {
				emailField.requestFocus();
				emailField.setError(AppUtils.getString(Order_Master_Card.this,R.string.ENTER_EMAIL_STRING));
			} else if (!AppUtils.isValidEmail(emailField.getText()
					.toString().trim())) {
				emailField.requestFocus();
				emailField.setError(AppUtils.getString(Order_Master_Card.this,R.string.INVALID_EMAIL_STRING));
			} else if (nameOnCardField.getText().toString().trim().length() == 0) {
				nameOnCardField.requestFocus();
				nameOnCardField.setError(AppUtils.getString(Order_Master_Card.this,R.string.ENTER_LAST_NAME_STRING));
			} else if (nameOnCardField.getText().toString().trim().length() < 3) {
				nameOnCardField.requestFocus();
				nameOnCardField.setError(AppUtils.getString(Order_Master_Card.this,R.string.LAST_NAME_LENGTH_STRING));
			} else if (!termsCheckBox.isChecked()) {
				AppUtils.showMessage(Order_Master_Card.this,AppUtils.getString(Order_Master_Card.this,R.string.mastercard_agree_license_string));
			} else {
				// Values are copied untrimmed, so spaces that passed the trimmed checks are sent
				// as typed.
				firstName = firstNameField.getText().toString();
				lastName = lastNameField.getText().toString();
				postCode = postCodeField.getText().toString();
				houseNumber = houseNumberField.getText().toString();

				if(address2Field.getText().toString().trim().length()==0)
				{
					address2Value = "";

				}
				else {
					address2Value = address2Field.getText().toString();

				}
                street = streetField.getText().toString();
				city = cityField.getText().toString();
				mobileNumber = mobileField.getText().toString();
				dobText = dobView.getText().toString();
				email = emailField.getText().toString();
				nameOnCard = nameOnCardField.getText().toString();
				if (maleRadio.isChecked()) {
					gender="male";
				} else {
					gender="female";
				}
				// Reached only when all checks above have passed and every String field has been
				// refreshed.
				submitOrder();
			}
		}
	}

	/**
	 * Closes and clears the shared dialog only while it is showing, so a second call from onPause
	 * then onDestroy does nothing.
	 */
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Finds every form view, then loads the session store and profile that populateFields and
	 * submitOrder depend on, so it must run before both; it also registers the click listeners.
	 */
	private void bindViews() {
		maleRadio = (RadioButton) findViewById(R.id.rb_activity_order_master_card_male);
		femaleRadio = (RadioButton) findViewById(R.id.rb_activity_order_master_card_female);
		firstNameField = (EditText) findViewById(R.id.et_activity_order_master_card_fname);
		lastNameField = (EditText) findViewById(R.id.et_activity_order_master_card_lname);
		dobView = (TextView) findViewById(R.id.txt_activity_order_master_card_dob);
		houseNumberField = (EditText) findViewById(R.id.et_activity_order_master_card_housenumber);
		streetField = (EditText) findViewById(R.id.et_activity_order_master_card_street);
		address2Field = (EditText) findViewById(R.id.et_activity_order_master_card_extra);
		postCodeField = (EditText) findViewById(R.id.et_activity_order_master_card_pstcode);
		cityField = (EditText) findViewById(R.id.et_activity_order_master_card_city);
		mobileField = (EditText) findViewById(R.id.et_activity_order_master_card_mobile);
		emailField  = (EditText) findViewById(R.id.et_activity_order_master_card_email);
		nameOnCardField = (EditText) findViewById(R.id.et_activity_order_master_card_name_on_card);
		submitButton = (Button) findViewById(R.id.btn_activity_order_master_card_submit);
		termsText = (TextView) findViewById(R.id.txt_mastercard_termsandcondition_activity_order_master_card_text);
		termsCheckBox = (CheckBox) findViewById(R.id.cb_mastercard_termsandcondition_activity_order_master_card);

		dataManager = SessionManager.getInstance(getApplicationContext());
		userProfile = dataManager.getUserProfile();
		setListeners();
	}

	/**
	 * Routes taps on the submit button, the date text and the terms text to onClick; calling it
	 * again just sets the same listener once more.
	 */
	private void setListeners() {
		submitButton.setOnClickListener(this);
		dobView.setOnClickListener(this);
		termsText.setOnClickListener(this);
	}

	/**
	 * Installs the toolbar as the action bar with an up arrow; a tap on that arrow reaches
	 * onOptionsItemSelected as android.R.id.home.
	 */
	private void setupToolbar() {
		Toolbar toolbar = findViewById(R.id.titlelayout_order_master_card);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(AppUtils.getString(this,R.string.apply_mastercard_heading));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
	}

	/**
	 * Prefills the form from the stored profile; a null value or a placeholder string leaves the
	 * field empty. Names are compared with "null" and the other fields with "(null)", both
	 * ignoring case.
	 */
	private void populateFields() {

		UserProfile userProfile = this.userProfile;
		String fName = userProfile.getFirstName();
		String lName = userProfile.getLastName();
		String houseNumber = userProfile.houseNumber;
		String street = userProfile.street;
		String mobile = userProfile.getPhoneNumber();
		String gender = userProfile.gender;
		String city =  this.userProfile.city;
		String postCode = this.userProfile.postCode;
		String dob = this.userProfile.dateOfBirth;

		if (fName != null && !fName.equalsIgnoreCase("null")) {
			firstNameField.setText(fName);
		} else {
			firstNameField.setText("");
		}
		if (lName != null && !lName.equalsIgnoreCase("null")) {
			lastNameField.setText(lName);
		} else {
			lastNameField.setText("");
		}
		if (houseNumber != null && !houseNumber.equalsIgnoreCase("(null)")) {
			houseNumberField.setText(houseNumber);
		} else {
			houseNumberField.setText("");
		}
		if (street != null && !street.equalsIgnoreCase("(null)")) {
			streetField.setText(street);
		} else {
			streetField.setText("");
		}

		if (postCode != null && !postCode.equalsIgnoreCase("(null)")) {
			postCodeField.setText(postCode);
		} else {
			postCodeField.setText("");
		}

		if (city != null && !city.equalsIgnoreCase("(null)")) {
			cityField.setText(city);
		} else {
			cityField.setText("");
		}

		if (dob != null && !dob.equalsIgnoreCase("(null)")) {
			dobView.setText(dob);
		} else {
			dobView.setText("");
		}

		if (mobile != null && !mobile.equalsIgnoreCase("(null)")) {
			mobileField.setText(mobile);
		} else {
			mobileField.setText("");
		}
		// A missing gender defaults to male; any stored value other than "Male" in some letter
		// case checks the female button.
		if (gender != null && !gender.equalsIgnoreCase("(null)")) {
			if (gender.equalsIgnoreCase("Male")) {
				maleRadio.setChecked(true);
			} else {
				femaleRadio.setChecked(true);
			}

		} else {
			maleRadio.setChecked(true);
		}
	}
	/**
	 * Opens the date picker starting at the current dob text parsed as dd-MM-yyyy, or at today
	 * when the text is empty, and hands dobView to the picker together with that start date.
	 */
	private void showDatePicker() {
		String dateString = dobView.getText().toString();

		if (!dobView.getText().toString().equals("")) {
			// Example: "05-03-1990" gives dobDay 5, dobMonth 2 and dobYear 1990, since Calendar
			// months count from zero.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
			try {
				dobDate = simpleDateFormat.parse(dateString);
			} catch(ParseException e) {
				e.printStackTrace();
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dobDate);
			dobDay = calendar.get(Calendar.DAY_OF_MONTH);
			dobMonth = calendar.get(Calendar.MONTH);
			dobYear = calendar.get(Calendar.YEAR);
			DatePickerDialogFragment datePicker = new DatePickerDialogFragment(dobView, dobDay, dobMonth, dobYear);
			datePicker.show(getSupportFragmentManager(), "datePicker");
		} else {
			// Empty text case: the picker starts at the current date from the device calendar.
			Calendar calendar = Calendar.getInstance();
			dobYear = calendar.get(Calendar.YEAR);
			dobMonth = calendar.get(Calendar.MONTH);
			dobDay = calendar.get(Calendar.DAY_OF_MONTH);

			DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment(dobView, dobDay, dobMonth, dobYear);
			datePickerDialogFragment.show(getSupportFragmentManager(), "datePicker");
		}
	}



	@Override
	public void onBackPressed() {
		// finish ends the activity and slideInFromLeft then applies the exit transition.
		super.onBackPressed();

		finish();
		TransitionUtils.slideInFromLeft(this);
	}

	/**
	 * Dispatches by view id: submit validates and sends, the terms text opens the terms screen,
	 * and the date text hides the keyboard and opens the picker.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_activity_order_master_card_submit:
				validateAndSubmit();
				break;
			case R.id.txt_mastercard_termsandcondition_activity_order_master_card_text:
				// The terms screen is started on top of this one, so going back returns to the
				// form with its entries intact.
				Intent i= new Intent (Order_Master_Card.this,MasterCardTermsAndConditions.class);
				startActivity(i);
				break;
			// The keyboard is hidden through the tapped view's window. This case is last and has
			// no break.
			case  R.id.txt_activity_order_master_card_dob:
				InputMethodManager imm = (InputMethodManager) getSystemService(
						INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						v.getWindowToken(),
						0);
				showDatePicker();
		}
	}

	/**
	 * Order matters: the layout must be set before views are found, and bindViews must load the
	 * profile before populateFields reads it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order__master__card);
		setupToolbar();
		bindViews();
		setListeners();
		populateFields();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgress();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up arrow goes through onBackPressed so it finishes with the same transition; the
			// super call still runs afterwards.
			case android.R.id.home: {
				onBackPressed();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closing the dialog here also clears the static field, so a reply that arrives later
		// finds no dialog; its cancel call sits inside a try for that reason.
		dismissProgress();
	}

	/**
	 * Static, so it is shared by every instance of this screen; dismissProgress sets it to null
	 * after closing it.
	 */
	public static ProgressDialog progressDialog;

}
