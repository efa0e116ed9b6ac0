/*
 * BaseAdapter over ListItems of two kinds: items of type 1 use the section layout, all others the
 * category layout, and both show the item's text in shops_category_name. items is public, so it
 * can be replaced or changed, followed by notifyDataSetChanged.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.ListItem;

import java.util.ArrayList;

/**
 * Rows of the shop category list: section headers (type 1) and the categories below them.
 */
public class ShopCategoryAdapter extends BaseAdapter {

    private final Context context;
    public ArrayList<ListItem> items;

    public ShopCategoryAdapter(Context context, ArrayList<ListItem> items) {
        this.context = context;
        this.items = items;
    }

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
        return items.get(position).id;
    }

    @Override
    public int getViewTypeCount() {
        // With two types the ListView recycles a row only into a position of the same kind, so a
        // section row is never handed to a category position or the reverse. That is what lets the
        // null check below skip re-inflating.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than 1, such as 0 or 2, counts as a category row.
        return items.get(position).type == 1 ? 1 : 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        boolean header = getItemViewType(position) == 1;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(header ? R.layout.shops_row_category_section
                    : R.layout.shops_row_category, parent, false);
        }
        ((TextView) view.findViewById(R.id.shops_category_name)).setText(items.get(position).text);
        return view;
    }
}
