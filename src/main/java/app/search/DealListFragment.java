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
import com.velderen.customComponents.TaggedList;
import com.velderen.general.AppUtils;
import com.velderen.general.NestedListView;
import com.velderen.right_menu.deals.activities.DealDetailActivity;

import app.model.Deal;
import app.adapter.DealAdapter;

import java.util.ArrayList;

/**
 * Lists deals from a search and opens the deal detail screen with the tapped deal's fields as
 * extras.
 */
public class DealListFragment extends Fragment implements AdapterView.OnItemClickListener {

        ArrayList<Deal> deals;
        DealAdapter adapter;
        NestedListView listView;
        private TextView emptyView;



        public DealListFragment() {
            // Required empty public constructor
        }

        /**
         * isEditable is passed on but setEditable does nothing with it.
         */
        public static DealListFragment newInstance(TaggedList<Deal> deals, boolean isEditable) {
            DealListFragment frag = new DealListFragment();
            frag.setDeals(deals);
            frag.setEditable(isEditable);
            return frag;
        }

        private void showEmptyState()
        {
            if(emptyView != null)
            {
                // Called only when emptyView is not null, which onCreateView sets together with
                // listView.
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(AppUtils.getString(getActivity(), R.string.NO_RESULT_LABEL_STRING));
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_search_deals, container, false);
            listView = (NestedListView) view.findViewById(R.id.lv_search_deals);
            emptyView = (TextView)view.findViewById(R.id.search_deals_no_item);
            showDeals(deals);
            return view;
        }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the deals list directly, so it must be the same list the adapter
        // was built from.
        Intent detailPage = new Intent(getActivity(), DealDetailActivity.class);
        detailPage.putExtra("ImageUrl", deals.get(position).imageUrl);
        detailPage.putExtra("Details", deals.get(position).details);
        detailPage.putExtra("CashbackType", deals.get(position).cashbackType);
        detailPage.putExtra("Cashback", deals.get(position).cashback);
        detailPage.putExtra("StoreId", deals.get(position).storeId);
        detailPage.putExtra("StoreUserLink", deals.get(position).storeUserLink);
        detailPage.putExtra("Name", deals.get(position).name);
        detailPage.putExtra("Title", deals.get(position).title);
        detailPage.putExtra("Code", deals.get(position).code);
        detailPage.putExtra("UrlKey", deals.get(position).urlKey);
        detailPage.putExtra("rating", deals.get(position).rating);
        detailPage.putExtra("isSocial", deals.get(position).isSocial);
        detailPage.putExtra("voucherType", deals.get(position).voucherType);
        detailPage.putExtra("VoucherId", deals.get(position).voucherId);
        detailPage.putExtra("DateExpire", deals.get(position).dateExpire);
        detailPage.putExtra("discountType", deals.get(position).discountType);
        startActivity(detailPage);
        com.velderen.helper.TransitionUtils.slideInFromRight(getActivity());
    }

        /**
         * May be called before the view exists: the list is stored and shown by onCreateView.
         */
        public void showDeals(ArrayList<Deal> deals)
        {
            this.deals = deals;
            if(deals == null)
            {
                showEmptyState();
            }
            else if(deals.size() == 0)
            {
                showEmptyState();
            }
            else
            {
                    // The adapter is built even without a list view; the item count is the full
                    // list size.
                    adapter = new DealAdapter(getActivity(), deals, deals.size());
                    if (listView != null) {
                        if(emptyView != null)
                            emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        listView.setDivider(null);
                        listView.setDividerHeight(0);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener((AdapterView.OnItemClickListener) this);
                    }
            }

        }

        /**
         * Only stores the list; nothing is shown until showDeals runs.
         */
        public void setDeals(ArrayList<Deal> deals) {
            this.deals = deals;
        }

        public void setEditable(boolean editable)
        {
        }
    }
