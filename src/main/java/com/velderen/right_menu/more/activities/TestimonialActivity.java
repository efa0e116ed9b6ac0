/*
 * Collects a user's testimonial and sends it to the server in two chained requests. onCreate reads
 * the LanguageModel extra, loads the stored profile to prefill name and email, and wires the photo
 * chooser, the store picker and the submit button. The photo comes from the gallery (request 11)
 * or the camera (request 12), and the store ids and names come from TestimonialAddStoresActivity
 * (request 2); onActivityResult stores them in fields. Submit validates the form, then
 * UploadPhotoTask uploads photoBitmap, and its success callback keeps the returned image path and
 * starts UploadTestimonialTask. UploadTestimonialTask posts every field and, on SUCCESS, marks the
 * profile as reviewed.
 */
package com.velderen.right_menu.more.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;
import com.velderen.general.ImageUtils;
import com.velderen.general.ResultStatus;
import com.velderen.helper.TransitionUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.karumi.dexter.listener.PermissionGrantedResponse;

import app.data.ApiRequest;
import app.core.content.language.LanguageModel;
import app.core.data.SessionManager;
import app.model.ApiResponse;
import app.model.UserDetails;
import app.model.UserProfile;
import app.callback2.ApiEndpoints;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.net.http.params.KeyValue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class TestimonialActivity extends androidx.appcompat.app.AppCompatActivity {
    private Context context;
    private EditText nameField, emailField, titleField, bespaardField, reviewField;
    private TextView favoriteField, reviewCounter, extraInfoDetail, titleLabel, reviewLabel;
    private ImageView userImage;
    private RelativeLayout chooseImageLayout;
    private RatingBar ratingBar;
    /**
     * Set true only after a gallery or camera image has been decoded and shown; submit refuses to
     * continue while it is false.
     */
    private boolean hasPhoto = false;
    /**
     * MediaStore row created just before the camera is launched; the camera writes into it, and
     * the request 12 branch of onActivityResult decodes the image from here.
     */
    private Uri imageUri;
    /**
     * Bitmap that UploadPhotoTask sends. A gallery image is stored already scaled to 100x130,
     * while a camera image is stored at its full decoded size.
     */
    private Bitmap photoBitmap;
    private static Display display;
    /**
     * Snapshot of the form taken on submit, plus imagePath, which the photo upload's success
     * callback fills in before the testimonial is sent.
     */
    private String name, email, title, bespaard, details, imagePath;
    private float rating;
    private Toolbar toolbar;
    private LanguageModel languageModel;
    private LinearLayout favoriteContainer;
    private ApiRequest apiService;
    private UserProfile user;
    protected String favoriteNames = "";
    /**
     * Store ids from the picker with any trailing comma removed; null until the picker returns,
     * and submit rejects null or empty.
     */
    private String storeIds;
    private SessionManager database;
    /**
     * A new sheet is made on each tap of the image area; onActivityResult cancels it whenever a
     * result comes back OK.
     */
    BottomSheetDialog bottomSheet;

    /**
     * Shown from onRequestPermissionsResult for each denied permission the system still lets the
     * app ask for again; RE-TRY restarts the whole request flow.
     */
    private void showPermissionDeniedDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Permission Denied")
                .setMessage("Without those permission the app is unable to save your profile. App needs to get profile image from camera. Are you sure you want to deny this permission?")
                .setNegativeButton("I'M SURE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton("RE-TRY", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        requestCameraPermission();
                    }
                })
                .show();
    }

    /**
     * On API 23 and later, if any of the three permissions is missing, asks the system with code
     * 11111, and the answer arrives in onRequestPermissionsResult. Otherwise, Dexter asks for
     * storage and then for the camera, and launches the capture once both are granted. The Dexter
     * denial and rationale handlers are empty, so a denial there shows nothing.
     */
    private void requestCameraPermission() {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!AppUtils.hasPermissions(TestimonialActivity.this, permissions)) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 11111 must match the check in onRequestPermissionsResult, or the
                // camera will not open after the grant.
                ActivityCompat.requestPermissions(TestimonialActivity.this, permissions, 11111);
            } else {
                com.karumi.dexter.Dexter.withContext(TestimonialActivity.this).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new com.karumi.dexter.listener.single.PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        // storage is granted, now ask for the camera
                        com.karumi.dexter.Dexter.withContext(TestimonialActivity.this).withPermission(Manifest.permission.CAMERA).withListener(new com.karumi.dexter.listener.single.PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                try {
                                    ContentValues values = new ContentValues();
                                    values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
                                    // The insert returns the content Uri passed as EXTRA_OUTPUT,
                                    // so the full image lands there rather than in the result
                                    // intent.
                                    imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                    // Request code 12 selects the camera branch in
                                    // onActivityResult.
                                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 12);
                                } catch (Exception e) {
                                    Toast.makeText(TestimonialActivity.this, AppUtils.getString(context, R.string.SOMETHING_WENT_WRONG_MSG), Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onPermissionDenied(com.karumi.dexter.listener.PermissionDeniedResponse response) {
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(com.karumi.dexter.listener.PermissionRequest request, com.karumi.dexter.PermissionToken token) {
                            }
                        }).check();
                    }

                    @Override
                    public void onPermissionDenied(com.karumi.dexter.listener.PermissionDeniedResponse response) {
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(com.karumi.dexter.listener.PermissionRequest request, com.karumi.dexter.PermissionToken token) {
                    }
                }).check();
            }
        } else {
            com.karumi.dexter.Dexter.withContext(TestimonialActivity.this).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new com.karumi.dexter.listener.single.PermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    // storage is granted, now ask for the camera
                    com.karumi.dexter.Dexter.withContext(TestimonialActivity.this).withPermission(Manifest.permission.CAMERA).withListener(new com.karumi.dexter.listener.single.PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            try {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
                                imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 12);
                            } catch (Exception e) {
                                Toast.makeText(TestimonialActivity.this, AppUtils.getString(context, R.string.SOMETHING_WENT_WRONG_MSG), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onPermissionDenied(com.karumi.dexter.listener.PermissionDeniedResponse response) {
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(com.karumi.dexter.listener.PermissionRequest request, com.karumi.dexter.PermissionToken token) {
                        }
                    }).check();
                }

                @Override
                public void onPermissionDenied(com.karumi.dexter.listener.PermissionDeniedResponse response) {
                }

                @Override
                public void onPermissionRationaleShouldBeShown(com.karumi.dexter.listener.PermissionRequest request, com.karumi.dexter.PermissionToken token) {
                }
            }).check();
        }
    }

    /**
     * Requires languageModel to be set already, because the favorite, title, extra-info and review
     * labels take their text from it.
     */
    private void bindViews() {
        userImage = (ImageView) findViewById(R.id.testimonialuserimage);
        nameField = (EditText) findViewById(R.id.testimonialtextfieldname);
        emailField = (EditText) findViewById(R.id.testimonialtextfieldemail);
        favoriteField = (TextView) findViewById(R.id.testimonialfavoritefield);
        TextView favoriteText = (TextView) findViewById(R.id.testimonialfavoritetext);
        favoriteField.setText(languageModel.getFavoriteText());
        favoriteContainer = (LinearLayout) findViewById(R.id.container_testimonialfavoritefield);
        ratingBar = (RatingBar) findViewById(R.id.testimonialratingbar);
        chooseImageLayout = (RelativeLayout) findViewById(R.id.testimonialchooseimagelayout);
        reviewCounter = (TextView) findViewById(R.id.testimonialreviewtextcounter);
        titleField = (EditText) findViewById(R.id.testimonialtitlefield);
        bespaardField = (EditText) findViewById(R.id.testimonialbespaardfield);
        reviewField = (EditText) findViewById(R.id.testimonialreviewfield);
        toolbar = findViewById(R.id.top_main_toolbar);
        extraInfoDetail = findViewById(R.id.extrainfodetail);

        titleLabel = findViewById(R.id.testimonialtitlefieldtext);
        titleLabel.setText(languageModel.getTitleText());

        // The extra-info text is HTML markup and is rendered through Html.fromHtml rather than
        // shown raw.
        extraInfoDetail.setText(Html.fromHtml(languageModel.getExtraInfoHtml()));
        reviewLabel = findViewById(R.id.testimonialreviewtext);
        reviewLabel.setText(languageModel.getReviewText());
    }

    /**
     * Same capture launch as the Dexter grant path; it runs once the system has granted every
     * permission requested with code 11111.
     */
    private void openCamera() {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 12);
        } catch (Exception e) {
            Toast.makeText(TestimonialActivity.this, AppUtils.getString(context, R.string.SOMETHING_WENT_WRONG_MSG), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Must run before bindViews and setupToolbar, since context is used by every
     * AppUtils.getString call. user is the stored profile that prefills the form and is updated
     * after a successful submit.
     */
    private void initServices() {
        this.context = this;
        database = SessionManager.getInstance(getApplicationContext());
        this.apiService = new ApiRequest(this.context);
        this.user = database.getUserProfile();
    }

    private void setupSubmitButton() {
        Button submitButton = (Button) findViewById(R.id.testimonialbutton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checking the network before validation means an offline user gets the connection
                // message and no field errors.
                if (!NetworkUtils.isNetworkAvailable(TestimonialActivity.this)) {
                    AppUtils.showMessage(TestimonialActivity.this, AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));
                    return;
                }

                boolean validInput = true;
                // The displayed text is first the language model's favorite text, which the store
                // picker replaces with the chosen names, so the shop check reads the picked ids.
                favoriteNames = favoriteField.getText().toString();
                // The else-if chain stops at the first failing check, so only one error shows at a
                // time. For example, the name "Al" (2 characters) raises the name error even if
                // the email is also empty.
                if (nameField.getText().toString().length() < 3) {
                    nameField.setError(AppUtils.getString(context, R.string.TESTIMONIAL_NAME_ERROR));
                    validInput = false;
                } else if (emailField.getText().toString().length() < 3) {
                    emailField.setError(AppUtils.getString(context, R.string.TESTIMONIAL_EMAIL_ERROR));
                    validInput = false;
                } else if (!hasPhoto) {
                    Toast.makeText(context, AppUtils.getString(context, R.string.TESTIMONIAL_PHOTO_ERROR), Toast.LENGTH_LONG).show();
                    validInput = false;
                } else if (titleField.getText().toString().length() < 3) {
                    titleField.setError(AppUtils.getString(context, R.string.TESTIMONIAL_TITEL_ERROR));
                    validInput = false;
                } else if (bespaardField.getText().toString().length() == 0) {
                    bespaardField.setError(AppUtils.getString(context, R.string.TESTIMONIAL_BESPAARD_ERROR));
                    validInput = false;
                } else if (reviewField.getText().toString().length() < 200) {
                    reviewField.setError(AppUtils.getString(context, R.string.TESTIMONIAL_REVIEW_ERROR));
                    validInput = false;
                } else if (storeIds == null || storeIds.equals("")) {
                    Toast.makeText(context, AppUtils.getString(context, R.string.TESTIMONIAL_FAVOURITE_SHOPS_MINIMUM_STRING), Toast.LENGTH_LONG).show();
                    validInput = false;
                }

                if (!validInput) //Do not proceed if you input invalid value
                {
                    return;
                }

                name = nameField.getText().toString();
                email = emailField.getText().toString();
                title = titleField.getText().toString();
                bespaard = bespaardField.getText().toString();
                details = reviewField.getText().toString();
                // The rating is read again from the bar on each submit, because sendTestimonial
                // overwrites this field with the scaled value.
                rating = ratingBar.getRating();

                if (!NetworkUtils.isNetworkAvailable(TestimonialActivity.this)) {
                    AppUtils.showMessage(TestimonialActivity.this, AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));
                    return;
                }

                // The object is not kept: its constructor shows the dialog and starts the upload,
                // and the outcome arrives through the callback.
                new UploadPhotoTask();
            }
        });
    }

    /**
     * Plain class whose constructor starts the work; it keeps the progress dialog so the response
     * callback can close it.
     */
    public class UploadPhotoTask {
        public ProgressDialog progressDialog;

        public UploadPhotoTask() {
            showLoadingDialog();
        }

        /**
         * The Void arguments and the null return are not used. The callback treats the response as
         * a JSON string and reads "status". On "Success", it keeps the part of "path" after the
         * first underscore and chains the testimonial request.
         */
        protected String uploadPhoto(Void... voids) {
            ResponseCallback responseCallback = new ResponseCallback() {

                @Override
                public void onResponse(Object response) {
                    try {
                        // The dialog is cancelled before parsing, so a cast or JSON error, which
                        // is only printed, cannot leave the non-cancelable dialog on screen.
                        progressDialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String json = (String) response;
                    try {
                        JSONObject root = new JSONObject(json);

                        ApiResponse result = new ApiResponse();
                        String status = AppUtils.getJsonString(root, "status");

                        try {
                            if (progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (status.equalsIgnoreCase("Success")) {
                            String path = AppUtils.getJsonString(root, "path");
                            // For example, "123_photo.jpg" gives index 3, so imagePath becomes
                            // "photo.jpg". With no underscore, indexOf returns -1 and the whole
                            // path is kept.
                            int index = path.indexOf("_");
                            path = path.substring(index + 1);
                            imagePath = path;
                            // Like UploadPhotoTask, the constructor shows a dialog and sends
                            // the request at once.
                            UploadTestimonialTask uploadTestimonialTask = new UploadTestimonialTask();
                        } else if (status.equalsIgnoreCase("Failure")) {
                            result.status = ResultStatus.FAILURE;
                            result.message = AppUtils.getJsonString(root, "message");
                        } else {
                            result.status = ResultStatus.FAILURE;
                            AppUtils.showMessage(TestimonialActivity.this,
                            AppUtils.getString(TestimonialActivity.this, R.string.SOMETHING_WENT_WRONG_MSG));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Sends whichever bitmap the last gallery or camera result stored.
            new ApiRequest(TestimonialActivity.this).uploadImage(responseCallback, photoBitmap);
            return null;
        }

        protected void showLoadingDialog() {
            // show a progress dialog, then start the upload
            progressDialog = new ProgressDialog(TestimonialActivity.this);
            progressDialog.setMessage(AppUtils.getString(context, R.string.REQUEST_LOADING_STRING));
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot dismiss it; only the upload callback removes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            uploadPhoto();
        }
    }

    /**
     * toolbar must already be bound by bindViews, and context set by initServices for the title
     * string.
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(AppUtils.getString(context, R.string.testimonial));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The platform requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.testimonial_activity);
        ApiEndpoints.initUrls();

        Intent intent = getIntent();
        // languageModel is null if the launching intent lacks this extra, and bindViews
        // dereferences it right away.
        languageModel = (LanguageModel) intent.getSerializableExtra("languagemodelkey");

        // Order matters: services and context first, then views that need languageModel, then the
        // listeners and toolbar that use those views.
        initServices();
        bindViews();
        setupSubmitButton();
        setupToolbar();

        reviewField.addTextChangedListener(reviewTextWatcher);

// restricting the number of characters here
        InputFilter[] FilterArray = new InputFilter[1];
        // Caps the review at 250 characters; the counter watcher turns red only at that cap.
        FilterArray[0] = new InputFilter.LengthFilter(250);
        reviewField.setFilters(FilterArray);

        // Prefills from the stored profile as "First Last"; the user can still edit both fields.
        nameField.setText(user.getFirstName() + ' ' + user.getLastName());
        nameField.setSelection(nameField.getText().length());

        emailField.setText(user.getEmail());
        emailField.setSelection(emailField.getText().length());

        //Make sure rating is at least one star
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // A drag or tap to zero snaps back to one star. The setRating call fires this
                // listener again, but 1 passes the check, so there is no loop.
                if (ratingBar.getRating() < 1) {
                    ratingBar.setRating(1);
                }
            }
        });

        favoriteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickerIntent = new Intent(TestimonialActivity.this, TestimonialAddStoresActivity.class);
                // Request code 2 selects the branch that reads "NAMES" and "MESSAGE" in
                // onActivityResult.
                startActivityForResult(pickerIntent, 2);
                TransitionUtils.slideInFromRight(TestimonialActivity.this);

            }
        });

        chooseImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in a field so onActivityResult can close the sheet after a gallery or
                // camera result.
                bottomSheet = new BottomSheetDialog(TestimonialActivity.this);

                LayoutInflater mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View sheetView = mInflater.inflate(R.layout.customized_alert_dialog, null);
                RelativeLayout cameraOption = sheetView.findViewById(R.id.rl_container_select_camera);
                RelativeLayout galleryOption = sheetView.findViewById(R.id.rl_container_select_gallery);
                galleryOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            //Open image picker
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            //we will handle the returned data in onActivityResult
                            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 11);
                        } catch (Exception e) {
                            Toast.makeText(TestimonialActivity.this, AppUtils.getString(context, R.string.SOMETHING_WENT_WRONG_MSG), Toast.LENGTH_LONG).show();
                        }
                    }
                });

                cameraOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestCameraPermission();
                    }
                });
                bottomSheet.setContentView(sheetView);
                bottomSheet.show();
            }
        });

    }

    /**
     * Requests 11 and 12 are handled only on RESULT_OK, but request 2 runs for any result code. If
     * the picker returns no intent, the exception is logged and the earlier selection stays.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        if (resultCode == Activity.RESULT_OK) {
            bottomSheet.cancel();
            //For picture from library
            if (requestCode == 11) {

                Uri pickedUri = dataIntent.getData();
                try {
                    photoBitmap = AppUtils.getBitmapFromUri(pickedUri, this);
                    // The gallery image is scaled to 100x130 before being stored in photoBitmap,
                    // so that smaller bitmap is what gets uploaded.
                    photoBitmap = Bitmap.createScaledBitmap(photoBitmap, 100, 130, true);
                    ByteArrayOutputStream photoStream = new ByteArrayOutputStream();
                    photoBitmap.compress(Bitmap.CompressFormat.JPEG, 40, photoStream);
                    display = getWindowManager().getDefaultDisplay();
                    float dp = getResources().getDisplayMetrics().density;
                    // Both sides must be below the limits for the small thumbnail. A 320x480
                    // display gets 50x80, while 480x800 or 320x900 gets 100x130.
                    boolean lessWidth = (display.getWidth() < 480 ? true : false);
                    boolean lessHeight = (display.getHeight() < 800 ? true : false);

                    Bitmap round_bitmap;
                    if ((lessWidth & lessHeight) == true) {
                        round_bitmap = Bitmap.createScaledBitmap(photoBitmap, 50, 80, true);
                        userImage.setImageBitmap(ImageUtils.getCircularBitmap(round_bitmap));
                    } else {
                        round_bitmap = Bitmap.createScaledBitmap(photoBitmap, 100, 130, true);
                    }
                    userImage.setImageBitmap(ImageUtils.getCircularBitmap(round_bitmap));
                    // Reached only when decoding succeeds; on an exception hasPhoto keeps its old
                    // value and the error is logged.
                    hasPhoto = true;
                } catch (Exception e) {
                    AppUtils.logException(e);
                }

            }

            //Picture taken from camera
            if (requestCode == 12) {
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = managedQuery(imageUri, projection, null, null, null);
                int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String capturedImageFilePath = cursor.getString(column_index_data);
                try {
                    // Decodes from the Uri created before launch, because with EXTRA_OUTPUT the
                    // camera writes the image there; photoBitmap keeps the full decoded size.
                    photoBitmap = AppUtils.getBitmapFromUri(imageUri, this);
                    display = getWindowManager().getDefaultDisplay();
                    float dp = getResources().getDisplayMetrics().density;
                    boolean lessWidth = (display.getWidth() < 480 ? true : false);
                    boolean lessHeight = (display.getHeight() < 800 ? true : false);
                    if ((lessWidth & lessHeight) == true) {
                        Bitmap round_bitmap = Bitmap.createScaledBitmap(photoBitmap, 50, 80, true);
                        userImage.setImageBitmap(ImageUtils.getCircularBitmap(round_bitmap));
                    } else {
                        Bitmap round_bitmap = Bitmap.createScaledBitmap(photoBitmap, 100, 130, true);
                        userImage.setImageBitmap(ImageUtils.getCircularBitmap(round_bitmap));
                    }
                    hasPhoto = true;
                } catch (Exception e) {
                    AppUtils.logException(e);
                }

            }
        }
        if (requestCode == 2) {

            try {
                String favoriteNames = dataIntent.getStringExtra("NAMES");
                storeIds = dataIntent.getStringExtra("MESSAGE");

                // The picker's id list can end with a comma: "4,9," becomes "4,9" before it is
                // sent as storeids.
                if (storeIds.endsWith(",")) {
                    storeIds = storeIds.substring(0, storeIds.length() - 1);
                }
                favoriteField.setText(favoriteNames);
                // Makes the names text scroll when the list is longer than the field.
                favoriteField.setMovementMethod(new ScrollingMovementMethod());
            } catch (Exception e) {
                AppUtils.logException(e);
            }

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
        TransitionUtils.slideInFromLeft(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // This case has no break, so it falls into default and then returns the superclass
                // result.
                onBackPressed();


            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Created only from the photo upload's success callback, after imagePath is set; its
     * constructor shows the dialog and sends the request.
     */
    public class UploadTestimonialTask {
        private ProgressDialog progressDialog;
        ApiResponse result = new ApiResponse();

        public UploadTestimonialTask() {
            showLoadingDialog();
        }

        /**
         * Builds ten form fields, so the list grows past its initial capacity of 8. Rating is a
         * float: 4 stars becomes 8 and is sent as "8.0". A value other than a whole 1 to 5 is sent
         * unchanged. The callback casts the response to ApiResponse and passes it to handleResult.
         */
        protected String[] sendTestimonial() {
            try {
                final ArrayList<KeyValue> arrayList = new ArrayList<KeyValue>(8);

                // the server expects the rating on a scale of ten
                if (rating == 1)
                    rating = 2;
                else if (rating == 2)
                    rating = 4;
                else if (rating == 3)
                    rating = 6;
                else if (rating == 4)
                    rating = 8;
                else if (rating == 5)
                    rating = 10;

                arrayList.add(new KeyValue("userid", AppState.userId + ""));
                arrayList.add(new KeyValue("name", name));
                arrayList.add(new KeyValue("email", email));
                arrayList.add(new KeyValue("ip", AppUtils.getIpAddress()));
                arrayList.add(new KeyValue("title", title));
                arrayList.add(new KeyValue("bespaard", bespaard));
                arrayList.add(new KeyValue("details", details));
                arrayList.add(new KeyValue("testimonial_image", imagePath));
                arrayList.add(new KeyValue("storeids", storeIds));
                arrayList.add(new KeyValue("rating", rating + ""));

                // Re-saves the stored username and password through the session before the request
                // is sent.
                UserDetails userDetails = SessionManager.getInstance(getApplicationContext()).getUserDetails();
                database.saveUserCredentials(userDetails.username, userDetails.password);

                apiService.addTestimonial(new ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        result = (ApiResponse) response;
                        handleResult();
                    }
                }, arrayList);


            } catch (Exception e) {
                AppUtils.logException(e);
            }
            return null;
        }

        /**
         * Closes the dialog, then reacts to the status. SUCCESS persists the profile with the
         * review flag and shows an alert that starts with the name field's text. FAILURE shows the
         * server's message. SOME_THING_WENT_WRONG shows the generic message and falls into
         * default, which only breaks.
         */
        protected void handleResult() {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }


            switch (result.status) {
                case SUCCESS: {
                    // mark the user as having submitted a review and store the profile
                    user.setReviewSubmitted("Yes");
                    database.updateUserProfile(user);
                    //showConfirmationMessage
                    AppUtils.showAlert(TestimonialActivity.this,
                    nameField.getText().toString() + AppUtils.getString(context, R.string.TESTIMONIAL_SUCCESS_MESSAGE));
                }
                break;

                case FAILURE: {
                    AppUtils.showMessage(TestimonialActivity.this, result.message);
                }
                break;

                case SOME_THING_WENT_WRONG: {
                    AppUtils.showMessage(TestimonialActivity.this,
                            AppUtils.getString(context, R.string.SOMETHING_WENT_WRONG_MSG));
                }
                default:
                    break;
            }
        }

        protected void showLoadingDialog() {
            // show a progress dialog, then send the testimonial
            progressDialog = new ProgressDialog(TestimonialActivity.this);
            progressDialog.setMessage(AppUtils.getString(context, R.string.REQUEST_LOADING_STRING));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Sends at once, so fields such as name and imagePath must already hold the submitted
            // values.
            sendTestimonial();
        }
    }

    private final TextWatcher reviewTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Trace: at 0 to 199 characters the counter is black, at 200 to 248 it is green, and
            // at 250 it is red. At exactly 249 no branch matches, so the previous color stays.
            reviewCounter.setText(String.valueOf(s.length()));
            if ((s.length() > 199) && (s.length() < 249)) {
                reviewCounter.setTextColor(Color.GREEN);


            } else if (s.length() < 200) {
                reviewCounter.setTextColor(Color.BLACK);

            } else if (s.length() > 249) {
                reviewCounter.setTextColor(Color.RED);

            }
        }
    };

    /**
     * Handles only the 11111 request from requestCameraPermission. The camera opens only when no
     * result is a denial. If grantResults is empty, allGranted stays true and openCamera runs.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // keep track if all permissions are granted
        boolean allGranted=true;

        if (requestCode == 11111) {
            // loop over all permissions
            for (int i = 0; i < grantResults.length; i++) {
                String permission = permissions[i];
                // allGranted stays true only if every requested permission was granted. A single denial
                // stops the camera from opening.
                allGranted = allGranted && (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                // offer a retry when a denied permission may still be asked for again
                if (grantResults[i] == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // True means the user can still be asked again, so the retry dialog is
                    // offered. It appears once for each such denied permission.
                    boolean showRationale = shouldShowRequestPermissionRationale(permission);
                    if (showRationale) {
                        showPermissionDeniedDialog();
                    }
                }
            }

            if (allGranted) {
                // all permissions are granted
                openCamera();
            }
        }
    }
}
