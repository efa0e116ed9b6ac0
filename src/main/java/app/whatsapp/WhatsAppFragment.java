/*
 * Loads a content page from the API, shows it in a web view or a message text, and then asks the
 * user in a dialog for a phone number to submit to the API. The order is fixed: onCreateView calls
 * loadContent, whose answer starts loadPhoneLabels, whose answer fills messages and opens the
 * phone dialog; pressing send then calls submitPhoneNumber. These requests share the
 * progressDialog field: each new dialog replaces it, and each callback dismisses whichever dialog
 * is current if it is showing. Web links tapped in the page open in a separate web display screen
 * under this fragment's title.
 */
package app.whatsapp;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.app.WebDisplayActivity;
import com.velderen.general.AppUtils;

import app.core.data.SessionManager;
import app.core.model.config.GeneralLanguage;
import app.callback2.ResponseCallback;
import app.data.ApiRequest;

import org.json.JSONObject;

public class WhatsAppFragment extends Fragment {
    /**
     * Read from the arguments in onCreate and passed to the web display screen for opened links;
     * null when no arguments were given.
     */
    private String title;
    /**
     * Starts as an empty instance so the dialog text getters have an object before the
     * translations arrive; the translation answer replaces it.
     */
    GeneralLanguage messages = new GeneralLanguage();
    ProgressDialog progressDialog;
    WebView webView;
    SessionManager session;
    TextView successMessage;

    public WhatsAppFragment() {

    }

