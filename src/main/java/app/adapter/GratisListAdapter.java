package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.AppUtils;
import com.velderen.general.ImageUtils;
import com.velderen.helper.TransitionUtils;
import com.velderen.right_menu.Shops.activities.ShopDetailActivity;

import app.model.GratisDeal;

/** Rows of a gratis tab (the first itemCount products); a tap opens the product's shop. */
public class GratisListAdapter extends RecyclerView.Adapter<ShopListAdapter.ShopHolder> {

    private final Context context;
    public TaggedList<GratisDeal> shopItems;
    public int itemCount;

    public GratisListAdapter(Context context, TaggedList<GratisDeal> shopItems, int itemCount) {
        this.context = context;
        this.shopItems = shopItems;
        this.itemCount = itemCount;
    }

    @Override
    public ShopListAdapter.ShopHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShopListAdapter.ShopHolder(LayoutInflater.from(context).inflate(R.layout.shops_row_shop, parent, false));
    }

    @Override
    public void onBindViewHolder(ShopListAdapter.ShopHolder holder, int position) {
        final GratisDeal item = shopItems.get(position);
        holder.name.setText(item.name);
        holder.cashback.setText(AppUtils.formatAmount(context, "currency", item.amount, 2));
        holder.rating.setRating(item.valuation / 2);
        new ImageUtils().loadImage(R.drawable.empty_frame, item.imageUrl, holder.image, context);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopDetailActivity.class);
                intent.putExtra("StoreId", item.storeId);
                context.startActivity(intent);
                if (context instanceof Activity) {
                    TransitionUtils.slideInFromRight((Activity) context);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return Math.min(itemCount, shopItems.size());
    }
}
