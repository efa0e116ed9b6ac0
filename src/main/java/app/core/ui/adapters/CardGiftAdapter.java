package app.core.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;

import app.core.data.model.CartItem;

import java.util.List;
import java.util.Locale;

/**
 * Rows of the gift card cart: the card, how many at what price, and the value they give.
 */
public class CardGiftAdapter extends BaseAdapter {

    private final Context context;
    private final List<CartItem> items;

    public CardGiftAdapter(Context context, List<CartItem> items) {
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
            view = LayoutInflater.from(context).inflate(R.layout.account_row_detail, parent, false);
        }
        CartItem item = items.get(position);
        ((TextView) view.findViewById(R.id.txt_account_row_title)).setText(item.name);
        ((TextView) view.findViewById(R.id.txt_account_row_detail)).setText(
                String.format(Locale.US, "%d x %.2f", item.quantity, item.price));
        ((TextView) view.findViewById(R.id.txt_account_row_value)).setText(
                String.format(Locale.US, "%.2f", item.value * item.quantity));
        return view;
    }
}
