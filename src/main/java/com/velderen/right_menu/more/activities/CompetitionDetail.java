/*
 * Shows one competition taken from the launching Intent, lets the user answer its questions or
 * pick a file, and sends a join request. bindViews fills the static views and uses the end date
 * and joined flag to decide between showing winners, hiding the join controls, or loading
 * questions. Loaded questions are built into questionLayout, and each answer EditText or
 * RadioGroup is kept at the same index as its question. The submit button passes through
 * joinCompetition, which validates input, to showLoading and then submitJoin; join callbacks
 * update the shared competition list and end in showJoinResult. Upload-required StoreTransaction
 * competitions first read the chosen file in onActivityResult, and uploadPdf posts it before the
 * join. initFields must run before bindViews, because bindViews reads context.
 */
package com.velderen.right_menu.more.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;
import com.velderen.general.ImageUtils;
import com.velderen.general.ResultStatus;
import com.velderen.helper.TransitionUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.core.adapters.competition.WinnerAdapter;
import app.data.ApiRequest;
import app.data.ShopApiClient;
import app.core.data.SessionManager;
import app.model.ApiResponse;
import app.core.data.model.Competition;
import app.core.data.model.Prize;
import app.core.data.model.Question;
import app.core.model.config.GeneralLanguage;
import app.callback2.ApiEndpoints;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.ui.promo.CompetitionFragment;
import androidx.core.content.res.ResourcesCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the competition detail screen; holds the competition, the loaded questions, the
 * generated answer views and the picked file between the asynchronous callbacks described below.
 */
public class CompetitionDetail extends AppCompatActivity {
 private Toolbar toolbar;
 private TextView shortText, joinedOrResultText, pdfFileName;
 private Button submitButton;
 private RecyclerView winnerList;

 private RelativeLayout parentLayout;
 private RelativeLayout questionLayout;
 ImageView cashmailImage, closeButton;

 private ImageView bannerView;
 private ShopApiClient apiClient;
 private Competition competition;
 /**
  * Replaced as a whole by the loadQuestions callback; question i pairs with answerInputs i or
  * quizGroups i, depending on the competition type.
  */
 private TaggedList<Question> questions = new TaggedList<Question>();
 /**
  * Replaced in bindViews by the competition's own prize list, so this initial empty list only
  * lasts until then.
  */
 public ArrayList<Prize> prizes = new ArrayList<Prize>();
 /**
  * Built in bindViews from the competition's prize type and inserted into the already-joined
  * message.
  */
 private String prizeText;
 /**
  * Set to true only after onActivityResult has read a chosen file; upload-required
  * StoreTransaction submits ask for a file while this is false.
  */
 private boolean hasPdf = false;

 /**
  * Written by the submitJoin callbacks and read by showJoinResult; the no-request path in
  * submitJoin changes the status of the instance created in initFields.
  */
 ApiResponse joinResult;

 /**
  * Pairs a question id with the user's answer text; submitJoin joins both fields of all answers
  * into two comma-separated lists.
  */
 private class Answer {
  int questionId;
  String answer;
 }

 /**
  * Rebuilt on each join attempt for the question, image and Quiz types, and read by submitJoin
  * during the same attempt.
  */
 ArrayList<Answer> answers;
 /**
  * Filled by addQuestions for the question and image types, in question order, so joinCompetition
  * can read answer i by index.
  */
 final ArrayList<EditText> answerInputs = new ArrayList<EditText>();
 /**
  * Filled by addQuestions for Quiz competitions, one group per question in question order.
  */
 final ArrayList<RadioGroup> quizGroups = new ArrayList<RadioGroup>();
 GeneralLanguage textProvider = AppState.currentLanguage;

