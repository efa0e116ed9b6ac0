/*
 * Lists shop categories, or a no-result label when there are none, and opens a category details
 * screen when a row is tapped. The categories are set through newInstance or setCategories before
 * the view exists, and onCreateView binds them through showCategories. showCategories can also be
 * called later to replace them. Clicks read the adapter's items, not the categories field.
 */
package app.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.ListItem;
import com.velderen.general.AppUtils;
import com.velderen.right_menu.Shops.activities.ShopCategoryDetails;

import app.adapter.ShopCategoryAdapter;

import java.util.ArrayList;

public class ShopCategoryFragment extends Fragment implements AdapterView.OnItemClickListener{

        private ArrayList<ListItem> categories;
        private TextView emptyView;
        private ShopCategoryAdapter adapter;
    private ListView listView;


        public ShopCategoryFragment() {
            // Required empty public constructor
        }

        public static ShopCategoryFragment newInstance(ArrayList<ListItem> categories, boolean isEditable) {
            ShopCategoryFragment frag = new ShopCategoryFragment();
            frag.setCategories(categories);
            return frag;
        }

        /**
         * Does nothing until onCreateView has found the empty label.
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
            View view = inflater.inflate(R.layout.fragment_search_category, container, false);
             listView = (ListView)view.findViewById(R.id.lv_search_shop_category);
            emptyView = (TextView)view.findViewById(R.id.search_category_no_item);
            showCategories(categories);
            return view;
        }

    /**
     * Rows whose item has type 1 open nothing; any other type opens the details screen with the
     * item's id and text.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
         int mItemType = adapter.items.get(position).type;
        ListItem listItem = adapter.items.get(position);
if(mItemType != 1){

    Intent detailPage = new Intent(getActivity(), ShopCategoryDetails.class);
    detailPage.putExtra("CATEGORY_ID", adapter.items.get(position).id);
    detailPage.putExtra("CATEGORY_NAME", adapter.items.get(position).text);
    startActivity(detailPage);
    com.velderen.helper.TransitionUtils.slideInFromRight(getActivity());

}

}

        /**
         * Null and empty lists both show the empty state. The adapter is rebuilt only while the
         * fragment is attached, since it needs the activity. When the list view is not yet found
         * nothing is attached, and onCreateView binds the list later.
         */
        public void showCategories(ArrayList<ListItem> categories)
        {
            this.categories = categories;
            if(categories == null)
            {
                showEmptyState();
            }
            else if(categories.size() == 0)
            {
                showEmptyState();
            }
            else
            {
                    if(getActivity() != null) {
                        adapter = new ShopCategoryAdapter(getActivity(), this.categories);
                    }
                    if (listView != null) {
                        if(emptyView != null)
                            emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // A divider height of zero leaves no gap between rows.
                        listView.setDividerHeight(0);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(this);
                    }
            }

        }

        public void setCategories(ArrayList<ListItem> categories) {
            this.categories = categories;
        }
    }
