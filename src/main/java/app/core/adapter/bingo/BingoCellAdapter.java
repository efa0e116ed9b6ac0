/*
 * Shared base of the bingo grids: getView inflates a bingo_cell view, or reuses a recycled one,
 * and sets its text and background from the subclass's text and color. Each subclass also supplies
 * getCount. Items carry no data, so the position itself serves as both the item and its id.
 */
package app.core.adapter.bingo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppUtils;

/**
 * Binds bingo cells: the subclass gives their number, and each cell's text and background colour.
 */
abstract class BingoCellAdapter extends BaseAdapter {

    final Context context;

    BingoCellAdapter(Context context) {
        this.context = context;
    }

    abstract String text(int position);

    /** The colour resource of the cell's background. */
    abstract int color(int position);

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bingo_cell, parent, false);
        }
        TextView text = convertView.findViewById(R.id.bingo_cell_text);
        text.setText(text(position));
        // color returns a resource id, so it is resolved to an actual colour value before it is
        // applied.
        text.setBackgroundColor(AppUtils.getColor(context, color(position)));
        return convertView;
    }
}
