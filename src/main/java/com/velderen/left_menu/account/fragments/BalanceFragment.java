/*
 * Shows the signed-in user's cashback balance, name and profile picture, and lets the user replace
 * the picture from the gallery or the camera. onCreateView binds the views, starts the balance
 * request, adds the list header and footers, fills the name from the session and loads the picture
 * by URL with fallbacks. When the balance list arrives, its last two entries are cut off into the
 * footer rows and total field, and the rest feed the list adapter. Picked or captured images come
 * back through onActivityResult, are scaled and uploaded, and a successful upload is announced
 * with a local broadcast.
 */
package com.velderen.left_menu.account.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.AutoResizeTextView;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.ApiUrls;
import com.velderen.general.AppUtils;
import com.velderen.general.ResultStatus;
import com.velderen.left_menu.account.activities.CashbackDetail;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.data.ApiRequest;
import app.core.data.SessionManager;
import app.model.ApiResponse;
import app.model.UserProfile;
import app.core.data.model.CashbackItem;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.core.ui.adapters.CashbackAdapter;

import org.json.JSONObject;

public class BalanceFragment extends Fragment {
	/**
	 * Request code for the gallery chooser; onActivityResult compares it with TAKE_PICTURE to tell
	 * gallery results from camera results.
	 */
	private static final int PICK_IMAGE = 11;

	private static final int TAKE_PICTURE = 12;
	
	
	
	/**
	 * Static, so one dialog reference is shared by every instance of the fragment;
	 * uploadProfilePicture creates it and the upload callback or the offline branch cancels it.
	 */
	public static ProgressDialog progressDialog;

	UserProfile userProfile;
	TextView totalBalanceText;
	SessionManager userSession;
	ListView listView;
	TextView nameText;
	LinearLayout progressContainer;
	ProgressBar progressBar;
	CashbackAdapter cashbackAdapter;
	/**
	 * Same list object the adapter shows; bindSummaryValues removes its last two entries in place,
	 * so after a successful load it holds only the rows listed between the header and the footers.
	 */
	TaggedList<CashbackItem> cashbackItems;
	Context context;
	ImageView profileImage;
	TextView headerValue;
	/**
	 * Set when the camera is launched to the MediaStore entry the photo is written to, and read
	 * back in onActivityResult for TAKE_PICTURE.
	 */
	Uri cameraImageUri;
	AutoResizeTextView  footerTypeText;
	TextView imageChangeText, footerValueText;
	private TextView footerItemType, footerItemValue;
	Bitmap profileBitmap;
	String localImagePath;
	
	
	private void loadCashbackList() {
		// The spinner is shown before the network check, so the offline branch must hide it again
		// before returning.
		progressContainer.setVisibility(View.VISIBLE);

		ApiRequest apiRequest = new ApiRequest(context);

		if (!NetworkUtils.isNetworkAvailable(context)) {
			progressContainer.setVisibility(View.GONE);
			AppUtils.showMessage(context,
					getString(R.string.INTERNET_NOT_FOUND_MSG));
			return;
		}

		apiRequest.getBalanceList(new ResponseCallback() {

			@Override
			public void onResponse(Object response) {

				@SuppressWarnings("unchecked")
				final TaggedList<CashbackItem> cashbackList = (TaggedList<CashbackItem>) response;
				cashbackItems = cashbackList;

				// The profile refresh runs on every balance response, whatever its status.
				refreshUserInfo();

				progressContainer.setVisibility(View.GONE);

				// Only SUCCESS fills the views; FAILURE shows the server message,
				// SOME_THING_WENT_WRONG shows a generic one, and any other status leaves the list
				// empty without a message.
				if (cashbackItems.status == ResultStatus.SUCCESS) {

					// Must run before the adapter is built, because it removes the two summary
					// entries the adapter would otherwise list as rows.
					bindSummaryValues(cashbackList);

					cashbackAdapter = new CashbackAdapter(context, cashbackList);
					listView.setAdapter(cashbackAdapter);
				} else if (cashbackItems.status == ResultStatus.FAILURE) {
					AppUtils.showMessage(context, cashbackItems.message);
				} else if (cashbackItems.status == ResultStatus.SOME_THING_WENT_WRONG) {
					AppUtils.showMessage(
							context,
							AppUtils.getString(context,R.string.SOMETHING_WENT_WRONG_MSG));
				}
			}
		});
	}

