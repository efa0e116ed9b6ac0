package app.core.ui.adapters;

import android.content.Context;

import com.velderen.NuCash.NL.R;

import app.core.data.model.CashbackItem;

import java.util.List;

/**
 * Rows of the cashback balance: the kind of cashback and its amount.
 */
public class CashbackAdapter extends AccountRowAdapter<CashbackItem> {

    public CashbackAdapter(Context context, List<CashbackItem> items) {
        super(context, items, R.layout.account_row);
    }

    @Override
    String[] rowTexts(CashbackItem item) {
        // Balance rows have no detail line, so the middle entry stays null.
        return new String[]{item.title, null, item.amount};
    }
}
