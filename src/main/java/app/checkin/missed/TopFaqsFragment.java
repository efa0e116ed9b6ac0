/*
 * Fetches the top FAQs from the server and lists them, opening the chosen question and answer in a
 * separate screen. onCreateView binds the views, reads an optional title argument, registers the
 * fragment as the list's click listener and starts the load. The callback replaces the faqs field
 * with the result, so clicks read entries from the same list the adapter was built from.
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
import com.velderen.left_menu.help.activities.FAQAnswerActivity;

import app.data.ApiRequest;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.model.Faq;
import app.core.adapter.list.CategoryListAdapter;

public class TopFaqsFragment extends Fragment implements AdapterView.OnItemClickListener {

    ListView listView;
    TextView emptyText;
    CategoryListAdapter adapter;
    /**
     * Starts empty so it is not null before the first answer arrives; each result replaces it
     * wholesale.
     */
    TaggedList<Faq> faqs = new TaggedList<Faq>();
    private ProgressBar progressBar;
    LinearLayout progressContainer;
    String title;

    public TopFaqsFragment() {
        // Required empty public constructor
    }

    private void loadFaqs(){
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
        // Offline, no request is made and the progress panel is never shown, leaving the list and
        // the empty text as they were.
        if (isNetworkAvailable == false) {
            AppUtils.showMessage(getActivity(), AppUtils.getString(getActivity(), R.string.INTERNET_NOT_FOUND_MSG));
            return;
        }

        final ApiRequest apiRequest = new ApiRequest(getActivity());
        progressContainer.setVisibility(View.VISIBLE);
        // Handed to getTopFaqs as its start and limit arguments.
        int start = 0, limit = 10;
        apiRequest.getTopFaqs(new ResponseCallback() {

            @Override
            public void onResponse(Object object) {

                TaggedList<Faq> result = (TaggedList<Faq>) object;
                faqs = result;
                progressContainer.setVisibility(View.GONE);
                // Checked before the status, so the empty text also appears when a failure comes
                // back with no items; nothing here hides it again.
                if (faqs.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                }

                // Only SUCCESS builds the adapter; a status other than the three tested leaves the
                // list unchanged and shows no message.
                if (result.status == ResultStatus.SUCCESS) {
                    adapter = new CategoryListAdapter(getActivity(), faqs,"top");
                    listView.setAdapter(adapter);
                }

                else if (result.status == ResultStatus.FAILURE) {
                    AppUtils.showMessage(getActivity(), result.message);
                }
                else if (result.status == ResultStatus.SOME_THING_WENT_WRONG) {
                    AppUtils.showMessage(getActivity(), AppUtils.getString(getActivity(), R.string.SOMETHING_WENT_WRONG_MSG));
                }
            }
        }, start,limit);
    }

    private void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.fragment_top_faqs_mainListView);
        emptyText = (TextView)view.findViewById(R.id.fragment_top_faqs_text_view);
        progressContainer = (LinearLayout) view.findViewById(R.id.fragment_top_faqs_progress_container);
        progressBar = (ProgressBar) view.findViewById(R.id.fragment_top_faqs_progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(),R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
    }

    private void setListeners() {
        listView.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_top_faqs, container, false);

        bindViews(view);
        try{
            // Without arguments getArguments() returns null and the exception is caught, so title
            // stays null and the answer screen receives a null title.
            title = getArguments().getString("title");
        }catch (Exception e){
            e.printStackTrace();
        }
        setListeners();
        loadFaqs();
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes faqs directly, which holds because the adapter was given this same
        // list.
        Faq faq = faqs.get(position);
        Intent i = new Intent(getActivity(),FAQAnswerActivity.class);
        // The answer screen reads these under the keys "q", "a" and "title".
        i.putExtra("q",faq.question);
        i.putExtra("a",faq.answer);
        i.putExtra("title",title);
        startActivity(i);
    }


}