	private void setAdaptiveTextSize(String text, TextView txtView) {

		// Only shrinks long texts and never resets the size: 45 characters give 13, 39 give 14, 30
		// give 16, and 28 or fewer leave whatever size the view already has.
		if (text.length() > 40)
			txtView.setTextSize(13);
		else if (text.length() > 37)
			txtView.setTextSize(14);
		else if (text.length() > 28)
			txtView.setTextSize(16);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_balance,
				container, false);

		// The context must be set before bindViews, which uses it to tint the progress bar and
		// load typefaces.
		context = getActivity();

		bindViews(view);

		loadCashbackList();
		// Binds the footer text views that bindSummaryValues writes when the balance list arrives,
		// so they must be bound before that response is handled.
		addListHeaderAndFooters(inflater);

		// load first name and last name.
		loadUserName();

		userProfile.getImageUrl();
		
		//download the userImage from web
		//if its not available, get it from the path stored in app pref
		//if that too is not available, show the default image

		final String savedImagePath=PreferenceManager.getDefaultSharedPreferences(context).getString("local_image_path", "");
		
		 userSession = SessionManager.getInstance(context);
		 
		 userProfile=userSession.getUserProfile();
		 String imageUrl=userProfile.getImageUrl();
			 
		 // A non-blank URL is loaded with Picasso; if that load fails, onError falls back to the
		 // URI stored under local_image_path, and when none is stored, to the bundled user
		 // drawable. Without a URL the drawable is loaded directly.
		 if (userProfile.getImageUrl() != null && !userProfile.getImageUrl().equalsIgnoreCase("")) 
		 {
				 Picasso.with(context)
					.load(imageUrl)// online image path
					
					.into(profileImage, 	//ImageView
				
								new Callback()// Callback
										{
									@Override
									public void onSuccess() 
									{
										
									}

									@Override
									public void onError() 
									{
										// Any failure while decoding the saved image is only
										// printed, leaving the image view as it was.
										try
										{
											if(!savedImagePath.equalsIgnoreCase(""))
											{
												Uri uri=Uri.parse(savedImagePath);
												loadPictureFromUri(uri);
											}
											else
											{
												 Bitmap b=BitmapFactory.decodeResource(context.getResources(), R.drawable.user);
						                         profileImage.setImageBitmap(b);
											}
										}
										catch(Exception ex)
										{
											ex.printStackTrace();
										}
									}
										}
											);
		        }
			 else 
			 {
					RequestCreator requestCreator = Picasso.with(context)
							.load(R.drawable.user) ;
					requestCreator.error(R.drawable.user);
					requestCreator.into(profileImage);
						 
	        }
		 

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{

				// Position 0 is the header, so row p maps to cashbackItems index p - 1; positions
				// above the list size belong to the three footers and open nothing. With 4 items,
				// positions 1 to 4 open the detail screen and 5 to 7 do nothing.
				if(position > cashbackItems.size())
				{
					//dont go to the detail screen
				}
				else{
				
				Intent i = new Intent(context, CashbackDetail.class);
				String identifier = cashbackItems.get(position - 1).identifier;
				String title =  cashbackItems.get(position - 1).title;
				String value = cashbackItems.get(position - 1).isValue;
				i.putExtra("IDENTIFIER", identifier);
				i.putExtra("TITLE", title);
				i.putExtra("ISVALUE", value);
				startActivity(i);
				
			}
		}
		});
		imageChangeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// check if network services are avialble
				if (!NetworkUtils.isNetworkAvailable(context)) {
					AppUtils.showMessage(context,
							getString(R.string.INTERNET_NOT_FOUND_MSG));
					return;
				}
				

				// The positive button opens the gallery and the negative button the camera; both
				// report back through onActivityResult with their own request code.
				androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
						context);
				builder.setMessage(getResources().getString(R.string.SELECT_AN_IMAGE));
				builder.setTitle(getResources().getString(R.string.app_name));
				builder.setIcon(R.drawable.ic_launcher);
				builder.setPositiveButton(getResources().getString(R.string.TAKE_FROM_LIBRARY_STRING),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) 
							{
								Intent intent = new Intent();
								intent.setType("image/*");
								intent.setAction(Intent.ACTION_GET_CONTENT);
								startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);

							}
						});
				builder.setNegativeButton(getResources().getString(R.string.TAKE_FROM_CAMERA_STRING),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) 
							{

								try {

									// Storage permission is asked first and camera permission only
									// after it is granted; a denial or a rationale request on
									// either does nothing, so the camera is not launched.
									com.karumi.dexter.Dexter.withContext(context).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new com.karumi.dexter.listener.single.PermissionListener(){
										@Override 
										public void onPermissionGranted(com.karumi.dexter.listener.PermissionGrantedResponse reponse) 
										{
											
											com.karumi.dexter.Dexter.withContext(context).withPermission(Manifest.permission.CAMERA).withListener(new com.karumi.dexter.listener.single.PermissionListener(){
												@Override
												public void onPermissionGranted(com.karumi.dexter.listener.PermissionGrantedResponse reponse) 
												{
													ContentValues values = new ContentValues();
												    values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
												    // An empty MediaStore entry is inserted first so the
												    // camera app has a content URI to write the full
												    // photo to; the URI is kept in cameraImageUri for
												    // onActivityResult.
												    cameraImageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

												    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
												    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
												    startActivityForResult(Intent.createChooser(intent, "Select Picture"), TAKE_PICTURE);

												}
												@Override 
												public void onPermissionDenied(com.karumi.dexter.listener.PermissionDeniedResponse response) 
												{

												}
												@Override public void onPermissionRationaleShouldBeShown(com.karumi.dexter.listener.PermissionRequest permission,com.karumi.dexter.PermissionToken token) 
												{
												}
											}).check();
											
										}

										@Override 
										public void onPermissionDenied(com.karumi.dexter.listener.PermissionDeniedResponse response) 
										{

										}

										@Override 
										public void onPermissionRationaleShouldBeShown(com.karumi.dexter.listener.PermissionRequest permission,com.karumi.dexter.PermissionToken token) 
										{
										}

									}).check();

								} catch (Exception ex) {
									ex.printStackTrace();
								}

							}
						});

				try
				{
					builder.setCancelable(true);
					builder.create().show();
				}catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		});

		return view;
	}

	/**
	 * Shows the image at imageUri scaled to 480 and keeps it as profileBitmap.
	 */
	private void loadPictureFromUri(Uri imageUri)
	{
        // A null URI is ignored. If decoding fails, the exception is only printed, and the steps
        // after the try scale and show whatever profileBitmap already held.
        if(imageUri != null)
        {
			try 
			{
				Bitmap bitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(
						imageUri));
				
				// resize the image
				bitmap = AppUtils.scaleBitmap(
						bitmap, 480);

				profileImage.setImageBitmap(bitmap);
				profileBitmap = bitmap;
            
	        } catch (Exception e) 
	        {
	            e.printStackTrace();
	        }
		
			profileBitmap = AppUtils.scaleBitmap(
					profileBitmap, 480);

			profileImage.setImageBitmap(profileBitmap);
        }
	}
	
	
	private void broadcastPictureChanged(String resourcePath) 
	{
		if (context != null) {
			// Both broadcasts use the same profile_picture_changed action and are told apart by
			// the message extra: profile here, with the new picture's location in uri, and the
			// profile update message in broadcastProfileUpdated.
			Intent intent = new Intent("profile_picture_changed");
			intent.putExtra("message", "profile");
			intent.putExtra("uri", resourcePath);
			androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}

	private void broadcastProfileUpdated() {
		if (context != null) {
			Intent intent = new Intent("profile_picture_changed");
			intent.putExtra("message", ApiUrls.PROFILE_UPDATE_MESSAGE);
			androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}

	private void uploadProfilePicture(final String imagePath,
			final boolean isFilePath, final Bitmap currentBitmap) 
	{
		final ApiRequest apiRequest = new ApiRequest(context);
		// Not cancellable by the user, so the dialog stays until the offline branch or the
		// response callback cancels it.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(getString(R.string.UPDATING_USER_INFO_LOADING_STRING));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();

		// check if network services are avialble
		if (!NetworkUtils.isNetworkAvailable(context)) {
			try {
				progressDialog.cancel();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (context != null)
				AppUtils.showMessage(context,
						getString(R.string.INTERNET_NOT_FOUND_MSG));

			return;
		}

		// The bitmap is what gets uploaded; imagePath only feeds the broadcast after a success.
		apiRequest.uploadProfileImage(new ResponseCallback() {

			@Override
			public void onResponse(Object response) 
			{
				progressDialog.cancel();
			
				String responseString = (String) response;
				JSONObject rootObject;

				try {

					// The response is parsed as a JSON object whose status field is compared,
					// ignoring case, with Success and Failure; a parse error or a missing field
					// lands in the catch, which only prints it.
					rootObject = new JSONObject(responseString);
					ApiResponse apiResponse = new ApiResponse();

					String result = rootObject.getString("status");
					progressDialog.cancel();

					
					if (result.equalsIgnoreCase("Success")) {

						profileImage.setImageBitmap(currentBitmap);
						

						// getString throws when a key is absent, so a success response without
						// path or resource_path skips the session update and broadcast, although
						// the new image is already shown.
						String remotePath = rootObject.getString("path");
						rootObject.getString("resource_path");
						apiResponse.status = ResultStatus.SUCCESS;
						userSession.setProfileImagePath(remotePath);

						if (isFilePath) {
							broadcastPictureChanged("file:///"+imagePath);
						} else {
							broadcastPictureChanged(imagePath);
						}

					} else if (result
							.equalsIgnoreCase("Failure")) {
						apiResponse.status = ResultStatus.FAILURE;
						String message = AppUtils.getJsonString(rootObject,
								"message");
						apiResponse.message = message;
					} else {
						// unknown error
						apiResponse.status = ResultStatus.FAILURE;
						if (context != null) {
							AppUtils.showMessage(
									context,
									AppUtils.getString(context, R.string.SOMETHING_WENT_WRONG_MSG));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, currentBitmap);

	}

	private void addListHeaderAndFooters(LayoutInflater inflater) {
		// Three footers are added in order: the footer layout, then two rows built from the same
		// item layout and bound separately, so each row keeps its own pair of text fields.
		ViewGroup cashbackListFooter = (ViewGroup) inflater.inflate(
				R.layout.balance_list_footer, listView, false);

		ViewGroup cashbackListHeader = (ViewGroup) inflater.inflate(
				R.layout.balance_list_header, listView, false);
		ViewGroup cashbackFirstFooterItem = (ViewGroup) inflater.inflate(
				R.layout.balance_list_footer_item, listView, false);
		ViewGroup cashbackSecondFooterItem = (ViewGroup) inflater.inflate(
				R.layout.balance_list_footer_item, listView, false);

		bindHeaderValue(cashbackListHeader);
		bindFooterItemView(cashbackFirstFooterItem);
		bindSecondFooterItemView(cashbackSecondFooterItem);

		listView.addFooterView(cashbackListFooter);
		listView.addFooterView(cashbackFirstFooterItem);
		listView.addFooterView(cashbackSecondFooterItem);

		cashbackSecondFooterItem.setBackgroundResource(R.color.background_color);
		// Added as not selectable, so clicks on position 0 are not delivered to the item listener.
		listView.addHeaderView(cashbackListHeader, null, false);
	}

	/**
	 * The second-last entry fills the first footer row and the total balance, and the last entry
	 * fills the second footer row using its coins value. Removing index size - 2 first leaves the
	 * old last entry at the new end: with [a,b,c,d,e], d and then e are taken and [a,b,c] remains.
	 * The list needs at least two entries with numeric amount and coins strings, or an exception
	 * is thrown.
	 */
	private TaggedList<CashbackItem> bindSummaryValues(
			TaggedList<CashbackItem> list) {

		// Set second last value to textView in balance Fragment
		CashbackItem secondLastItem = list.remove(list.size() - 2);

		// Set last value to textView in balance Fragment
		CashbackItem lastItem = list.remove(list.size() - 1);
		setAdaptiveTextSize(secondLastItem.title, footerTypeText);
		footerTypeText.setText(secondLastItem.title);
		footerValueText.setText(AppUtils.formatAmount(context, "",
				Float.parseFloat(secondLastItem.amount), 3));

		totalBalanceText.setText(AppUtils.formatAmount(context, "",
				Float.parseFloat(secondLastItem.amount), 3));

		setAdaptiveTextSize(lastItem.title, footerItemType);

		setAdaptiveTextSize(lastItem.title, footerValueText);

		footerItemType.setText(lastItem.title);
		footerItemValue.setText(AppUtils.formatAmount(context, "", Float.parseFloat(lastItem.coins), 3));


		setAdaptiveTextSize(lastItem.title, footerItemValue);

		return list;
	}



	private void bindHeaderValue(ViewGroup headerView) {
		// Bind entire header view just after it has been inflated as header
		// footer view
		headerValue = (TextView) headerView
				.findViewById(R.id.txt_balance_list_header_value);
		headerValue.setText(AppUtils.getString(context,
				R.string.cash_coins));

		// end of binding header value
	}

	/**
	 * Both text views come from the first footer row, which bindSummaryValues fills with the
	 * second-last entry.
	 */
	public void bindFooterItemView(View footerView) {
		// Bind entire footer item view just after it has been inflated
		footerTypeText = (AutoResizeTextView) footerView
				.findViewById(R.id.txt_balance_list_footer_item_type);
		footerValueText = (AutoResizeTextView) footerView
				.findViewById(R.id.txt_balance_list_footer_item_value);
	}

	/**
	 * Uses the same layout as the first footer row, so the same ids resolve to this second row's
	 * views, which receive the last entry.
	 */
	public void bindSecondFooterItemView(View footerView) {
		// Bind entire footer item view just after it has been inflated
		footerItemType = (TextView) footerView
				.findViewById(R.id.txt_balance_list_footer_item_type);
		footerItemValue = (AutoResizeTextView) footerView
				.findViewById(R.id.txt_balance_list_footer_item_value);
	}

	public void bindViews(View container) {
		RelativeLayout headerMain = (RelativeLayout) container
				.findViewById(R.id.rl_header_main);
		
		listView = (ListView) container
				.findViewById(R.id.lv_fragment_balance_list);

		totalBalanceText = (TextView) container
				.findViewById(R.id.txt_fragment_balance_totalbalance);

		progressContainer = (LinearLayout) container
				.findViewById(R.id.fragment_balance_progress_container);
		progressBar = (ProgressBar) container
				.findViewById(R.id.fragment_balance_progress_bar);
		progressBar.getIndeterminateDrawable().setColorFilter(
				AppUtils.getColor(context, R.color.colorPrimary),
				PorterDuff.Mode.MULTIPLY);

		imageChangeText = (TextView) container
				.findViewById(R.id.txt_fragment_balance_imagechange);

		profileImage = (ImageView) container
				.findViewById(R.id.img_fragment_balance_profile);

		nameText = (TextView) container
				.findViewById(R.id.txt_fragment_balance_name);

		applyTypefaces();
	}

	private void applyTypefaces() {
		totalBalanceText.setTypeface(AppUtils
				.getTypeface(context));
		imageChangeText
				.setTypeface(AppUtils
						.getTypeface(context));
		nameText.setTypeface(AppUtils
				.getTypeface(context));
	}

	/**
	 * A name that contains the text null anywhere, not only a null value, is treated as missing
	 * and replaced by the empty first- and last-name placeholders joined with a space. Also sets
	 * userSession and userProfile, which onCreateView reads right after.
	 */
	private void loadUserName() {
		userSession = SessionManager.getInstance(context);

		userProfile = new UserProfile();
		userProfile = userSession.getUserProfile();

		if (userProfile.getName() != null
				&& !userProfile.getName().contains("null")) {

			nameText.setText(userProfile.getName());
		} else {
			nameText.setText(AppUtils.getString(context,
					R.string.empty_fname)
					+ " "
					+ AppUtils.getString(context, R.string.empty_lname));
		}
	}

	// fetch the user info again, store it in the session and notify listeners
	private void refreshUserInfo() {
		// Only a non-null profile is handled: its balance is stored as user points when a session
		// exists, and the profile update broadcast is sent.
		new ApiRequest(context).fetchUserProfile(new ResponseCallback() {

			@Override
			public void onResponse(Object response) {
				UserProfile profile = (UserProfile) response;
				if (profile != null) {
					SessionManager session = SessionManager.getInstance(context);
					if (session != null) {
						session.setUserPoints(profile.getBalance());
					}
					broadcastProfileUpdated();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		final FragmentActivity activity = getActivity();
		
		// Results other than RESULT_OK, such as a cancelled picker or camera, are ignored.
		if (resultCode == FragmentActivity.RESULT_OK) {
			// check whether the result is ok
			// Detect the picked image self.
			if (requestCode == PICK_IMAGE) {

				Uri uri = data.getData();

				try {

					if (context != null) {

						
						// The gallery result is decoded straight from the picked content URI,
						// scaled with a target of 480 and uploaded, with the URI string used as
						// the broadcast location.
						profileBitmap = AppUtils.getBitmapFromUri(uri, context);
						
						profileBitmap = AppUtils.scaleBitmap(
								profileBitmap, 480);
						profileBitmap.getWidth();
						profileBitmap.getHeight();

						uploadProfilePicture(uri.toString(), false, profileBitmap);
					}

				} catch (Exception ex) {
					AppUtils.logException(ex);
				}
			}

			if (requestCode == TAKE_PICTURE) {
				
				
				// Reading the DATA column of the entry created before launching the camera gives
				// its file path, which is kept in localImagePath; without a cursor the previous
				// value stays.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				if (context != null && isAdded()) 
				{
					Cursor cursor = context.getContentResolver().query(cameraImageUri,
							filePathColumn, null, null, null);
					if (cursor != null) {
						int columnIndex = cursor
								.getColumnIndexOrThrow(filePathColumn[0]);
						cursor.moveToFirst();
						localImagePath = cursor.getString(columnIndex);
						cursor.close();
					}

				}
				
				try 
				{

					if (context != null)
					{
						// The bitmap is decoded from the same content URI, so the upload itself
						// does not depend on the file path lookup above.
						profileBitmap = AppUtils.getBitmapFromUri(cameraImageUri, context);
						
						profileBitmap = AppUtils.scaleBitmap(
								profileBitmap, 480);
						
						uploadProfilePicture(localImagePath, true, profileBitmap);

					}

				} catch (Exception ex) {
					AppUtils.logException(ex);
				}
			}

		}
	}
}
