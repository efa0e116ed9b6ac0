/*
 * Lets the user close the account in two steps: the first press of the submit button fetches a
 * list of reasons, and the second sends the chosen reason after a confirmation dialog. When the
 * view is created it loads the screen texts (question, description, button label) with a request
 * marked "accountClose" and shows them. Each network reply runs through a ResponseCallback that
 * writes into fields shared with the click and check handlers, so the order is initViews, then
 * setListeners, then the loads. A reactivate button, shown only when the server asks for it, sends
 * a separate reactivation action. After a confirmed closure, session data and global login state
 * are cleared and the app restarts at the splash screen.
 */
package com.velderen.left_menu.details;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.app.SplashScreen;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;
import com.velderen.general.ResultStatus;

import app.core.account.AccountInfo;
import app.core.account.SelectedOption;
import app.core.account.TerminateResponse;
import app.action.PromptAction;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.data.ApiRequest;
import app.core.share.FacebookHelper;
import app.core.share.TwitterHelper;
import app.core.data.SessionManager;
import app.model.ApiResponse;
import app.model.UserDetails;

import org.json.JSONObject;

/**
 * Registers itself as the click listener for both buttons and as the check listener for the reason
 * group, so every user action on this screen goes through onClick or onCheckedChanged.
 */
public class AccountTerminateFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {


    TextView terminateText;
    /**
     * One params object is reused each time the answer field is added to the group; each call to
     * addRule on it changes this shared object.
     */
    RelativeLayout.LayoutParams answerLayoutParams =
            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * Both are 0/1 flags: inputRequired is 1 while the checked reason needs typed text, and
     * dataLoaded is 1 once the reasons were fetched successfully.
     */
    int inputRequired = 0, dataLoaded = 0;
    SessionManager session;
    /**
     * Static and shared by the terminate and reactivate flows; each flow creates a new dialog and
     * keeps it here, and its callback dismisses it.
     */
    public static ProgressDialog progressDialog;
    private FrameLayout reactivateContainer;
    private RelativeLayout loadingContainer;
    private Button terminateButton, reactivateButton;
    private RadioGroup optionsGroup;
    private TerminateResponse terminateResponse;
    private AccountInfo accountInfo;
    private EditText answerField;
    private SelectedOption selectedQuestion;
    private TextView questionText, alreadyAvailText;

    /**
     * Shows the loading overlay, asks the server for the closure reasons and hides the overlay
     * when a reply arrives, whatever its status.
     */
    private void fetchTerminateData() {
        ApiRequest request = new ApiRequest(getActivity());
        loadingContainer.setVisibility(View.VISIBLE);

        request.fetchTerminateOptions(new ResponseCallback() {

            @Override
            public void onResponse(Object response) {
                loadingContainer.setVisibility(View.GONE);
                terminateResponse = (TerminateResponse) response;

                if (terminateResponse.status == ResultStatus.SUCCESS) {
                    // The flag is set only on SUCCESS, so after a failure or unknown status the
                    // next press of the submit button fetches again instead of opening the
                    // confirmation.
                    dataLoaded = 1;
                    populateOptions();

                } else if (terminateResponse.status == ResultStatus.FAILURE) {
                    AppUtils.showMessage(getActivity(), terminateResponse.message);

                } else {
                    AppUtils.showMessage(getActivity(), AppUtils.getString(getActivity(), R.string.SOMETHING_WENT_WRONG_MSG));
                }
            }
        });
    }

    /**
     * Fetches the screen texts as a raw JSON string, replacing accountInfo only when the status is
     * "Success", compared case-insensitively.
     */
    private void loadAccountInfo() {
        ApiRequest request = new ApiRequest(getActivity());
        loadingContainer.setVisibility(View.VISIBLE);
        request.fetchContent(new ResponseCallback() {

            @Override
            public void onResponse(Object response) {
                loadingContainer.setVisibility(View.GONE);
                try {
                    JSONObject mainObject = new JSONObject((String) response);
                    String status = mainObject.getString("status");

                    if (status.equalsIgnoreCase("Success")) {
                        JSONObject data = mainObject.getJSONObject("data");

                        accountInfo = AccountInfo.fromJson(data);

                    } else if (status.equalsIgnoreCase("FAILURE")) {
                        String message = AppUtils.getJsonString(mainObject, "message");
                        AppUtils.showMessage(getActivity(), message);
                    } else {
                        AppUtils.showMessage(getActivity(), AppUtils.getString(getActivity(), R.string.SOMETHING_WENT_WRONG_MSG));
                    }
                    // Runs after all three status branches, so on a failure the placeholder
                    // AccountInfo created in initViews is shown instead.
                    showAccountInfo();

                } catch (Exception e) {
                    // A reply that is not JSON, or lacks "status" or "data", ends here and
                    // showAccountInfo is skipped, so the layout's own texts stay.
                    AppUtils.logException(e);
                }
            }
        }, "accountClose");
    }

