/*
 * Binds a list of Ad entries to ListView rows. Each row shows the ad's formatted title in a bold
 * font, its rating as stars and as text, and an image loaded from the ad's URL when it has one.
 * Rows are reused through a ViewHolder kept in the row's tag, so the child views are looked up
 * only when a row is first inflated. The row count is the count given to the constructor, and
 * getView reads the ad at each position, so that count must not exceed the list size; AdsFragment
 * passes ads.size().
 */
package app.ads;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppUtils;
import com.velderen.general.ImageUtils;

import app.entity.Ad;

import java.util.ArrayList;

public class AdsAdapter extends BaseAdapter {
    Context context;
    public ArrayList<Ad> ads;
    /**
     * Row count reported to the ListView; any value above ads.size() makes getView throw
     * IndexOutOfBoundsException for the extra positions.
     */
    public int count;
    ImageUtils imageLoader;

    /**
     * Holds a row's four child views so that a reused row can be filled in without calling
     * findViewById again.
     */
    private class ViewHolder {
        TextView titleView;
        ImageView imageView;
        RatingBar ratingBar;
        TextView ratingTextView;
    }

    public AdsAdapter(Context context,
                      ArrayList<Ad> ads,
                      int count,
                      AdsFragment adsFragment ) {
        this.ads = ads;
        this.context = context;
        this.count = count;
    }

    @Override
    public int getCount() {
        return  this.count;
    }

    @Override
    public Object getItem( int i ) {
        // Returns the position itself rather than the Ad; getItemId does the same.
        return  i;
    }

    @Override
    public long getItemId( int i ) {
        return  i;
    }

    @Override
    public View getView( int i, View view, ViewGroup viewgroup ) {
        View rowView;
        ViewHolder viewHolder;
        LayoutInflater layoutinflater;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        layoutinflater = (LayoutInflater)context.getSystemService("layout_inflater");
        if( view == null )
        {
            rowView =  layoutinflater.inflate(R.layout.pubnative_ads_single_item, null);
            // A colour value of 0 is fully transparent ARGB, so the row shows whatever is behind
            // the list.
            rowView.setBackgroundColor(0);
            viewHolder =  new ViewHolder();
            viewHolder.titleView = (TextView)rowView.findViewById(R.id.pubnative_ads_item_text_title);
            viewHolder.ratingBar = (RatingBar)rowView.findViewById(R.id.pubnative_ads_item_rating_bar);
            viewHolder.imageView = (ImageView)rowView.findViewById(R.id.pubnative_ads_item_image);
            viewHolder.ratingTextView = (TextView)rowView.findViewById(R.id.pubnative_ads_item_rating_text);

            rowView.setTag(viewHolder);
        } else {
            rowView =  view;
            // A recycled view must have been inflated by this method, since its tag is cast to
            // ViewHolder without a check.
            viewHolder =  (ViewHolder)rowView.getTag();
        }

        viewHolder.titleView.setText( AppUtils.formatTitle(ads.get(i).getDetails().getTitle()));
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "HelveticaBold.ttf");
        Typeface typeface1 = Typeface.createFromAsset(context.getAssets(), "Helvetica.ttf");
        viewHolder.titleView.setTypeface(typeface);
        viewHolder.ratingBar.setRating(ads.get(i).getRating().getValue());
        // The same rating value as the stars, shown as text in parentheses next to them.
        viewHolder.ratingTextView.setText("("+ads.get(i).getRating().getValue()+")");

        // With no image URL, the image view is not touched.
        if( ads.get( i ).getDetails().getImageUrl() != null )
        {
            imageLoader = new ImageUtils();
            imageLoader.loadImage( R.drawable.empty_frame,  ads.get(i).getDetails().getImageUrl(), viewHolder.imageView, context );
        }

        return rowView;
    }
}