 private Context context;
 /**
  * Static, so it is shared by every instance; showLoading and uploadPdf replace it, and
  * dismissProgress dismisses and clears it on pause or destroy.
  */
 public static ProgressDialog progressDialog;
 private ImageUtils imageLoader;
 /**
  * Pre-incremented before each use, so generated views get ids 2, 3, 4 and so on; the ids link the
  * rows through RelativeLayout BELOW rules.
  */
 private int viewIdCounter;
 /**
  * Holds at most 1 MB of the chosen file, as read in onActivityResult.
  */
 byte[] pdfBytes = null;
 String pdfName = null;
 /**
  * Empty until an upload succeeds; every join request carries its value.
  */
 private String pdfPath = "";

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.activity_competition_detail);
  // Endpoint URLs are set up before any request this screen can start.
  ApiEndpoints.initUrls();
  // initFields sets context, which bindViews needs for the inflater and for string lookups.
  initFields();

  bindViews();
  setupSubmitButton();
  // The file-name label works as the button that opens the file picker.
  pdfFileName.setOnClickListener(new View.OnClickListener() {
   public void onClick(View v) {
    Intent intent = null;
    File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/");
    intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.fromFile(root), "application/pdf");

    // setAction replaces ACTION_VIEW, while the PDF MIME type set above stays on the intent and
    // limits the picker to PDFs.
    intent.setAction(Intent.ACTION_GET_CONTENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    try {
     // Request code 0 is the one onActivityResult checks; if no picker app exists, the exception
     // is swallowed and nothing happens.
     startActivityForResult(Intent.createChooser(intent, "Select Pdf"), 0);
    } catch (ActivityNotFoundException ex) {
    }
   }
  });

 }

 /**
  * Uploads pdfBytes under pdfName for this competition; on a "Success" status it stores the
  * returned path and joins with that path, so the join refers to the uploaded file.
  */
 private void uploadPdf() {
  ApiRequest apiRequest = new ApiRequest(CompetitionDetail.this);
  // Not cancelable, so the user waits for the upload response.
  progressDialog = new ProgressDialog(CompetitionDetail.this);
  progressDialog.setMessage(AppUtils.getString(CompetitionDetail.this, R.string.PROCESSING_LOADING_STRING));
  progressDialog.setIndeterminate(false);
  progressDialog.setCancelable(false);
  progressDialog.show();
  apiRequest.uploadFile(new ResponseCallback() {
   @Override
   public void onResponse(Object obj) {
    // Dismissed first, because both the success and failure branches stop waiting here.
    progressDialog.dismiss();
    String data = (String) obj;
    try {
     final JSONObject jsonObjectFinal = new JSONObject(data);
     String status = jsonObjectFinal.getString("status");

     if (status.equalsIgnoreCase("Success")) {

      // Stored in the field, because submitJoin sends pdfPath with each join request.
      CompetitionDetail.this.pdfPath = jsonObjectFinal.getString("path");

      CompetitionDetail.this.joinCompetition(CompetitionDetail.this.pdfPath);
     } else {
      if (progressDialog.isShowing()) {
       progressDialog.dismiss();
      }
      AppUtils.showAlert(CompetitionDetail.this, AppUtils.getString(CompetitionDetail.this, R.string.SOMETHING_WENT_WRONG_MSG));
     }
    } catch (Exception e) {
     // A malformed response or a missing "status" or "path" key ends up here and is only logged;
     // the user sees no message.
     AppUtils.logException(e);
    }
   }
  }, pdfName, pdfBytes, competition.id);
 }

 /**
  * Lays a full-screen image over parentLayout, with a close button at the top right. Tapping the
  * image saves the competition id in the session, opens the reward page for this user and
  * competition in a viewer app, then calls showLoading, which submits the join. The close button
  * removes both overlay views and sends no join.
  */
 private void showCashmailImage(String imageLink, final int competitionID) {
  cashmailImage = AppUtils.createImageView(CompetitionDetail.this, 0, 0, 0, 0, -1, -1, 0, 0);
  cashmailImage.setScaleType(ImageView.ScaleType.FIT_XY);
  cashmailImage.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    // Stores the id as a string in the session.
    SessionManager.getInstance(context.getApplicationContext()).saveCashmailId(competitionID + "");
    String urlFinal = "https://www.rewards.example/expreg/" + AppState.currentUser.getUserId() + "/" + competitionID;

    Intent viewIntent =
      new Intent("android.intent.action.VIEW", Uri.parse(urlFinal));

    startActivity(viewIntent);
    // showLoading also calls submitJoin, so this tap is what sends the Cashmail join.
    showLoading();
    questionLayout.setVisibility(View.GONE);
    joinedOrResultText.setVisibility(View.VISIBLE);

   }
  });
  parentLayout.addView(cashmailImage);
  // The close button is 80 units scaled by screen density on each side.
  closeButton = AppUtils.createImageView(CompetitionDetail.this, 0, 0, 0, 0, (int) (AppState.density * 80), (int) (AppState.density * 80), 0, 0);
  // The cast expects createImageView to give RelativeLayout parameters, which the
  // ALIGN_PARENT_RIGHT rule needs.
  RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
  layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
  closeButton.setImageDrawable(getResources().getDrawable(R.drawable.close));
  closeButton.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    parentLayout.removeView(cashmailImage);
    parentLayout.removeView(closeButton);

   }
  });
  parentLayout.addView(closeButton);

  // Picasso loads asynchronously and shows the user drawable until the image arrives.
  RequestCreator pr = Picasso.with(context).load(imageLink);
  pr.placeholder(R.drawable.user);
  pr.into(cashmailImage);

 }

 /**
  * Sets the submit route. Upload-required StoreTransaction competitions need a picked file and go
  * through uploadPdf. Every other case joins directly with pdfPath, which is still empty unless an
  * earlier upload succeeded.
  */
 private void setupSubmitButton() {
  submitButton.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    // Without a network connection the tap does nothing and no message is shown.
    if (NetworkUtils.isNetworkAvailable(context)) {
     if (competition.type.equalsIgnoreCase("StoreTransaction")) {
      if (competition.uploadRequired == 1) {
       if (hasPdf) {
        uploadPdf();
       } else {
        AppUtils.showMessage(context, textProvider.getUploadFileMessage());
       }
      } else {
       joinCompetition(CompetitionDetail.this.pdfPath);
      }

     } else {
      joinCompetition(CompetitionDetail.this.pdfPath);

     }
    }
   }
  });
 }

 /**
  * Converts the competition's completion date from dd-MM-yyyy to yyyy-MM-dd and asks the server
  * for the status of that store and date. A "FAILURE" status hides the join controls, shows the
  * server message and still loads the questions; any other non-success status hides the controls
  * and shows a generic error.
  */
 private void fetchCompetitionStatus() {

  if (!NetworkUtils.isNetworkAvailable(CompetitionDetail.this)) {
   AppUtils.showMessage(CompetitionDetail.this, AppUtils.getString(CompetitionDetail.this, R.string.INTERNET_NOT_FOUND_MSG));
  } else {
   ApiRequest apiRequest = new ApiRequest(CompetitionDetail.this);
   String completionDate = "";
   // This parser reads the stored format; the second formatter below writes the format the request
   // sends.
   SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
   Date dateToFormat = null;
   try {
    dateToFormat = sdf.parse(competition.completionDate);
   } catch (ParseException e) {
    e.printStackTrace();
   }
   sdf = new SimpleDateFormat("yyyy-MM-dd");
   completionDate = sdf.format(dateToFormat);
   apiRequest.getCompetitionStatus(
     new ResponseCallback() {
      @Override
      public void onResponse(Object obj) {
       String data = (String) obj;
       try {
        final JSONObject jsonObjectFinal = new JSONObject(data);
        String status = jsonObjectFinal.getString("status");

        if (status.equalsIgnoreCase("Success")) {
         JSONObject jsonObject = jsonObjectFinal.getJSONObject("data");


        } else if (status.equalsIgnoreCase("FAILURE")) {
         pdfFileName.setVisibility(View.GONE);
         submitButton.setVisibility(View.GONE);
         // getJsonString is used to read the server's message field from the response.
         String mess = AppUtils.getJsonString(jsonObjectFinal, "message");

         AppUtils.showAlert(CompetitionDetail.this, mess);
         // The questions are loaded even though submitting is now hidden.
         refresh();
        } else {
         pdfFileName.setVisibility(View.GONE);
         submitButton.setVisibility(View.GONE);
         AppUtils.showAlert(CompetitionDetail.this, AppUtils.getString(CompetitionDetail.this, R.string.SOMETHING_WENT_WRONG_MSG));
        }
       } catch (Exception e) {
        AppUtils.logException(e);
       }
      }
     }, completionDate, competition.storeId + "");

  }
 }

 /**
  * Dismisses the static dialog when it is showing and clears the reference either way, so a
  * dialog already dismissed does not keep this activity referenced.
  */
 private void dismissProgress() {
  if (progressDialog != null && progressDialog.isShowing()) {
   progressDialog.dismiss();
  }
  progressDialog = null;
 }

 /**
  * Checks the balance first: a balance of 4.5 against a join cost of 5 shows the
  * not-enough-balance message and sends nothing. Open and StoreTransaction go straight to
  * showLoading. Question, image and Quiz first collect one Answer per question and stop at the
  * first question left unanswered. Cashmail shows the image overlay instead of joining here. Any
  * other type only shows a message.
  */
 private void joinCompetition(String pdf_path) {
  // The profile balance is cast to float before it is compared with joinCost.
  if ((((float) SessionManager.getInstance(getApplicationContext()).getUserProfile().getBalance()) < competition.joinCost)) {
   AppUtils.showMessage(context, AppUtils.getString(context, R.string.SALDO_NOT_ENOUGH_COMPETITION_JOIN_ERROR_STRING));
  } else {

   if (competition.type.equalsIgnoreCase("open")) {
    showLoading();
   } else if (competition.type.equalsIgnoreCase("StoreTransaction")) {
    showLoading();
   } else if (competition.type.equalsIgnoreCase("question")) {
    // Started fresh, so answers from a failed earlier attempt are not sent again.
    answers = new ArrayList<Answer>();

    float amount = 0.0F;
    boolean continueJoin = true;
    for (int i = 0; i < questions.size(); i++) {
     Question question = questions.get(i);

     // Reads the input at the same index as the question, so addQuestions must have built one
     // input per question; blank or whitespace-only text counts as missing.
     String ans = answerInputs.get(i).getText().toString().trim();
     if (ans.equals("")) {
      continueJoin = false;
      break;
     }
     Answer answer = new Answer();
     answer.answer = ans;
     answer.questionId = question.id;
     if (i == questions.size() - 1) amount = competition.joinCost;
     answers.add(answer);
    }
    if (continueJoin) {
     showLoading();
    } else {
     AppUtils.showMessage(context, AppUtils.getString(context, R.string.INCOMPLETE_ANSWERS_ERROR_STRING));
    }
   } else if (competition.type.equalsIgnoreCase("image")) {
    // Same collection as the question type; image questions also answer through EditTexts kept in
    // answerInputs.
    answers = new ArrayList<Answer>();

    float amount = 0.0F;
    boolean continueJoin = true;
    for (int i = 0; i < questions.size(); i++) {
     Question question = questions.get(i);
     String ans = answerInputs.get(i).getText().toString().trim();
     if (ans.equals("")) {
      continueJoin = false;
      break;
     }
     Answer answer = new Answer();
     answer.answer = ans;
     answer.questionId = question.id;
     if (i == questions.size() - 1) amount = competition.joinCost;
     answers.add(answer);
    }
    if (continueJoin) {
     showLoading();
    } else {
     AppUtils.showMessage(context, AppUtils.getString(context, R.string.INCOMPLETE_ANSWERS_ERROR_STRING));
    }
   } else if (competition.type.equalsIgnoreCase("Quiz")) {
    answers = new ArrayList<Answer>();

    float amount = 0.0F;
    boolean continueJoin = true;
    for (int i = 0; i < questions.size(); i++) {
     Question question = questions.get(i);
     RadioGroup rdQuiz = quizGroups.get(i);
     // A group with no options counts as unanswered.
     if (rdQuiz.getChildCount() == 0) {
      continueJoin = false;
      break;
     }
     RadioButton radioButton = null;

     // When an option is checked, the loop breaks with it still in radioButton; otherwise
     // radioButton is reset to null. For example, with three options and the second checked, the
     // loop stops at index 1 with that button.
     for (int rIndex = 0; rIndex < rdQuiz.getChildCount(); rIndex++) {
      radioButton = (RadioButton) rdQuiz.getChildAt(rIndex);
      if (radioButton.isChecked()) {
       break;
      }
      radioButton = null;

     }

     if (radioButton == null) {
      continueJoin = false;
      break;
     }

     Answer answer = new Answer();
     // The answer sent is the option's label text, not its position.
     answer.answer = radioButton.getText().toString();
     answer.questionId = question.id;
     if (i == questions.size() - 1) amount = competition.joinCost;
     answers.add(answer);
    }
    if (continueJoin) {
     showLoading();
    } else {
     AppUtils.showMessage(context, AppUtils.getString(context, R.string.INCOMPLETE_ANSWERS_ERROR_STRING));
    }
   } else {
    if (competition.type.equalsIgnoreCase("Cashmail")) {
     String cashmail = competition.cashmailData;
     try {
      // Only the first element of the Cashmail JSON array is used; an empty array or a missing key
      // throws JSONException, which is printed and shows nothing.
      JSONObject cashmailobj = new JSONArray(cashmail).getJSONObject(0);
      if (!NetworkUtils.isNetworkAvailable(context)) {
       AppUtils.showMessage(context, AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));
      } else {
       // The network check comes before the overlay, because tapping the image opens a web page
       // and sends the join.
       showCashmailImage(cashmailobj.getString("image"), cashmailobj.getInt("id"));
      }
     } catch (JSONException e) {
      e.printStackTrace();
     }
    } else {
     AppUtils.showMessage(context, AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));

    }
   }
  }
 }

 private void bindViews() {
  // The launching Intent must carry a serialized Competition under the "CompetitionDetail" key.
  competition = (Competition) getIntent().getExtras().getSerializable("CompetitionDetail");
  prizes = competition.prizes;
  TextView competitionParticipantsValue, competitionJoinValue, competitionTermsAndConditionValue;
  ImageView competitionWinnerAvatar;

  LinearLayout competitionRewardLayout = findViewById(R.id.competition_reward_layout);
  parentLayout = findViewById(R.id.competition_detail_parent);
  shortText = findViewById(R.id.txt_activity_competition_detail_shorttext);
  bannerView = findViewById(R.id.activity_competition_detail_banner);
  pdfFileName = findViewById(R.id.txtpdfFileName);
  competitionParticipantsValue = findViewById(R.id.competition_participants_value);
  competitionJoinValue = findViewById(R.id.competition_join_value);
  competitionTermsAndConditionValue = findViewById(R.id.competition_terms_condition_value);
  competitionWinnerAvatar = findViewById(R.id.competition_winner_avatar);
  winnerList = findViewById(R.id.rv_activity_competition_detail_winner_list);
  winnerList.setLayoutManager(new LinearLayoutManager(this));
  joinedOrResultText = findViewById(R.id.competition_joined_or_result_waiting);
  questionLayout = findViewById(R.id.simple_question_layout);
  submitButton = findViewById(R.id.competition_submit_button);

  toolbar = (Toolbar) findViewById(R.id.top_main_toolbar);
  setSupportActionBar(toolbar);
  // context comes from initFields, which onCreate runs before this method.
  LayoutInflater inflater = (LayoutInflater) context.getSystemService(
    Context.LAYOUT_INFLATER_SERVICE);
  LinearLayout rootLayout = new LinearLayout(this);
  // Adds one reward row per prize, labelled with the reward label and a 1-based number, so the
  // third prize shows the label followed by " 3".
  for (int i = 0; i < prizes.size(); i++) {
   View competitionReward = inflater.inflate(R.layout.prices_layout, rootLayout, false);
   TextView competitionRewardText = (TextView) competitionReward.findViewById(R.id.competition_reward_text);
   String prize = AppUtils.getString(CompetitionDetail.this, R.string.reward_key_competition_label_string) + " " + (i + 1);
   competitionRewardText.setText(prize);
   TextView competitionRewardValue = (TextView) competitionReward.findViewById(R.id.competition_reward_value);
   competitionRewardValue.setText(prizes.get(i).name);

   // Product and Other prizes show their own name; any other type shows the competition-wide
   // prizeAmount with two decimals and the coin label.
   if (prizes.get(i).type.equalsIgnoreCase("Product")) {

    competitionRewardValue.setText(prizes.get(i).name);

   } else if (prizes.get(i).type.equalsIgnoreCase("Other")) {
    competitionRewardValue.setText(prizes.get(i).name);

   } else {
    competitionRewardValue.setText(AppUtils.formatAmount(CompetitionDetail.this, "", competition.prizeAmount, 2) + " " + AppUtils.getString(context, R.string.CASH_COINS));

   }
   competitionRewardLayout.addView(competitionReward);
  }

  if (competition.prizeType.equalsIgnoreCase("Product")) {
   prizeText = competition.productPrize;
  } else if (competition.prizeType.equalsIgnoreCase("Other")) {
   prizeText = competition.otherPrize;
  } else {
   // Under a locale whose decimal separator is a dot, 12.5 is first formatted as "12.50" and then
   // becomes "12,50".
   prizeText = String.format(
     "%.2f", competition.prizeAmount
   ).replace(".", ",") + " " + AppUtils.getString(context, R.string.CASH_COINS);
  }

  pdfFileName.setText(textProvider.getSelectFileText());
  if (getSupportActionBar() != null) {
   getSupportActionBar().setTitle(competition.title);
   getSupportActionBar().setDisplayHomeAsUpEnabled(true);
   getSupportActionBar().setDisplayShowHomeEnabled(true);
  }
  // An empty banner URL hides the banner but keeps its space, because INVISIBLE still takes up
  // layout room.
  if (!competition.bannerUrl.equalsIgnoreCase("")) {
   bannerView.setVisibility(View.VISIBLE);
   new ImageUtils().loadImage(R.drawable.empty_frame, competition.bannerUrl, bannerView, this);
  } else {
   bannerView.setVisibility(View.INVISIBLE);
  }
  competitionParticipantsValue.setText(competition.participants + "");

  // From API level 24 the legacy HTML mode flag is passed; older levels use the one-argument form.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
   shortText.setText(Html.fromHtml(competition.shortText, Html.FROM_HTML_MODE_LEGACY));
  } else {
   shortText.setText(Html.fromHtml(competition.shortText));
  }

  if (competition.joinType.equalsIgnoreCase("Free")) {
   competitionJoinValue.setText(AppUtils.getString(context, R.string.FREE_COMPETITION_STRING));

  } else {
   competitionJoinValue.setText(AppUtils.formatAmount(CompetitionDetail.this, "", competition.joinCost, 2) + " " + AppUtils.getString(context, R.string.CASH_COINS));

  }
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
   competitionTermsAndConditionValue.setText(Html.fromHtml(competition.termsAndConditions, Html.FROM_HTML_MODE_LEGACY));
  } else {
   competitionTermsAndConditionValue.setText(Html.fromHtml(competition.termsAndConditions));
  }
  // The end date is read in day-month-year order; a missing or malformed value goes to the catch
  // below.
  SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
  try {
   Date sDate = sdf.parse(competition.endDate);
   Calendar rightNow = Calendar.getInstance();
   // Zeroed to midnight today, so an end date equal to today is not before that point and still
   // counts as running.
   rightNow.set(Calendar.HOUR_OF_DAY, 0);
   rightNow.set(Calendar.MINUTE, 0);
   rightNow.set(Calendar.SECOND, 0);
   rightNow.set(Calendar.MILLISECOND, 0);
   Date validity = rightNow.getTime();
   // Finished competition: show the winners instead of the join controls
   if (sDate.before(validity)) {
    pdfFileName.setVisibility(View.GONE);
    submitButton.setVisibility(View.GONE);
    if (competition.winners.size() > 0) {
     WinnerAdapter adapter = new WinnerAdapter(this, competition.winners);
     winnerList.setAdapter(adapter);
     winnerList.setVisibility(View.VISIBLE);
    }
    return;
   } else if (sDate.before(validity) || competition.joined.equalsIgnoreCase("yes")) {
    pdfFileName.setVisibility(View.GONE);
    submitButton.setVisibility(View.GONE);
   } else {
    // A running competition that the user has not joined loads its questions. Upload-required
    // StoreTransaction competitions go through the status check, and the file label is shown at
    // the end of the StoreTransaction branch.
    if (competition.type.equalsIgnoreCase("StoreTransaction")) {
     if (competition.uploadRequired == 1) {
      fetchCompetitionStatus();
     } else {
      refresh();
      pdfFileName.setVisibility(View.GONE);

     }

     pdfFileName.setVisibility(View.VISIBLE);
    } else {
     refresh();
     pdfFileName.setVisibility(View.GONE);
    }
   }
  } catch (Exception e) {
   // Returns before the joined message is set, so a date that cannot be parsed leaves that text
   // unchanged.
   e.printStackTrace();
   return;
  }
  String alertText = AppUtils.getString(context, R.string.ALREADY_JOINED_COMPETITION_STRING);
  // A fixed token in the resource string is replaced with the prize text in parentheses.
  alertText = alertText.replace("ijsblokjesvorm", "(" + prizeText + ")");
  joinedOrResultText.setText(alertText);
  // The joined message is visible only when the competition's joined flag is "yes", ignoring case.
  if (competition.joined.equalsIgnoreCase("yes")) {
   joinedOrResultText.setVisibility(View.VISIBLE);
  } else {
   joinedOrResultText.setVisibility(View.GONE);

  }

 }

 /**
  * For a content URI, uses the provider's display name. Otherwise, or when the query returns no
  * row, it uses the last segment of the URI path, so "/docs/a/report.pdf" gives "report.pdf". The
  * cursor is closed in finally, even when reading it throws.
  */
 private String getFileName(Uri uri) {
  String result = null;
  if (uri.getScheme().equals("content")) {
   Cursor cursor = getContentResolver().query(uri, null, null, null, null);
   try {
    if (cursor != null && cursor.moveToFirst()) {
     result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
    }
   } finally {
    if (cursor != null) {
     cursor.close();
    }
   }
  }
  if (result == null) {
   result = uri.getPath();
   int cut = result.lastIndexOf('/');
   if (cut != -1) {
    result = result.substring(cut + 1);
   }
  }
  return result;
 }

 // Initialize Class fields
 private void initFields() {
  // Set first, because bindViews and most handlers use context for strings and messages.
  context = this;
  joinResult = new ApiResponse();
  imageLoader = new ImageUtils();
  viewIdCounter = 1;
  // The same client serves loadQuestions and every submitJoin request.
  apiClient = new ShopApiClient(this);
 }

 /**
  * Opens a new non-cancelable dialog and then calls submitJoin, so every join path goes through
  * here. An exception is printed, and the dialog may stay open.
  */
 protected void showLoading() {
  try {
   progressDialog = new ProgressDialog(this);
   progressDialog.setIndeterminate(true);
   progressDialog.setCancelable(false);
   progressDialog.setMessage(AppUtils.getString(this, R.string.REQUEST_LOADING_STRING));
   progressDialog.show();


   submitJoin();
  } catch (Exception e) {
   e.printStackTrace();
  }
 }

 // Add Quiz Question (multiple choice)
 public RadioGroup addQuizQuestion(int offsetId, int number, String text, String answers) {
  // Adds the number row, puts the question text below it and the radio group below the text, and
  // returns the group so the next question is laid out below it.
  int layoutId = addQuestionRow(number, offsetId);

  // Question text view
  RelativeLayout.LayoutParams layoutParams = null;
  TextView question = AppUtils.createTextView(this, 25, 25, 25, 0, -1, -2, 0, 0);
  layoutParams = (RelativeLayout.LayoutParams) question.getLayoutParams();
  layoutParams.addRule(RelativeLayout.BELOW, layoutId);
  question.setText(text);
  question.setId(++viewIdCounter);
  // Long question text is limited to two lines and ends with an ellipsis.
  question.setMaxLines(2);
  question.setEllipsize(TextUtils.TruncateAt.END);
  question.setTypeface(AppUtils.getRegularTypeface(CompetitionDetail.this));
  question.setTextSize(17f);
  questionLayout.addView(question);

  // Group holding the answer options
  final RadioGroup group = new RadioGroup(this);
  // The group is 520 units wide, scaled by density, with a 20-unit left margin.
  layoutParams = new RelativeLayout.LayoutParams((int) (520 * AppState.density), RelativeLayout.LayoutParams.WRAP_CONTENT);
  layoutParams.leftMargin = (int) (20 * AppState.density);
  layoutParams.addRule(RelativeLayout.BELOW, question.getId());
  group.setLayoutParams(layoutParams);
  group.setId(++viewIdCounter);
  questionLayout.addView(group);

  // Answer choices
  String[] answersArray = answers.split(",");
  for (int n = 0; n < answersArray.length; n++) {
   RadioButton option = new RadioButton(this);
   option.setTypeface(AppUtils.getRegularTypeface(CompetitionDetail.this));
   option.setText(answersArray[n].trim());
   group.addView(option);
  }

  return group;
 }

 // Add question number row
 public int addQuestionRow(int number, int offsetId) {
  // Layout
  RelativeLayout.LayoutParams layoutParams = null;
  // The row height is 100 units scaled by fontScale, not by density.
  RelativeLayout layout = AppUtils.createRelativeLayout(this, 0, 0, 0, 0, -1, (int) (100 * AppState.fontScale), 0, 0);
  layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
  // An offsetId of 0 marks the first question, placed at the top of questionLayout; later rows go
  // below the previous question's last view.
  if (offsetId != 0)
   layoutParams.addRule(RelativeLayout.BELOW, offsetId);
  layout.setId(++viewIdCounter);
  layout.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.me_background_color, null));

  // Question number text view
  TextView questionNumberTextView = AppUtils.createTextView(this, 25, 0, 25, 0, (int) (190 * AppState.density), -2, 0, 0);
  layoutParams = (RelativeLayout.LayoutParams) questionNumberTextView.getLayoutParams();
  layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
  questionNumberTextView.setText(AppUtils.getString(context, R.string.COMPETITION_QUESTION_LABEL) + number);
  questionNumberTextView.setTextSize(17f);
  questionNumberTextView.setTypeface(AppUtils.getBoldTypeface(CompetitionDetail.this));
  layout.addView(questionNumberTextView);

  // Add layout to main layout
  questionLayout.addView(layout);

  // The caller places the question text below this id.
  return layout.getId();
 }

 // Add Text Question (Has Write Field)
 public EditText addTextQuestion(int offsetId, int number, String text) {
  // Adds the number row, the question text below it and a single-line answer field below the text;
  // the returned field is stored in answerInputs and its id anchors the next question.
  int layoutId = addQuestionRow(number, offsetId);

  // Questiont text view
  RelativeLayout.LayoutParams layoutParams = null;
  TextView questionTextView = AppUtils.createTextView(this, 25, 25, 25, 0, -1, -2, 0, 0);
  layoutParams = (RelativeLayout.LayoutParams) questionTextView.getLayoutParams();
  layoutParams.addRule(RelativeLayout.BELOW, layoutId);
  questionTextView.setText(text);
  questionTextView.setEllipsize(TextUtils.TruncateAt.END);
  questionTextView.setMaxLines(2);
  questionTextView.setTextSize(17f);
  questionTextView.setTypeface(AppUtils.getRegularTypeface(CompetitionDetail.this));
  questionTextView.setId(++viewIdCounter);
  questionLayout.addView(questionTextView);

  // EditText for answer
  final EditText editText = AppUtils.createEditText(CompetitionDetail.this, 25, 20, 25, 0, -1, -2, 0, 0);
  layoutParams = (RelativeLayout.LayoutParams) editText.getLayoutParams();
  layoutParams.addRule(RelativeLayout.BELOW, questionTextView.getId());
  layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
  editText.setSingleLine(true);
  editText.setTypeface(AppUtils.getRegularTypeface(CompetitionDetail.this));
  editText.setId(++viewIdCounter);
  questionLayout.addView(editText);

  return editText;
 }

 @Override
 protected void onSaveInstanceState(Bundle outState) {
  super.onSaveInstanceState(outState);
 }

 @Override
 protected void onRestoreInstanceState(Bundle savedInstanceState) {
  super.onRestoreInstanceState(savedInstanceState);
 }

 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
  // The toolbar's up arrow acts like the back key.
  if (item.getItemId() == android.R.id.home) {
   onBackPressed();
  }

  return super.onOptionsItemSelected(item);
 }

 @Override
 public void onStart() {
  super.onStart();
 }

 @Override
 public void onBackPressed() {
  // Finishes the activity and then plays the slide-in transition.
  super.onBackPressed();
  finish();
  TransitionUtils.slideInFromLeft(this);
 }

 @Override
 public void onActivityResult(int requestCode, int resultCode, Intent data) {
  super.onActivityResult(requestCode, resultCode, data);
  // Only a successful return from the request-0 picker with a non-null URI is handled; a cancelled
  // pick keeps any earlier file.
  if (requestCode == 0 && resultCode == RESULT_OK
    && null != data && data.getData() != null) {
   Uri uri = data.getData();
   if (requestCode == 0 && resultCode == RESULT_OK
     && null != data && data.getData() != null) {

    if (data.getData() != null) {
     // pdfName is set before the read, so it changes even if the read then fails.
     pdfName = getFileName(uri);
     try {
      InputStream iStream = getContentResolver().openInputStream(uri);

      // The read is capped at 1 MB; read() is called until the stream ends or the cap is reached,
      // since available() and one read() may both fall short of the real file length.
      int maxBytes = 1024 * 1024;
      byte[] inputData = new byte[maxBytes];
      int length = 0;
      int count;
      while (length < maxBytes && (count = iStream.read(inputData, length, maxBytes - length)) != -1) {
       length += count;
      }
      // The copy trims the buffer to the bytes actually read, so a 300 KB file gives an array of
      // 307200 bytes.
      pdfBytes = Arrays.copyOf(inputData, length);
      iStream.close();
     } catch (FileNotFoundException e) {
      // A file that can't be opened or read leaves no file chosen, so submitting asks for one.
      e.printStackTrace();
      hasPdf = false;
      return;
     } catch (IOException e) {
      e.printStackTrace();
      hasPdf = false;
      return;
     }
     // Only set after the read has finished without an exception.
     hasPdf = true;

     // Integer division rounds down: 307200 bytes shows as 300 KB, and a file under 1024 bytes
     // shows 0 KB.
     pdfFileName.setText(pdfName + ".pdf  " + pdfBytes.length / 1024 + " KB");
    } else {
     hasPdf = false;
    }
   }
  }
 }

 @Override
 public void onStop() {
  super.onStop();
 }

 @Override
 protected void onDestroy() {
  super.onDestroy();

  // Dismisses and clears the static dialog so it does not outlive this activity.
  dismissProgress();
 }

 @Override
 protected void onPause() {
  super.onPause();

  // Pausing also clears the dialog, for example when the Cashmail page opens in another app.
  dismissProgress();
 }

 // Load question list
 protected Bitmap loadQuestions() {
  // Runs asynchronously and returns null right away; the callback replaces the question list and
  // builds its views.
  apiClient.loadQuestions(new ResponseCallback() {
   @Override
   public void onResponse(Object obj) {

    // The client is expected to deliver a TaggedList of questions; its status is checked later in
    // addQuestions.
    CompetitionDetail.this.questions = (TaggedList<Question>) obj;
    CompetitionDetail.this.addQuestions();
   }
  }, competition.id);
  return null;
 }

 // Submit competition join
 protected Void submitJoin() {

  // Open joins send "0", two empty strings and "yes". Cashmail and StoreTransaction send their own
  // type value. Question, image and Quiz send comma-joined question ids and answers. On success,
  // each callback saves the competition in the session and marks the matching entry in
  // CompetitionFragment.competitionList as joined.
  if (competition.type.equalsIgnoreCase("open")) {
   apiClient.joinCompetition(new ResponseCallback() {
    @Override
    public void onResponse(Object obj) {
     CompetitionDetail.this.joinResult = (ApiResponse) obj;
     if (CompetitionDetail.this.joinResult.status == ResultStatus.SUCCESS) {

      SessionManager.getInstance(getApplicationContext()).saveJoinedCompetition(competition);
      // Stops at the first entry with the same id; the loop variable hides the field with the same
      // name, so the field is reached through CompetitionDetail.this.
      for (int i = 0; i < CompetitionFragment.competitionList.size(); i++) {
       Competition competition = CompetitionFragment.competitionList.get(i);
       if (competition.id == CompetitionDetail.this.competition.id) {
        competition.joined = "yes";
        break;
       }

      }
     }
     showJoinResult();
    }
   }, competition.id, "0", "", "yes", competition.joinType, competition.joinCost, "NO_Type_Parameter", competition.extraParameter, pdfPath);
  } else if (!competition.type.equalsIgnoreCase("question") && !competition.type.equalsIgnoreCase("image") && !competition.type.equalsIgnoreCase("Quiz")) {

   if (competition.type.equalsIgnoreCase("Cashmail") || competition.type.equalsIgnoreCase("StoreTransaction")) {
    String type = "";
    // The server receives "cashmail" in lower case, while StoreTransaction keeps its original
    // casing.
    if (competition.type.equalsIgnoreCase("Cashmail")) {
     type = "cashmail";
    } else {
     type = "StoreTransaction";
    }
    apiClient.joinCompetition(new ResponseCallback() {
     @Override
     public void onResponse(Object obj) {
      CompetitionDetail.this.joinResult = (ApiResponse) obj;
      if (CompetitionDetail.this.joinResult.status == ResultStatus.SUCCESS) {

       SessionManager.getInstance(getApplicationContext()).saveJoinedCompetition(competition);
       for (int i = 0; i < CompetitionFragment.competitionList.size(); i++) {
        Competition competition = CompetitionFragment.competitionList.get(i);
        if (competition.id == CompetitionDetail.this.competition.id) {
         competition.joined = "yes";
         break;
        }

       }
      }
      showJoinResult();
     }
    }, competition.id, "", "", "", competition.joinType, competition.joinCost, type, competition.extraParameter, pdfPath);

   } else {
    // Any other type sends no request and reports a generic error.
    joinResult.status = ResultStatus.SOME_THING_WENT_WRONG;
    showJoinResult();
   }
  } else {
   String questionIds = "";
   String answerStrings = "";
   Answer answer;
   // Answers (7, "blue") and (9, "3") give "7,9,", then "blue,3,", before the last comma is
   // removed.
   for (int i = 0; i < answers.size(); i++) {
    answer = answers.get(i);
    questionIds += (answer.questionId + ",");
    answerStrings += (answer.answer + ",");
   }

   // Trim last comma
   questionIds = questionIds.substring(0, questionIds.length() - 1);
   answerStrings = answerStrings.substring(0, answerStrings.length() - 1);

   apiClient.joinCompetition(new ResponseCallback() {
    @Override
    public void onResponse(Object obj) {
     CompetitionDetail.this.joinResult = (ApiResponse) obj;
     if (CompetitionDetail.this.joinResult.status == ResultStatus.SUCCESS) {

      SessionManager.getInstance(getApplicationContext()).saveJoinedCompetition(competition);
      for (int i = 0; i < CompetitionFragment.competitionList.size(); i++) {
       Competition competition = CompetitionFragment.competitionList.get(i);
       if (competition.id == CompetitionDetail.this.competition.id) {
        competition.joined = "yes";
        break;
       }

      }
     }
     showJoinResult();
    }
   }, competition.id, questionIds, answerStrings, "", competition.joinType, competition.joinCost, "NO_Type_Parameter", competition.extraParameter, pdfPath);
  }

  return null;
 }

 // Add Image Question (Has Write Field)
 public EditText addImageQuestion(int offsetId, int number, String text, String imageUrl) {
  // Adds the number row, the question text, an image 300 units wide and centered below the text,
  // and a single-line answer field below the image; the returned field joins answerInputs.
  int layoutId = addQuestionRow(number, offsetId);

  // Questiont text view
  RelativeLayout.LayoutParams layoutParams = null;
  TextView questionTextView = AppUtils.createTextView(this, 25, 25, 25, 0, -1, -2, 0, 0);
  layoutParams = (RelativeLayout.LayoutParams) questionTextView.getLayoutParams();
  layoutParams.addRule(RelativeLayout.BELOW, layoutId);

  questionTextView.setText(text);
  questionTextView.setMaxLines(2);
  questionTextView.setTypeface(AppUtils.getRegularTypeface(CompetitionDetail.this));
  questionTextView.setEllipsize(TextUtils.TruncateAt.END);
  questionTextView.setTextSize(17f);
  questionTextView.setId(++viewIdCounter);
  questionLayout.addView(questionTextView);

  // Add image
  final ImageView image = AppUtils.createImageView(this, 0, 25, 0, 0, (int) (300 * AppState.density), (int) (300 * AppState.fontScale), 0, 0);
  layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
  layoutParams.addRule(RelativeLayout.BELOW, questionTextView.getId());
  layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
  imageLoader.loadImage(R.drawable.empty_frame, imageUrl, image, this);
  image.setId(++viewIdCounter);
  questionLayout.addView(image);

  // EditText for answer
  final EditText editText = AppUtils.createEditText(CompetitionDetail.this, 25, 25, 25, 0, -1, -2, 0, 0);
  layoutParams = (RelativeLayout.LayoutParams) editText.getLayoutParams();
  layoutParams.addRule(RelativeLayout.BELOW, image.getId());
  layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
  editText.setTypeface(AppUtils.getRegularTypeface(CompetitionDetail.this));
  editText.setSingleLine(true);
  editText.setId(++viewIdCounter);
  editText.setSingleLine(true);
  questionLayout.addView(editText);

  return editText;
 }

 /**
  * Builds the question views for the competition type, each anchored below the previous question's
  * returned view; the first uses offset 0. It then shows submit, but hides it again when there is
  * no network or the question load reports a failure status.
  */
 protected void addQuestions() {

  if (competition.type.equalsIgnoreCase("question")) {
   EditText et = null;
   int layoutId = 0;
   for (int i = 0; i < questions.size(); i++) {
    et = addTextQuestion(layoutId, i + 1, questions.get(i).text);
    layoutId = et.getId();
    answerInputs.add(et);
   }

  } else if (competition.type.equalsIgnoreCase("image")) {

   EditText et = null;
   int layoutId = 0;
   for (int i = 0; i < questions.size(); i++) {
    String Image = "";
    // An imageUrl without "http" is treated as a relative path and gets the site's base address.
    if (questions.get(i).imageUrl.contains("http")) {
     Image = questions.get(i).imageUrl;
    } else {
     Image = ("https://www.rewards.example" + questions.get(i).imageUrl);
    }
    et = addImageQuestion(layoutId, i + 1, questions.get(i).text, Image);
    layoutId = et.getId();
    answerInputs.add(et);
   }
  } else if (competition.type.equalsIgnoreCase("Quiz")) {

   RadioGroup rd = null;
   int layoutId = 0;
   for (int i = 0; i < questions.size(); i++) {
    rd = addQuizQuestion(layoutId, i + 1, questions.get(i).text, questions.get(i).options);
    layoutId = rd.getId();
    quizGroups.add(rd);
   }
  }

  submitButton.setVisibility(View.VISIBLE);
  ImageView line5 = (ImageView) findViewById(R.id.line_separator5);
  // The separator line is hidden together with the submit button in each failure case.
  if (!NetworkUtils.isNetworkAvailable(context)) {
   AppUtils.showMessage(context, AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));

   submitButton.setVisibility(View.GONE);
   line5.setVisibility(View.GONE);
  } else if (questions.status == ResultStatus.FAILURE) {
   AppUtils.showMessage(context, AppUtils.getString(context, R.string.SOMETHING_WENT_WRONG_MSG));

   submitButton.setVisibility(View.GONE);
   line5.setVisibility(View.GONE);
  } else if (questions.status == ResultStatus.SOME_THING_WENT_WRONG) {

   AppUtils.showMessage(context, AppUtils.getString(context, R.string.SOMETHING_WENT_WRONG_MSG));

   submitButton.setVisibility(View.GONE);
   line5.setVisibility(View.GONE);
  }
 }

 // Show join result
 protected void showJoinResult() {
  // On success, hides the questions and submit button and shows the joined message. A FAILURE
  // status shows the server's message. Any other status shows a generic error.
  if (CompetitionDetail.this.joinResult.status == ResultStatus.SUCCESS) {
   AppUtils.showMessage(context, AppUtils.getString(context, R.string.SUCCESSFULL_COMPETITION_JOIN));

   questionLayout.setVisibility(View.GONE);
   submitButton.setVisibility(View.GONE);
   joinedOrResultText.setVisibility(View.VISIBLE);
  } else if (joinResult.status == ResultStatus.FAILURE) {

   AppUtils.showMessage(CompetitionDetail.this, CompetitionDetail.this.joinResult.message);
  } else {
   AppUtils.showMessage(context, AppUtils.getString(context, R.string.SOMETHING_WENT_WRONG_MSG));
  }

  // The static dialog may be null here if dismissProgress already ran on pause or destroy; the
  // exception that causes is caught.
  try {
   if (CompetitionDetail.progressDialog.isShowing()) {
    CompetitionDetail.progressDialog.dismiss();
   }
  } catch (Exception e) {
   e.printStackTrace();
  }
 }

 /**
  * Only reloads the questions; the views built before stay in questionLayout.
  */
 protected void refresh() {
  loadQuestions();

 }
}
