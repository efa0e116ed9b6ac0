/*
 * Shows unread and read campaign mails in one RecyclerView by fetching them in two steps.
 * onCreateView clears the list and requests the unread batch; each response is appended to the
 * shared cashmails list and passed to updateList. On the first pass updateList requests the read
 * batch, and on the second it builds an UpdatedCashmailAdapter over the combined list or shows the
 * empty label. The loaded flag tells the two passes apart, so it must be reset before each new
 * first request.
 */
package app.banners.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.ApiUrls;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;

import app.core.view.adapter.UpdatedCashmailAdapter;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.data.DataRepository;
import app.model.Campaign;

public class UpdatedCashmailFragment extends Fragment {

    private LinearLayout progressContainer;
    private ProgressBar progressBar;

    RecyclerView recyclerView;
    TextView emptyView;
    private UpdatedCashmailAdapter adapter;
    public TaggedList<Campaign> cashmails= new TaggedList<Campaign>();
    private boolean loaded =false;

    public UpdatedCashmailFragment() {
        TaggedList<Campaign> cashmails = new TaggedList<Campaign>();
    }

    private void loadCashmails(final String state)
    {
        // Shown for each request and hidden when that request answers.
        this.progressContainer.setVisibility(View.VISIBLE);

       // The offline message is only informational; the request is still sent.
       if(!NetworkUtils.isNetworkAvailable(getActivity()) && getActivity()!=null)
       {
           AppUtils.showMessage(getActivity(), AppUtils.getString(getActivity(), R.string.INTERNET_NOT_FOUND_MSG));
       }

       DataRepository dataRepository= new DataRepository(getActivity());
       dataRepository.fetchCashmailsOfType(new ResponseCallback() {
           @Override
           public void onResponse(Object result)
           {

               TaggedList<Campaign> cashmails = new TaggedList<Campaign>();
               progressContainer.setVisibility(View.GONE);
               cashmails = (TaggedList<Campaign>) result;
               // Appends rather than replaces, so the unread and read batches end up in one list
               // in that order.
               UpdatedCashmailFragment.this.cashmails.addAll(cashmails);
               updateList();
           }
       }, AppState.userId, AppState.authToken, ApiUrls.baseUrl, state);

    }

    private void updateList()
    {

        // Skips all work if the fragment has left its activity before the response arrives.
        if(getActivity()!=null) {

            // the unread list comes first, the read list is appended afterwards
            if (!loaded) {
                loadCashmails("read");
                // Set after the read request is sent, so that response takes the display branch.
                loaded = true;
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                adapter = new UpdatedCashmailAdapter(cashmails, getActivity());
                // An empty combined list hides the RecyclerView and shows the no-cashmails label
                // instead.
                if (cashmails.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setText(R.string.NO_CASHMAILS_FOUND_LABEL_STRING);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setAdapter(adapter);
                    adapter.refreshData();
                    recyclerView.requestLayout();
                }
            }
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=getArguments();
    }
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_cashmail_updated,container,false);
        progressContainer = view.findViewById(R.id.cashmail_list_progress_container);

        progressBar = view.findViewById(R.id.cashmail_list_progress_bar);
        int loadingColor = ContextCompat.getColor(getActivity(), R.color.colorPrimary);
        progressBar.getIndeterminateDrawable().setColorFilter(loadingColor, android.graphics.PorterDuff.Mode.MULTIPLY);

        recyclerView=view.findViewById(R.id.rv_updatedcashmail);
        emptyView=view.findViewById(R.id.txt_nocashmailFound);
            // Each view creation fetches both batches again into an emptied list.
            cashmails.clear();
            loaded = false;
            loadCashmails("unread");

            return view;
    }

}
