package app.core.adapters.list;

import android.content.Context;

import app.model.Offer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Bank payouts in two groups (pending, paid): each row shows when the payout was asked, when it was paid and the amount paid.
 */
public class BankAdapter extends PayoutGroupsAdapter<Offer> {

    public BankAdapter(Context context, ArrayList<String> titles, HashMap<String, ArrayList<Offer>> groups) {
        super(context, titles, groups);
    }

    @Override
    String[] rowTexts(Offer item) {
        // Order matters: these texts fill the row's three places in the order the class comment
        // lists them.
        return new String[]{item.dateCreated, item.description, item.currencySymbol};
    }
}
