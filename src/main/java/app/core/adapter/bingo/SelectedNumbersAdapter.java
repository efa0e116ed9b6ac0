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
 * Binds today's drawn numbers.
 */
public class SelectedNumbersAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> numbers;

    public SelectedNumbersAdapter(Context context, ArrayList<String> numbers) {
        this.context = context;
        this.numbers = numbers;
    }

    @Override
    public int getCount() {
        return numbers.size();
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
        text.setText(numbers.get(position));
        text.setBackgroundColor(AppUtils.getColor(context, R.color.purple));
        return convertView;
    }
}
