/*
 * Loads ads through ApiRequest and shows them in a list that opens each ad's link when tapped.
 * onCreateView inflates the layout and binds the views. It then creates the loader and calls
 * startLoading, which shows the progress container before loadAds sends the request. The response
 * callback stores the list in ads and calls onAdsLoaded. That method either reports a failure or
 * builds an AdsAdapter over the list, and then animates the progress container away. bindViews has
 * to run before startLoading, because the loading path uses container, emptyText and adsList.
 */
package app.ads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;

import app.entity.Ad;
import app.callback2.ResponseCallback;
import app.data.ApiRequest;

import java.util.ArrayList;

public class AdsFragment extends Fragment implements  AdapterView.OnItemClickListener {

    private ArrayList<Ad> ads;
    private ListView adsList;
    public TextView emptyText;
    private AdsAdapter adsAdapter;
    private Context context;
    private ProgressBar progressBar;
    private RelativeLayout container;
    private ApiRequest adsLoader;

    @Override
    public void onCreate( Bundle bundle ) {
        super.onCreate( bundle );
    }

    /**
     * Hides the shop sort item and the crown item while this screen is shown. Both items must be
     * present in the menu, because findItem's result is used without a null check.
     */
    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater menuInflater ) {
        super.onCreateOptionsMenu( menu, menuInflater );
        MenuItem sortItem = menu.findItem( R.id.sort_button_shop);
        sortItem.setVisible( false );
        menu.findItem( R.id.menu_button_crown).setVisible( false );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view   =   inflater.inflate( R.layout.fragment_pub_native_ads, container, false );
        this.context = this.getActivity();

        bindViews(view);

        setHasOptionsMenu( true );

        adsLoader = new ApiRequest(this.context);

        startLoading();

        return view;
    }

    private void showAdsList() {
        // A new adapter is built on each load, with its row count taken from the current list
        // size.
        adsAdapter = new AdsAdapter( this.context, ads, ads.size(), this );
        adsList.setAdapter(adsAdapter);
        adsList.setOnItemClickListener(this);
    }

    private void bindViews(View view) {
        adsList         = (ListView) view.findViewById(R.id.fragment_pubnative_ads__complete_list);
        emptyText       = (TextView) view.findViewById(R.id.fragment_pubnative_ads_empty_text_view);
        // When the adapter has no rows, the ListView hides itself and shows emptyText in its
        // place.
        adsList.setEmptyView( emptyText );
        container        = (RelativeLayout) view.findViewById(R.id.container_progress_pubnative_ads);
        progressBar      = (ProgressBar) view.findViewById(R.id.progress_pubnative_ads);
        // Tints the indeterminate spinner drawable with the primary colour using MULTIPLY
        // blending.
        progressBar.getIndeterminateDrawable().setColorFilter( ContextCompat.getColor(AdsFragment.this.getActivity(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void onItemClick(AdapterView< ? > adapterView, View view, int i, long l) {
        // The ad's link is extended with an aff_sub parameter made of the user id and a fixed
        // suffix. It is joined with "&", not "?".
        String str = ads.get(i).getLink().getUrl() + "&aff_sub=" + AppState.userId + "-9999-67-67and";
        startActivity( new Intent( "android.intent.action.VIEW", Uri.parse( str) ) );
    }

    protected void onAdsLoaded() {
        // A null result only shows an error message: no adapter is set. The progress container is
        // still animated away below.
        if( ads == null )
        {
            Context ctx = this.context;
            AppUtils.showMessage(ctx, AppUtils.getString(ctx, R.string.SOMETHING_WENT_WRONG_MSG));
        } else if( ads.size() == 0 )
        {
            emptyText.setText(AppUtils.getString(this.context, R.string.NO_CATEGORIES_AVAILABLE_LABEL_STRING));
            showAdsList();
        } else
        {
            emptyText.setText("");
            showAdsList();
        }

        // Slides the container up by its own height and fades it to transparent over 1000 ms. Only
        // when the animation ends is it set to GONE, so it stops taking space and touches.
        container.animate().translationY(
                container.getHeight() * -1).alpha(0.0F).setDuration(1000L).setListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd( Animator animator ) {
                                super.onAnimationEnd( animator );
                                container.setVisibility(View.GONE);
                            }
                        }
        );
    }

    protected void loadAds() {
        adsLoader.fetchAds(new ResponseCallback()
        {
            @Override
            public void onResponse(Object obj)
            {
                // Unchecked cast: the fetch result must be an ArrayList of Ad or null, and
                // anything else throws ClassCastException here.
                ads = (ArrayList<Ad>)obj;
                onAdsLoaded();
            }

        }
        );
    }

    protected void startLoading() {
        container.setVisibility(View.VISIBLE);
        loadAds();
    }
}
