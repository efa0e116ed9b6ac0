/*
 * Store rows for a theme page. The title is the store's name, and the detail is its cashback
 * passed through AppUtils.formatAmount with the store's cashback type.
 */
package app.adapters.list;

import android.content.Context;

import com.velderen.general.AppUtils;
import com.velderen.customComponents.TaggedList;

import app.store.StoreSummary;

/** Rows of a theme's stores: the store's name and its cashback. */
public class StoreAdapter extends ThemeItemAdapter<StoreSummary> {

    public StoreAdapter(TaggedList<StoreSummary> items, Context context) {
        super(items, context);
    }

    @Override
    String[] rowTexts(StoreSummary item) {
        // context is the base class's package-private field.
        return new String[]{item.getName(), AppUtils.formatAmount(context, item.getCashbackType(), item.getCashBack(), 2)};
    }
}
