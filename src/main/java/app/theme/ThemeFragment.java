/*
 * Shows one store theme: a header with title, description and either a sliding banner pager or a
 * single image, then tabs, then a RecyclerView whose list depends on the selected tab. newInstance
 * puts the theme id in the arguments, onCreate reads it, and onCreateView binds the views, creates
 * an empty StoreTheme and starts the content request. The response callback fills the header data
 * and the stores, topVouchers, deals and banners lists, adds the tabs, and pads the list below the
 * header. When banners exist, it also starts a handler loop that moves the pager one page every
 * 7500 ms. Touch, resume and view destruction stop or restart that loop through the shared handler
 * and slideRunnable fields.
 */
package app.theme;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.HeaderScrollListener;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.AppUtils;
import com.velderen.imageSlider.CirclePageIndicator;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.data.ApiRequest;
import app.store.CouponDetail;
import app.store.StoreBanner;
import app.store.StoreSummary;
import app.store.StoreTheme;
import app.store.Voucher;

import app.adapters.list.CouponAdapter;
import app.adapters.list.StoreAdapter;
import app.adapters.list.VoucherAdapter;
import app.adapters.banner.BannerPagerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own tab listener and as a touch listener that pauses the banner slide while a finger
 * moves; views and lists live in fields shared by the response callback, the tab handlers and the
 * slide runnable.
 */
public class ThemeFragment extends Fragment implements TabLayout.OnTabSelectedListener, View.OnTouchListener {
    /**
     * Header block that setupHeaderScroll moves up as the list scrolls and showTopContainer
     * animates back to 0; its measured height is part of the list's top padding.
     */
    LinearLayout topContainer;
    TabLayout tabLayout;
    TextView titleText, descText;
    ImageView themeImage;

    /**
     * Hidden at start; each show method makes it visible only when its own list is empty.
     */
    private TextView emptyText;
    RecyclerView recyclerView;
    ViewPager bannerPager;
    BannerPagerAdapter pagerAdapter;
    private CirclePageIndicator indicator;

    /**
     * Lists filled by the response callback; the show methods build a new adapter over one of them
     * each time a tab is selected.
     */
    TaggedList<StoreSummary> stores = new TaggedList<StoreSummary>();
    TaggedList<Voucher> topVouchers = new TaggedList<Voucher>();
    TaggedList<CouponDetail> deals = new TaggedList<CouponDetail>();
    /**
     * This instance's theme, from its "id" argument; the request sends it.
     */
    private int themeId;
    /**
     * Banner entries; their count decides between the sliding pager and the single full image, and
     * sets the page where the auto slide wraps back to 0.
     */
    TaggedList<StoreBanner> banners = new TaggedList<StoreBanner>();

    Context context;
    /**
     * Holds the header data; created empty in onCreateView, filled from the response, and read by
     * bindHeader, which does nothing while it is null.
     */
    private StoreTheme themeInfo;
    ProgressDialog progressDialog;
    /**
     * Replaced by initSlideTimer and again by every startAutoSlide call; onResume, onDestroyView
     * and onTouch remove slideRunnable from whichever handler is current.
     */
    Handler handler;
    /**
     * Null until startAutoSlide builds it; the runnable reposts itself, so removing it from the
     * handler is what stops the slide.
     */
    private Runnable slideRunnable;
    /**
     * Static, so one value is shared by every instance of this fragment; the indicator's page
     * listener writes the selected position here.
     */
    private static int currentPage;
    /**
     * 0 until the first response arrives, then 1 whatever the status; onTabSelected changes the
     * list only when it is not 0.
     */
    private int dataLoaded = 0;

    /**
     * Set on ACTION_MOVE and cleared on ACTION_UP; while it is true the slide runnable returns
     * without reposting, so the loop stays stopped until the next ACTION_UP.
     */
    private boolean userTouching = false;

    /**
     * Adds a listener that shifts the header up by the height HeaderScrollListener reports. The
     * limit passed is the text's measured need plus the container height, minus the current title,
     * description and tab heights; e.g. measured title 60, description 80, container 500, title
     * 50, description 40, tabs 48 gives 60+80+500-50-40-48 = 502 pixels.
     */
    private void setupHeaderScroll() {
        recyclerView.addOnScrollListener(new HeaderScrollListener(getActivity(),measureViewHeight(titleText)+measureViewHeight(descText)+topContainer.getHeight()-titleText.getHeight()-descText.getHeight()-tabLayout.getHeight()) {


            @Override
            public void onScrollStart() {

            }

            @Override
            public void onScrollStop() {

            }

            @Override
            public void onScrolled(int height) {
                // A negative translation moves the header up; a height of 0 puts it back where it
                // was laid out.
                topContainer.setTranslationY(-height);
            }
        });
    }

