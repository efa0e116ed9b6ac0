/*
 * Shows a list of deals in a nested list view, or a no-result label when the list is null or
 * empty, and opens a deal's details screen when a row is tapped. The deals are handed in through
 * newInstance or setDeals before the view exists, and onCreateView binds them through showDeals.
 * showDeals can also be called later to replace the list. The same deals field backs both the
 * adapter and the click handler, so a tapped position picks the deal at that index.
 */
package app.search;

import android.content.Context;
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

public class DealListFragment extends Fragment implements AdapterView.OnItemClickListener {

        /**
         * List that is shown and read on tap; each showDeals or setDeals call replaces it, and it
         * may be null.
         */
        ArrayList<Deal> deals;
        DealAdapter adapter;
        NestedListView listView;
        private TextView emptyView;



        public DealListFragment() {
            // Required empty public constructor
        }

        /**
         * Keeps the deals on the instance field rather than in an arguments bundle; onCreateView
         * binds the view later. isEditable is handed to setEditable.
         */
        public static DealListFragment newInstance(TaggedList<Deal> deals, boolean isEditable) {
            DealListFragment frag = new DealListFragment();
            frag.setDeals(deals);
            frag.setEditable(isEditable);
            return frag;
        }

        /**
         * Acts only once onCreateView has found the empty label; before that the call does
         * nothing, and onCreateView repeats the check through showDeals.
         */
        private void showEmptyState()
        {
            if(emptyView != null)
            {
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
            // Binds whatever list was set before the view existed; a null or empty list shows the
            // label instead.
            showDeals(deals);
            return view;
        }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same list that showDeals gave to the adapter.
        startActivity(detailIntent(getActivity(), deals.get(position)));
        com.velderen.helper.TransitionUtils.slideInFromRight(getActivity());
    }

    /** The deal details screen for one deal, with every extra it and its voucher screen read. */
    public static Intent detailIntent(Context context, Deal deal) {
        Intent detailPage = new Intent(context, DealDetailActivity.class);
        detailPage.putExtra("ImageUrl", deal.imageUrl);
        detailPage.putExtra("Details", deal.details);
        detailPage.putExtra("CashbackType", deal.cashbackType);
        detailPage.putExtra("Cashback", deal.cashback);
        detailPage.putExtra("StoreId", deal.storeId);
        detailPage.putExtra("StoreUserLink", deal.storeUserLink);
        detailPage.putExtra("Name", deal.name);
        detailPage.putExtra("Title", deal.title);
        detailPage.putExtra("Code", deal.code);
        detailPage.putExtra("UrlKey", deal.urlKey);
        detailPage.putExtra("rating", deal.rating);
        detailPage.putExtra("isSocial", deal.isSocial);
        detailPage.putExtra("voucherType", deal.voucherType);
        detailPage.putExtra("VoucherId", deal.voucherId);
        detailPage.putExtra("DateExpire", deal.dateExpire);
        detailPage.putExtra("discountType", deal.discountType);
        return detailPage;
    }

        /**
         * Null and empty lists both fall to the empty state. For a non-empty list the adapter is
         * rebuilt each time with the list size as its count (three deals give a count of 3). It is
         * attached only when the list view has been found; otherwise onCreateView binds it later.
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
                    adapter = new DealAdapter(getActivity(), deals, deals.size());
                    if (listView != null) {
                        if(emptyView != null)
                            emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // Clearing the divider and setting its height to zero leaves no separators
                        // between rows.
                        listView.setDivider(null);
                        listView.setDividerHeight(0);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(this);
                    }
            }

        }

        public void setDeals(ArrayList<Deal> deals) {
            this.deals = deals;
        }

        public void setEditable(boolean editable)
        {
        }
    }
