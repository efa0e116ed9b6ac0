/*
 * Shows a list of competitions fetched from the server. onCreateView inflates the layout, binds
 * the views, shows a progress container and asks ApiRequest for competitions. The callback stores
 * the result in the static competitionList and calls displayCompetitions, which picks between an
 * empty layout and a RecyclerView backed by CompetitionAdapter. initPresenter has to run before
 * initViews, because initViews reads context to fill the heading. The list is static, so every
 * instance of this fragment reads the most recent response.
 */
package app.ui.promo;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.AppUtils;
import com.velderen.general.ResultStatus;

import app.main.adapter.promo.CompetitionAdapter;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.data.ApiRequest;
import app.main.session.model.CompetitionItem;

import app.core.data.SessionManager;

public class CompetitionFragment extends Fragment {

    private RecyclerView recyclerView;
    private Context context;
    private TextView headingView, explanationView;
    private RelativeLayout progressContainer;
    private RelativeLayout listContainer;
    private RelativeLayout emptyLayout;
    private TextView emptyView;
    private ProgressBar progressBar;
    CompetitionAdapter adapter;
    private ApiRequest dataLoader;

    /**
     * Static, so it is shared by all instances and replaced by each competitions response; it is
     * null until the first response arrives.
     */
    public static TaggedList<CompetitionItem> competitionList;

    private void initViews(View view) {
        emptyView = (TextView) view.findViewById(R.id.empty_view_no_data);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.empty_layout);
        listContainer = (RelativeLayout) view.findViewById(R.id.container_rv_comp);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_competition);
        headingView = (TextView) view.findViewById(R.id.competition_heading);
        explanationView = (TextView) view.findViewById(R.id.competition_explanation);
        headingView.setText(AppUtils.getString(context, R.string.COMPETITION_HEADING_STRING));

        progressContainer = (RelativeLayout) view.findViewById(R.id.container_progres_competition_main);
        progressBar = (ProgressBar) view.findViewById(R.id.progres_competition_main);
        // Tints the indeterminate spinner with the primary colour; MULTIPLY blends that colour
        // with the drawable's own pixels.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
    }

    private void initPresenter() {
        // context is set here and read by initViews and displayCompetitions, so this method must
        // run before either of them.
        context = getActivity();
        SessionManager.getInstance(getActivity().getApplicationContext());
        dataLoader = new ApiRequest(context);
    }

    protected void loadCompetitions() {
        dataLoader.getCompetitions(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                // Unchecked cast: the callback relies on getCompetitions delivering a TaggedList
                // of CompetitionItem.
                competitionList = (TaggedList<CompetitionItem>) response;
                displayCompetitions();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.sort_button_shop).setVisible(false);
        menu.findItem(R.id.menu_button_crown).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_competition_main, container, false);
        initPresenter();
        initViews(view);
        // Without this flag onCreateOptionsMenu is not called for the fragment, so the two menu
        // items would not be hidden.
        setHasOptionsMenu(true);
        startLoading();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void displayCompetitions() {
        // The response can arrive after the fragment has been detached; getActivity then returns
        // null and nothing is updated, not even the progress container.
        if (getActivity() != null) {
            // Only a message is shown when offline; the code below still renders whatever
            // competitionList holds.
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                if(getActivity()!=null){
                    AppUtils.showMessage(context, AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));
                }
            }
            else if(competitionList.status==ResultStatus.SOME_THING_WENT_WRONG||competitionList.status==ResultStatus.FAILURE){
                AppUtils.showMessage(getActivity(), AppUtils.getString(context, R.string.SOMETHING_WENT_WRONG_MSG));
            }
            // a list of exactly two items is shown as empty
            if (competitionList.size() == 2) {
                emptyLayout.setVisibility(View.VISIBLE);
                listContainer.setVisibility(View.GONE);
                emptyView.setText(AppUtils.getString(context, R.string.LADENACTIES_EMPTY_STRING));
            } else {
                emptyLayout.setVisibility(View.GONE);
                listContainer.setVisibility(View.VISIBLE);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                boolean isLabelEmpty=false;
                // Looks for any non-header item with an empty label. Finding one, for example a
                // header followed by an item labelled "", hides both heading and explanation
                // instead of filling in the explanation text.
                for(int y=0;y<competitionList.size();y++){
                    if(!competitionList.get(y).type.equalsIgnoreCase("header")&& competitionList.get(y).label.equalsIgnoreCase(""))
                    {
                        isLabelEmpty=true;
                        break;
                    }
                }
                if(!isLabelEmpty){
                    explanationView.setText(AppUtils.getString(context, R.string.COMPETITION_EXPLANATION_STRING));
                }
                else {
                    explanationView.setVisibility(View.GONE);
                    headingView.setVisibility(View.GONE);
                }

                adapter = new CompetitionAdapter(competitionList, getActivity());
                recyclerView.setAdapter(adapter);
            }
            // Runs after either branch, so the spinner is hidden whether the list or the empty
            // layout is shown.
            progressContainer.setVisibility(View.GONE);
        }

    }

    protected void startLoading() {
        // The spinner becomes visible before the request starts, and displayCompetitions hides it
        // again once the response is handled.
        progressContainer.setVisibility(View.VISIBLE);
        loadCompetitions();
    }
}