    /**
     * Shows a blocking progress dialog and sends the theme id to ApiRequest.fetchContent; all
     * other work happens in the callback, which writes to the views bound in onCreateView.
     */
    private void loadTheme() {
        // A view created again loads the theme again; its lists start empty.
        stores.clear();
        topVouchers.clear();
        deals.clear();
        banners.clear();
        // Not cancelable, so the screen waits for the callback, whose first step dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(AppUtils.getString(context, R.string.REQUEST_LOADING_STRING));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        ApiRequest req = new ApiRequest(getActivity());
        req.fetchContent(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                // Set before any parsing, so tab selection works even after a failure status or a
                // parse error.
                dataLoaded = 1;
                // A failure while dismissing is printed and parsing goes on; only a failure while
                // printing it ends the callback early.
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception ex) {
                    try {
                        ex.printStackTrace();
                    } catch (Exception e) {
                        AppUtils.logException(e);
                        return;
                    }
                }

                try {
                    // The response is cast to String; a non-string or non-JSON body throws into
                    // the outer catch, which only logs, with the dialog already gone.
                    JSONObject json = new JSONObject((String) response);
                    // getString throws when a key is missing, so all four keys are required before
                    // either layout is chosen.
                    String status = json.getString("status");
                    String desc = json.getString("description");
                    String title = json.getString("themeTitle");
                    String themeType = json.getString("themeType");

                    // Type "2" gets three tabs named by the server; any other type gets the fixed
                    // Shop and Deals tabs.
                    if (themeType.equals("2")) {

                        JSONObject tabNames = json.getJSONObject("themeTabsNames");
                        String top3vouchName = tabNames.getString("top3vouchName");
                        String top3storeName = tabNames.getString("top3storeName");
                        String voucherTitle = tabNames.getString("voucherTitle");

                        // Tabs for this type are added only on success; in the other branch they
                        // are added before the status check.
                        if (status.equalsIgnoreCase("Success")) {
                            // Besides title and description, the theme type goes into the subtitle
                            // and the three tab names into the color, banner URL and sort order
                            // fields.
                            themeInfo.setDescription(desc);
                            themeInfo.setThemeTitle(title);
                            themeInfo.setSubtitle(themeType);
                            themeInfo.setColor(top3storeName);
                            themeInfo.setBannerUrl(top3vouchName);
                            themeInfo.setSortOrder(voucherTitle);
                            // Adding the first tab selects it, and addTabs then selects index 1;
                            // both selections reach onTabSelected with dataLoaded already 1, so a
                            // list is shown before the arrays below are parsed.
                            addTabs(top3storeName, top3vouchName, voucherTitle);
                            JSONArray storeArr = json.getJSONArray("stores");
                            // getJSONArray throws if "stores" is missing, which ends parsing in
                            // the outer catch with no tabs' lists refreshed.
                            for (int i = 0; i < storeArr.length(); i++) {
                                JSONObject storeObj = storeArr.getJSONObject(i);

                                StoreSummary storeSummary = new StoreSummary();
                                storeSummary.setStoreId(AppUtils.getJsonInt(storeObj, "storeId"));
                                storeSummary.setImageUrl(AppUtils.getJsonString(storeObj, "imageUrl"));
                                storeSummary.setCategory(AppUtils.getJsonString(storeObj, "isSocial"));
                                storeSummary.setName(AppUtils.getJsonString(storeObj, "name"));
                                storeSummary.setRating(AppUtils.getJsonFloat(storeObj, "rating"));
                                storeSummary.setActiveDealsCount(AppUtils.getJsonInt(storeObj, "activeDealsCount"));
                                storeSummary.setCashBack(AppUtils.getJsonFloat(storeObj, "cashBack"));
                                storeSummary.setCashbackType(AppUtils.getJsonString(storeObj, "cashbackType"));
                                storeSummary.setEndDate(AppUtils.getJsonString(storeObj, "currencyid"));
                                storeSummary.setUrlKey(AppUtils.getJsonString(storeObj, "lpPoints"));
                                storeSummary.setShortDesc(AppUtils.getJsonString(storeObj, "shortDesc"));
                                storeSummary.setShowToMembers(AppUtils.getJsonInt(storeObj, "showToMembers"));
                                storeSummary.setDescription(AppUtils.getJsonString(storeObj, "cashbackPercentage"));
                                // The lists are appended to here; loadTheme empties them first.
                                stores.add(storeSummary);
                            }


                            // topVouchers is the list shown for the tab at index 1.
                            JSONArray vouchArr = json.getJSONArray("topVouchers");
                            for (int i = 0; i < vouchArr.length(); i++) {
                                JSONObject vouchObj = vouchArr.getJSONObject(i);
                                Voucher voucher = new Voucher();
                                voucher.setIsSocial(AppUtils.getJsonString(vouchObj, "isSocial"));
                                voucher.setCode(AppUtils.getJsonString(vouchObj, "code"));
                                voucher.setName(AppUtils.getJsonString(vouchObj, "name"));
                                voucher.setCategory(AppUtils.getJsonString(vouchObj, "vMode"));
                                voucher.setTitle(AppUtils.getJsonString(vouchObj, "title"));
                                voucher.setVoucherType(AppUtils.getJsonString(vouchObj, "voucherType"));
                                voucher.setImageUrl(AppUtils.getJsonString(vouchObj, "imageUrl"));
                                voucher.setStoreId(AppUtils.getJsonString(vouchObj, "storeId"));
                                voucher.setUrlKey(AppUtils.getJsonString(vouchObj, "urlKey"));
                                voucher.setExpiryDate(AppUtils.getJsonString(vouchObj, "expiryDate"));
                                voucher.setVoucherId(AppUtils.getJsonInt(vouchObj, "voucherId"));
                                voucher.setDescription(AppUtils.getJsonString(vouchObj, "extraInfo"));
                                voucher.setShowToMembers(AppUtils.getJsonInt(vouchObj, "showToMembers"));
                                voucher.setDetails(AppUtils.getJsonString(vouchObj, "details"));
                                voucher.setStoreLinkUser(AppUtils.getJsonString(vouchObj, "storeLinkUser"));
                                voucher.setCashbackType(AppUtils.getJsonString(vouchObj, "cashbackType"));
                                voucher.setActiveDealsCount(AppUtils.getJsonInt(vouchObj, "activeDealsCount"));
                                voucher.setCashBack(AppUtils.getJsonFloat(vouchObj, "cashBack"));
                                voucher.setDealType(AppUtils.getJsonString(vouchObj, "direct_url"));
                                voucher.setEndDate(AppUtils.getJsonString(vouchObj, "isUpload"));
                                topVouchers.add(voucher);
                            }

                            // Only this branch fills deals, which the third tab shows.
                            JSONArray dealsArr = json.getJSONArray("deals");
                            for (int i = 0; i < dealsArr.length(); i++) {
                                JSONObject dealObj = dealsArr.getJSONObject(i);
                                CouponDetail couponDetails = new CouponDetail();
                                couponDetails.setVoucherId(AppUtils.getJsonInt(dealObj, "voucherId"));
                                couponDetails.setVoucherType(AppUtils.getJsonString(dealObj, "voucherType"));
                                couponDetails.setCashbackType(AppUtils.getJsonString(dealObj, "cashbackType"));
                                couponDetails.setCashBack(AppUtils.getJsonFloat(dealObj, "cashBack"));
                                couponDetails.setStoreId(AppUtils.getJsonString(dealObj, "storeId"));
                                couponDetails.setName(AppUtils.getJsonString(dealObj, "name"));
                                couponDetails.setIsSocial(AppUtils.getJsonString(dealObj, "isSocial"));
                                couponDetails.setUrlKey(AppUtils.getJsonString(dealObj, "urlKey"));
                                couponDetails.setEndDate(AppUtils.getJsonString(dealObj, "isUpload"));
                                couponDetails.setRating(AppUtils.getJsonString(dealObj, "direct_url"));
                                couponDetails.setDetails(AppUtils.getJsonString(dealObj, "details"));
                                couponDetails.setCode(AppUtils.getJsonString(dealObj, "code"));
                                couponDetails.setExpiryDate(AppUtils.getJsonString(dealObj, "expiryDate"));
                                couponDetails.setDescription(AppUtils.getJsonString(dealObj, "extraInfo"));
                                couponDetails.setDealType(AppUtils.getJsonString(dealObj, "vMode"));
                                couponDetails.setTitle(AppUtils.getJsonString(dealObj, "title"));
                                couponDetails.setImageUrl(AppUtils.getJsonString(dealObj, "imageUrl"));
                                couponDetails.setCategory(AppUtils.getJsonString(dealObj, "storeImageUrl"));
                                couponDetails.setShowToMembers(AppUtils.getJsonInt(dealObj, "showToMembers"));
                                couponDetails.setStoreLinkUser(AppUtils.getJsonString(dealObj, "storeLinkUser"));
                                couponDetails.setActiveDealsCount(AppUtils.getJsonInt(dealObj, "activeDealsCount"));
                                deals.add(couponDetails);
                            }

                            // StoreBanner fields are read from the keys named in each call, e.g.
                            // the title from "currencyid" and the code from "lpPoints".
                            JSONArray bannerArr = json.getJSONArray("banners");
                            for (int i = 0; i < bannerArr.length(); i++) {
                                JSONObject bannerObj = bannerArr.getJSONObject(i);
                                StoreBanner banner = new StoreBanner();
                                banner.setEndDate(AppUtils.getJsonString(bannerObj, "isSocial"));
                                banner.setCurrency(AppUtils.getJsonString(bannerObj, "showToMembers"));
                                banner.setName(AppUtils.getJsonString(bannerObj, "name"));
                                banner.setTitle(AppUtils.getJsonString(bannerObj, "currencyid"));
                                banner.setImageUrl(AppUtils.getJsonString(bannerObj, "imageUrl"));
                                banner.setStoreId(AppUtils.getJsonInt(bannerObj, "storeId"));
                                banner.setVoucherType(AppUtils.getJsonString(bannerObj, "shortDesc"));
                                banner.setActiveDealsCount(AppUtils.getJsonInt(bannerObj, "activeDealsCount"));
                                banner.setCashBack(AppUtils.getJsonFloat(bannerObj, "cashBack"));
                                banner.setCashbackType(AppUtils.getJsonString(bannerObj, "cashbackType"));
                                banner.setCode(AppUtils.getJsonString(bannerObj, "lpPoints"));
                                banner.setBannerImage(AppUtils.getJsonString(bannerObj, "bannerImage"));
                                banner.setStoreLinkUser(AppUtils.getJsonString(bannerObj, "storeLinkUser"));
                                banner.setDescription(AppUtils.getJsonString(bannerObj, "cashbackPercentage"));
                                banner.setBannerType(AppUtils.getJsonString(bannerObj, "bannerType"));
                                banners.add(banner);
                            }
                            // Runs before the no-banner branch reads fullImage, which binds the
                            // header again once the full image is stored.
                            bindHeader();

                            onDataReady();
                            // With banners the pager stays and the slide loop starts; with none,
                            // the pager and indicator hide and the full image shows instead.
                            if (banners.size() != 0) {

                                // Padding = measured title + measured description + container
                                // measured height - current description height; e.g. 60+80+500-40
                                // = 600 pixels of space above the first row.
                                Integer titleHeight = measureViewHeight(titleText);
                                titleText.getHeight();
                                Integer descHeight = measureViewHeight(descText);
                                Integer descViewHeight = descText.getHeight();
                                Integer containerHeight = topContainer.getMeasuredHeight();

                                recyclerView.setPadding(0, titleHeight + descHeight + containerHeight - descViewHeight, 0, 0);

                                // startAutoSlide must run first: it creates the handler and
                                // runnable that the next line posts.
                                startAutoSlide(banners.size());
                                // First move after 7500 ms; with 3 banners the pages go 0, 1, 2, 0
                                // and so on.
                                handler.postDelayed(slideRunnable, 7500);
                                setupHeaderScroll();
                            } else {
                                // getString throws if "fullImage" is missing, which skips the rest
                                // of this branch, including the pager setup and the list refresh.
                                String fullImageUrl = json.getString("fullImage");
                                themeInfo.setFullImage(fullImageUrl);
                                // Binding again loads the image URL stored just above into
                                // themeImage.
                                bindHeader();
                                bannerPager.setVisibility(View.GONE);
                                indicator.setVisibility(View.GONE);

                                Integer titleHeight = measureViewHeight(titleText);
                                Integer titleViewHeight = titleText.getHeight();
                                Integer descHeight = measureViewHeight(descText);
                                Integer descViewHeight = descText.getHeight();
                                Integer containerHeight = topContainer.getMeasuredHeight();

                                // Here both current heights are subtracted: measured 60+80 with
                                // container 500 and views of 50 and 40 gives 550.
                                recyclerView.setPadding(0, titleHeight + descHeight + containerHeight - titleViewHeight - descViewHeight, 0, 0);

                                themeImage.setVisibility(View.VISIBLE);
                                setupHeaderScroll();
                            }
                            // Runs in both cases, so the indicator gets its page listener even
                            // when the pager is hidden.
                            setupBannerPager();
                            // Shows the list for tab index 1, selected when the tabs were added,
                            // now that topVouchers is filled.
                            showTopVouchers();

                        } else if (status.equalsIgnoreCase("FAILURE")) {
                            // FAILURE shows the server's message; any other status shows a generic
                            // error. No tabs are added on this path, so no tabs appear.
                            String error = AppUtils.getJsonString(json, "message");
                            AppUtils.showMessage(getActivity(), error);
                        } else {
                            AppUtils.showMessage(getActivity(), AppUtils.getString(context, R.string.SOMETHING_WENT_WRONG_MSG));
                        }
                    } else {
                        // Added before the status check, so these two tabs appear even on FAILURE;
                        // adding them selects index 0, then index 1, each through onTabSelected.
                        addShopDealsTabs();
                        if (status.equalsIgnoreCase("Success")) {
                            themeInfo.setDescription(desc);
                            themeInfo.setThemeTitle(title);
                            themeInfo.setSubtitle(themeType);


                            // Same store keys and setters as the themeType "2" branch.
                            JSONArray storeArr = json.getJSONArray("stores");
                            for (int i = 0; i < storeArr.length(); i++) {
                                JSONObject storeObj = storeArr.getJSONObject(i);

                                StoreSummary storeSummary = new StoreSummary();
                                storeSummary.setStoreId(AppUtils.getJsonInt(storeObj, "storeId"));
                                storeSummary.setImageUrl(AppUtils.getJsonString(storeObj, "imageUrl"));
                                storeSummary.setCategory(AppUtils.getJsonString(storeObj, "isSocial"));
                                storeSummary.setName(AppUtils.getJsonString(storeObj, "name"));
                                storeSummary.setRating(AppUtils.getJsonFloat(storeObj, "rating"));
                                storeSummary.setActiveDealsCount(AppUtils.getJsonInt(storeObj, "activeDealsCount"));
                                storeSummary.setCashBack(AppUtils.getJsonFloat(storeObj, "cashBack"));
                                storeSummary.setCashbackType(AppUtils.getJsonString(storeObj, "cashbackType"));
                                storeSummary.setEndDate(AppUtils.getJsonString(storeObj, "currencyid"));
                                storeSummary.setUrlKey(AppUtils.getJsonString(storeObj, "lpPoints"));
                                storeSummary.setShortDesc(AppUtils.getJsonString(storeObj, "shortDesc"));
                                storeSummary.setShowToMembers(AppUtils.getJsonInt(storeObj, "showToMembers"));
                                storeSummary.setDescription(AppUtils.getJsonString(storeObj, "cashbackPercentage"));
                                stores.add(storeSummary);
                            }


                            // In this branch the "deals" array fills topVouchers, the list tab
                            // index 1 shows; the deals list stays empty.
                            JSONArray vouchArr = json.getJSONArray("deals");
                            for (int i = 0; i < vouchArr.length(); i++) {
                                JSONObject vouchObj = vouchArr.getJSONObject(i);
                                Voucher voucher = new Voucher();
                                voucher.setIsSocial(AppUtils.getJsonString(vouchObj, "isSocial"));
                                voucher.setCode(AppUtils.getJsonString(vouchObj, "code"));
                                voucher.setName(AppUtils.getJsonString(vouchObj, "name"));
                                voucher.setCategory(AppUtils.getJsonString(vouchObj, "vMode"));
                                voucher.setTitle(AppUtils.getJsonString(vouchObj, "title"));
                                voucher.setVoucherType(AppUtils.getJsonString(vouchObj, "voucherType"));
                                voucher.setImageUrl(AppUtils.getJsonString(vouchObj, "imageUrl"));
                                voucher.setStoreId(AppUtils.getJsonString(vouchObj, "storeId"));
                                voucher.setUrlKey(AppUtils.getJsonString(vouchObj, "urlKey"));
                                voucher.setExpiryDate(AppUtils.getJsonString(vouchObj, "expiryDate"));
                                voucher.setVoucherId(AppUtils.getJsonInt(vouchObj, "voucherId"));
                                voucher.setDescription(AppUtils.getJsonString(vouchObj, "extraInfo"));
                                voucher.setShowToMembers(AppUtils.getJsonInt(vouchObj, "showToMembers"));
                                voucher.setDetails(AppUtils.getJsonString(vouchObj, "details"));
                                voucher.setStoreLinkUser(AppUtils.getJsonString(vouchObj, "storeLinkUser"));
                                voucher.setCashbackType(AppUtils.getJsonString(vouchObj, "cashbackType"));
                                voucher.setActiveDealsCount(AppUtils.getJsonInt(vouchObj, "activeDealsCount"));
                                voucher.setCashBack(AppUtils.getJsonFloat(vouchObj, "cashBack"));
                                voucher.setDealType(AppUtils.getJsonString(vouchObj, "direct_url"));
                                voucher.setEndDate(AppUtils.getJsonString(vouchObj, "isUpload"));
                                topVouchers.add(voucher);
                            }

                            JSONArray bannerArr = json.getJSONArray("banners");
                            for (int i = 0; i < bannerArr.length(); i++) {
                                JSONObject bannerObj = bannerArr.getJSONObject(i);
                                StoreBanner banner = new StoreBanner();
                                banner.setEndDate(AppUtils.getJsonString(bannerObj, "isSocial"));
                                banner.setCurrency(AppUtils.getJsonString(bannerObj, "showToMembers"));
                                banner.setName(AppUtils.getJsonString(bannerObj, "name"));
                                banner.setTitle(AppUtils.getJsonString(bannerObj, "currencyid"));
                                banner.setImageUrl(AppUtils.getJsonString(bannerObj, "imageUrl"));
                                banner.setStoreId(AppUtils.getJsonInt(bannerObj, "storeId"));
                                banner.setVoucherType(AppUtils.getJsonString(bannerObj, "shortDesc"));
                                banner.setActiveDealsCount(AppUtils.getJsonInt(bannerObj, "activeDealsCount"));
                                banner.setCashBack(AppUtils.getJsonFloat(bannerObj, "cashBack"));
                                banner.setCashbackType(AppUtils.getJsonString(bannerObj, "cashbackType"));
                                banner.setCode(AppUtils.getJsonString(bannerObj, "lpPoints"));
                                banner.setBannerImage(AppUtils.getJsonString(bannerObj, "bannerImage"));
                                banner.setStoreLinkUser(AppUtils.getJsonString(bannerObj, "storeLinkUser"));
                                banner.setDescription(AppUtils.getJsonString(bannerObj, "cashbackPercentage"));
                                banner.setBannerType(AppUtils.getJsonString(bannerObj, "bannerType"));
                                banners.add(banner);
                            }
                            bindHeader();

                            onDataReady();
                            // Same layout choice as the themeType "2" branch, but here the banner
                            // case also subtracts the current title height from the padding.
                            if (banners.size() != 0) {

                                Integer titleHeight = measureViewHeight(titleText);
                                Integer titleViewHeight = titleText.getHeight();
                                Integer descHeight = measureViewHeight(descText);
                                Integer descViewHeight = descText.getHeight();
                                Integer containerHeight = topContainer.getMeasuredHeight();

                                recyclerView.setPadding(0, titleHeight + descHeight + containerHeight - titleViewHeight - descViewHeight, 0, 0);

                                startAutoSlide(banners.size());
                                handler.postDelayed(slideRunnable, 7500);
                                setupHeaderScroll();
                            } else {
                                // As in the other branch, a missing "fullImage" throws before the
                                // pager setup and the list refresh.
                                String fullImageUrl = json.getString("fullImage");
                                themeInfo.setFullImage(fullImageUrl);
                                bindHeader();
                                bannerPager.setVisibility(View.GONE);
                                indicator.setVisibility(View.GONE);

                                Integer titleHeight = measureViewHeight(titleText);
                                Integer titleViewHeight = titleText.getHeight();
                                Integer descHeight = measureViewHeight(descText);
                                Integer descViewHeight = descText.getHeight();
                                Integer containerHeight = topContainer.getMeasuredHeight();

                                recyclerView.setPadding(0, titleHeight + descHeight + containerHeight - titleViewHeight - descViewHeight, 0, 0);

                                themeImage.setVisibility(View.VISIBLE);
                                setupHeaderScroll();
                            }


                            setupBannerPager();
                            showTopVouchers();

                        } else if (status.equalsIgnoreCase("FAILURE")) {
                            String error = AppUtils.getJsonString(json, "message");
                            AppUtils.showMessage(getActivity(), error);
                        } else {
                            AppUtils.showMessage(getActivity(), AppUtils.getString(context, R.string.SOMETHING_WENT_WRONG_MSG));
                        }
                    }

                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        }, themeId + "");

    }


    /**
     * Two fixed tabs, so only positions 0 and 1 exist, and onTabSelected never reaches showDeals
     * from this layout.
     */
    private void addShopDealsTabs(){
        tabLayout.addTab(tabLayout.newTab()
                .setText(AppUtils.getString(getActivity(), R.string.SHOP_LABEL_STRING)));
        tabLayout.addTab(tabLayout.newTab()
                .setText(AppUtils.getString(getActivity(), R.string.DEALS_SCREEN_TITLE)));
        tabLayout.getTabAt(1).select();
    }

    /**
     * Tab order sets what each shows: index 0 stores, 1 top vouchers, 2 deals, matching the
     * positions onTabSelected checks.
     */
    private void addTabs(String top3storeName, String top3vouchName, String voucherTitle) {

        tabLayout.addTab(tabLayout.newTab()
                .setText(top3storeName));
        tabLayout.addTab(tabLayout.newTab()
                .setText(top3vouchName));
        tabLayout.addTab(tabLayout.newTab()
                .setText(voucherTitle));
        tabLayout.getTabAt(1).select();

    }

    /**
     * Attaches the adapter and links the indicator only when context is set; the page listener
     * then keeps currentPage in step with the page shown.
     */
    private void setupBannerPager() {
        if (context != null) {
            pagerAdapter = new BannerPagerAdapter(context, banners);
            bannerPager.setAdapter(pagerAdapter);
            indicator.setViewPager(bannerPager);
        }
        Handler handler = new Handler();

        // Set on the indicator rather than the pager, after setViewPager has linked the two.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Written on each selection, whether it comes from the slide loop or a swipe.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The id travels in the arguments Bundle under "id", which Android keeps when it re-creates
     * the fragment.
     */
    public static ThemeFragment newInstance(int themeId) {
        ThemeFragment fragment = new ThemeFragment();
        Bundle args = new Bundle();
        args.putInt("id", themeId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each show method sets a new layout manager and a new adapter over its list, and shows the
     * empty text when that list has no entries.
     */
    private void showTopVouchers() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (topVouchers.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
        VoucherAdapter adapter = new VoucherAdapter(topVouchers, getActivity());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Used for tab positions 2 and above.
     */
    private void showDeals() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (deals.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
        CouponAdapter adapter = new CouponAdapter(deals, getActivity());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Used for tab position 0.
     */
    private void showStores() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (stores.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
        StoreAdapter adapter = new StoreAdapter(stores, getActivity());
        recyclerView.setAdapter(adapter);

    }

    /**
     * Copies title and description into the text views and loads the full image with Picasso,
     * showing the placeholder until it arrives; called after parsing and again once "fullImage" is
     * known.
     */
    private void bindHeader() {
        if (themeInfo != null) {
            titleText.setText(themeInfo.getThemeTitle());
            descText.setText(themeInfo.getDescription());
            RequestCreator creator = Picasso.with(context).load(themeInfo.getFullImage());
            creator.placeholder(R.mipmap.ic_cashmail_cross);
            creator.into(themeImage);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the id stays 0.
            themeId = getArguments().getInt("id");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_theme, container, false);

        // Every view is looked up before loadTheme, since the callback writes to them.
        titleText = (TextView) view.findViewById(R.id.txt_theme_title);
        descText = (TextView) view.findViewById(R.id.txt_theme_desc);
        themeImage = (ImageView) view.findViewById(R.id.img_theme);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_theme);
        bannerPager = (ViewPager) view.findViewById(R.id.vp_banner);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_fragment_theme_list);
        topContainer = (LinearLayout) view.findViewById(R.id.ll_fragment_theme_top_container);
        indicator = (CirclePageIndicator) view.findViewById(R.id.indicator_fragment_theme);
        emptyText = (TextView) view.findViewById(R.id.txt_fragment_theme_emptytext);
        emptyText.setVisibility(View.GONE);

        tabLayout.addOnTabSelectedListener(this);
        // The hosting activity; setupBannerPager and the string lookups read it.
        context = getActivity();
        // Must exist before loadTheme, since the callback writes into it.
        themeInfo = new StoreTheme();
        loadTheme();
        // Runs after the request starts, giving onResume, onTouch and onDestroyView a handler even
        // when no banners arrive.
        initSlideTimer();
        return view;
    }

    /**
     * Creates the handler field that onResume, onTouch and onDestroyView call; the post and
     * removeCallbacks that follow both use slideRunnable as it is at this moment.
     */
    private void initSlideTimer() {
        handler = new Handler();
        handler.postDelayed(slideRunnable, 7500);
        handler.removeCallbacks(slideRunnable);
    }

    /**
     * Moves the header back to its laid-out position with a decelerating curve, so a newly
     * selected tab starts with the header in view; animate() starts without a start call.
     */
    private void showTopContainer() {
        topContainer.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator(2));
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        showTopContainer();
        if (tab.getPosition() == 0) {
            if (dataLoaded != 0) {
                recyclerView.setVisibility(View.VISIBLE);
                setupHeaderScroll();
                showStores();
            }
        } else if (tab.getPosition() == 1) {
            if (dataLoaded != 0) {
                recyclerView.setVisibility(View.VISIBLE);
                setupHeaderScroll();
                showTopVouchers();
            }
        } else {
            if (dataLoaded != 0) {
                recyclerView.setVisibility(View.VISIBLE);
                setupHeaderScroll();
                showDeals();
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onDestroyView() {
        // The slide would go on moving the pager of a view that is gone.
        handler.removeCallbacks(slideRunnable);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        NetworkUtils.isNetworkAvailable(getActivity());
        // Stops a slide step pending on the current handler; in this class the slide restarts only
        // through a new response or an ACTION_UP.
        handler.removeCallbacks(slideRunnable);
        super.onResume();
    }


    // height the text view needs when laid out at the screen width
    public int measureViewHeight(
            TextView view) {
        // The display width, not the view's own width, is the limit the text wraps at.
        Display display = ((WindowManager)view.getContext().
                getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int deviceWidth;

        // getSize exists from API 13; older versions read the width directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            deviceWidth = size.x;
        } else {
            deviceWidth = display.getWidth();
        }

        // AT_MOST lets the text wrap at the screen width, and UNSPECIFIED height lets it take as
        // many lines as it needs; this sets the measured size that getMeasuredHeight then returns.
        view.measure(
                View.MeasureSpec.makeMeasureSpec(
                        deviceWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(
                        0,
                        View.MeasureSpec.UNSPECIFIED));

        return view.getMeasuredHeight();
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // keep the parent from intercepting this touch
        view.getParent().requestDisallowInterceptTouchEvent(true);
        switch (motionEvent.getAction()) {
            // Only the first MOVE of a gesture removes the pending slide; userTouching keeps later
            // moves from repeating it.
            case MotionEvent.ACTION_MOVE: {
                if (handler != null) {
                    if (userTouching == false) {
                        userTouching = true;
                        handler.removeCallbacks(slideRunnable);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Without banners there is nothing to slide, and userTouching stays as the last
                // MOVE left it.
                if (banners == null || banners.size() == 0)
                    break;

                userTouching = false;
                // Builds a new handler and runnable, then the first step waits the full 7500 ms.
                startAutoSlide(banners.size());
                handler.postDelayed(slideRunnable, 7500);
                break;
            }
        }
        // Returns false for every action, so the touch is not consumed here.
        return false;
    }

    /**
     * Builds the slide loop for size pages but does not post it; callers post slideRunnable after
     * this returns.
     */
    public void startAutoSlide(int size) {

        final int finalSize = size;
        handler = new Handler();
        slideRunnable = new Runnable() {
            @Override
            public void run() {
                // Returns without reposting, so the loop ends here until an ACTION_UP builds and
                // posts a new one.
                if (userTouching == true) {
                    return;
                } else {
                    // From the last page it jumps to 0 without the smooth flag; otherwise it
                    // scrolls one page forward.
                    if (bannerPager.getCurrentItem() == finalSize - 1) {
                        bannerPager.setCurrentItem(0);
                    } else {
                        bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1, true);
                    }
                    // Removing before posting leaves one pending step on this handler.
                    handler.removeCallbacks(slideRunnable);
                    handler.postDelayed(slideRunnable, 7500);
                }
            }
        };
    }

    /**
     * Has an empty body; both success branches call it after bindHeader and before the layout
     * choice.
     */
    private void onDataReady() {
    }
}
