package app.core.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;

import app.core.data.model.CashbackItem;

import java.util.List;

/**
 * Rows of one balance line's detail list: what the entry is, its date and its amount, or its
 * coins when the line does not count in money ("isValue" other than "1").
 */
public class CashbackDetailAdapter extends BaseAdapter {

    private final Context context;
    private final List<CashbackItem> items;
    private final String isValue;

    public CashbackDetailAdapter(Context context, List<CashbackItem> items, String isValue) {
        this.context = context;
        this.items = items;
        this.isValue = isValue;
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
            view = LayoutInflater.from(context).inflate(R.layout.account_row_detail, parent, false);
        }
        CashbackItem item = items.get(position);
        ((TextView) view.findViewById(R.id.txt_account_row_title)).setText(item.title);
        ((TextView) view.findViewById(R.id.txt_account_row_detail)).setText(item.date);
        ((TextView) view.findViewById(R.id.txt_account_row_value)).setText("1".equals(isValue) ? item.amount : item.coins);
        return view;
    }
}
