/*
 * Shows deals as rows of image, title, store and cashback, up to a limit the caller can change,
 * and opens a deal's detail screen on tap. The list is held by reference, so changes the caller
 * makes to it appear after a notify call. A tap starts the intent built by
 * DealListFragment.detailIntent and adds the slide-in transition when the context is an Activity.
 */
package app.client.adapter.deals;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velderen.NuCash.NL.R;
import com.velderen.general.ImageUtils;
import com.velderen.helper.TransitionUtils;

import app.model.Deal;
import app.search.DealListFragment;

import java.util.ArrayList;

/** Rows of the deals tabs (the first itemCount deals); a tap opens the deal by its voucher id. */
public class DealsAdapter extends RecyclerView.Adapter<DealsAdapter.DealHolder> {

    private final Context context;
    private final ArrayList<Deal> deals;
    private int itemCount;

    public DealsAdapter(Context context, ArrayList<Deal> deals, int itemCount) {
        this.context = context;
        this.deals = deals;
        this.itemCount = itemCount;
    }

    /**
     * Does not notify the adapter; the caller has to call a notify method before the new limit
     * takes effect.
     */
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    @Override
    public DealHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DealHolder(LayoutInflater.from(context).inflate(R.layout.deals_row_deal, parent, false));
    }

    @Override
    public void onBindViewHolder(DealHolder holder, int position) {
        final Deal deal = deals.get(position);
        holder.bind(context, deal);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(DealListFragment.detailIntent(context, deal));
                // The transition needs an Activity; with any other context the detail screen still
                // opens, only without the slide animation.
                if (context instanceof Activity) {
                    TransitionUtils.slideInFromRight((Activity) context);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // With itemCount 5 and 3 deals, 3 rows show; with itemCount 5 and 20 deals, 5 rows show,
        // so a limit above the list size never indexes past its end.
        return Math.min(itemCount, deals.size());
    }

    /** One deal row: image, title, store and cashback. */
    public static class DealHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView store;
        final TextView cashback;

        public DealHolder(View view) {
            super(view);
            image = view.findViewById(R.id.deals_row_image);
            title = view.findViewById(R.id.deals_row_title);
            store = view.findViewById(R.id.deals_row_store);
            cashback = view.findViewById(R.id.deals_row_cashback);
        }

        public void bind(Context context, Deal deal) {
            title.setText(deal.title);
            store.setText(deal.storeName);
            // The cashback text is built from its type and value, with 2 decimals.
            cashback.setText(com.velderen.general.AppUtils.formatAmount(context, deal.cashbackType, deal.cashback, 2));
            new ImageUtils().loadImage(R.drawable.empty_frame, deal.imageUrl, image, context);
        }
    }
}
