/*
 * Binds review rows up to visibleCount. The field is public, so a caller can raise it and then
 * call refreshItems to show more reviews from the same list.
 */
package app.common.views.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;

import app.common.storage.model.Review;

/**
 * Rows of a store's reviews (name, date, stars, text), showing the first visibleCount reviews.
 */
public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewHolder> {

    private final Context context;
    private final TaggedList<Review> reviews;
    /**
     * Rows shown are the smaller of this and the list size, so a value above the list size shows
     * every review.
     */
    public int visibleCount;

    public ReviewAdapter(Activity activity, Context context, TaggedList<Review> reviews, int visibleCount) {
        this.context = context;
        this.reviews = reviews;
        this.visibleCount = visibleCount;
    }

    /**
     * Redraws all rows; this is how a change to visibleCount or to the list becomes visible.
     */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    @Override
    public ReviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReviewHolder(LayoutInflater.from(context).inflate(R.layout.shops_row_review, parent, false));
    }

    @Override
    public void onBindViewHolder(ReviewHolder holder, int position) {
        Review review = reviews.get(position);
        holder.name.setText(review.name);
        holder.date.setText(review.date);
        // Ratings run on a 10-point scale and the bar shows 5 stars, so the rating is halved: 10
        // gives 5 stars, 7 gives 3.5 and 2 gives 1.
        holder.rating.setRating(review.rating / 2);
        holder.text.setText(review.review);
    }

    @Override
    public int getItemCount() {
        return Math.min(visibleCount, reviews.size());
    }

    static class ReviewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView date;
        final RatingBar rating;
        final TextView text;

        ReviewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.shops_review_name);
            date = view.findViewById(R.id.shops_review_date);
            rating = view.findViewById(R.id.shops_review_rating);
            text = view.findViewById(R.id.shops_review_text);
        }
    }
}
