/*
 * Opens the screen a deal link points to, chosen by its type string. "store" opens the shop detail
 * screen and "voucher" the deal detail screen, each given the id as an integer extra. "manual"
 * views the URL, and any other type does nothing.
 */
package app.notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velderen.right_menu.Shops.activities.ShopDetailActivity;
import com.velderen.right_menu.deals.activities.DealDetailActivity;

public class DealNavigator {
    private Context context;
    private String type = "";
    private String id = "";
    private String url = "";

    public DealNavigator(Context context, String type, String id, String url) {
        this.context = context;
        this.type = type;
        this.id = id;
        this.url = url;
    }

    public void open() {
        if(type == null || type.equals(""))
            return;

        if(type.equals("store")) {
            Intent intent = new Intent(context, ShopDetailActivity.class);
            // Integer.parseInt throws NumberFormatException when id is null or not a plain
            // integer, so "store" and "voucher" links need a numeric id; "manual" links never
            // parse it.
            intent.putExtra("StoreId", Integer.parseInt(id));
            context.startActivity(intent);
        } else if(type.equals("voucher")) {
            Intent intent = new Intent(context, DealDetailActivity.class);
            intent.putExtra("VoucherId", Integer.parseInt(id));
            context.startActivity(intent);
        } else if(type.equals("manual")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        }
    }

}
