/*
 * Shows a list of shops from a search and opens a shop's detail screen when one is tapped. The
 * list is handed in through newInstance before the view exists and is drawn by displayStores when
 * onCreateView runs; displayStores can also be called later with a new list, replacing the stored
 * one. A null or empty list shows a no-result label instead. Tapping a row passes that shop's
 * fields to ShopDetailActivity as intent extras.
 */
package app.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppUtils;
import com.velderen.general.NestedListView;
import com.velderen.helper.TransitionUtils;
import com.velderen.right_menu.Shops.activities.ShopDetailActivity;

import app.adapter.StoreListAdapter;
import app.model.Shop;

import java.util.ArrayList;

public class SearchStoresFragment extends Fragment implements AdapterView.OnItemClickListener {

    ArrayList<Shop> stores;

    NestedListView listView;
    StoreListAdapter adapter;
    private TextView noResultView;

    public SearchStoresFragment() {
    }

    /**
     * Only the list reference is kept; nothing goes into the fragment's arguments, so the list
     * lives only in this instance's field.
     */
    public static SearchStoresFragment newInstance(ArrayList<Shop> stores, boolean isSearchResult) {
        SearchStoresFragment fragment = new SearchStoresFragment();
        fragment.setStores(stores);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_search_stores, container, false);
        listView = (NestedListView) rootview.findViewById(R.id.lv_search_stores);
        noResultView = (TextView)rootview.findViewById(R.id.search_stores_no_item);
        // Draws whatever list was set through newInstance or setStores, now that the views exist.
        displayStores(stores);
        return rootview;
    }

    /**
     * Position i indexes stores directly, which lines up because the adapter was built from the
     * same list that displayStores saved in stores.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
        intent.putExtra("Cashback", this.stores.get(i).cashBack);
        intent.putExtra("ImageUrl", this.stores.get(i).imageUrl);
        intent.putExtra("Name", this.stores.get(i).name);
        intent.putExtra("rating", this.stores.get(i).rating);
        intent.putExtra("shortDesc", this.stores.get(i).shortDesc);
        intent.putExtra("StoreId", this.stores.get(i).storeId);
        intent.putExtra("StoreUserLink", this.stores.get(i).storeLink);
        intent.putExtra("CashbackType", this.stores.get(i).cashbackType);
        startActivity(intent);
        TransitionUtils.slideInFromRight(this.getActivity());
        AppUtils.afterScreenChange(this.getActivity());
    }

    public void displayStores(ArrayList<Shop> list) {
        // stores is replaced before the checks, so a null or empty list also becomes the list that
        // onItemClick reads.
        stores = list;
        if(list == null){
            showNoResults();
            return;
        }
        if(list.size() == 0){
            showNoResults();
            return;
        }
        adapter = new StoreListAdapter(getActivity(), list, list.size());
        // The view may not be inflated yet; onCreateView shows the list later.
        if (this.listView != null) {
            if (this.noResultView != null) {
                this.noResultView.setVisibility(View.GONE);
            }
            this.listView.setVisibility(View.VISIBLE);
            this.listView.setDividerHeight(0);
            this.listView.setAdapter(adapter);
            // The click listener is set only here, so rows become clickable only once a non-empty
            // list is displayed.
            this.listView.setOnItemClickListener(this);
        }
    }

    /**
     * Does nothing until onCreateView has found noResultView, so an empty list passed through
     * newInstance shows as no results only once the view is created.
     */
    private void showNoResults() {
        if (this.noResultView != null) {
            this.listView.setVisibility(View.GONE);
            this.noResultView.setVisibility(View.VISIBLE);
            this.noResultView.setText(AppUtils.getString(getActivity(), R.string.NO_RESULT_LABEL_STRING));
        }
    }

    /**
     * Only stores the reference; unlike displayStores it does not touch the views, so a list set
     * this way appears only when onCreateView next runs.
     */
    public void setStores(ArrayList<Shop> stores) {
        this.stores = stores;
    }

}
