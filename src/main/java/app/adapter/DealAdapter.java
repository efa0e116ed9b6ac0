/*
 * Lists search results with the deals_row_deal layout and hands the row's content to
 * DealsAdapter.DealHolder, so these rows are filled the same way as the deals screen's rows. The
 * count limit caps the rows shown without trimming the list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velderen.NuCash.NL.R;

import app.client.adapter.deals.DealsAdapter;
import app.model.Deal;

import java.util.ArrayList;

/** The deals found by a search, as list rows (the first count deals). */
public class DealAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<Deal> deals;
    private final int count;

    public DealAdapter(Context context, ArrayList<Deal> deals, int count) {
        this.context = context;
        this.deals = deals;
        this.count = count;
    }

    @Override
    public int getCount() {
        // With count 10 and 4 deals the list has 4 rows; with count 2 it has 2.
        return Math.min(count, deals.size());
    }

    @Override
    public Object getItem(int position) {
        return deals.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the deal's voucherId.
        return deals.get(position).voucherId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.deals_row_deal, parent, false);
        // A fresh DealHolder wraps the row on every call and binds the deal; the holder is not
        // kept with the view.
        new DealsAdapter.DealHolder(view).bind(context, deals.get(position));
        return view;
    }
}
