/*
 * Shows each City's name in the platform's simple_list_item_1 row, whose only TextView is
 * android.R.id.text1. Item ids come from the City's id, so a picker's selection listener gets that
 * id and not the row position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.City;

import java.util.ArrayList;

/** The cities or categories of the daily-deal pickers, one name a row. */
public class CityListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<City> items;

    public CityListAdapter(Context context, ArrayList<City> items) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the text1 view, so only its text is replaced.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(items.get(position).name);
        return view;
    }
}
