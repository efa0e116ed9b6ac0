/*
 * Each Prediction becomes a lottery_prediction_row showing its title and drawDate. The list goes
 * to ArrayAdapter, which supplies the count and getItem.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;

import app.model.Prediction;

import java.util.List;

/**
 * Rows of the lottery lists: the lottery's title and its draw date.
 */
public class LotteryPredictionAdapter extends ArrayAdapter<Prediction> {

    public LotteryPredictionAdapter(Context context, List<Prediction> lotteries) {
        super(context, R.layout.lottery_prediction_row, lotteries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row keeps its views, and both texts are set again below.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.lottery_prediction_row, parent, false);
        Prediction lottery = getItem(position);
        ((TextView) row.findViewById(R.id.lottery_row_title)).setText(lottery.title);
        ((TextView) row.findViewById(R.id.lottery_row_draw_date)).setText(lottery.drawDate);
        return row;
    }
}
