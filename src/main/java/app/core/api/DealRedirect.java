package app.core.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.callback2.ApiEndpoints;
import app.callback2.HttpMethod;
import app.callback2.ResponseListener;
import app.data.ApiRequest;
import app.net.http.params.KeyValue;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The way out to a shop from a deal, voucher, daily deal or home cashback: reports the click
 * (who, what, which store, the cashback shown) and, once the server has counted it, opens the
 * link; a refused click shows the server's message.
 */
public class DealRedirect {

    private final Context context;
    private final String url;
    private final ArrayList<KeyValue> params = new ArrayList<>();
    private Activity finishAfter;

    public DealRedirect(Context context, String imageUrl, int userId, String type, int id, int storeId, String deviceId,
                        String platform, String url, String name, String cashback, String cashbackType, String link) {
        this.context = context;
        // Only url is opened; link is just reported to the server with the click.
        this.url = url;
        params.add(new KeyValue("userid", String.valueOf(userId)));
        params.add(new KeyValue("type", type));
        params.add(new KeyValue("id", String.valueOf(id)));
        params.add(new KeyValue("storeid", String.valueOf(storeId)));
        params.add(new KeyValue("deviceid", deviceId));
        params.add(new KeyValue("platform", platform));
        params.add(new KeyValue("name", name));
        params.add(new KeyValue("image", imageUrl));
        params.add(new KeyValue("cashback", cashback));
        params.add(new KeyValue("cashbacktype", cashbackType));
        params.add(new KeyValue("link", link));
        // ApiEndpoints is initialised here, before open() reads dealClickUrl.
        ApiEndpoints.initUrls();
    }

    public void open() {
        // Every call posts the click again; the link opens only after the server answers.
        ApiRequest.send(context, HttpMethod.POST, ApiEndpoints.dealClickUrl, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Compared without case. A missing status, a body that is not JSON, or a
                    // failure to start the viewer all end in the generic message.
                    if (json.getString("status").equalsIgnoreCase("SUCCESS")) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        // Set only by openWithExtras; a plain open() leaves the current screen
                        // open.
                        if (finishAfter != null) {
                            finishAfter.finish();
                        }
                    } else {
                        AppUtils.showMessage(context, AppUtils.getJsonString(json, "message"));
                    }
                } catch (Exception e) {
                    AppUtils.showMessage(context, AppUtils.getString(context, R.string.SOMETHING_WENT_WRONG_MSG));
                }
            }
        });
    }

    /** Opens the link from a screen shown on the way (the voucher code), which then closes. */
    public void openWithExtras(Bundle extras, Activity activity) {
        // Set before the request is sent, so the response sees it.
        finishAfter = activity;
        open();
    }
}
