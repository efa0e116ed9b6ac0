/*
 * Shows referral text loaded from the server and offers four ways to share a personal referral
 * link. onCreateView binds the views, starts loadReferral and builds shareUrl from
 * AppState.userId. loadReferral shows a blocking progress dialog, fetches content under the key
 * "cashboost" and, on success, maps the JSON data to ReferralInfo and renders its heading and
 * description as HTML. The email, Twitter, Facebook and messaging-app buttons each read shareUrl
 * when clicked, so the link is already set by the time the view is returned.
 */
package app.ui.promo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;

import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.data.ApiRequest;

import app.core.data.SessionManager;
import app.core.share.FacebookHelper;
import app.core.share.TwitterHelper;

import org.json.JSONObject;

public class ReferralFragment extends Fragment {

    private Context context;
    private TextView headingView, detailView;
    /**
     * Holds the last parsed referral text; it stays null until a Success response arrives.
     */
    ReferralInfo referralInfo;
    /**
     * Static, so a newer instance's dialog replaces the one an older instance showed; the callback
     * dismisses whichever dialog the field holds when the response arrives.
     */
    public static ProgressDialog progressDialog;

    private void loadReferral() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(AppUtils.getString(context, R.string.REQUEST_LOADING_STRING));
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the dialog stays on screen until the response callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        ApiRequest request = new ApiRequest(getActivity());
        request.fetchContent(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                // The dialog is dismissed before parsing, so it closes on every response,
                // including ones that fail to parse.
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }catch (Exception ex){
                    try{
                        ex.printStackTrace();
                    }catch(Exception e){
                        AppUtils.logException(e);
                        return;
                    }
                }

                try {
                    // The response is expected as a JSON string with a status field; a missing key
                    // or a non-String response throws and lands in the catch below, which only
                    // logs.
                    JSONObject root = new JSONObject((String) response);
                    String status = root.getString("status");
                    // Status is compared case-insensitively: Success fills the two texts, FAILURE
                    // shows the server's message field, and any other value shows the generic
                    // error string.
                    if (status.equalsIgnoreCase("Success")) {
                        JSONObject data = root.getJSONObject("data");
                        referralInfo = ReferralInfo.fromJson(data);
                        // Html.fromHtml lets the server send markup in the heading and
                        // description.
                        headingView.setText(Html.fromHtml(referralInfo.getHeading()));
                        detailView.setText(Html.fromHtml(referralInfo.getDescription()));
                    }else if(status.equalsIgnoreCase("FAILURE")){
                        String message = AppUtils.getJsonString(root, "message");
                        AppUtils.showMessage(getActivity(), message);
                    }else{
                        AppUtils.showMessage(getActivity(), AppUtils.getString(context,R.string.SOMETHING_WENT_WRONG_MSG));
                    }
                } catch (Exception ex) {
                    AppUtils.logException(ex);
                }
            }
        }, "cashboost");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.sort_button_shop).setVisible(false);
        menu.findItem(R.id.menu_button_crown).setVisible(false);
    }

    String shareUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refferel_main, container, false);
        // Declared final so the click listeners below can read the session.
        final SessionManager userSession = SessionManager.getInstance(getActivity().getApplicationContext());
        setHasOptionsMenu(true);
        context = getActivity();
        headingView = (TextView) view.findViewById(R.id.refferlheadingtext);
        detailView = (TextView) view.findViewById(R.id.refferldetailtext);
        final Button emailbutton = (Button) view.findViewById(R.id.refferelemailbutton);
        final Button twitterbutton = (Button) view.findViewById(R.id.reffereltwitterbutton);
        final Button whatsappbutton = (Button) view.findViewById(R.id.refferelwhatsappbutton);
        final Button facebookbutton = (Button) view.findViewById(R.id.refferelfaceboookbutton);
        loadReferral();

        // Derived from the user id: for userId 1 the path ends in (1 + 4000) * 5 =
        // 20005.
        shareUrl = "https://www.rewardportal.example/u/" + (AppState.userId + 4000) * 5;
        facebookbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email, Twitter and Facebook buttons first check connectivity and show the
                // no-internet message instead of sharing when offline.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    String shareText = AppUtils.getString(context, R.string.SHARED_VIA_REFFEREL_STRING);
                    // The share message is set on the helper singleton before shareLink is called
                    // on it.
                    FacebookHelper.getInstance(getActivity()).setShareMessage(shareText);
                    if (userSession.getAuthToken() != null) {
                        String caption = "rewardportal.example";
                        String description = "https://www.rewardportal.example";
                        String shareLink = AppUtils.getString(context, R.string.REFERRAL_SHARED_STRING);
                        FacebookHelper.getInstance(getActivity()).shareLink(caption,shareLink,description,shareUrl,"https://www.bonusstore.example/templates/default/assets/logo-icon.png");
                    } else {
                        String caption = "rewardportal.example";
                        String description = "https://www.rewardportal.example";
                        String shareLink = AppUtils.getString(context, R.string.REFERRAL_SHARED_STRING);
                        FacebookHelper.getInstance(getActivity()).shareLink(caption,shareLink,description,shareUrl,"https://www.bonusstore.example/templates/default/assets/logo-icon.png");
                    }
                } else {
                    AppUtils.showMessage(getActivity(),AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));
                }
            }
        });
        twitterbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    // The tweet text is the referral string followed by a space and shareUrl.
                    new TwitterHelper(getActivity()).share(AppUtils.getString(context, R.string.REFERRAL_SHARED_STRING) + " " + shareUrl, AppUtils.getString(context, R.string.SHARED_VIA_REFFEREL_STRING));
                } else {
                    AppUtils.showMessage(getActivity(),AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));
                }
            }
        });
        emailbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    Intent Email = new Intent(Intent.ACTION_SEND);
                    // The message/rfc822 type limits the chooser to apps that handle email.
                    Email.setType("message/rfc822");
                    Email.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                    Email.putExtra(Intent.EXTRA_SUBJECT, AppUtils.getString(context, R.string.EMAIL_REFERRAL_SUBJECT_STRING));
                    // The body is built from the template string, shareUrl and the session user's
                    // profile name, so getUserProfile has to return a profile here.
                    String emailBody = AppUtils.formatEmailBody(AppUtils.getString(context, R.string.EMAIL_BODY_STRING),shareUrl, userSession.getUserProfile().getName());
                    Email.putExtra(Intent.EXTRA_TEXT, emailBody);
                    startActivity(Intent.createChooser(Email, AppUtils.getString(context, R.string.EMAIL_CLIENT_SELECT_STRING)));
                } else {
                    AppUtils.showMessage(getActivity(),AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));
                }

            }
        });
        whatsappbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text sent is two spaces followed by shareUrl.
                String msg = "  " + shareUrl;
                // A launch intent for the package means the app is installed; without one only an
                // error message is shown. This button makes no connectivity check.
                boolean installed = getActivity().getPackageManager().getLaunchIntentForPackage("com.whatsapp") != null;
                if (installed) {
                    Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                    whatsappIntent.setType("text/plain");
                    // setPackage restricts the send intent to that one app, so the chooser offers
                    // only it.
                    whatsappIntent.setPackage("com.whatsapp");
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, msg);
                    startActivity(Intent.createChooser(whatsappIntent, "Share with"));
                } else {
                    AppUtils.showMessage(getActivity(),AppUtils.getString(context, R.string.WHATS_APP_ERROR));
                }
            }
        });
        return view;
    }
}
