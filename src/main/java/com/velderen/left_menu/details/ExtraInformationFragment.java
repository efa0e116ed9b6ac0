/*
 * Fetches a list of extra questions from the server, shows them in a list, and posts the user's
 * answers back. onCreateView looks up the views, wires the submit button and starts the fetch, in
 * that order, because the fetch callback uses the fields that setupViews fills. A successful fetch
 * fills the static result list with one answer string per question and passes the questions to a
 * QuestionAdapter. onClick reads result, builds a JSON object keyed by one-based position and
 * posts it, showing a blocking progress dialog until the reply arrives.
 */
package com.velderen.left_menu.details;

import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.AppUtils;
import com.velderen.general.ResultStatus;

import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.data.ApiRequest;
import app.model.ApiResponse;
import app.model.QuestionItem;
import app.core.adapter.list.QuestionAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtraInformationFragment extends Fragment implements View.OnClickListener {
    Button submitButton;
    ListView listView;
    LinearLayout container;
    String answersJson;
    /**
     * Holds one entry per fetched question, in list order, and an empty string marks an unanswered
     * question. It is public and static, so it is shared across instances and replaced on each
     * successful fetch.
     */
    public static TaggedList<String> result;
    private ProgressBar progressBar;
    /**
     * The submit flow shows this dialog and the response callback dismisses it.
     */
    public static ProgressDialog progressDialog;
    private TextView detailText;


    private void fetchExtraInformation() {

        // Made visible while the fetch runs. The offline branch and the response callback each
        // hide it again.
        container.setVisibility(View.VISIBLE);

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            container.setVisibility(View.GONE);
            AppUtils.showAlert(getActivity(), AppUtils.getString(getActivity(), R.string.INTERNET_NOT_FOUND_MSG));
            return;
        }

        new ApiRequest(getActivity()).fetchExtraQuestions(new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                // The fetch callback is trusted to deliver a TaggedList of questions whose
                // status carries the outcome and message carries a failure message.
                TaggedList<QuestionItem> list = (TaggedList<QuestionItem>) result;
                container.setVisibility(View.GONE);
                ResultStatus status = list.status;
                if (status == ResultStatus.SUCCESS) {
                    populateList(list);
                    // Submit stays hidden when the list is empty, so it only appears once at least
                    // one question has been loaded into result.
                    if (list.size() != 0)
                        submitButton.setVisibility(View.VISIBLE);
                } else if (status == ResultStatus.FAILURE) {
                    AppUtils.showAlert(getActivity(), list.message);
                } else {
                    AppUtils.showAlert(getActivity(), AppUtils.getString(getActivity(), R.string.SOMETHING_WENT_WRONG_MSG));
                }
            }
        });
    }

    private void setupViews(View v) {

        submitButton = (Button) v.findViewById(R.id.btn_fragment_extra_information_submit);
        submitButton.setVisibility(View.GONE);
        listView = (ListView) v.findViewById(R.id.lv_fragment_extra_information_List);
        container = (LinearLayout) v.findViewById(R.id.fragment_extra_information_container);
        progressBar = (ProgressBar) v.findViewById(R.id.fragment_extra_information_progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(),
                R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        detailText = (TextView) v.findViewById(R.id.txt_fragment_extra_information_detail);

        // The amount shown in the detail text depends on which app build is running
        float confAmt;
        // The app name is compared ignoring case. A match picks 0.15 and any other name picks 0.1,
        // and the chosen value is formatted with two decimals into the detail template.
        if(AppUtils.getString(getContext(), R.string.app_name).equalsIgnoreCase("CashbackEarners.ca")){
            confAmt= 0.15f;
        }
        else {
            confAmt = 0.1f;
        }

        detailText.setText(String.format(AppUtils.getString(getActivity(), R.string.extrainformationdetailtext),
                AppUtils.formatAmount(getActivity(), "", confAmt, 2)));

    }

    private void bindListeners() {

        submitButton.setOnClickListener(this);
    }

    private void populateList(TaggedList<QuestionItem> list) {
        int length = list.size();
        result = new TaggedList<>();
        for (int i = 0; i < length; i++) {
            // An empty answer and one equal to the select-option placeholder both count as
            // unanswered and are stored as empty, so onClick refuses to submit until the user
            // changes them.
            if (list.get(i).answer.equalsIgnoreCase("") || list.get(i).answer.equalsIgnoreCase(getString(R.string.SELECT_OPTION_TEXTFIELD_STRIG))) {
                result.add("");
            } else {
                result.add(list.get(i).answer);
            }
        }

        QuestionAdapter questionAdapter = new QuestionAdapter(getActivity(), list);
        listView.setAdapter(questionAdapter);
        listView.setDividerHeight(0);
    }

    @Override
    public void onClick(View v) {
        // Keys are one-based positions, so an answer list of ["Yes", "No"] becomes
        // {"1":"Yes","2":"No"}.
        JSONObject answers = new JSONObject();
        int length = result.size();

        for (int i = 0; i < length; i++) {
            try {
                // The first blank answer stops the loop and shows a message, so nothing is sent.
                // Any answers already added to the object are discarded.
                if (result.get(i).equalsIgnoreCase("")) {
                    AppUtils.showMessage(this.getActivity(), "Please Answer All Questions Before Submit");
                    return;
                }
                answers.putOpt((i + 1) + "", result.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        answersJson = answers.toString();

        ApiRequest apiRequest = new ApiRequest(getActivity());

        progressDialog = new ProgressDialog(getActivity());

        progressDialog.setMessage(getString(R.string.AUTHENTICATION_LOADING_STRING));
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss it and tap submit again while a request is in
        // flight.
        progressDialog.setCancelable(false);

        progressDialog.show();

        // The connectivity check runs after the dialog is shown, so the offline branch must cancel
        // the dialog before alerting.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            progressDialog.cancel();
            AppUtils.showAlert(getActivity(), AppUtils.getString(getActivity(), R.string.INTERNET_NOT_FOUND_MSG));
            return;
        }

        apiRequest.submitExtraAnswers(new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                ApiResponse apiResponse = (ApiResponse) result;
                // Dismissal is wrapped so that an exception from it is only printed and the
                // outcome alert below still runs.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                switch (apiResponse.status) {

                    case SUCCESS:
                        AppUtils.showAlert(getActivity(), getString(R.string.ACCOUNT_UPDATE_STRING));
                        break;
                    // FAILURE and the database error both show the server's message. Any other
                    // status shows the generic error string.
                    case FAILURE:
                    case DATABASE_SOME_THING_WENT_WRONG:
                        AppUtils.showAlert(getActivity(), apiResponse.message);
                        break;
                    default:
                        AppUtils.showAlert(getActivity(), getString(R.string.SOMETHING_WENT_WRONG_MSG));
                        break;
                }

            }
        }, answersJson);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here, since the fragment manager attaches the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_extra_information, container, false);
        setupViews(view);
        bindListeners();
        fetchExtraInformation();
        return view;
    }


}
