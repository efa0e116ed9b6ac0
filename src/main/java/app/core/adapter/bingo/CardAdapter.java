/*
 * Shows a card's numbers in list order. Each cell's colour follows the marked flag of the
 * CardNumber at that position, so it changes only after the list is updated and the grid is
 * redrawn.
 */
package app.core.adapter.bingo;

import android.content.Context;

import com.velderen.NuCash.NL.R;

import app.model.CardNumber;

import java.util.ArrayList;

/**
 * Binds the cells of one bingo card: the number, marked cells in green.
 */
public class CardAdapter extends BingoCellAdapter {

    private final ArrayList<CardNumber> numbers;

    public CardAdapter(Context context, ArrayList<CardNumber> numbers) {
        super(context);
        this.numbers = numbers;
    }

    @Override
    public int getCount() {
        return numbers.size();
    }

    @Override
    String text(int position) {
        return numbers.get(position).number;
    }

    @Override
    int color(int position) {
        return numbers.get(position).marked ? R.color.green : R.color.bingo_cell;
    }
}
