/*
 * RecyclerView adapter showing the first displayCount shops. ShopHolder, also used by
 * GratisListAdapter, caches the row's views once and binds plain values, so adapters with other
 * item types can reuse it. Binding sets the texts, the rating bar and the image, and installs a
 * click listener that opens ShopDetailActivity with the storeId, sliding it in when the context is
 * an Activity. shops and displayCount are public; after changing either, call refresh to redraw
 * every row.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.ImageUtils;
import com.velderen.helper.TransitionUtils;
import com.velderen.right_menu.Shops.activities.ShopDetailActivity;

import app.model.Shop;

/**
 * Rows of a shop list (image, name, cashback, rating), showing the first displayCount shops; a
 * tapped row opens the shop's detail screen.
 */
public class ShopListAdapter extends RecyclerView.Adapter<ShopListAdapter.ShopHolder> {

    private final Context context;
    public TaggedList<Shop> shops;
    public int displayCount;

    public ShopListAdapter(Context context, TaggedList<Shop> shops, int displayCount) {
        this.context = context;
        this.shops = shops;
        this.displayCount = displayCount;
    }

    /**
     * notifyDataSetChanged redraws all rows, since no finer change notices are sent.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public ShopHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShopHolder(LayoutInflater.from(context).inflate(R.layout.shops_row_shop, parent, false));
    }

    @Override
    public void onBindViewHolder(ShopHolder holder, int position) {
        Shop shop = shops.get(position);
        // The text comes from Shop.cashbackText, and the rating goes in on its scale out of ten.
        holder.bind(context, shop.name, shop.cashbackText(), shop.rating, shop.imageUrl, shop.storeId);
    }

    @Override
    public int getItemCount() {
        // With displayCount 20 and 50 shops the list has 20 rows; raise displayCount and call
        // refresh to show more.
        return Math.min(displayCount, shops.size());
    }

    /**
     * Package-private and static, so GratisListAdapter in the same package can create it without
     * an outer adapter instance.
     */
    static class ShopHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView cashback;
        final RatingBar rating;

        /**
         * The views are found once per holder and reused on every bind.
         */
        ShopHolder(View view) {
            super(view);
            image = view.findViewById(R.id.shops_row_image);
            name = view.findViewById(R.id.shops_row_name);
            cashback = view.findViewById(R.id.shops_row_cashback);
            rating = view.findViewById(R.id.shops_row_rating);
        }

        /** Shows one shop row (the rating is out of ten, the bar out of five); a tap opens the shop. */
        void bind(final Context context, String shopName, String cashbackText, float outOfTen, String imageUrl, final int storeId) {
            name.setText(shopName);
            cashback.setText(cashbackText);
            // A rating of 7 out of ten is set as 3.5 on the five-star bar.
            rating.setRating(outOfTen / 2);
            new ImageUtils().loadImage(R.drawable.empty_frame, imageUrl, image, context);
            // The listener is replaced on every bind, so a recycled row opens the store it shows
            // now; storeId is final so the listener can capture it.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShopDetailActivity.class);
                    intent.putExtra("StoreId", storeId);
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        TransitionUtils.slideInFromRight((Activity) context);
                    }
                }
            });
        }
    }
}
