/*
 * Shows a TaggedList of campaigns in a RecyclerView, one row per campaign with its name and its
 * email status. The adapter keeps the list object it was given. After the caller changes that
 * list, it must call refreshData so the rows are redrawn.
 */
package app.core.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Campaign;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;

/**
 * Rows of the combined cashmail list: each campaign's name and whether it is read or unread.
 */
public class UpdatedCashmailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final TaggedList<Campaign> campaigns;
    private final Context context;

    public UpdatedCashmailAdapter(TaggedList<Campaign> campaigns, Context context) {
        this.campaigns = campaigns;
        this.context = context;
    }

    /**
     * Redraws every row, because no finer change notice is sent.
     */
    public void refreshData() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return campaigns.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ViewHolder is abstract, so an empty subclass wraps the row; its views are looked up at
        // each bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.banners_cashmail_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Campaign campaign = campaigns.get(position);
        ((TextView) holder.itemView.findViewById(R.id.banners_cashmail_name)).setText(campaign.campaignName);
        ((TextView) holder.itemView.findViewById(R.id.banners_cashmail_detail)).setText(campaign.emailStatus);
    }
}
