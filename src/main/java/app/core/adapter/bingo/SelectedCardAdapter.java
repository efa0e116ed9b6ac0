package app.core.adapter.bingo;

import android.content.Context;

import com.velderen.NuCash.NL.R;

/**
 * Binds count empty slots for today's numbers (shown while the player holds no card).
 */
public class SelectedCardAdapter extends BingoCellAdapter {

    private final int count;

    public SelectedCardAdapter(Context context, int count) {
        super(context);
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    String text(int position) {
        // Slots are left blank; only their purple background shows.
        return "";
    }

    @Override
    int color(int position) {
        return R.color.purple;
    }
}
