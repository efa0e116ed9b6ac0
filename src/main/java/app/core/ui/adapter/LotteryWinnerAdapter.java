/*
 * Builds one row per winning Prize, reusing convertView when the list offers one; each row shows
 * place and prize, the winner's user name and the same draw date.
 */
package app.core.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;

import app.core.data.model.Prize;

import java.util.List;

/**
 * Rows of a completed lottery's winners: the prize (cash coins, or its text when the amount is
 * 0), who won it, and the draw date.
 */
public class LotteryWinnerAdapter extends ArrayAdapter<Prize> {

    private final String drawDate;

    public LotteryWinnerAdapter(Context context, List<Prize> winners, String drawDate) {
        super(context, R.layout.lottery_winner_row, winners);
        this.drawDate = drawDate;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.lottery_winner_row, parent, false);
        Prize prize = getItem(position);
        // The amount is cut to a whole number, so amount 12.7 at place 3 shows "3: 12 " plus the
        // cash coins label; amount 0 shows the prize's text instead.
        String value = prize.amount == 0 ? prize.text : (int) prize.amount + " " + getContext().getString(R.string.CASH_COINS);
        ((TextView) row.findViewById(R.id.lottery_winner_prize)).setText(prize.position + ": " + value);
        ((TextView) row.findViewById(R.id.lottery_winner_name)).setText(prize.userName);
        ((TextView) row.findViewById(R.id.lottery_winner_date)).setText(drawDate);
        return row;
    }
}
