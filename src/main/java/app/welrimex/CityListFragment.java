/*
 * Lets the user pick a city for deals. fetchCities requests the list through
 * DealApiClient.getCities and parses each JSON entry into a City with an id and a name;
 * showResults then puts them in a ListView through CityListAdapter. onCreateView binds the views,
 * creates the client and state, and calls load, which shows the progress container before
 * fetching. A tap sets RESULT_OK with the city id and the type "city_deals" on the host activity
 * and finishes it. An empty result shows a no-result label in place rather than closing the
 * screen.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;

import app.adapter.CityListAdapter;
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

public class CityListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private LinearLayout progressContainer;
    private ArrayList<City> items;
    private CityListAdapter adapter;
    private DealApiClient api;
    private ApiResponse state;
    /**
     * Made visible with the no-result label when a response yields no cities.
     */
    private TextView emptyView;


    private void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.option_list_view);
        progressContainer = (LinearLayout) view.findViewById(R.id.container_progress_select_daily_deal);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_select_daily_deal);
        emptyView = (TextView) view.findViewById(R.id.city_item_empty);
    }

    protected void showResults() {
        // The branches are exclusive: when offline only the message is shown, and the progress
        // container and list are left as they are.
        if(!NetworkUtils.isNetworkAvailable(getActivity())){
            AppUtils.showMessage(getActivity(), AppUtils.getString(getActivity(), R.string.INTERNET_NOT_FOUND_MSG));
        }else if(items.size() == 0){

            // With an empty list the progress is hidden and the empty label takes its place.
            progressContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(AppUtils.getString(getActivity(), R.string.NO_RESULT_LABEL_STRING));

        }else {
            adapter = new CityListAdapter(getActivity(), items);
            listView.setAdapter(adapter);
            progressContainer.setVisibility(View.GONE);
        }
    }

    protected void showProgress() {
        progressContainer.setVisibility(View.VISIBLE);
        fetchCities();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_select_daily_deal, container, false);
        bindViews(view);
        api = new DealApiClient(getActivity());
        state = new ApiResponse();
        listView.setOnItemClickListener(this);
        load();
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent resultIntent = new Intent();
        // Returns the id parsed from "cityID"; the type string lets the receiver tell this picker
        // from the category one.
        resultIntent.putExtra("Item_ID", items.get(position).id);
        resultIntent.putExtra("Item_type", "city_deals");
        getActivity().setResult(getActivity().RESULT_OK, resultIntent);
        getActivity().finish();
    }


    protected Void fetchCities() {
        state.message = "";
        // Reset before the request so each response fills a fresh list.
        items = new ArrayList<>();
        try {
            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onResponse(Object data) {
                    String json = (String)data;
                    try {
                        JSONObject result = new JSONObject(json);
                        if (result.getString("status").equalsIgnoreCase("Success")) {
                            state.status = ResultStatus.SUCCESS;
                            JSONArray cities = result.getJSONArray("data");
                            for (int i = 0; i < cities.length(); i++) {
                                City city = new City();
                                JSONObject cityJson = cities.getJSONObject(i);
                                // For example, an entry {"cityID":4,"cityName":"Rome",...} yields
                                // a City with id 4 and name Rome.
                                city.id = cityJson.getInt("cityID");
                                city.name = cityJson.getString("cityName");
                                // getInt and getString throw when a key is missing or has the
                                // wrong type, so every entry must carry all five keys. Otherwise
                                // the catch below shows only the cities parsed before that entry.
                                int isDefaultCity = cityJson.getInt("isDefaultCity");
                                String cityNameLikes = cityJson.getString("cityNameLikes");
                                int nationWideCity = cityJson.getInt("nationWideCity");
                                items.add(city);
                            }
                        } else if(result.getString("status").equalsIgnoreCase("Failure")) {
                            state.status = ResultStatus.FAILURE;
                        } else {
                            state.status = ResultStatus.SOME_THING_WENT_WRONG;
                        }
                        showResults();

                    }
                    catch (Exception e) {
                        state.status = ResultStatus.SOME_THING_WENT_WRONG;
                        showResults();
                        e.printStackTrace();
                    }
                }
            };
            api.getCities(callback, ApiUrls.baseUrl);
        }catch (Exception e){
            state.status = ResultStatus.SOME_THING_WENT_WRONG;
            AppUtils.logError(e);
        }

        return null;
    }

    public void load() {
        showProgress();
    }
}
