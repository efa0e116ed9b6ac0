/*
 * One cell per entry of the drawn list, labelled with its position plus one, so entry 0 is ball 1;
 * the grid size follows the list length.
 */
package app.core.adapter.bingo;

import android.content.Context;

import com.velderen.NuCash.NL.R;

import java.util.ArrayList;

/**
 * Binds the balls 1 to 60, the drawn ones in orange.
 */
public class NumberStateAdapter extends BingoCellAdapter {

    private final ArrayList<Boolean> drawn;

    public NumberStateAdapter(Context context, ArrayList<Boolean> drawn) {
        super(context);
        this.drawn = drawn;
    }

    @Override
    public int getCount() {
        return drawn.size();
    }

    @Override
    String text(int position) {
        return String.valueOf(position + 1);
    }

    @Override
    int color(int position) {
        return drawn.get(position) ? R.color.orange : R.color.bingo_cell;
    }
}
