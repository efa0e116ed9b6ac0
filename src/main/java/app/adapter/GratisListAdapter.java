/*
 * Shows gratis products with the shop row layout and ShopListAdapter.ShopHolder, so each row
 * behaves like a shop row and a tap opens ShopDetailActivity for the product's storeId. shopItems
 * and itemCount are public so the owner can change them and then notify the adapter.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.AppUtils;

import app.model.GratisDeal;

/** Rows of a gratis tab (the first itemCount products); a tap opens the product's shop. */
public class GratisListAdapter extends RecyclerView.Adapter<ShopListAdapter.ShopHolder> {

    private final Context context;
    public TaggedList<GratisDeal> shopItems;
    public int itemCount;

    public GratisListAdapter(Context context, TaggedList<GratisDeal> shopItems, int itemCount) {
        this.context = context;
        this.shopItems = shopItems;
        this.itemCount = itemCount;
    }

    @Override
    public ShopListAdapter.ShopHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShopListAdapter.ShopHolder(LayoutInflater.from(context).inflate(R.layout.shops_row_shop, parent, false));
    }

    @Override
    public void onBindViewHolder(ShopListAdapter.ShopHolder holder, int position) {
        GratisDeal item = shopItems.get(position);
        // The amount is formatted with the "currency" type and 2. valuation takes the place where
        // shop rows pass a rating out of ten, so the bar shows it halved.
        holder.bind(context, item.name, AppUtils.formatAmount(context, "currency", item.amount, 2), item.valuation, item.imageUrl, item.storeId);
    }

    @Override
    public int getItemCount() {
        // With itemCount 5 and 3 products the tab has 3 rows.
        return Math.min(itemCount, shopItems.size());
    }
}
