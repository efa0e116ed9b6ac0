/*
 * PagerAdapter that makes one center-cropped ImageView per banner when the pager asks for a page.
 * instantiateItem adds the view to the pager and returns the view itself as the page key, and
 * isViewFromObject and destroyItem rely on that.
 */
package app.adapters.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.ImageUtils;

import app.store.StoreBanner;

/** Pages of a theme's banner slider: one banner image a page. */
public class BannerPagerAdapter extends PagerAdapter {

    private final Context context;
    private final TaggedList<StoreBanner> banners;

    public BannerPagerAdapter(Context context, TaggedList<StoreBanner> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A plain identity check is enough because the page key is the view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        new ImageUtils().loadImage(R.drawable.empty_frame, banners.get(position).getBannerImage(), image, context);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page the pager drops; if the page comes back, the image is rebuilt from its
        // URL.
        container.removeView((View) object);
    }
}
