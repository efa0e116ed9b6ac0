package app.adapters.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;

import app.store.CouponDetail;

/** Rows of a theme's deals: the deal's title and the store's name. */
public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.Holder> {

    private final TaggedList<CouponDetail> coupons;
    private final Context context;

    public CouponAdapter(TaggedList<CouponDetail> coupons, Context context) {
        this.coupons = coupons;
        this.context = context;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView detail;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.promo_theme_item_title);
            detail = view.findViewById(R.id.promo_theme_item_detail);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.promo_row_theme_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CouponDetail item = coupons.get(position);
        holder.title.setText(item.getTitle());
        holder.detail.setText(item.getName());
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }
}
