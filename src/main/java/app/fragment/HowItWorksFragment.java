/*
 * Shows a static explanatory screen. onCreateView inflates the layout, binds the header, title,
 * detail and link text views, sets their fonts, and then registers the click and video-prepared
 * listeners; this order matters because the later steps use the bound fields. A feature flag
 * decides whether the video view gets the bundled raw clip and a MediaController, or is taken out
 * of the layout with GONE. The fragment itself handles clicks on the five link views, which go
 * through openUrl, and it is also the prepared listener that positions the video once it has
 * loaded.
 */
package app.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.flavour_general.MinorConstants;
import com.velderen.general.AppFlags;
import com.velderen.general.AppUtils;

public class HowItWorksFragment extends Fragment implements MediaPlayer.OnPreparedListener, View.OnClickListener {
	
	/**
	 * Assigned in bindViews; each view field stays null until onCreateView runs, so the other
	 * helpers must not be called before it.
	 */
	TextView header_text, header_text_explanation; 
	TextView header_title, header_title_detail, header_title_link1, header_title_link2;
	TextView header_title_2, header_title_2_detail, header_title_link3;
	TextView header_title_3, header_title_3_detail, header_title_link4;
	TextView header_title_4, header_title_4_detail, header_title_link5;
	
	/**
	 * Gets the clip when the video flag is on; when the flag is off it is hidden but still carries
	 * the prepared listener.
	 */
	VideoView videoView;

	/**
	 * Opens only a valid URL: no activity handles an empty one, and startActivity would throw
	 * ActivityNotFoundException.
	 */
	private void openUrl (String url) {
		if (!URLUtil.isValidUrl(url))
			return;
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	/**
	 * Looks up each view by id in the inflated root; findViewById returns null for an id absent
	 * from that layout, and the later helpers would then throw NullPointerException.
	 */
	private void bindViews(View rootView) {
		header_text = (TextView) rootView.findViewById(R.id.txt_how_it_works2_header_text);
		header_text_explanation = (TextView) rootView.findViewById(R.id.txt_how_it_works2_header_text_explanation);
		header_title = (TextView) rootView.findViewById(R.id.txt_how_it_works2_header_title);
		header_title_detail = (TextView) rootView.findViewById(R.id.txt_how_it_works2_header_title_detail);
		header_title_link1 = (TextView) rootView.findViewById(R.id.txt_how_it_works2_header_title_link1);
		header_title_link2 = (TextView) rootView.findViewById(R.id.txt_how_it_works2_header_title_link2);
		
		header_title_2 = (TextView) rootView.findViewById(R.id.txt_how_it_works2_header_title_2);
		header_title_2_detail = (TextView) rootView.findViewById(R.id.txt_how_it_works2_header_title_2_detail);
		header_title_link3 = (TextView) rootView.findViewById(R.id.txt_how_it_works2_header_title_link3);
		
		header_title_3 = (TextView) rootView.findViewById(R.id.txt_how_it_works2_header_title_3);
		header_title_3_detail = (TextView) rootView.findViewById(R.id.txt_how_it_works2_header_title_3_detail);
		header_title_link4 = (TextView) rootView.findViewById(R.id.txt_how_it_works2_header_title_link4);
		
		header_title_4 = (TextView) rootView.findViewById(R.id.txt_how_it_works2_header_title_4);
		header_title_4_detail = (TextView) rootView.findViewById(R.id.txt_how_it_works2_header_title_4_detail);
		header_title_link5 = (TextView) rootView.findViewById(R.id.txt_how_it_works2_header_title_link5);

		videoView = (VideoView) rootView.findViewById(R.id.fragment_how_it_work2_video);
	}

	/**
	 * Only the five link views get click handling; the plain title and detail views do not react
	 * to taps.
	 */
	private void setListeners() {
		videoView.setOnPreparedListener(this);

		header_title_link1.setOnClickListener(this);
		header_title_link2.setOnClickListener(this);
		header_title_link3.setOnClickListener(this);
		header_title_link4.setOnClickListener(this);
		header_title_link5.setOnClickListener(this);
	}

	/**
	 * The four titles use the bold typeface and every other text view uses the regular one;
	 * getActivity() is non-null here because this runs inside onCreateView.
	 */
	private void applyTypefaces() {		
		header_text.setTypeface(AppUtils.getRegularTypeface(getActivity()));
		header_text_explanation.setTypeface(AppUtils.getRegularTypeface(getActivity()));
		header_title.setTypeface(AppUtils.getBoldTypeface(getActivity()));
		header_title_detail.setTypeface(AppUtils.getRegularTypeface(getActivity()));
		header_title_link1.setTypeface(AppUtils.getRegularTypeface(getActivity()));
		header_title_link2.setTypeface(AppUtils.getRegularTypeface(getActivity()));
		header_title_2.setTypeface(AppUtils.getBoldTypeface(getActivity()));
		header_title_2_detail.setTypeface(AppUtils.getRegularTypeface(getActivity()));
		header_title_link3.setTypeface(AppUtils.getRegularTypeface(getActivity()));
		header_title_3.setTypeface(AppUtils.getBoldTypeface(getActivity()));
		header_title_3_detail.setTypeface(AppUtils.getRegularTypeface(getActivity()));
		header_title_link4.setTypeface(AppUtils.getRegularTypeface(getActivity()));
		header_title_4.setTypeface(AppUtils.getBoldTypeface(getActivity()));
		header_title_4_detail.setTypeface(AppUtils.getRegularTypeface(getActivity()));
		header_title_link5.setTypeface(AppUtils.getRegularTypeface(getActivity()));
	}

	@Override
	public void onClick(View view) {
		// Every case has this same empty URL, which openUrl leaves unopened, so the links all
		// behave alike.
		String url = "";
		// Dispatches by view id, so a view registered in setListeners but without a case here is
		// ignored.
		switch (view.getId()) {
			case R.id.txt_how_it_works2_header_title_link1:
				openUrl(url);
				break;

			case R.id.txt_how_it_works2_header_title_link2:
				openUrl(url);
				break;

			case R.id.txt_how_it_works2_header_title_link3:
				openUrl(url);
				break;

			case R.id.txt_how_it_works2_header_title_link4:
				openUrl(url);
				break;

			case R.id.txt_how_it_works2_header_title_link5:
				openUrl(url);
				break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View rootView = inflater.inflate(R.layout.fragment_how_it_works2, container, false);
		bindViews(rootView);
		applyTypefaces();
		setListeners();

		if (AppUtils.isFeatureEnabled(MinorConstants.class, AppFlags.HOW_IT_WORKS_VIDEO)) {
			// Builds an android.resource URI from the package name and the raw resource id, a form
			// VideoView can open for a clip packaged with the app.
			String path = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.how_it_work_vid;
			videoView.setVideoURI(Uri.parse(path));
			videoView.setMediaController(new MediaController(getActivity()));
		} else {
			videoView.setVisibility(View.GONE);
		}
		return rootView;
	}

	/**
	 * Runs once the player has loaded the clip; the video then fills the width and takes its
	 * height from its content, and these LinearLayout.LayoutParams fit a LinearLayout parent.
	 */
	@Override
	public void onPrepared(MediaPlayer arg0) {
		videoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// start followed at once by pause leaves playback stopped, and seekTo(100) then moves to
		// 100 milliseconds, so the clip waits paused there until the user plays it through the
		// controller.
		videoView.start();
		videoView.pause();
		videoView.requestFocus();
		videoView.seekTo(100);
	}

}