    /**
     * Requests the dialog's label texts by a comma-separated list of quoted keys. The answer must
     * be a GeneralLanguage object; any other type throws on the cast, the exception is logged, and
     * no dialog appears.
     */
    private void loadPhoneLabels() {
        try {
            ApiRequest apiRequest = new ApiRequest(getActivity());
            apiRequest.fetchTranslations(new ResponseCallback() {
                @Override
                public void onResponse(Object data) {
                    try {
                        // The progress dialog may already be gone, since loadContent dismisses it
                        // right after starting this request.
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception ex) {
                            AppUtils.logException(ex);
                            return;
                        }
                    }
                    try {
                        messages = (GeneralLanguage) data;
                        showPhoneDialog();
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                }
            }, "'lbl_whatsapp_popup_topLabel','lbl_phone_number_format','lbl_whatsapp_popup_enterYourNumber','lbl_invalid_phonenumber'");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable progress dialog and sends the number. On the answer it shows the
     * server message for a Success or FAILURE status, compared without case, or a generic error
     * for any other status. A missing status or a non-JSON answer throws from getString or the
     * constructor and is only logged, so no message shows.
     */
    private void submitPhoneNumber(String phoneNumber) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(AppUtils.getString(getActivity(), R.string.REQUEST_LOADING_STRING));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        new ApiRequest(getActivity()).sendWhatsAppNumber(new ResponseCallback() {
            @Override
            public void onResponse(Object data) {
                String message = "";
                String responseData = (String) data;
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        AppUtils.logException(ex);
                        return;
                    }
                }
                try {
                    JSONObject response = new JSONObject(responseData);
                    String status = response.getString("status");
                    if (status.equalsIgnoreCase("Success")) {
                        message = AppUtils.getJsonString(response, "message");
                        AppUtils.showMessage(getActivity(), message);
                    } else if (status.equalsIgnoreCase("FAILURE")) {
                        message = AppUtils.getJsonString(response, "message");
                        AppUtils.showMessage(getActivity(), message);
                    } else {
                        AppUtils.showMessage(getActivity(), AppUtils.getString(getActivity(), R.string.SOMETHING_WENT_WRONG_MSG));
                    }
                } catch (Exception ex) {
                    AppUtils.logException(ex);
                }

            }
        }, phoneNumber);
    }

    /**
     * Builds a non-cancelable dialog prefilled with the user's stored phone number and the
     * translated texts, with the second description parsed as HTML. Cancel just closes it; send
     * validates the number first.
     */
    private void showPhoneDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.whatsapp_dialog);
        dialog.setCancelable(false);
        TextView description = (TextView) dialog.findViewById(R.id.txt_desc1);
        TextView description2 = (TextView) dialog.findViewById(R.id.txt_desc2);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btnSend = (Button) dialog.findViewById(R.id.btn_send);
        EditText mobNumber = (EditText) dialog.findViewById(R.id.edit_mob_no);
        String phoneDescription = messages.getDialogTitle();
        session = SessionManager.getInstance(getActivity());
        mobNumber.setText(session.getUserProfile().getPhoneNumber());
        description.setText(phoneDescription);
        description2.setText(Html.fromHtml(messages.getDialogDescription()));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = "";
                if (mobNumber.getText().toString().trim().isEmpty()) {
                    mobNumber.setError(messages.getEmptyNumberError());
                    mobNumber.requestFocus();
                } else if ((mobNumber.getText().toString().trim().length() < 8) || (mobNumber.getText().toString().trim().length() > 15)) {
                    mobNumber.setError(messages.getInvalidNumberError());
                    mobNumber.requestFocus();
                } else {
                    // The trimmed text is sent, as the checks measured it.
                    phoneNumber = mobNumber.getText().toString().trim();
                    submitPhoneNumber(phoneNumber);
                    // The dialog closes only after a valid number is sent; on an error it stays
                    // open with focus on the field.
                    dialog.dismiss();
                }

            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Requests the content named "whatsapp" behind a non-cancelable progress dialog.
     */
    private void loadContent() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(AppUtils.getString(getActivity(), R.string.REQUEST_LOADING_STRING));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        new ApiRequest(getActivity()).fetchContent(new ResponseCallback() {
            @Override
            public void onResponse(Object data) {
                String message = "";
                String responseData = (String) data;
                try {
                    // The phone labels are requested before the answer is parsed, so the dialog
                    // still appears when the parsing below throws.
                    loadPhoneLabels();

                    try {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // a JSON answer carries a status, anything else is HTML for the web view
                    if (AppUtils.isJson(responseData)) {
                        JSONObject response = new JSONObject(responseData);
                        String status = response.getString("status");
                        if (status.equalsIgnoreCase("Success")) {
                            message = AppUtils.getJsonString(response, "message");
                            // A Success answer shows its message in the page's text view rather
                            // than as a popup.
                            successMessage.setText(message);
                        } else if (status.equalsIgnoreCase("FAILURE")) {
                            message = AppUtils.getJsonString(response, "message");
                            AppUtils.showMessage(getActivity(), message);
                        } else {
                            AppUtils.showMessage(getActivity(), AppUtils.getString(getActivity(), R.string.SOMETHING_WENT_WRONG_MSG));
                        }
                    } else {
                        // With no base URL the HTML is shown as given; links tapped in it go
                        // through the client below.
                        webView.loadDataWithBaseURL(null, responseData, "text/html", "UTF-8", null);
                    }

                } catch (Exception ex) {
                    AppUtils.logException(ex);
                }

            }
        }, "whatsapp");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_whatsapp, container, false);
        successMessage = (TextView) view.findViewById(R.id.successMsgTxt);
        webView = (WebView) view.findViewById(R.id.wtsp_webview_id);
        // The client is set before any content loads, so every tapped link is routed through it.
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptEnabled(true);
        loadContent();
        return view;
    }

    /**
     * Sends http and https links to the web display screen and returns true, so the web view does
     * not load them itself; any other link, or an exception, returns false and the web view
     * handles the link.
     */
    WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    Intent detailPage = new Intent(getActivity(), WebDisplayActivity.class);
                    detailPage.putExtra("url", url);
                    detailPage.putExtra("title", title);
                    startActivity(detailPage);
                    return true;
                }
                return false;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }

        }

        // Android calls this request-based overload from Android N on, and the string overload on
        // older versions; both act alike.
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            try {

                String url = request.getUrl().toString();
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    Intent detailPage = new Intent(getActivity(), WebDisplayActivity.class);
                    detailPage.putExtra("url", url);
                    detailPage.putExtra("title", title);
                    startActivity(detailPage);
                    return true;
                }
                return false;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }

        }
    };

}
