/*
 * One row per image URL; each row is the ImageView that banners_image_item inflates as its root,
 * filled through ImageUtils.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velderen.NuCash.NL.R;
import com.velderen.general.ImageUtils;

import java.util.ArrayList;

/**
 * Rows of a cashmail's images, one image a row, loaded from their URLs.
 */
public class ImageListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> images;

    public ImageListAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since a URL string has no numeric id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds only while the layout's root is an ImageView. A recycled row is that same
        // ImageView, so it is reused and loaded with the new URL.
        ImageView view = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.banners_image_item, parent, false));
        new ImageUtils().loadImage(R.drawable.empty_frame, images.get(position), view, context);
        return view;
    }
}
