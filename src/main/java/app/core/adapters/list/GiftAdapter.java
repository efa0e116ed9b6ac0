package app.core.adapters.list;

import android.content.Context;

import app.core.model.entities.Gift;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Gift payouts in two groups (not sent, sent): each row shows the gift, its order date and its value.
 */
public class GiftAdapter extends PayoutGroupsAdapter<Gift> {

    public GiftAdapter(Context context, ArrayList<String> titles, HashMap<String, ArrayList<Gift>> groups) {
        super(context, titles, groups);
    }

    @Override
    String[] rowTexts(Gift item) {
        // Order matters: gift name, then order date, then value, as the row shows them.
        return new String[]{item.name, item.date, item.amount};
    }
}
