package app.core.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;

import app.core.data.model.BonusTier;
import app.core.data.model.CartItem;

import java.util.List;
import java.util.Locale;

/**
 * Rows of the gift cart: the gift, how many at what price, and the value they give with the
 * bonus of the tier that value falls in.
 */
public class GiftAdapter extends BaseAdapter {

    private final Context context;
    private final List<CartItem> items;
    private final List<BonusTier> tiers;

    public GiftAdapter(Context context, List<CartItem> items, List<BonusTier> tiers) {
        this.context = context;
        this.items = items;
        this.tiers = tiers;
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
        double value = item.value * item.quantity;
        double bonus = 0;
        for (BonusTier tier : tiers) {
            if (value >= tier.minAmount && value <= tier.maxAmount) {
                bonus = tier.bonus;
                break;
            }
        }
        ((TextView) view.findViewById(R.id.txt_account_row_title)).setText(item.name);
        ((TextView) view.findViewById(R.id.txt_account_row_detail)).setText(
                String.format(Locale.US, "%d x %.2f", item.quantity, item.price));
        ((TextView) view.findViewById(R.id.txt_account_row_value)).setText(
                String.format(Locale.US, "%.2f + %.2f", value, bonus));
        return view;
    }
}
