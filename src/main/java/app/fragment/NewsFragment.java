/*
 * Loads news items from the server, lists them newest first and opens a detail screen on tap.
 * onCreateView binds the views, registers the item-click listener and starts loadNews. loadNews
 * shows a progress area, stops early with a message when there is no network, and otherwise
 * fetches asynchronously. A successful response replaces newsItems, and showNews sorts that list
 * in place and builds a new adapter over it, so list positions and newsItems indexes agree when
 * onItemClick reads an item.
 */
package app.fragment;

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
import com.velderen.helper.TransitionUtils;
import com.velderen.left_menu.general.activities.NewsDetailActivity;

import app.adapter.NewsAdapter;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.data.ApiRequest;
import app.model.NewsItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;

public class NewsFragment extends Fragment implements AdapterView.OnItemClickListener {

	ListView listView;
	TextView emptyView;
	LinearLayout progressContainer;
	NewsAdapter adapter;
	/**
	 * Starts empty rather than null, so showNews and onItemClick have a list to read before any
	 * response arrives.
	 */
	TaggedList<NewsItem> newsItems = new TaggedList<NewsItem>();
	private ProgressBar progressBar;
	/**
	 * Parses item dates in day-month-year form for DateComparator; a single instance serves every
	 * comparison.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
	String title;
	
	private void loadNews() {
		ApiRequest request = new ApiRequest(getActivity());
		progressContainer.setVisibility(View.VISIBLE);

		// The progress area is shown first and hidden again on every exit: here, and in each
		// response branch.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			progressContainer.setVisibility(View.GONE);
			AppUtils.showMessage(getActivity(), getString(R.string.INTERNET_NOT_FOUND_MSG));
			return;
		}

		request.fetchNews(new ResponseCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(Object obj) {
				// The unchecked cast relies on fetchNews delivering a TaggedList of NewsItem; any
				// other type throws ClassCastException.
				TaggedList<NewsItem> result = (TaggedList<NewsItem>) obj;
				progressContainer.setVisibility(View.GONE);
				// SUCCESS shows the items, FAILURE shows the server's own message, and every other
				// status falls back to the generic error text.
				if (result.status == ResultStatus.SUCCESS) {
					newsItems = result;
					showNews();

				} else if (result.status == ResultStatus.FAILURE) {

					AppUtils.showMessage(getActivity(), result.message);

				} else if (result.status.equals(ResultStatus.SOME_THING_WENT_WRONG)) {

					AppUtils.showMessage(getActivity(), AppUtils.getString(getActivity(), R.string.SOMETHING_WENT_WRONG_MSG));
				} else {
					AppUtils.showMessage(getActivity(), AppUtils.getString(getActivity(), R.string.SOMETHING_WENT_WRONG_MSG));
				}
			}
		});
	}

	private void bindViews(View rootView) {
		listView = (ListView) rootView.findViewById(R.id.fragment_news_list);
		progressContainer = (LinearLayout) rootView.findViewById(R.id.fragment_news_progress_container);
		emptyView = (TextView) rootView.findViewById(R.id.txt_fragment_news_empty_view);
		emptyView.setText(AppUtils.getString(getActivity(), R.string.NO_DELEN_FOUND_LABEL_STRING));
		progressBar = (ProgressBar) rootView.findViewById(R.id.fragment_news_progress_bar);
		progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
	}

	private void showNews() {
		if(newsItems.size()==0){
			emptyView.setVisibility(View.VISIBLE);
		 }	

		// Sorts newsItems itself in place; the adapter and onItemClick both read this same list.
		Collections.sort(newsItems , new DateComparator());
		adapter = new NewsAdapter(getActivity(), newsItems);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.requestLayout();
	}

	private void setListeners() {
		listView.setOnItemClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_news, container, false);
		bindViews(rootView);
		setListeners();
		loadNews();
		Bundle bundle = getArguments ();
		// Read after loadNews starts; opened from the home menu there are no arguments and no title.
		title = bundle == null ? null : bundle.getString("title");
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent details = new Intent(getActivity(), NewsDetailActivity.class);
		// position indexes newsItems directly, which works because the list has no header views.
		details.putExtra("NewsDetail", newsItems.get(position));
		details.putExtra("title", title);
		TransitionUtils.slideInFromRight(getActivity());
		startActivity(details);

	}
	
	// Sorts news newest first
	public class DateComparator implements Comparator<NewsItem> {

		@Override
		public int compare(NewsItem first, NewsItem second) {
			int result = 0;
			try {
				result = dateFormat.parse(first.date).compareTo(dateFormat.parse(second.date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return result * -1;
		}
}
}
