/*
 * Lets the user pick a deal category. It requests the list through DealApiClient.getCategories,
 * turns each JSON entry into a City holding an id and a name, and shows the entries with
 * CityListAdapter. onCreateView creates the client and state, then load runs showProgress, which
 * calls fetchCategories; showResults runs from the response callback. A tap returns the chosen id
 * with the type "category_list" as the host activity's RESULT_OK result and finishes it. An empty
 * result instead tells the DismissListener to dismiss.
 */
package app.welrimex;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;

import app.adapter.CityListAdapter;
import app.callback.DismissListener;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.data.DealApiClient;
import app.model.ApiResponse;
import app.model.City;
import com.velderen.general.ApiUrls;
import com.velderen.general.AppUtils;
import com.velderen.general.ResultStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private LinearLayout progressContainer;
    /**
     * Rebuilt on each fetch; the positions passed to onItemClick index this list in the same order
     * the adapter shows it.
     */
    private ArrayList<City> items;
    private CityListAdapter adapter;
    private DismissListener listener;
    /**
     * Holds the status parsed from the last response; its message is cleared before each request.
     */
    private ApiResponse state;
    DealApiClient api;

    /**
     * The listener is set on the instance, not stored in arguments, so a fragment recreated by the
     * system takes its host activity as the listener instead (see onCreateView).
     */
    public static Fragment newInstance(DismissListener listener) {
        CategoryListFragment fragment = new CategoryListFragment();
        fragment.setListener(listener);
        return fragment;
    }

    private void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.option_list_view);
        progressContainer = (LinearLayout) view.findViewById(R.id.container_progress_select_daily_deal);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_select_daily_deal);
    }

    protected void showResults() {
        // The offline message does not stop the rest of the method: with no items the listener is
        // still told to dismiss, and the progress is hidden.
        if(!NetworkUtils.isNetworkAvailable(getActivity())){
            AppUtils.showMessage(getActivity(), AppUtils.getString(getActivity(), R.string.INTERNET_NOT_FOUND_MSG));
        }
        if(items.size() == 0){
            // Zero categories close the picker through the listener instead of showing an empty
            // list.
            this.listener.onDismiss();
        }else {
            adapter = new CityListAdapter(getActivity(), items);
            listView.setAdapter(adapter);
        }
        progressContainer.setVisibility(View.GONE);
    }

    protected void showProgress() {
        progressContainer.setVisibility(View.VISIBLE);
        fetchCategories();
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_select_daily_deal, container, false);
        bindViews(view);
        // A listener set through newInstance takes precedence; the activity is used only when none
        // was set.
        if (listener == null && getActivity() instanceof DismissListener) {
            listener = (DismissListener) getActivity();
        }
        api = new DealApiClient(getActivity());
        state = new ApiResponse();
        listView.setOnItemClickListener(this);
        load();
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent resultIntent = new Intent();
        // Sends back the id parsed from "categoryId"; the type string tells the receiver which
        // picker answered.
        resultIntent.putExtra("Item_ID", items.get(position).id);
        resultIntent.putExtra("Item_type", "category_list");
        getActivity().setResult(getActivity().RESULT_OK, resultIntent);
        getActivity().finish();
    }


    protected void fetchCategories() {
        state.message = "";
        // A fresh list keeps a reload from appending to the entries of an earlier response.
        items = new ArrayList<>();

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(Object data) {
                // A picker that has left its activity meanwhile (e.g. on rotation) shows nothing.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject((String)data);
                    // The status is matched ignoring case. Every branch ends in showResults, so a
                    // Failure or unknown status leaves the list empty and dismisses the picker.
                    if (object.getString("status").equalsIgnoreCase("Success")) {
                        state.status = ResultStatus.SUCCESS;
                        JSONArray categories = object.getJSONArray("data");
                        for (int i = 0; i < categories.length(); i++) {
                            JSONObject categoryJson = categories.getJSONObject(i);
                            int categoryId = categoryJson.getInt("categoryId");
                            String categoryName = categoryJson.getString("name");
                            // For example, {"categoryId":7,"name":"Food"} becomes City(7, "Food").
                            items.add(new City(categoryId, categoryName));
                        }
                    } else if(object.getString("status").equalsIgnoreCase("Failure")) {
                        state.status = ResultStatus.FAILURE;
                    } else {
                        state.status = ResultStatus.SOME_THING_WENT_WRONG;
                    }
                    showResults();

                } catch (Exception e) {
                    // Missing keys or a non-string response land here. Entries parsed before the
                    // throw stay in items, so if the third entry lacks "categoryId", the first two
                    // are still shown.
                    state.status = ResultStatus.SOME_THING_WENT_WRONG;
                    AppUtils.logError(e);
                    showResults();
                }
            }
        };
        this.api.getCategories(callback, ApiUrls.baseUrl);
    }

    public void load() {
        showProgress();
    }
}
