/*
 * Builds the missed check-in form and sends its four field values through ApiRequest when the
 * submit button is tapped. It then shows the API's message, or a local generic error text when the
 * reply's status marks a failure. The fields are assigned in onCreateView, so onClick relies on
 * the view having been created first.
 */
package app.checkin.missed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppUtils;
import com.velderen.general.ResultStatus;

import app.callback2.ResponseCallback;
import app.data.ApiRequest;
import app.model.ApiResponse;

/**
 * The missed check-in tab of the help screen: the user reports a purchase whose cashback was not
 * registered (shop, order number, order date, amount) and it is sent to the API.
 */
public class MissedCheckInFragment extends Fragment implements View.OnClickListener {

    /**
     * Assigned in onCreateView; null until the layout is inflated.
     */
    EditText shopInput, orderNumberInput, orderDateInput, amountInput;

    public static Fragment newInstance() {
        return new MissedCheckInFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info_fragment_missed_checkin, container, false);
        shopInput = (EditText) view.findViewById(R.id.info_missed_checkin_shop);
        orderNumberInput = (EditText) view.findViewById(R.id.info_missed_checkin_order_number);
        orderDateInput = (EditText) view.findViewById(R.id.info_missed_checkin_order_date);
        amountInput = (EditText) view.findViewById(R.id.info_missed_checkin_amount);
        ((Button) view.findViewById(R.id.info_missed_checkin_submit)).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The values are passed in the order shop, order number, order date, amount, each trimmed
        // of surrounding whitespace, so a field holding only spaces arrives as an empty string.
        new ApiRequest(getActivity()).sendMissedCheckIn(new ResponseCallback() {
            @Override
            public void onResponse(Object data) {
                // The callback's result is cast to ApiResponse; only SOME_THING_WENT_WRONG falls
                // back to the local error string, and any other status shows the server's message.
                ApiResponse response = (ApiResponse) data;
                if (response.status == ResultStatus.SOME_THING_WENT_WRONG) {
                    AppUtils.showMessage(getActivity(), AppUtils.getString(getActivity(), R.string.SOMETHING_WENT_WRONG_MSG));
                } else {
                    AppUtils.showMessage(getActivity(), response.message);
                }
            }
        }, shopInput.getText().toString().trim(), orderNumberInput.getText().toString().trim(),
                orderDateInput.getText().toString().trim(), amountInput.getText().toString().trim());
    }
}
