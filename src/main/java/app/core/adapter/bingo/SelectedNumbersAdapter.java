/*
 * Shows each drawn number in list order, with its text exactly as stored and all cells on the same
 * purple background; the cell count is the list size.
 */
package app.core.adapter.bingo;

import android.content.Context;

import com.velderen.NuCash.NL.R;

import java.util.ArrayList;

/**
 * Binds today's drawn numbers.
 */
public class SelectedNumbersAdapter extends BingoCellAdapter {

    private final ArrayList<String> numbers;

    public SelectedNumbersAdapter(Context context, ArrayList<String> numbers) {
        super(context);
        this.numbers = numbers;
    }

    @Override
    public int getCount() {
        return numbers.size();
    }

    @Override
    String text(int position) {
        return numbers.get(position);
    }

    @Override
    int color(int position) {
        return R.color.purple;
    }
}
