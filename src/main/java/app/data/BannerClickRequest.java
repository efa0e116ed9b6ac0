/*
 * The constructor builds the request parameters once and keeps the shop link, and `execute` posts
 * those parameters to the shop-click endpoint. On the server's answer it either opens the link or
 * shows a message. `setShowProgress` has to be called before `execute` for a blocking progress
 * dialog to appear while the request runs. A second `execute` call sends the same parameters
 * again.
 */
package app.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.callback2.ApiEndpoints;
import app.callback2.HttpMethod;
import app.callback2.ResponseListener;
import app.net.http.params.KeyValue;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reports the click on a shop of the banner screen and, once the server has counted it, opens the
 * shop's link; a refused click shows the server's message.
 */
public class BannerClickRequest {

    private final Context context;
    /**
     * Filled only in the constructor, in a fixed order, and reused unchanged by every `execute`
     * call.
     */
    private final ArrayList<KeyValue> params = new ArrayList<>();
    private final String shopUrl;
    private boolean showProgress;

    public BannerClickRequest(Context context, int shopId, int userId, String type, String logo, String category,
                              String version, String platform, String url, String address, String city,
                              String postcode, String shopUrl) {
        this.context = context;
        this.shopUrl = shopUrl;
        params.add(new KeyValue("shopid", String.valueOf(shopId)));
        params.add(new KeyValue("userid", String.valueOf(userId)));
        params.add(new KeyValue("type", type));
        params.add(new KeyValue("logo", logo));
        params.add(new KeyValue("category", category));
        params.add(new KeyValue("version", version));
        params.add(new KeyValue("platform", platform));
        params.add(new KeyValue("url", url));
        params.add(new KeyValue("address", address));
        params.add(new KeyValue("city", city));
        params.add(new KeyValue("postcode", postcode));
        ApiEndpoints.initUrls();
    }

    /**
     * Only read when `execute` starts, so changing it later does not affect a request already
     * sent. It defaults to false, which means no dialog.
     */
    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void execute() {
        // The dialog exists only when the flag is set; otherwise it stays null, and the null
        // checks below skip every dialog step.
        final ProgressDialog progress = showProgress ? new ProgressDialog(context) : null;
        if (progress != null) {
            progress.setMessage(AppUtils.getString(context, R.string.REQUEST_LOADING_STRING));
            // The dialog cannot be cancelled, so it blocks the screen until the response callback
            // dismisses it.
            progress.setCancelable(false);
            progress.show();
        }
        ApiRequest.send(context, HttpMethod.POST, ApiEndpoints.shopClickUrl, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing, so it closes on the success, refusal and
                // error paths alike.
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                try {
                    JSONObject json = new JSONObject(response);
                    // The status is compared without regard to case, so "success" also opens the
                    // link. A body without "status" throws and ends in the generic message.
                    if (json.getString("status").equalsIgnoreCase("SUCCESS")) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shopUrl)));
                    } else {
                        AppUtils.showMessage(context, AppUtils.getJsonString(json, "message"));
                    }
                } catch (Exception e) {
                    // This is reached for malformed JSON, a missing status, or `startActivity`
                    // failing because no app can open the link.
                    AppUtils.showMessage(context, AppUtils.getString(context, R.string.SOMETHING_WENT_WRONG_MSG));
                }
            }
        });
    }
}
