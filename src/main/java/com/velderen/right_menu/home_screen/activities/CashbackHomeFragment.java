/*
 * Shows one deal on the home screen's cashback tab. The tab displays the deal's maximum coins, its
 * old commission struck through, its new commission, a description and a countdown to the end of
 * the current day. The Deal reaches the fragment through the arguments that newInstance sets, and
 * onCreate reads it back. onCreateView then finds the views, fills them and starts the timer, in
 * that order, and onDestroyView cancels the timer. Tapping the card builds a redirect URL from the
 * deal's store and opens it through DealRedirect.
 */
package com.velderen.right_menu.home_screen.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;
import com.velderen.general.ImageUtils;

import app.core.api.DealRedirect;
import app.deal.Deal;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Home Screen Cashback tab View
 */
public class CashbackHomeFragment extends Fragment implements View.OnClickListener {

    private ImageView cashbackImage;
    private TextView maxCashcoinsText, oldCommissionText, newCommissionText,
            descriptionText, hoursText, minutesText, secondsText;
    private CardView containerCard;
    private CountDownTimer countdown;

    /**
     * Cashback model passed in the fragment arguments.
     */
    Deal cashbackModel;


    /**
     * @param cashbackModel Serializable Object Containing {@link Deal}.
     * @return A new instance of fragment CashbackHomeFragment.
     */
    public static CashbackHomeFragment newInstance(Deal cashbackModel) {

        CashbackHomeFragment fragment = new CashbackHomeFragment();
        Bundle args = new Bundle();
        // The Deal is stored as a Serializable under the key that onCreate reads back, so the key
        // string must be the same in both places.
        args.putSerializable("dblcasbackmodelkey", cashbackModel);
        new Intent().putExtras(args);
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Bind Data To Views received from {@link Deal} object
     */
    private void bindData() {
        // All the text steps share one try block. The first parse or format that throws skips
        // every later text view, but the image load after the catch still runs.
        try {
            String cashcoin = AppUtils.getString(getContext(), R.string.max_cashcoins) + "  ";

            // getMaxCoins and getCashBack are parsed without the empty-string default used for
            // the old amount. An empty value throws here.
            String maxCoin = cashcoin + AppUtils.formatAmount(getContext(), (cashbackModel.getCashbackType()), Float.parseFloat(cashbackModel.getMaxCoins()), 2);
            maxCashcoinsText.setText(maxCoin);

            String oldValue = cashbackModel.getOldCommission();
            // An empty old commission is shown as zero. Only the empty string gets this default,
            // so any other non-numeric text throws and skips the remaining text.
            Float oldAmount = Float.parseFloat(oldValue.equals("") ? "0.0" : oldValue);

            String oldCommission = AppUtils.formatAmount(getContext(), (cashbackModel.getCashbackType()),
                    oldAmount, 2);

            oldCommissionText.setText(oldCommission);
            // OR-ing in the strike-through flag keeps the view's existing paint flags and crosses
            // out the old amount.
            oldCommissionText.setPaintFlags(oldCommissionText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            String commision = AppUtils.formatAmount(getContext(), (cashbackModel.getCashbackType()),
                    Float.parseFloat(cashbackModel.getCashBack()), 2);

            newCommissionText.setText(commision);

            String cashbackValue = cashbackModel.getCashBack();
            Float cashbackAmount = Float.parseFloat(cashbackValue.equals("") ? "0.0" : cashbackValue);
            String cashbackData = AppUtils.getString(getContext(), R.string.RECIEVE_CASHCOINS_STRING);
            // The formatted cashback amount fills the placeholder in the localized
            // receive-cashcoins string.
            String receiveString = String.format(cashbackData, AppUtils.formatAmount(getContext(),
                    (cashbackModel.getCashbackType()), cashbackAmount, 2));

            descriptionText.setText(receiveString);

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        new ImageUtils().loadImage(R.drawable.empty_frame, cashbackModel.getImageUrl(), cashbackImage, getContext());


    }

    /**
     * Find Views By Id
     */
    private void bindViews(View view) {
        // Each ID must exist in the cashback_homescreen layout. These fields are usable only after
        // onCreateView has called this method.
        cashbackImage = view.findViewById(R.id.img_cashback_homescreen);
        maxCashcoinsText = view.findViewById(R.id.txt_cashback_homescreen_max);
        oldCommissionText = view.findViewById(R.id.txt_cashback_homescreen_oldcomission);
        newCommissionText = view.findViewById(R.id.txt_cashback_homescreen_newcomission);
        descriptionText = view.findViewById(R.id.txt_cashback_homescreen_description);
        hoursText = view.findViewById(R.id.txt_cashback_homescreen_hour);
        minutesText = view.findViewById(R.id.txt_cashback_homescreen_minutes);
        secondsText = view.findViewById(R.id.txt_cashback_homescreen_sec);
        containerCard = view.findViewById(R.id.cv_cashback_homescreen_description_container);
        // Only the card is clickable, and its taps go to onClick in this class.
        containerCard.setOnClickListener(this);
    }

    /**
     * Starts a countdown until the end of the current day.
     */
    private void startCountdown() {

        Calendar calendar = Calendar.getInstance();
        // The remaining time runs to 23:59:59 of the current day. At 14:30:15 the values are 9 h,
        // 29 min and 44 s, so endTime is 34,184,000 ms.
        long hours = 23 - (calendar.get(Calendar.HOUR_OF_DAY));
        long minutes = 59 - (calendar.get(Calendar.MINUTE));
        long seconds = 59 - (calendar.get(Calendar.SECOND));

        Long endTime = TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(minutes) + TimeUnit.SECONDS.toMillis(seconds);

        // The timer is kept so onDestroyView can cancel it with the views it writes to.
        countdown = new CountDownTimer(endTime, 1000) {
            public void onTick(long millisUntilFinished) {

                // Hours are not reduced modulo 24 because the span is always under a day, while
                // minutes and seconds wrap at 60. With 34,184,000 ms left, the views show 09, 29
                // and 44.
                secondsText.setText(String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60));
                hoursText.setText(String.format("%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished)));
                minutesText.setText(String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60));
            }

            public void onFinish() {
                // Only the seconds view is reset at the end. The hours and minutes views keep the
                // values from the last tick.
                secondsText.setText("00");

            }
        }.start();
    }


    @Override
    public void onClick(View view) {
        String url = AppUtils.getRedirectUrl(cashbackModel.getStoreId(), cashbackModel.getStoreLinkUser());


        // If the URL is null or not a valid URL, the tap does nothing.
        if (url != null && URLUtil.isValidUrl(url)) {

            // The store id is passed in both id positions of the DealRedirect call.
            new DealRedirect(getActivity(), cashbackModel.getImageUrl(), AppState.userId, "doublecashback", cashbackModel.getStoreId(),
                    cashbackModel.getStoreId(), AppUtils.getDeviceId(), "android", url, cashbackModel.getName(), cashbackModel.getCashBack(), cashbackModel.getCashbackType(), cashbackModel.getStoreLinkUser())
                    .open();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The arguments come from newInstance. When there are no arguments, cashbackModel
            // stays null.
            cashbackModel = (Deal) getArguments().getSerializable("dblcasbackmodelkey");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cashback_homescreen, container, false);
        // The views are bound first because bindData and startCountdown both write to these
        // fields.
        bindViews(view);
        bindData();
        startCountdown();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        countdown.cancel();
    }


}
