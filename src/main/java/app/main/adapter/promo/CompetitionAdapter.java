/*
 * Binds CompetitionItem rows to one row layout and sets its look from type. A row whose type
 * equals "header" in any letter case shows a bold title and no label, and takes no clicks; any
 * other row shows its label and opens CompetitionDetail with the item as the "CompetitionDetail"
 * extra.
 */
package app.main.adapter.promo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;
import com.velderen.right_menu.more.activities.CompetitionDetail;

import app.main.session.model.CompetitionItem;

/**
 * Rows of the competition list: section headers and competitions; a competition opens its
 * detail screen.
 */
public class CompetitionAdapter extends RecyclerView.Adapter<CompetitionAdapter.Holder> {

    private final TaggedList<CompetitionItem> items;
    private final Context context;

    public CompetitionAdapter(TaggedList<CompetitionItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView label;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.promo_competition_title);
            label = view.findViewById(R.id.promo_competition_label);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.promo_row_competition, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final CompetitionItem item = items.get(position);
        // type must not be null, since equalsIgnoreCase is called on it.
        boolean header = item.type.equalsIgnoreCase("header");
        holder.title.setText(item.title);
        // Every property is set in both branches because holders are recycled: a holder last used
        // for a header would otherwise keep the bold face and hidden label.
        holder.title.setTypeface(null, header ? Typeface.BOLD : Typeface.NORMAL);
        holder.label.setText(item.label);
        holder.label.setVisibility(header ? View.GONE : View.VISIBLE);
        // Passing null for a header clears any listener that a recycled competition row may have
        // left.
        holder.itemView.setOnClickListener(header ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CompetitionDetail.class);
                intent.putExtra("CompetitionDetail", item);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
