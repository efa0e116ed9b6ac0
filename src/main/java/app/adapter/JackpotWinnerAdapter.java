/*
 * ArrayAdapter rows from jackpot_winner_row that show the winner's userName, the value followed by
 * the CASH_COINS string, and dateAdded, reusing recycled rows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;

import app.model.JackpotWinner;

import java.util.List;

/**
 * Rows of the jackpot winners list: who won, how many cash coins, and on which day.
 */
public class JackpotWinnerAdapter extends ArrayAdapter<JackpotWinner> {

    public JackpotWinnerAdapter(Context context, List<JackpotWinner> winners) {
        super(context, R.layout.jackpot_winner_row, winners);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.jackpot_winner_row, parent, false);
        JackpotWinner winner = getItem(position);
        ((TextView) row.findViewById(R.id.jackpot_winner_name)).setText(winner.userName);
        ((TextView) row.findViewById(R.id.jackpot_winner_value)).setText(winner.value + " " + getContext().getString(R.string.CASH_COINS));
        ((TextView) row.findViewById(R.id.jackpot_winner_date)).setText(winner.dateAdded);
        return row;
    }
}
