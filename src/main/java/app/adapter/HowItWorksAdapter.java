/*
 * ArrayAdapter over the how-it-works steps, with a row layout chosen by the caller. That layout
 * must contain all four how_it_works_row views, because each one is cast and set without a null
 * check. countIcon and icon are passed to setImageResource, so they are drawable resource ids.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;

import app.model.HowItWorksItem;

import java.util.List;

/**
 * Rows of the how-it-works list: step number icon, icon, title and description.
 */
public class HowItWorksAdapter extends ArrayAdapter<HowItWorksItem> {

    /**
     * Kept because getView inflates the layout itself instead of calling super.getView.
     */
    private final int layout;

    public HowItWorksAdapter(Context context, int layout, List<HowItWorksItem> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        // getItem comes from ArrayAdapter and reads the list given to the constructor.
        HowItWorksItem item = getItem(position);
        ((ImageView) row.findViewById(R.id.how_it_works_row_count)).setImageResource(item.countIcon);
        ((ImageView) row.findViewById(R.id.how_it_works_row_icon)).setImageResource(item.icon);
        ((TextView) row.findViewById(R.id.how_it_works_row_title)).setText(item.title);
        ((TextView) row.findViewById(R.id.how_it_works_row_description)).setText(item.description);
        return row;
    }
}
