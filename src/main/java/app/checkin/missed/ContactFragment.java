/*
 * Lets the user pick a contact topic and send a short message to the server. On view creation the
 * views are bound, the topic list is fetched and filtered to entries whose page is "contact", and
 * the names fill a spinner while parallel arrays keep each name's id. A tap on submit checks the
 * network and the message length, then maps the selected name back to its id. The message and
 * topicId fields carry both values to submitContact, which sends them with the user's id and
 * stored password and shows the server's reply.
 */
package app.checkin.missed;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;
import com.velderen.general.ResultStatus;

import app.data.ApiRequest;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.model.ApiResponse;
import app.model.ContactTopic;
import app.model.UserProfile;
import app.core.data.SessionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactFragment extends Fragment implements View.OnClickListener {
    Spinner topicSpinner;
    /**
     * Topics of the latest successful loadTopics; each success refills the list.
     */
    ArrayList<ContactTopic> topics = new ArrayList<>();
    /**
     * Spinner labels built by populateTopics; index i matches topicIds[i], and both stay null
     * until the first successful topic load.
     */
    String[] topicNames;
    String[] topicIds;
    /**
     * Set by onClick and read by submitContact; keeps its previous value, initially null, when the
     * selected name matches no entry.
     */
    String topicId;
    String message;

    /**
     * Created in bindViews; loadTopics records only the outcome status and failure message of the
     * topic request here.
     */
    ApiResponse response;

    TextView topicLabel;

    TextView titleLabel;

    TextView reportLabel;

    EditText reportInput;

    LinearLayout progressContainer;

    private ProgressBar progressBar;

    Button submitButton;


    private void applyTypefaces() {
        topicLabel.setTypeface(AppUtils.getBoldTypeface(getActivity()));
        titleLabel.setTypeface(AppUtils.getRegularTypeface(getActivity()));
        reportLabel.setTypeface(AppUtils.getBoldTypeface(getActivity()));
        reportInput.setTypeface(AppUtils.getRegularTypeface(getActivity()));
        submitButton.setTypeface(AppUtils.getBoldTypeface(getActivity()));
    }


    /**
     * Populate spinner with data after fetching from server
     */
    private void populateTopics() {
        // Both arrays are rebuilt from the same list in the same order, so a spinner position, a
        // name index and an id index all refer to one topic.
        topicNames = new String[topics.size()];
        for (int i = 0; i < topics.size(); i++) {

            topicNames[i] = topics.get(i).name;
        }
        topicIds = new String[topics.size()];
        for (int i = 0; i < topics.size(); i++) {
            // Numeric ids are turned into strings, e.g. id 7 becomes "7", because topicId, which
            // the submit call sends, is held as text.
            topicIds[i] = topics.get(i).id + "";
        }

        // With no topics the spinner's adapter is left unchanged, so the spinner keeps whatever it
        // showed before.
        if (topicNames.length > 0) {
            ArrayAdapter<String> subdivisionsDataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, topicNames);
            subdivisionsDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            topicSpinner.setAdapter(subdivisionsDataAdapter);
        }

    }


    /**
     * Sends the contact message of the current user to the server and shows the result
     */
    private void submitContact() {
        // The in-memory user is preferred and the session's stored profile is the fallback; with
        // neither, the user gets an alert and nothing is sent.
        UserProfile currentUser = AppState.currentUser;
        if (currentUser == null) {
            SessionManager session = SessionManager.getInstance(getActivity());
            currentUser = session.getUserProfile();
        }

        if (currentUser != null) {
            String userid = String.valueOf(currentUser.getUserId());
            // The password comes from the session's saved user details, not from the profile, and
            // is sent along with the message.
            String password = SessionManager.getInstance(getActivity()).getUserDetails().password;

            ApiRequest apiRequest = new ApiRequest(getActivity());
            apiRequest.sendContactMessage(new ResponseCallback() {
                @Override
                public void onResponse(Object data) {
                    // This local response shadows the field, so the send result is read from the
                    // callback's own object. Success and failure both show the server's message;
                    // any other status shows the generic error text.
                    ApiResponse response = (ApiResponse) data;
                    if (response.status == ResultStatus.SUCCESS)
                        AppUtils.showMessage(getActivity(), response.message);
                    else if (response.status == ResultStatus.FAILURE)
                        AppUtils.showMessage(getActivity(), response.message);
                    else
                        AppUtils.showMessage(getActivity(), AppUtils.getString(getActivity(), R.string.SOMETHING_WENT_WRONG_MSG));
                }
            }, AppState.userId, userid, message, topicId, password, AppUtils.getString(getActivity(), R.string.app_name));
        } else {
            AppUtils.showAlert(getActivity(), AppUtils.getString(getActivity(), R.string.SOMETHING_WENT_WRONG_MSG));
        }
    }


    /**
     * Loads the contact topics from the server and updates the view
     */
    private void loadTopics() {
        // Without a network only a toast is shown; the progress view stays hidden and the spinner
        // is not filled.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            ApiRequest apiRequest = new ApiRequest(getActivity());
            progressContainer.setVisibility(View.VISIBLE);
            apiRequest.getContactTopics(new ResponseCallback() {
                @Override
                public void onResponse(Object data) {
                    // The progress view is hidden first so it disappears whatever the outcome,
                    // including parse errors.
                    progressContainer.setVisibility(View.GONE);
                    try {
                        String stringResponse = (String) data;
                        JSONObject rootObject = new JSONObject(stringResponse);
                        if (rootObject.getString("status").equalsIgnoreCase("Success")) {
                            response.status = ResultStatus.SUCCESS;
                            JSONArray dataArray = rootObject.getJSONArray("data");
                            // Old topics are dropped only after a Success status, so a failed
                            // reload keeps the previous list.
                            topics.clear();
                            for (int index = 0; index < dataArray.length(); index++) {
                                ContactTopic topic = new ContactTopic();
                                JSONObject jsonObject = dataArray.getJSONObject(index);
                                // Only entries whose page is "contact", in any letter case, become
                                // topics; a reply with ten entries of which three are contact
                                // pages yields three spinner items.
                                if (jsonObject.getString("page").equalsIgnoreCase("contact")) {
                                    topic.id = jsonObject.getInt("natureId");
                                    topic.name = jsonObject.getString("name");
                                    jsonObject.getString("page");
                                    topics.add(topic);
                                }
                            }
                            populateTopics();
                        } else if (rootObject.getString("status").equalsIgnoreCase("Failure")) {
                            response.status = ResultStatus.FAILURE;
                            response.message = AppUtils.getJsonString(rootObject, "message");
                            AppUtils.showMessage(getActivity(), response.message);
                        } else {
                            response.status = ResultStatus.SOME_THING_WENT_WRONG;
                            AppUtils.showMessage(getActivity(), AppUtils.getString(getActivity(), R.string.SOMETHING_WENT_WRONG_MSG));
                        }
                    } catch (Exception e) {
                        // Malformed JSON or a missing key ends here: the error is logged but,
                        // unlike the other branches, no message is shown to the user.
                        response.status = ResultStatus.SOME_THING_WENT_WRONG;
                        AppUtils.logException(e);
                    }
                }
            });
        } else {
            AppUtils.showMessage(getActivity(), AppUtils.getString(getActivity(), R.string.INTERNET_NOT_FOUND_MSG));

        }
    }


    /**
     * Bind view with fragment
     */
    private void bindViews(View view) {
        topicSpinner = (Spinner) view.findViewById(R.id.sp_fragment_help_contact_topic);
        topicLabel = (TextView) view.findViewById(R.id.fragment_help_contact_topic_string);
        titleLabel = (TextView) view.findViewById(R.id.fragment_help_contact_title_string);
        reportLabel = (TextView) view.findViewById(R.id.fragment_help_contact_report_string);
        reportInput = (EditText) view.findViewById(R.id.fragment_help_contact_report_edit_text);
        submitButton = (Button) view.findViewById(R.id.fragment_help_contact_submit_button);
        progressContainer = (LinearLayout) view.findViewById(R.id.fragment_help_contact_progress_container);
        // response must exist before loadTopics runs, because its callback writes the status into
        // it.
        response = new ApiResponse();
        progressBar = (ProgressBar) view.findViewById(R.id.fragment_help_contact_progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
    }


    public static Fragment newInstance() {
        return new ContactFragment();
    }


    private void setListeners() {
        submitButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // The text is trimmed before the length check, so "  hi  " counts as 2 characters and
            // is rejected; 3 to 500 characters inclusive pass.
            message = reportInput.getText().toString().trim();
            if (message.length() < 3 || message.length() > 500) {
                reportInput.setError(AppUtils.getString(getActivity(), R.string.CONTACT_US_MESSAGE_LENGTH_STRING));
            } else {
                String selectedTopic = "";
                try {
                    selectedTopic = topicSpinner.getSelectedItem().toString();
                    // The selected label is mapped back to its id by a case-insensitive name
                    // search; with duplicate names the last match wins.
                    for (int i = 0; i < topicNames.length; i++) {
                        if (selectedTopic.equalsIgnoreCase(topicNames[i])) {
                            topicId = topicIds[i];
                        }
                    }
                } catch (Exception ex) {
                    AppUtils.logException(ex);
                }
                submitContact();
            }
        } else {
            AppUtils.showMessage(getActivity(), AppUtils.getString(getActivity(), R.string.INTERNET_NOT_FOUND_MSG));
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must run first, because loadTopics and setListeners use the bound views and
        // the response object it creates.
        View view = inflater.inflate(R.layout.fragment_help_contact, container, false);
        bindViews(view);
        loadTopics();
        setListeners();
        applyTypefaces();
        return view;
    }
}
