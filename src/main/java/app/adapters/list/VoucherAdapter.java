package app.adapters.list;

import android.content.Context;

import com.velderen.customComponents.TaggedList;

import app.store.Voucher;

/** Rows of a theme's top vouchers: the voucher's title and its code. */
public class VoucherAdapter extends ThemeItemAdapter<Voucher> {

    public VoucherAdapter(TaggedList<Voucher> items, Context context) {
        super(items, context);
    }

    @Override
    String[] rowTexts(Voucher item) {
        // The voucher code is the detail line.
        return new String[]{item.getTitle(), item.getCode()};
    }
}
