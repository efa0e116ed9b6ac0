package app.adapters.list;

import android.content.Context;

import com.velderen.customComponents.TaggedList;

import app.store.CouponDetail;

/** Rows of a theme's deals: the deal's title and the store's name. */
public class CouponAdapter extends ThemeItemAdapter<CouponDetail> {

    public CouponAdapter(TaggedList<CouponDetail> items, Context context) {
        super(items, context);
    }

    @Override
    String[] rowTexts(CouponDetail item) {
        // The title comes first; the store name is the detail line.
        return new String[]{item.getTitle(), item.getName()};
    }
}
