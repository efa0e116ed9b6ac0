/*
 * Shows the Facebook and Twitter account links in settings and lets the user sign in to or out of
 * each. For both services the name stored in the session decides the state: null means unlinked,
 * so the row shows a link prompt and the action label reads sign in; otherwise the row shows the
 * name and the label reads sign out. Tapping a row starts a login only while unlinked, whereas
 * tapping the action label logs out when linked and starts a login otherwise. Each of the four
 * login paths first checks connectivity.
 */
package app.settings.social;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppUtils;

import app.callback2.NetworkUtils;
import app.core.data.SessionManager;
import app.core.share.FacebookHelper;
import app.core.share.TwitterHelper;

public class SocialSettingsFragment extends Fragment {

    public TextView facebookName;
    public TextView facebookLogout;
    public RelativeLayout facebookLayout;
    public RelativeLayout twitterLayout;
    public TextView twitterName;
    public TextView twitterLogout;
    SessionManager session ;
    TwitterHelper twitterHelper;
    Activity context;


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        menu.findItem(R.id.sort_button_shop).setVisible(false);
        menu.findItem(R.id.menu_button_add).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu above is not invoked and the two menu items stay
        // visible.
        setHasOptionsMenu(true);

        // The session holds the linked account names that decide every label and every click
        // branch below.
        session = SessionManager.getInstance(getActivity().getApplicationContext());

        context = getActivity();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.social_settings, container,false);


        twitterHelper = new TwitterHelper(getActivity(), this);



        facebookLayout = (RelativeLayout) view.findViewById(R.id.social_settings_facebooklayout);
        facebookName = (TextView) view.findViewById(R.id.social_settings_facebooklayout_name);
        // Read once for the initial texts; each click handler reads the session again, so it acts
        // on the state at the time of the tap.
        String fbName = session.getFacebookName();
        if(fbName == null)
            facebookName.setText(AppUtils.getString(context, R.string.LINK_FACEBOOK_LABEL_STRING));
        else
            facebookName.setText(fbName);
        facebookName.setTypeface(AppUtils.getTypeface(getActivity()));

        facebookLogout = (TextView)view.findViewById(R.id.social_settings_facebooklayout_logout);

        if(fbName == null)
            facebookLogout.setText(AppUtils.getString(context, R.string.SOCIAL_SETTING_SIGN_IN_STRING));
        else
            facebookLogout.setText(AppUtils.getString(context, R.string.SOCIAL_SETTING_SIGN_OUT_STRING));
        facebookLogout.setTypeface(AppUtils.getTypeface(getActivity()));

        facebookLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While an account is linked, a tap on the row does nothing; only the action label
                // can unlink it.
                if(session.getFacebookName() == null){
                    boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
                    if (isNetworkAvailable == false) {
                        AppUtils.showMessage(getActivity(), AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));
                        return;
                    }
                    FacebookHelper.getInstance(getActivity()).startLogin();
                }
            }
        });

        facebookLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logging out resets both texts at once to their unlinked form, so the screen
                // matches the new state without being rebuilt.
                if(session.getFacebookName() != null){
                    FacebookHelper.getInstance(context).logout();
                    facebookName.setText(AppUtils.getString(context, R.string.LINK_FACEBOOK_LABEL_STRING));
                    facebookLogout.setText(AppUtils.getString(context, R.string.SOCIAL_SETTING_SIGN_IN_STRING));
                }
                else{
                    // The connectivity check comes before the login attempt; offline, a message is
                    // shown and nothing else changes.
                    boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
                    if (isNetworkAvailable == false) {
                        AppUtils.showMessage(getActivity(), AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));
                        return;
                    }
                    FacebookHelper.getInstance(getActivity()).startLogin();
                }
            }
        });




        twitterLayout = (RelativeLayout) view.findViewById(R.id.social_settings_twitterLayout);
        twitterName =  (TextView) view.findViewById(R.id.social_settings_twitterlayout_name);
        twitterLogout =  (TextView) view.findViewById(R.id.social_settings_twitterlayout_logout);

        // The same null-means-unlinked rule as for Facebook decides the initial Twitter texts.
        String name = session.getTwitterName();
        if(name == null)
            twitterName.setText(AppUtils.getString(context, R.string.LINK_TWITTER_LABEL_STRING));
        else
            twitterName.setText(name);
        twitterName.setTypeface(AppUtils.getTypeface(getActivity()));
        if(name == null)
            twitterLogout.setText(AppUtils.getString(context, R.string.SOCIAL_SETTING_SIGN_IN_STRING));
        else
            twitterLogout.setText(AppUtils.getString(context, R.string.SOCIAL_SETTING_SIGN_OUT_STRING));
        twitterLogout.setTypeface(AppUtils.getTypeface(getActivity()));

        twitterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the Facebook row: authentication starts only when no Twitter name is
                // stored.
                if(session.getTwitterName() == null){
                    boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
                    if (isNetworkAvailable == false) {
                        AppUtils.showMessage(getActivity(), AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));
                        return;
                    }
                    twitterHelper.authenticate("","");
                }
            }
        });

        twitterLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(session.getTwitterName() != null){
                    twitterHelper.logout();
                    // Clearing the stored name makes later taps and the next view creation see the
                    // unlinked state, matching the reset texts below.
                    session.setTwitterName(null);
                    twitterName.setText(AppUtils.getString(context, R.string.LINK_TWITTER_LABEL_STRING));
                    twitterLogout.setText(AppUtils.getString(context, R.string.SOCIAL_SETTING_SIGN_IN_STRING));
                }
                else{
                    // Offline, the label keeps saying sign in and no authentication starts.
                    boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
                    if (isNetworkAvailable == false) {
                        AppUtils.showMessage(getActivity(), AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));
                        return;
                    }
                    twitterHelper.authenticate("","");
                }
            }
        });







        return view;


    }





}
