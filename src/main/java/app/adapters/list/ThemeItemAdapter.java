/*
 * Base class for the theme tab adapters. It inflates promo_row_theme_item, caches the title and
 * detail views in Holder, and asks the subclass's rowTexts for the two strings at bind time, so a
 * subclass only maps an item to text.
 */
package app.adapters.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;

/** Rows of a theme page's tab: a title and a detail line that the subclass picks from the item. */
abstract class ThemeItemAdapter<T> extends RecyclerView.Adapter<ThemeItemAdapter.Holder> {

    private final TaggedList<T> items;
    /**
     * Package-private so subclasses such as StoreAdapter can use it for formatting.
     */
    final Context context;

    ThemeItemAdapter(TaggedList<T> items, Context context) {
        this.items = items;
        this.context = context;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView detail;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.promo_theme_item_title);
            detail = view.findViewById(R.id.promo_theme_item_detail);
        }
    }

    /** The row's title and detail line. */
    abstract String[] rowTexts(T item);

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.promo_row_theme_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // rowTexts must return at least two strings: index 0 is the title and index 1 the detail;
        // any further strings are ignored.
        String[] texts = rowTexts(items.get(position));
        holder.title.setText(texts[0]);
        holder.detail.setText(texts[1]);
    }

    @Override
    public int getItemCount() {
        // Every item is shown; there is no display cap here.
        return items.size();
    }
}
