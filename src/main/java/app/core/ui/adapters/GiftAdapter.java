package app.core.ui.adapters;

import android.content.Context;

import com.velderen.NuCash.NL.R;

import app.core.data.model.BonusTier;
import app.core.data.model.CartItem;

import java.util.List;
import java.util.Locale;

/**
 * Rows of the gift cart: the gift, how many at what price, and the value they give with the
 * bonus of the tier that value falls in.
 */
public class GiftAdapter extends AccountRowAdapter<CartItem> {

    private final List<BonusTier> tiers;

    public GiftAdapter(Context context, List<CartItem> items, List<BonusTier> tiers) {
        super(context, items, R.layout.account_row_detail);
        this.tiers = tiers;
    }

    @Override
    String[] rowTexts(CartItem item) {
        double value = item.value * item.quantity;
        double bonus = 0;
        // Bounds are inclusive and the first matching tier wins; with no match the bonus is 0.
        // E.g. value 50 in a tier 50–99 with bonus 5 shows "50.00 + 5.00".
        for (BonusTier tier : tiers) {
            if (value >= tier.minAmount && value <= tier.maxAmount) {
                bonus = tier.bonus;
                break;
            }
        }
        return new String[]{item.name, String.format(Locale.US, "%d x %.2f", item.quantity, item.price),
                String.format(Locale.US, "%.2f + %.2f", value, bonus)};
    }
}
