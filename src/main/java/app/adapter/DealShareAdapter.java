/*
 * Row 0 is always the DelenSummary's heading and short description, and each later row p shows
 * deal p - 1 with its name, cashback, image and a share button. itemCount is public and counts
 * every row including the summary, so the owner raises it and calls refreshData to reveal more
 * deals. The share button sends the deal's name and the user's store link as plain text through
 * the system chooser, started from the given activity.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.banners.ui.DelenSummary;
import app.deal.Deal;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.AppUtils;
import com.velderen.general.ImageUtils;

/**
 * The delen list: the summary first, then the deals shown so far (itemCount less one), each with
 * a button that shares the user's link to it.
 */
public class DealShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns these values and onCreateViewHolder matches them to choose a layout.
     */
    private static final int TYPE_SUMMARY = 0;
    private static final int TYPE_DEAL = 1;

    /** Rows shown: the summary plus the deals shown so far. */
    public int itemCount;

    private final Activity activity;
    private final Context context;
    private final TaggedList<Deal> deals;
    private final DelenSummary summary;

    public DealShareAdapter(Activity activity, Context context, TaggedList<Deal> deals, int itemCount, DelenSummary summary) {
        this.activity = activity;
        this.context = context;
        this.deals = deals;
        this.itemCount = itemCount;
        this.summary = summary;
    }

    public void refreshData() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the summary type, whatever itemCount is.
        return position == 0 ? TYPE_SUMMARY : TYPE_DEAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_SUMMARY ? R.layout.banners_delen_summary : R.layout.banners_delen_item;
        // The anonymous subclass is needed because RecyclerView.ViewHolder is abstract; views are
        // looked up at bind time rather than cached.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        // The summary row is filled from summary alone, and the early return keeps the deal code,
        // which subtracts one, from running for it.
        if (position == 0) {
            ((TextView) view.findViewById(R.id.banners_delen_heading)).setText(summary.getHeading());
            ((TextView) view.findViewById(R.id.banners_delen_short_desc)).setText(summary.getShortDesc());
            return;
        }
        // The index is offset by one for the summary, so position 3 shows deals.get(2); with
        // itemCount 4 the rows are the summary and deals 0 to 2.
        final Deal deal = deals.get(position - 1);
        ((TextView) view.findViewById(R.id.banners_delen_name)).setText(deal.getName());
        ((TextView) view.findViewById(R.id.banners_delen_cashback)).setText(deal.getCashBack());
        new ImageUtils().loadImage(R.drawable.empty_frame, deal.getImageUrl(), (ImageView) view.findViewById(R.id.banners_delen_image), context);
        view.findViewById(R.id.banners_delen_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The shared text is the deal name, one space, then the user's store link; the
                // chooser, titled with banners_share_title, lets the user pick the sharing app
                // each time.
                share.putExtra(Intent.EXTRA_TEXT, deal.getName() + " " + deal.getStoreLinkUser());
                activity.startActivity(Intent.createChooser(share, AppUtils.getString(context, R.string.banners_share_title)));
            }
        });
    }
}
