package app.adapters.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.AppUtils;

import app.store.StoreSummary;

/** Rows of a theme's stores: the store's name and its cashback. */
public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.Holder> {

    private final TaggedList<StoreSummary> stores;
    private final Context context;

    public StoreAdapter(TaggedList<StoreSummary> stores, Context context) {
        this.stores = stores;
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
        StoreSummary item = stores.get(position);
        holder.title.setText(item.getName());
        holder.detail.setText(AppUtils.formatAmount(context, item.getCashbackType(), item.getCashBack(), 2));
    }

    @Override
    public int getItemCount() {
        return stores.size();
    }
}
