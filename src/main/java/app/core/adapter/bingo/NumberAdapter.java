package app.core.adapter.bingo;

import android.content.Context;

import com.velderen.NuCash.NL.R;

/**
 * Binds the balls 1 to count, none drawn yet (shown while the player holds no card).
 */
public class NumberAdapter extends BingoCellAdapter {

    private final int count;

    public NumberAdapter(Context context, int count) {
        super(context);
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    String text(int position) {
        // Positions start at 0 and balls at 1: position 0 shows 1, position count - 1 shows count.
        return String.valueOf(position + 1);
    }

    @Override
    int color(int position) {
        return R.color.bingo_cell;
    }
}
