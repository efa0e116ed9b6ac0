/*
 * Binds one row per Prize in the given list, in list order; the list is held by reference, and the
 * row count is the list's current size.
 */
package app.core.adapters.competition;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velderen.NuCash.NL.R;

import java.util.ArrayList;

import app.core.data.model.Prize;

/** Rows of a finished competition's winners: the winner's name and the prize won. */
public class WinnerAdapter extends RecyclerView.Adapter<WinnerAdapter.Holder> {

    private final Context context;
    private final ArrayList<Prize> winners;

    public WinnerAdapter(Context context, ArrayList<Prize> winners) {
        this.context = context;
        this.winners = winners;
    }

    /**
     * Holds the two text views of a promo_row_winner row, looked up once when the row is created.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView prize;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.promo_winner_name);
            prize = view.findViewById(R.id.promo_winner_prize);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.promo_row_winner, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Each Prize supplies both parts of a row: its userName is shown as the winner and its own
        // name as the prize won.
        Prize winner = winners.get(position);
        holder.name.setText(winner.userName);
        holder.prize.setText(winner.name);
    }

    @Override
    public int getItemCount() {
        return winners.size();
    }
}
