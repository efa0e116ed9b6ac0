/*
 * Shows one promoted banner above a list of shops, both loaded from DataRepository, and sends
 * clicks on either to the server. onCreateView wires the views and calls reload, which shows the
 * progress panel and starts loadBanners. loadBanners chains the banner request and the shop
 * request and only then calls showBanners. showBanners fills the header through updateHeader,
 * picks an empty, error or list state, and slides the progress panel away. The banner and shop
 * lists are static, so every instance of this fragment reads and replaces the same two lists, and
 * the header and banner button use the first banner.
 */
package app.banners.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;
import com.velderen.general.ImageUtils;
import com.velderen.general.ResultStatus;

import app.adapter.BannerAdapter;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.data.BannerClickRequest;
import app.data.DataRepository;
import app.model.Banner;
import app.model.ShopItem;
import app.core.data.SessionManager;

public class BannerFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so both lists outlive any one fragment instance; loadBanners replaces them
     * wholesale, and a banner-click response empties bannerList in place.
     */
    static TaggedList<Banner> bannerList = new TaggedList<>();
    static TaggedList<ShopItem> shopItems = new TaggedList<>();
    private TextView bannerTitle;
    private ListView listView;
    private TextView emptyResultText;
    private ImageView bannerImage;
    private RelativeLayout progressLayout;
    private ProgressBar progressBar;
    /**
     * Set from getActivity in initContext; bindViews and every message call read it, so
     * initContext must run before them.
     */
    private Context context;
    private Button bannerButton;
    private TextView emptyText;
    private RelativeLayout bannerLayout;
    private BannerAdapter adapter;
    private DataRepository repository;


    /**
     * Bind listeners
     */
    private void bindClick() {
        bannerButton.setOnClickListener(this);
    }

    /**
     * Bind Views
     **/
    private void bindViews(View view) {
        RelativeLayout content_layout = (RelativeLayout) view.findViewById(R.id.content_layout);
        bannerLayout = (RelativeLayout) view.findViewById(R.id.banner_listView1_layout);
        bannerImage = (ImageView) view.findViewById(R.id.banner);
        bannerButton = (Button) view.findViewById(R.id.bannerbutton);
        bannerTitle = (TextView) view.findViewById(R.id.bannertitle);
        emptyText = (TextView) view.findViewById(R.id.empty);
        emptyText.setTypeface(AppUtils.getTypeface(context));
        emptyText.setText(AppUtils.getString(context, R.string.NO_BANNER_FOUND_LABLE_STRING));
        emptyResultText = (TextView) view.findViewById(R.id.fragment_banners_empty_text_view);
        emptyResultText.setText(AppUtils.getString(context, R.string.NO_RESULT_LABEL_STRING));
        listView = (ListView) view.findViewById(R.id.banner_listView2);
        progressLayout = (RelativeLayout) view.findViewById(R.id.container_progress_banners);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_banners);
        // Tints the spinner by multiplying its drawable with colorPrimary; getActivity must be
        // non-null here, which holds because this runs inside onCreateView.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

    }

    private void initContext() {
        context = getActivity();

        // The returned instance is not kept; the singleton is only requested with this context
        // before the repository is built.
        SessionManager.getInstance(context);
        repository = new DataRepository(context);


    }

    /**
     * Runs two requests in sequence: the shop request starts only inside the banner callback, so
     * showBanners sees both results. Each response is cast unchecked to TaggedList, and a response
     * of another type would throw ClassCastException inside the callback.
     */
    protected void loadBanners() {
        this.repository.getBanners(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                bannerList = (TaggedList<Banner>) response;
                repository.getBannerShops(new ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        shopItems = (TaggedList<ShopItem>) response;
                        showBanners();
                    }
                });
            }
        }, AppState.userId);
    }

    /**
     * Entry point for a fresh load; it only delegates to showProgress, which shows the spinner and
     * starts loadBanners.
     */
    public void reload() {
        showProgress();

    }

    /**
     * Acts on the first banner only; without a network it shows a message and stops, and with an
     * empty list it does nothing at all.
     */
    public void onBannerClick() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            AppUtils.showMessage(context, AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));
            return;
        }
        if (bannerList.size() > 0) {
            // Builds the redirect address from the first banner's store id and url; if the result
            // is not a valid URL, the click is dropped before it is registered or opened.
            final String url = AppUtils.getRedirectUrl(bannerList.get(0).storeId, bannerList.get(0).url);

            if (!URLUtil.isValidUrl(url)) {
                return;
            }
            SessionManager.getInstance(context.getApplicationContext()).registerBannerClick();

            // External banners open their own url as it is, not the redirect. Otherwise a suffix
            // picks the target: voucherId 0 means a store link, so storeId 12 gives url +
            // "-store-12", while voucherId 7 gives url + "-voucher-7".
            if (bannerList.get(0).openExternal == true) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerList.get(0).url));
                context.startActivity(i);
            } else {
                if (bannerList.get(0).voucherId == 0) {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url + "-store-" + bannerList.get(0).storeId)));
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url + "-voucher-" + bannerList.get(0).voucherId)));
                }
            }
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            if (bannerList.size() > 0) {
                // Reports the click with the first banner's name, amount and expiry; once the
                // server answers, bannerList is emptied, so the next showBanners run hides the
                // banner block.
                repository.sendBannerClick(new ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        bannerList.clear();
                    }
                }, bannerList.get(0).name, bannerList.get(0).amount, bannerList.get(0).expiry);
            }
        }
    }

    /**
     * The header is refreshed before any check, so the banner area follows bannerList even when
     * the shop list fails. Branch order matters: a null or empty shop list shows the empty text
     * before any status is read, so a FAILURE result with no items shows no message.
     */
    protected void showBanners() {
        updateHeader();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            AppUtils.showMessage(context, AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));
        } else if (shopItems == null) {
            emptyResultText.setVisibility(View.VISIBLE);
        } else if (shopItems.size() == 0) {
            emptyResultText.setVisibility(View.VISIBLE);

        } else if (shopItems.status == ResultStatus.FAILURE) {
            AppUtils.showMessage(context, shopItems.message);
        } else if (bannerList.status == ResultStatus.SOME_THING_WENT_WRONG || shopItems.status == ResultStatus.SOME_THING_WENT_WRONG) {
            AppUtils.showMessage(context, AppUtils.getString(context, R.string.SOMETHING_WENT_WRONG_MSG));
        } else {
            setupList();
        }

        // Runs on every branch: slides the progress panel up by its own height while fading it
        // over 1000 ms, and marks it GONE only when the animation ends.
        progressLayout.animate()
                .translationY(progressLayout.getHeight() * -1)
                .alpha(0.0f)
                .setDuration(1000l)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        progressLayout.setVisibility(View.GONE);

                    }
                });
    }

    protected void showProgress() {

        progressLayout.setVisibility(View.VISIBLE);

        loadBanners();
    }

    /**
     * Builds a new adapter over the current static shopItems on each call; the item listener is
     * set even when context is null and no adapter was attached.
     */
    protected void setupList() {

        if (context != null) {
            this.adapter = new BannerAdapter(context, shopItems);
            listView.setAdapter(this.adapter);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    AppUtils.showMessage(context, AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));
                    return;
                }
                // Taps are ignored when userId is 0, the shop name is the literal text
                // "null", or the url is empty or not a web URL.
                if (AppState.userId == 0 || shopItems.get(position).name.equalsIgnoreCase("null") || shopItems.get(position).url.equals("") || !Patterns.WEB_URL.matcher(shopItems.get(position).url).matches()) {
                    return;
                }
                // Each accepted tap sends a store click request built from the tapped shop; the
                // shop url fills both the url and the shopUrl arguments, and setShowProgress(true)
                // makes the request show progress while it runs.
                BannerClickRequest request = new BannerClickRequest(context, shopItems.get(position).shopId, AppState.userId,
                        "store",
                        shopItems.get(position).logo,
                        shopItems.get(position).category,
                        AppUtils.getBuildVersion(),
                        "android",/*platform*/
                        shopItems.get(position).url,
                        shopItems.get(position).address,
                        shopItems.get(position).city,
                        shopItems.get(position).postcode,
                        shopItems.get(position).url/* shopUrl*/
                );
                request.setShowProgress(true);

                request.execute();
            }
        });

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        /* Handle click listeners here */
        if (id == R.id.bannerbutton) {
            onBannerClick();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Hides the shop sort and crown actions on this screen; both items must exist in the menu,
        // because findItem returns null otherwise and setVisible would throw.
        menu.findItem(R.id.sort_button_shop).setVisible(false);
        menu.findItem(R.id.menu_button_crown).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: initContext sets the context that bindViews uses, bindViews sets the
        // fields that bindClick and reload touch, and reload starts the network load last.
        initContext();
        View view = inflater.inflate(R.layout.fragment_banners, container, false);
        bindViews(view);
        setHasOptionsMenu(true);
        bindClick();
        reload();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * update header
     */
    protected void updateHeader() {
        // With no banners, the empty label replaces the banner block; otherwise the first banner
        // supplies the image, the button text and the title.
        if (bannerList.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            bannerLayout.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            bannerLayout.setVisibility(View.VISIBLE);
            ImageUtils imageUtils = new ImageUtils();
            imageUtils.loadImage(R.drawable.empty_frame, bannerList.get(0).imageUrl, bannerImage, context);
            // Formats the amount with the VERDIEN_STRING pattern, then swaps every dot for a
            // comma, so a formatted "2.50" shows as "2,50"; any dots in the pattern text are
            // swapped too.
            String amount = String.format(AppUtils.getString(context, R.string.VERDIEN_STRING), bannerList.get(0).amount);
            amount = amount.replace(".", ",");
            bannerButton.setText(amount);
            bannerTitle.setText(AppUtils.formatTitle(bannerList.get(0).title));
            bannerTitle.setTypeface(AppUtils.getTypeface(context));
            bannerTitle.setTextColor(Color.BLACK);
        }

    }
}
