/*
 * Shows one of two subscription panels and switches between them. onCreateView binds the views and
 * buttons, creates ApiRequest and calls loadSubscription, which picks the panel from the server's
 * subscribed flag. After that, the three buttons swap the two panels locally without sending any
 * request. Wherever this code sets the two layouts, it gives them opposite visibility.
 */
package app.subscription.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppUtils;

import app.callback2.ResponseCallback;
import app.data.ApiRequest;

import org.json.JSONObject;

public class OnlinePanelFragment extends Fragment implements View.OnClickListener {
    /**
     * Bound in bindViews and given listeners in bindClicks; onClick tells them apart by id.
     */
    Button alreadySubButton, unsubButton, subscribeButton;
    LinearLayout subscribedLayout, unsubscribedLayout;
    private ApiRequest apiRequest;

    /**
     * Creates the fragment with an empty arguments bundle; nothing in this class reads the
     * arguments.
     */
    public static OnlinePanelFragment newInstance() {
        OnlinePanelFragment fragment = new OnlinePanelFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }



    /**
     * Bind listeners
     */
    private void bindClicks() {
        alreadySubButton.setOnClickListener(this);
        unsubButton.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);
    }

    /**
     * Bind Views
     **/
    private void bindViews(View inflatedView) {
        ImageView unSubImage = (ImageView) inflatedView.findViewById(R.id.img_un_sub);
        subscribedLayout = (LinearLayout) inflatedView.findViewById(R.id.ll_subscribe);
        unsubscribedLayout = (LinearLayout) inflatedView.findViewById(R.id.ll_unsubscribe);
        LinearLayout alreadMemberLayout = (LinearLayout) inflatedView.findViewById(R.id.ll_already_sub);
        ImageView bannerImage = (ImageView) inflatedView.findViewById(R.id.img_banner_sub);
        TextView subscribeTextView = (TextView) inflatedView.findViewById(R.id.txt_subscribe_para);
        TextView unSubTextView = (TextView) inflatedView.findViewById(R.id.txt_unsubscribe_para);
        TextView alreadyHeadingTextView = (TextView) inflatedView.findViewById(R.id.txt_already_sub_heading);
        TextView alreadyParaTextView = (TextView) inflatedView.findViewById(R.id.txt_already_sub_para);
        unsubButton = (Button) inflatedView.findViewById(R.id.btn_unsub);
        alreadySubButton = (Button) inflatedView.findViewById(R.id.btn_already_sub);
        subscribeButton = (Button) inflatedView.findViewById(R.id.btn_subscribe);

    }

    private void initData() {
        loadSubscription();
    }

    @Override
    public void onClick(View v) {
        // btn_already_sub and btn_unsub both reveal subscribedLayout, while btn_subscribe reveals
        // unsubscribedLayout; no case contacts the server, and other ids are ignored.
        switch (v.getId()) {
            case R.id.btn_already_sub: {
                subscribedLayout.setVisibility(View.VISIBLE);
                unsubscribedLayout.setVisibility(View.GONE);
                break;
            }
            case R.id.btn_subscribe: {
                subscribedLayout.setVisibility(View.GONE);
                unsubscribedLayout.setVisibility(View.VISIBLE);

                break;
            }
            case R.id.btn_unsub: {
                subscribedLayout.setVisibility(View.VISIBLE);
                unsubscribedLayout.setVisibility(View.GONE);


                break;
            }
            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views are bound before listeners are attached, and apiRequest is created
        // before initData, which uses it.
        View inflatedView = inflater.inflate(R.layout.fragment_online_panel, container, false);
        bindViews(inflatedView);
        apiRequest = new ApiRequest(getActivity());
        bindClicks();
        initData();
        onAfterCreate();

        return inflatedView;
    }

    /**
     * Requests the subscription, then requests it again once the first answer arrives, and shows
     * the panel that matches the second answer
     */
    protected void loadSubscription() {
        // The first answer is not read; only the second one drives the panels.
        this.apiRequest.fetchSubscription(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                // The inner request starts only after the first answer arrives, so the two calls
                // never overlap.
                apiRequest.fetchSubscription(new ResponseCallback() {
                    @Override
                    public void onResponse(Object result) {
                        try {
                            // The answer must be a String holding a JSON object with a boolean
                            // named subscribed; a failed cast, bad JSON or a missing key lands in
                            // the catch, is logged, and leaves both panels as they were.
                            // subscribed true shows unsubscribedLayout and hides subscribedLayout.
                            boolean subscribed = new JSONObject((String) result).getBoolean("subscribed");
                            subscribedLayout.setVisibility(subscribed ? View.GONE : View.VISIBLE);
                            unsubscribedLayout.setVisibility(subscribed ? View.VISIBLE : View.GONE);
                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Empty hook, called last in onCreateView, after the load has started.
     */
    private void onAfterCreate() {

    }
}
