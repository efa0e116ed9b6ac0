package app.core.ui.adapters;

import android.content.Context;

import com.velderen.NuCash.NL.R;

import app.model.PayoutItem;

import java.util.List;

/**
 * Rows of the annual payout overview: the year and the sum paid out in it.
 */
public class PayoutStatusAdapter extends AccountRowAdapter<PayoutItem> {

    public PayoutStatusAdapter(Context context, List<PayoutItem> items) {
        super(context, items, R.layout.account_row);
    }

    @Override
    String[] rowTexts(PayoutItem item) {
        // Year and amount appear as received; these rows have no detail line.
        return new String[]{item.year, null, item.amount};
    }
}
