package app.core.ui.adapters;

import android.content.Context;

import com.velderen.NuCash.NL.R;

import app.core.data.model.CartItem;

import java.util.List;
import java.util.Locale;

/**
 * Rows of the gift card cart: the card, how many at what price, and the value they give.
 */
public class CardGiftAdapter extends AccountRowAdapter<CartItem> {

    public CardGiftAdapter(Context context, List<CartItem> items) {
        super(context, items, R.layout.account_row_detail);
    }

    @Override
    String[] rowTexts(CartItem item) {
        // Locale.US keeps the decimal point; e.g. 2 cards at price 9.5 and value 10 show "2 x
        // 9.50" and "20.00".
        return new String[]{item.name, String.format(Locale.US, "%d x %.2f", item.quantity, item.price),
                String.format(Locale.US, "%.2f", item.value * item.quantity)};
    }
}
