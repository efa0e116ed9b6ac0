package app.adapters.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;

import app.store.Voucher;

/** Rows of a theme's top vouchers: the voucher's title and its code. */
public class VoucherAdapter extends RecyclerView.Adapter<VoucherAdapter.Holder> {

    private final TaggedList<Voucher> vouchers;
    private final Context context;

    public VoucherAdapter(TaggedList<Voucher> vouchers, Context context) {
        this.vouchers = vouchers;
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
        Voucher item = vouchers.get(position);
        holder.title.setText(item.getTitle());
        holder.detail.setText(item.getCode());
    }

    @Override
    public int getItemCount() {
        return vouchers.size();
    }
}
