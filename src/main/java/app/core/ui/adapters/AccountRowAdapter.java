package app.core.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;

import java.util.List;

/**
 * Rows of an account list in the given row layout: a title, a value and, where the layout has
 * one, a detail line; the subclass picks the texts from the item.
 */
abstract class AccountRowAdapter<T> extends BaseAdapter {

    private final Context context;
    private final List<T> items;
    private final int layout;

    AccountRowAdapter(Context context, List<T> items, int layout) {
        this.context = context;
        this.items = items;
        this.layout = layout;
    }

    /** The row's title, detail (null in a row without one) and value. */
    abstract String[] rowTexts(T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an item's id changes when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        String[] texts = rowTexts(items.get(position));
        ((TextView) view.findViewById(R.id.txt_account_row_title)).setText(texts[0]);
        // A layout without a detail view must get null here, since findViewById would find no view
        // to set.
        if (texts[1] != null) {
            ((TextView) view.findViewById(R.id.txt_account_row_detail)).setText(texts[1]);
        }
        ((TextView) view.findViewById(R.id.txt_account_row_value)).setText(texts[2]);
        return view;
    }
}
