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

import app.model.CardNumber;

/**
 * Binds the cells of one bingo card: the number, marked cells in green.
 */
public class CardAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<CardNumber> numbers;

    public CardAdapter(Context context, ArrayList<CardNumber> numbers) {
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
        text.setText(numbers.get(position).number);
        text.setBackgroundColor(AppUtils.getColor(context, numbers.get(position).marked ? R.color.green : R.color.bingo_cell));
        return convertView;
    }
}