    /**
     * Copies the question, button label and HTML description from accountInfo into the views.
     */
    private void showAccountInfo() {
        questionText.setText(accountInfo.getQuestion());
        terminateButton.setText(accountInfo.getButtonText());

        // From API 24 the two-argument fromHtml is used with legacy mode; older devices only have
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            terminateText.setText(Html.fromHtml(accountInfo.getDescription(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            terminateText.setText(Html.fromHtml(accountInfo.getDescription()));
        }
    }

    /**
     * Binds the views and creates empty TerminateResponse, SelectedOption and AccountInfo objects
     * so the handlers have objects to read before any reply arrives.
     */
    private void initViews(View view) {
        terminateText = view.findViewById(R.id.txt_fragment_account_terminate_text);
        terminateText.setTypeface(AppUtils.getRegularTypeface(getActivity()));
        terminateButton = view.findViewById(R.id.btn_fragment_account_terminate_submit);
        terminateButton.setTypeface(AppUtils.getBoldTypeface(getActivity()));
        terminateResponse = new TerminateResponse();
        selectedQuestion = new SelectedOption();
        accountInfo = new AccountInfo();
        optionsGroup = view.findViewById(R.id.rg_fragment_account_terminate_alloptions);
        RelativeLayout mainContainer = view.findViewById(R.id.rl_fragment_account_terminate_layout);
        reactivateButton = view.findViewById(R.id.btn_fragment_account_reactivate_submit);
        reactivateContainer = view.findViewById(R.id.fl_fragment_account_reactivate_submit);
        reactivateContainer.setVisibility(View.GONE);
        loadingContainer = view.findViewById(R.id.fragment_account_terminate_container);
        // The answer field is built in code, not in the layout, and is attached to the reason
        // group only while a reason that needs input is checked.
        answerField = new EditText(getActivity());
        answerField.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        answerField.setVisibility(View.GONE);
        questionText = view.findViewById(R.id.txt_fragment_account_terminate_question);
        questionText.setVisibility(View.GONE);
        alreadyAvailText = view.findViewById(R.id.txt_fragment_account_terminate_alreadyavail);
        alreadyAvailText.setVisibility(View.GONE);
    }

    /**
     * Must run after initViews, because it attaches listeners to the fields bound there.
     */
    private void setListeners() {
        terminateButton.setOnClickListener(this);
        reactivateButton.setOnClickListener(this);
        optionsGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Stores the session singleton that the closure cleanup in onClick relies on.
     */
    private void loadSession() {
        session = SessionManager.getInstance(getActivity().getApplicationContext());
        UserDetails userDetails = session.getUserDetails();
        session.getUserProfile();

        if (userDetails != null) {
            String mEmail = userDetails.username;
        }
    }

    /**
     * Fills the screen after a successful reason fetch: reward texts, either the reactivate block
     * or the already-available notice, the question, and one radio button per reason.
     */
    public void populateOptions() {
        if (terminateResponse.getReward() != null) {
            // The reward arrives as a string; for example "12.5" is parsed to 12.5f and formatted
            // as currency with 2 decimals before it replaces %REWARD% in both texts.
            Float reward = Float.parseFloat(terminateResponse.getReward());
            String currencyReward = AppUtils.formatAmount(getActivity(), "currency", reward, 2);

            if (accountInfo.getReactivateText() != null) {
                reactivateButton.setText(accountInfo.getReactivateText().replace("%REWARD%", currencyReward));
            }

            if (accountInfo.getTerminateText() != null) {
                terminateText.setText(accountInfo.getTerminateText().replace("%REWARD%", currencyReward));
            }
        }

        // Compared case-insensitively, so "YES" also shows the reactivate button; any other value
        // shows the already-available text instead.
        if (terminateResponse.getAnswerRequired().equalsIgnoreCase("yes")) {
            reactivateContainer.setVisibility(View.VISIBLE);
        } else {
            alreadyAvailText.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                alreadyAvailText.setText(Html.fromHtml(accountInfo.getAlreadyAvailText(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                alreadyAvailText.setText(Html.fromHtml(accountInfo.getAlreadyAvailText()));
            }
        }
        questionText.setVisibility(View.VISIBLE);

        // totalQuestions is fixed at 1, so the outer loop runs a single pass.
        for (int i = 0, totalQuestions = 1; i < totalQuestions; i++) {

            if (terminateResponse.options != null) {

                for (int j = 0; j < terminateResponse.options.size(); j++) {
                    RadioButton rb = new RadioButton(getActivity());
                    // Each button takes the server's option id, and onCheckedChanged finds the
                    // chosen option by matching the checked id against these same ids.
                    rb.setId(terminateResponse.options.get(j).getId());
                    rb.setText(terminateResponse.options.get(j).getLabel());
                    rb.setTextSize(17.0f);
                    // Only the first reason starts checked, so a reason is already selected before
                    // the user touches the group.
                    if (j == 0) {
                        rb.setChecked(true);
                    }
                    optionsGroup.addView(rb);
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reset on every change so the flag reflects only the newly checked option, and a switch
        // away from a text reason hides the field below.
        inputRequired = 0;

        for (int i = 0; i < terminateResponse.options.size(); i++) {

            if (checkedId == terminateResponse.options.get(i).getId()) {
                selectedQuestion = terminateResponse.options.get(i);

                if (selectedQuestion.getInputFlag() == 1) {

                    // The visibility check keeps the field from being added twice when the user
                    // moves from one text reason to another.
                    if (answerField.getVisibility() == View.GONE) {
                        answerField.setVisibility(View.VISIBLE);

                        // The field is placed below the checked button; the rule is added to the
                        // shared params each time the field is attached.
                        answerLayoutParams.addRule(RelativeLayout.BELOW, group.getCheckedRadioButtonId());
                        optionsGroup.addView(answerField, answerLayoutParams);
                    }
                    inputRequired = 1;
                }
            }
        }

        // Clearing the text matters because the confirm step sends answerField's text, so an
        // earlier answer is not sent with a reason that needs none.
        if (inputRequired == 0) {
            answerField.setText("");
            answerField.setVisibility(View.GONE);

            // Removing the field from its parent lets the branch above add it again later without
            // the view already having a parent.
            if (answerField.getParent() != null) {
                ((ViewGroup) answerField.getParent()).removeView(answerField);
            }
        }
    }

    @Override
    public void onClick(View v) {

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showMessage(getActivity(), getString(R.string.INTERNET_NOT_FOUND_MSG));
            return;
        }

        switch (v.getId()) {

            case R.id.btn_fragment_account_terminate_submit:

                // The first press only loads the reasons; a later press, after a successful load,
                // asks for confirmation and sends the answer.
                if (dataLoaded == 0) {
                    // fetch the terminate question options first
                    fetchTerminateData();
                } else {
                    // since we've already fetched the terminate questions options,
                    // we will take the answers now.
                    AlertDialog.Builder alertBuilder =
                            new AlertDialog.Builder(getActivity());
                    alertBuilder.setTitle(getString(R.string.app_name));
                    alertBuilder.setIcon(R.drawable.ic_launcher);
                    alertBuilder.setMessage(getString(R.string.TERMINATE_ACCOUNT_QUESTION_STRING));

                    // Confirming shows a non-cancelable progress dialog and sends the ANSWER
                    // action with the selected reason's id and the current answer text.
                    alertBuilder.setPositiveButton(getString(R.string.TERMINATE_STRING),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    progressDialog = new ProgressDialog(getActivity());
                                    progressDialog.setIndeterminate(true);
                                    progressDialog.setCancelable(false);
                                    progressDialog.setMessage(
                                            getString(R.string.UPDATING_USER_INFO_LOADING_STRING));
                                    progressDialog.show();

                                    ApiRequest request = new ApiRequest(getActivity());

                                    request.sendPromptAction(new ResponseCallback() {
                                        @Override
                                        public void onResponse(Object result) {

                                            // The dialog is dismissed before the status is
                                            // checked, so it closes on every reply.
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }

                                            ApiResponse response = (ApiResponse) result;

                                            if (response.status == ResultStatus.SUCCESS) {
                                                AppUtils.showDialog(getActivity(),
                                                        getString(R.string.TERMINATE_SUCCESS_STRING),
                                                        new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                TwitterHelper twitterHelper = new TwitterHelper(getActivity());

                                                                // Social sign-out runs only where a token is stored,
                                                                // and each token is then set to null.
                                                                if (session.getLoginToken() != null) {
                                                                    FacebookHelper.getInstance(getActivity()).clearAll();
                                                                    session.setLoginToken(null);
                                                                }

                                                                if (session.getPushToken() != null) {
                                                                    twitterHelper.clear();
                                                                    session.setPushToken(null);
                                                                }

                                                                if (session.isLoggedIn()) {
                                                                    session.setLoggedIn(false);
                                                                }

                                                                // Wipes stored user data, profile, cache,
                                                                // preferences, settings and session so no account
                                                                // state survives the closure.
                                                                session.clearUserData();
                                                                session.clearProfile();
                                                                session.clearCache();
                                                                session.clearPreferences();
                                                                session.clearSettings();
                                                                session.clearSession();

                                                                // Resets the global user id and token as well, since
                                                                // they live outside the session store.
                                                                AppState.userId = 0;
                                                                AppState.authToken = "";
                                                                Intent intent = new Intent(getActivity(), SplashScreen.class);
                                                                // CLEAR_TOP plus finish() closes this screen, so
                                                                // Back does not return to the closed account.
                                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                dialog.cancel();
                                                                startActivity(intent);
                                                                getActivity().finish();
                                                            }
                                                        }, null);

                                            } else if (response.status == ResultStatus.FAILURE) {
                                                AppUtils.showMessage(getActivity(), response.message);

                                            } else {
                                                AppUtils.showMessage(getActivity(), getString(R.string.SOMETHING_WENT_WRONG_MSG));
                                            }
                                        }
                                    }, PromptAction.ANSWER, selectedQuestion.getId(), answerField.getText().toString());
                                }
                            });

                    alertBuilder.setNegativeButton(getString(R.string.CANCEL_STRING), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    alertBuilder.create();
                    alertBuilder.show();
                }
                break;

            // Reactivation needs no reason, so it sends REACTIVATE with option id 0 and an empty
            // answer right away, without confirmation.
            case R.id.btn_fragment_account_reactivate_submit:
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.UPDATING_USER_INFO_LOADING_STRING));
                progressDialog.show();

                ApiRequest request = new ApiRequest(getActivity());

                request.sendPromptAction(new ResponseCallback() {
                    @Override
                    public void onResponse(Object result) {

                        try {
                            // The dismissal is wrapped in try/catch so an exception from the
                            // dialog is printed and the reply is still handled.
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ApiResponse response = (ApiResponse) result;

                        if (response.status == ResultStatus.SUCCESS) {
                            // On success the server's own message is shown, the same as for
                            // FAILURE; other statuses show the generic error.
                            AppUtils.showMessage(getActivity(), response.message);

                        } else if (response.status == ResultStatus.FAILURE) {
                            AppUtils.showMessage(getActivity(), response.message);

                        } else {
                            AppUtils.showMessage(
                                    getActivity(), getString(R.string.SOMETHING_WENT_WRONG_MSG));
                        }
                    }

                }, PromptAction.REACTIVATE, 0, "");
                break;
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Views are bound and listeners set before the session and account info load, since the
        // load callback writes into those views.
        View fragmentView = inflater.inflate(R.layout.fragment_account_terminate, container, false);
        initViews(fragmentView);
        setListeners();
        loadSession();
        loadAccountInfo();
        return fragmentView;
    }
}
