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
 * Binds count empty slots for today's numbers (shown while the player holds no card).
 */
public class SelectedCardAdapter extends BaseAdapter {

    private final Context context;
    private final int count;

    public SelectedCardAdapter(Context context, int count) {
        this.context = context;
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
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
        text.setText("");
        text.setBackgroundColor(AppUtils.getColor(context, R.color.purple));
        return convertView;
    }
}
