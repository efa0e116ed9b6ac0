/*
 * Turns each campaign into a banners_cashmail_item row showing its name and send date, and reuses
 * recycled rows. Item ids are campaign ids, so a list click listener receives the campaign's id
 * rather than its position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.Campaign;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;

/**
 * Rows of the cashmail lists: the campaign's name and the date it was sent.
 */
public class CashmailAdapter extends BaseAdapter {

    private final Context context;
    private final TaggedList<Campaign> campaigns;

    public CashmailAdapter(Context context, TaggedList<Campaign> campaigns) {
        this.context = context;
        this.campaigns = campaigns;
    }

    @Override
    public int getCount() {
        return campaigns.size();
    }

    @Override
    public Object getItem(int position) {
        return campaigns.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Because the id is campaignId, it still identifies the same campaign after the list is
        // reordered.
        return campaigns.get(position).campaignId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled row keeps its views; the name and the send date are both overwritten below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.banners_cashmail_item, parent, false);
        Campaign campaign = campaigns.get(position);
        ((TextView) view.findViewById(R.id.banners_cashmail_name)).setText(campaign.campaignName);
        ((TextView) view.findViewById(R.id.banners_cashmail_detail)).setText(campaign.sendDateTime);
        return view;
    }
}
