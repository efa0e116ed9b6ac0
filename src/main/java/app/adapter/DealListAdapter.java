/*
 * RecyclerView adapter for the daily deals that reuses DealsAdapter.DealHolder for its rows. deals
 * and displayCount are public, so the owner can swap the list or raise the count and then call
 * refresh to redraw. A tap starts WelriMexDetail with the deal's fields copied into extras under
 * fixed keys, plus the itemType given at construction. The transition then slides in when the
 * context is an Activity.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;
import com.velderen.helper.TransitionUtils;
import com.velderen.right_menu.daily_deals.activities.WelriMexDetail;

import app.client.adapter.deals.DealsAdapter;
import app.model.Deal;

/**
 * Rows of the daily deals (the first displayCount deals); a tap opens the deal's detail screen
 * with the deal in the extras and the list's item type.
 */
public class DealListAdapter extends RecyclerView.Adapter<DealsAdapter.DealHolder> {

    private final Context context;
    private final String itemType;
    public TaggedList<Deal> deals;
    public int displayCount;

    public DealListAdapter(Context context, TaggedList<Deal> deals, int displayCount, String itemType) {
        this.context = context;
        this.deals = deals;
        this.displayCount = displayCount;
        this.itemType = itemType;
    }

    /**
     * Redraws every row through notifyDataSetChanged, which is needed after deals or displayCount
     * change because no finer change notices are sent.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public DealsAdapter.DealHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DealsAdapter.DealHolder(LayoutInflater.from(context).inflate(R.layout.deals_row_deal, parent, false));
    }

    @Override
    public void onBindViewHolder(DealsAdapter.DealHolder holder, int position) {
        // deal is final so the click listener below captures this row's deal. The listener is
        // replaced on every bind, so a recycled holder never opens the deal it showed before.
        final Deal deal = deals.get(position);
        holder.bind(context, deal);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key strings, including their mixed casing such as oldPrice beside Name, are
                // the contract with whatever reads these extras, so change them only together with
                // the reader.
                Intent intent = new Intent(context, WelriMexDetail.class);
                intent.putExtra("Name", deal.name);
                intent.putExtra("UrlKey", deal.urlKey);
                intent.putExtra("Details", deal.details);
                intent.putExtra("StoreId", deal.storeId);
                intent.putExtra("Cashback", deal.cashback);
                intent.putExtra("ImageUrl", deal.imageUrl);
                intent.putExtra("oldPrice", deal.oldPrice);
                intent.putExtra("newPrice", deal.newPrice);
                intent.putExtra("storeImage", deal.storeImage);
                intent.putExtra("CashbackType", deal.cashbackType);
                intent.putExtra("StoreUserLink", deal.storeUserLink);
                intent.putExtra("item_type", itemType);
                intent.putExtra("VoucherId", deal.voucherId);
                context.startActivity(intent);
                // TransitionUtils takes an Activity, so with any other context the screen opens
                // without the slide.
                if (context instanceof Activity) {
                    TransitionUtils.slideInFromRight((Activity) context);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // With displayCount 10 and 25 deals the list has 10 rows; raise displayCount and call
        // refresh to show more.
        return Math.min(displayCount, deals.size());
    }
}
