package app.core.adapter.bingo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppUtils;

import java.util.ArrayList;

/**
 * Binds the balls 1 to 60, the drawn ones in orange.
 */
public class NumberStateAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<Boolean> drawn;

    public NumberStateAdapter(Context context, ArrayList<Boolean> drawn) {
        this.context = context;
        this.drawn = drawn;
    }

    @Override
    public int getCount() {
        return drawn.size();
    }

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
        text.setText(String.valueOf(position + 1));
        text.setBackgroundColor(AppUtils.getColor(context, drawn.get(position) ? R.color.orange : R.color.bingo_cell));
        return convertView;
    }
}
