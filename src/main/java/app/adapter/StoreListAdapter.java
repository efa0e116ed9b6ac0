/*
 * BaseAdapter that renders search-result stores with the same shops_row_shop layout as
 * ShopListAdapter. It looks the views up on each call instead of through a holder, and sets no
 * click handler of its own. Rows are capped at count, and ids are storeIds.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;
import com.velderen.general.ImageUtils;

import app.model.Shop;

import java.util.ArrayList;

/** The stores found by a search, as list rows (the first count stores). */
public class StoreListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<Shop> stores;
    private final int count;

    public StoreListAdapter(Context context, ArrayList<Shop> stores, int count) {
        this.context = context;
        this.stores = stores;
        this.count = count;
    }

    @Override
    public int getCount() {
        // With count 3 and 8 stores the list has 3 rows.
        return Math.min(count, stores.size());
    }

    @Override
    public Object getItem(int position) {
        return stores.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the store's storeId, so a list click listener receives it directly.
        return stores.get(position).storeId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.shops_row_shop, parent, false);
        Shop store = stores.get(position);
        ((TextView) view.findViewById(R.id.shops_row_name)).setText(store.name);
        ((TextView) view.findViewById(R.id.shops_row_cashback)).setText(store.cashbackText());
        ((RatingBar) view.findViewById(R.id.shops_row_rating)).setRating(store.rating / 2);
        new ImageUtils().loadImage(R.drawable.empty_frame, store.imageUrl, (ImageView) view.findViewById(R.id.shops_row_image), context);
        return view;
    }
}
