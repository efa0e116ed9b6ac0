/*
 * Shows shop categories as a list with pinned section headers. Top-level categories (parentId 0)
 * become headers sorted by text, and each header is followed by its child categories sorted by
 * name. onCreateView binds views, creates the API client and, when a network is available, starts
 * the category load. The load callback flattens the result into items, which is the same list the
 * adapter displays and onItemClick indexes by position. Tapping a child row opens the category
 * details screen with that row's id and name.
 */
package app.shop.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.PinnedSectionListView;
import com.velderen.customComponents.ListItem;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.AppUtils;
import com.velderen.helper.TransitionUtils;
import com.velderen.right_menu.Shops.activities.ShopCategoryDetails;

import app.adapter.ShopCategoryAdapter;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.data.ShopApiClient;
import app.model.Offer;
import app.core.data.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ShopCategoryFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Set to the hosting activity in onCreateView before bindViews and setupViews, which both read
     * it: the progress tint and the ShopApiClient need it.
     */
    private Context context;

    /**
     * UI Elements
     */
    private ProgressBar progressBar;
    private PinnedSectionListView listView;
    private TextView emptyView;
    private LinearLayout progressContainer;
    /**
     * Flat list of headers and rows rebuilt by sortCategories on each load; its positions equal
     * the adapter positions passed to onItemClick.
     */
    private ArrayList<ListItem> items;
    private ShopCategoryAdapter adapter;

    /**
     * Starts empty and is replaced by each API response; sortCategories sorts it in place by name.
     */
    private TaggedList<Offer> categories = new TaggedList<>();

    private ShopApiClient shopRepository;

    /**
     * Needs context already assigned, because the progress bar tint colour is read from it.
     */
    private void bindViews(View rootView) {
        listView = (PinnedSectionListView) rootView.findViewById(R.id.fragment_shop_category_pull_refresh);
        emptyView = (TextView) rootView.findViewById(R.id.fragment_shop_category_empty_text_view);
        progressContainer = (LinearLayout) rootView.findViewById(R.id.container_shop_list_progress);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_shop_list);

        progressBar
                .getIndeterminateDrawable()
                .setColorFilter(
                        AppUtils.getColor(context, R.color.colorPrimary),
                        PorterDuff.Mode.MULTIPLY);
    }

    /*
        The criteria argument is not used.
     */
    public static Fragment newInstance(String criteria) {
        return new ShopCategoryFragment();
    }

    private void setupViews() {
        Context c = getActivity().getApplicationContext();
        SessionManager.getInstance(c);

        // Built from the context field rather than c, so onCreateView must assign context before
        // calling setupViews.
        shopRepository = new ShopApiClient(context);

        // Lets the list show emptyView, whose text loadCategories sets, whenever the adapter has
        // no rows.
        listView.setEmptyView(emptyView);
    }

    // Type 1 marks a section header, type 0 a category row below it.
    private void buildItems(ArrayList<ListItem> sectionList, ArrayList<ListItem> contents) {

        // For each header the whole category list is scanned, so rows come out in the name order
        // sortCategories gave categories. Example: headers A (id 3) and B (id 5), with Milk
        // (parent 3), Bread (parent 5) and Apples (parent 3), give A, Apples, Milk, B, Bread.
        for(int i = 0; i < sectionList.size(); i++) {
            ListItem sec = sectionList.get(i);
            items.add(new ListItem(1, sec.toString(), sec.info, sec.id));

            for(int j = 0; j < this.categories.size(); j++){
                // A child belongs to a header when its parentId equals the header's id, which
                // sortCategories took from the parent's storeId.
                if(categories.get(j).parentId == sec.id){
                    items.add(new ListItem(0,
                            categories.get(j).name,
                            categories.get(j).storeId));
                }
            }
        }
    }

    /**
     * Shows the progress container, then loads categories asynchronously; the callback hides it
     * again on every path, including null and empty results.
     */
    protected void loadCategories() {
        progressContainer.setVisibility(View.VISIBLE);

        shopRepository.loadCategories(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                // Unchecked cast: the client is expected to deliver a TaggedList of Offer, or null
                // when nothing came back.
                categories = (TaggedList<Offer>)response;

                if(categories == null) {
                    emptyView.setText(AppUtils.getString(context, R.string.NO_CATEGORIES_AVAILABLE_LABEL_STRING));
                } else if(categories.size() == 0) {
                    emptyView.setText(AppUtils.getString(context, R.string.NO_CATEGORIES_AVAILABLE_LABEL_STRING));
                } else {
                    emptyView.setText("");

                    sortCategories();

                    // The response can arrive after the fragment is detached; then no adapter is
                    // set and only an error message is shown.
                    if(context != null && isAdded()) {
                        adapter = new ShopCategoryAdapter(context, items);
                        listView.setAdapter(adapter);
                    } else {
                        AppUtils.showMessage(context,
                                AppUtils.getString(context, R.string.SOMETHING_WENT_WRONG_MSG));
                    }

                }

                progressContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Rebuilds items from scratch, so a repeated load does not append rows twice. Offers with
     * parentId 0 become headers sorted by their toString text, and all categories are sorted by
     * name. buildItems then places each child under its header.
     */
    public void sortCategories() {
        this.items = new ArrayList<>();

        ArrayList<ListItem> sections = new ArrayList<>();
        ArrayList<ListItem> contents = new ArrayList<>();

        for(int i = 0; i < categories.size(); i++) {
            Offer p = categories.get(i);

            // Only top-level categories make headers; child categories appear only through
            // buildItems.
            if(p.parentId == 0) {
                sections.add(
                        new ListItem(
                                1,
                                p.name,
                                p.imageUrl,
                                p.storeId
                        )
                );
            }
        }

        if(sections.size() > 0) {
            Collections.sort(sections, new Comparator<ListItem>() {
                public int compare(ListItem obj1, ListItem obj2) {
                    return obj1.toString().compareTo(obj2.toString());
                }
            });
        }

        if(this.categories.size() > 0) {
            Collections.sort(this.categories, new Comparator<Offer>() {
                public int compare(Offer obj1, Offer obj2) {
                    return obj1.name.compareTo(obj2.name);
                }
            });
        }

        buildItems(sections, contents);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Hides the shop sort action for this fragment; ShopListFragment makes the same item
        // visible again.
        menu.findItem(R.id.sort_button_shop).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category_shops, container, false);
        // Needed so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        context = getActivity();

        bindViews(rootView);
        setupViews();


        listView.setOnItemClickListener(this);

        // Without a network only a message is shown; the list stays empty and this fragment starts
        // no later load.
        if(!NetworkUtils.isNetworkAvailable(this.context)) {
            AppUtils.showMessage(this.context, AppUtils.getString(this.context, R.string.INTERNET_NOT_FOUND_MSG));
        } else {
            loadCategories();
        }

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Indexes items directly, which matches the adapter because both were built from the same
        // list; header rows (type 1) do nothing when tapped.
        ListItem item = this.items.get(position);

        if(item.type != 1) {
            int categoryId = item.id;
            String categoryName = item.text;

            Intent shopDetailIntent = new Intent(context, ShopCategoryDetails.class);
            shopDetailIntent.putExtra("CATEGORY_ID", categoryId);
            shopDetailIntent.putExtra("CATEGORY_NAME", categoryName);

            startActivity(shopDetailIntent);
            // Runs right after startActivity so the new screen slides in from the right.
            TransitionUtils.slideInFromRight(getActivity());
        }
    }

}
