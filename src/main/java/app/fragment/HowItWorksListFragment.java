/*
 * Builds a list screen whose rows come from parallel static arrays of icons, titles and
 * descriptions. An inflated header view holds intro text and a video. onCreateView binds the list,
 * inflates and binds the header, and sets fonts; then, depending on a feature flag, it either
 * wires the bundled clip through playVideo or hides the video container. Whether the header is
 * added before or after the adapter depends on the SDK level. As the prepared listener, the
 * fragment starts and then pauses the clip once it has loaded.
 */
package app.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.flavour_general.EarnItems;
import com.velderen.flavour_general.MinorConstants;
import com.velderen.general.AppFlags;
import com.velderen.general.AppUtils;

import app.adapter.HowItWorksAdapter;
import app.model.HowItWorksItem;

import java.util.ArrayList;
import java.util.List;

public class HowItWorksListFragment extends Fragment implements MediaPlayer.OnPreparedListener {

    ListView listView;
    List<HowItWorksItem> rowItems;
    View headerView;
    VideoView videoView;
    TextView header_text, header_text_explanation;
    LinearLayout videoView_layout;
    /**
     * References to the EarnItems arrays themselves, assigned in populateList; the arrays are not
     * copied.
     */
    public String[] titles;
    public String[] descriptions;

    /**
     * Makes one row per description. countIcons, earnIcons and earnTitles are read at the same
     * index, so each must be at least as long as earnDescriptions or the loop throws
     * ArrayIndexOutOfBoundsException; with three descriptions, indexes 0 to 2 give three rows.
     */
    private void populateList() {

        titles = EarnItems.earnTitles;
        descriptions = EarnItems.earnDescriptions;
        rowItems = new ArrayList<HowItWorksItem>();

        for (int i = 0; i < descriptions.length; i++) {
            HowItWorksItem item = new HowItWorksItem(
                    EarnItems.countIcons[i],
                    EarnItems.earnIcons[i],
                    titles[i],
                    descriptions[i]);

            rowItems.add(item);
        }

        // Each call builds a new adapter that replaces any previous one on the list.
        HowItWorksAdapter adapter = new HowItWorksAdapter(getActivity(), R.layout.lazyadapter_how_it_work, rowItems);
        listView.setAdapter(adapter);
    }

    /**
     * The prepared listener is registered before the URI is set, so it is in place when loading of
     * the raw clip begins.
     */
    private void playVideo() {
        setVideoListeners();

        String path = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.how_it_work_vid;
        videoView.setVideoURI(Uri.parse(path));
        videoView.setMediaController(new MediaController(getActivity()));
        videoView.requestFocus();
        // seekTo(100) asks for the position 100 milliseconds in; onPrepared in this class only
        // starts and pauses.
        videoView.seekTo(100);
    }

    private void bindHeader() {
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent, so attributes on the header's root element have no parent
        // to be resolved against.
        headerView = inflater.inflate(R.layout.how_it_works_header_video, null);

        videoView = (VideoView) headerView.findViewById(R.id.fragment_how_it_works_video);
        header_text = (TextView) headerView.findViewById(R.id.header_text);
        header_text_explanation = (TextView) headerView.findViewById(R.id.txt_fragment_how_it_works_header_text_explanation);
        videoView_layout = (LinearLayout) headerView.findViewById(R.id.fragment_how_it_works_video_view);
    }

    private void bindListView(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.fragment_how_it_works_list);
    }

    private void setVideoListeners() {
        videoView.setOnPreparedListener(this);
    }

    private void applyTypefaces() {
        header_text.setTypeface(AppUtils.getRegularTypeface(getActivity()));
        header_text_explanation.setTypeface(AppUtils.getRegularTypeface(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_how_it_works, container, false);
        bindListView(rootView);
        bindHeader();
        applyTypefaces();

        // Older ListView releases accept addHeaderView only before setAdapter, so at API 19 and
        // below the header goes in first; on later releases it is added after the adapter is set.
        if (Build.VERSION.SDK_INT <=19) {
            if (AppUtils.isFeatureEnabled(MinorConstants.class, AppFlags.HOW_IT_WORKS_VIDEO)) {
                playVideo();
            } else {
                videoView_layout.setVisibility(View.GONE);
            }

            if (headerView != null) {
                listView.addHeaderView(headerView);
            }

            populateList();

        } else {

            populateList();

            if (AppUtils.isFeatureEnabled(MinorConstants.class, AppFlags.HOW_IT_WORKS_VIDEO)) {
                playVideo();
            } else {
                videoView_layout.setVisibility(View.GONE);
            }

            if (headerView != null) {
                listView.addHeaderView(headerView);
            }
        }

        return rootView;
    }

    @Override
    public void onPrepared(MediaPlayer arg0) {
        videoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        videoView.start();
        videoView.pause();
    }

}
