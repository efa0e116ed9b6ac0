package app.core.ui.adapters;

import android.content.Context;

import com.velderen.NuCash.NL.R;

import app.core.data.model.CashbackItem;

import java.util.List;

/**
 * Rows of one balance line's detail list: what the entry is, its date and its amount, or its
 * coins when the line does not count in money ("isValue" other than "1").
 */
public class CashbackDetailAdapter extends AccountRowAdapter<CashbackItem> {

    private final String isValue;

    public CashbackDetailAdapter(Context context, List<CashbackItem> items, String isValue) {
        super(context, items, R.layout.account_row_detail);
        this.isValue = isValue;
    }

    @Override
    String[] rowTexts(CashbackItem item) {
        // The choice follows the whole line's isValue, not the entry's; a null isValue shows
        // coins.
        return new String[]{item.title, item.date, "1".equals(isValue) ? item.amount : item.coins};
    }
}
