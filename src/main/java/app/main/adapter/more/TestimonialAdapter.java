/*
 * Binds TestimonialItem rows to promo_row_testimonial views, with the saved label taken from
 * TestimonialInfo; the row count is the public itemCount field, independent of the list's size.
 */
package app.main.adapter.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;

import app.main.content.language.TestimonialInfo;
import app.main.session.model.TestimonialItem;

/**
 * Rows of the testimonial list; shows the first itemCount testimonials (the screen raises the
 * count as the user scrolls, then calls refresh).
 */
public class TestimonialAdapter extends RecyclerView.Adapter<TestimonialAdapter.Holder> {

    private final Context context;
    private final TaggedList<TestimonialItem> testimonials;
    private final TestimonialInfo info;
    /**
     * getItemCount returns this as is, so it must stay at or below testimonials.size(): binding
     * position itemCount - 1 reads that index of the list, e.g. itemCount 10 with 8 items fails on
     * position 8.
     */
    public int itemCount;

    public TestimonialAdapter(Context context, TaggedList<TestimonialItem> testimonials, int itemCount, TestimonialInfo info) {
        this.context = context;
        this.testimonials = testimonials;
        this.itemCount = itemCount;
        this.info = info;
    }

    public void refresh() {
        // Redraws all rows; after itemCount changes, this call is what makes the RecyclerView read
        // the new count.
        notifyDataSetChanged();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView title;
        final TextView details;
        final TextView saved;
        final RatingBar rating;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.promo_testimonial_name);
            title = view.findViewById(R.id.promo_testimonial_title);
            details = view.findViewById(R.id.promo_testimonial_details);
            saved = view.findViewById(R.id.promo_testimonial_saved);
            rating = view.findViewById(R.id.promo_testimonial_rating);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.promo_row_testimonial, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Positions run from 0 to itemCount - 1 and index the list directly.
        TestimonialItem item = testimonials.get(position);
        holder.name.setText(item.name);
        holder.title.setText(item.title);
        holder.details.setText(item.details);
        // The label from info comes first, then a space and the amount, e.g. "Saved" and "12" show
        // "Saved 12".
        holder.saved.setText(info.getSavedText() + " " + item.bespaard);
        // the API rates on a scale of ten, the bar shows five stars
        holder.rating.setRating(item.rating / 2);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }
}
