package app.core.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;

import app.model.PayoutItem;

import java.util.List;

/**
 * Rows of the annual payout overview: the year and the sum paid out in it.
 */
public class PayoutStatusAdapter extends BaseAdapter {

    private final Context context;
    private final List<PayoutItem> items;

    public PayoutStatusAdapter(Context context, List<PayoutItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.account_row, parent, false);
        }
        PayoutItem item = items.get(position);
        ((TextView) view.findViewById(R.id.txt_account_row_title)).setText(item.year);
        ((TextView) view.findViewById(R.id.txt_account_row_value)).setText(item.amount);
        return view;
    }
}
