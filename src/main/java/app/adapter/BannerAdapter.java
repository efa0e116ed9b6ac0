/*
 * Binds each shop in the list to a row inflated from banners_shop_item, filling the name and
 * category texts and loading the logo through ImageUtils. The TaggedList is read on every call, so
 * the rows follow its current contents, but the owner must still call notifyDataSetChanged after
 * changing it so the list redraws.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.ShopItem;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.ImageUtils;

/**
 * Rows of the banner screen's shop list: logo, name and category of each shop.
 */
public class BannerAdapter extends BaseAdapter {

    private final Context context;
    private final TaggedList<ShopItem> shops;

    public BannerAdapter(Context context, TaggedList<ShopItem> shops) {
        this.context = context;
        this.shops = shops;
    }

    @Override
    public int getCount() {
        return shops.size();
    }

    @Override
    public Object getItem(int position) {
        return shops.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position is its id, so an id follows the slot rather than the shop and shifts
        // when shops are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; both texts and the logo are set again below, so
        // nothing from the previous shop stays visible.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.banners_shop_item, parent, false);
        ShopItem shop = shops.get(position);
        ((TextView) view.findViewById(R.id.banners_shop_name)).setText(shop.name);
        ((TextView) view.findViewById(R.id.banners_shop_category)).setText(shop.category);
        new ImageUtils().loadImage(R.drawable.empty_frame, shop.logo, (ImageView) view.findViewById(R.id.banners_shop_logo), context);
        return view;
    }
}
