/*
 * Fetches the FAQ categories from the server into a list view and opens a question screen for the
 * tapped category. onCreateView binds the views, reads the screen title from the arguments,
 * attaches the click listener and starts the load. The callback replaces the categories field with
 * the returned list, which both the adapter and onItemClick index. The title travels on to the
 * opened screen together with the category id.
 */
package app.checkin.missed;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.AppUtils;
import com.velderen.general.ResultStatus;
import com.velderen.left_menu.help.activities.FAQsCategoryQuestionsActivity;

import app.core.adapter.list.CategoryListAdapter;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.data.ApiRequest;
import app.model.Faq;

public class FaqCategoriesFragment extends Fragment implements AdapterView.OnItemClickListener {

    ListView listView;
    /**
     * Replaced wholesale by each load result; list positions in onItemClick index into it.
     */
    TaggedList<Faq> categories = new TaggedList<>();

    TextView emptyText;


    LinearLayout progressContainer;

    private ProgressBar progressBar;
    CategoryListAdapter adapter;
    String title;


    /**
     * loads the categories from the server and updates listview
     */
    private void loadCategories() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            ApiRequest apiRequest = new ApiRequest(getActivity());
            progressContainer.setVisibility(View.VISIBLE);
            apiRequest.getFaqCategories(new ResponseCallback() {
                @Override
                public void onResponse(Object data) {
                    TaggedList<Faq> response = (TaggedList) data;
                    categories = response;
                    progressContainer.setVisibility(View.GONE);
                    // An empty result shows the empty text whatever the status, and nothing here
                    // hides it again on a later load.
                    if (response.size() == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                    // This list type carries the result status in status and the failure
                    // message in its message field.
                    if (response.status == ResultStatus.SUCCESS) {
                        // The adapter is attached only on success, so rows, and therefore clicks,
                        // exist only after a successful load.
                        adapter = new CategoryListAdapter(getActivity(), response, "cat");
                        listView.setAdapter(adapter);

                    } else if (response.status == ResultStatus.FAILURE) {
                        AppUtils.showMessage(getActivity(), response.message);

                    } else if (response.status == ResultStatus.SOME_THING_WENT_WRONG) {
                        AppUtils.showMessage(getActivity(), AppUtils.getString(getActivity(), R.string.SOMETHING_WENT_WRONG_MSG));

                    }
                }
            });

        } else {
            AppUtils.showMessage(getActivity(), AppUtils.getString(getActivity(), R.string.INTERNET_NOT_FOUND_MSG));

        }
    }


    /**
     * Bind views with variables in Fragment
     * Tint the progress bar
     */
    private void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.fragment_faqs_categories_mainListView);
        emptyText = (TextView) view.findViewById(R.id.fragment_faqs_categories_text_view);
        progressContainer = (LinearLayout) view.findViewById(R.id.fragment_faqs_categories_progress_container);
        progressBar = (ProgressBar) view.findViewById(R.id.fragment_faqs_categories_progress_bar);

        progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
    }


    /**
     * set listener on views
     */
    private void setListener() {
        listView.setOnItemClickListener(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faqs_categories, container, false);
        bindViews(view);
        try {
            // getString with a default gives "temp" when the key is missing or holds null; without
            // any arguments the call throws, the trace is printed and title stays null.
            title = getArguments().getString("title", "temp");

        } catch (Exception e) {
            e.printStackTrace();
        }
        setListener();
        // The load starts after binding, since its callback uses the progress container, empty
        // text and list view.
        loadCategories();
        return view;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes categories, the same list the adapter was built from, so the tapped row
        // and the category match.
        Faq category = categories.get(position);
        Intent intent = new Intent(getActivity(), FAQsCategoryQuestionsActivity.class);
        // The category id and title are passed as extras for the questions screen to read.
        intent.putExtra("categoryId", category.categoryId);
        intent.putExtra("title", title);
        startActivity(intent);
    }
}
