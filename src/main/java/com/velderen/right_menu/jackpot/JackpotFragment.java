/*
 * Shows a jackpot screen: a scaled prize frame with a four-digit counter, today's winner's name, a
 * claim-prize image button, a ticket button and an info dialog. onCreateView computes the scale,
 * resets state, binds the no-data views, starts the content request and then builds the frame
 * views in code. When the "jackpot" content request succeeds, a JackpotInfo is stored and a second
 * request for jackpot data follows. That request fills the winner lists and heading text, then
 * renderJackpotView draws the counter and claim button. A single static ProgressDialog is replaced
 * for each request and dismissed by whichever handler finishes it, or by onPause.
 */
package com.velderen.right_menu.jackpot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;
import com.velderen.general.ResultStatus;
import com.velderen.helper.TransitionUtils;

import app.model.ApiResponse;
import app.model.JackpotWinner;
import app.core.info.JackpotInfo;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;
import app.data.ApiRequest;
import app.data.BingoApi;
import app.net.http.params.KeyValue;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JackpotFragment extends Fragment {

    /**
     * Root of the inflated fragment layout; setupViews and bindViews look up their views in it.
     */
    private View rootView;
    private Context context;
    /**
     * Result of the latest request; claimPrize and requestTicket replace it with the callback
     * object, while requestJackpotData writes its status and message fields in place.
     */
    private ApiResponse response;
    private BingoApi requestManager;
    /**
     * Texts from the "jackpot" content request; stays null until that request succeeds, and the
     * intro dialog, heading and winner label skip their dynamic text while it is null.
     */
    private JackpotInfo jackpotInfo;
    private TextView headingText;
    private Button ticketButton;
    /**
     * Static, so it is shared by every instance; each request assigns a new dialog here, and the
     * handlers only dismiss whichever dialog is current.
     */
    public static ProgressDialog progressDialog;
    /**
     * Static list that initState clears on each view creation; requestJackpotData appends every
     * entry of the "allWinner" array to it.
     */
    public static TaggedList<JackpotWinner> allWinners = new TaggedList<>();
    /**
     * Holds today's winner, added by requestJackpotData; renderJackpotView reads only index 0.
     */
    TaggedList<JackpotWinner> todayWinners = new TaggedList<>();
    /**
     * Size multiplier for the frame views; stays 0.5 when the screen density falls in no range of
     * computeScale.
     */
    private float scale = 0.5f;
    private ScrollView contentScroll;
    private TextView winnerText;
    private ImageView counterImage1;
    private ImageView counterImage2;
    private ImageView counterImage3;
    private ImageView counterImage4;
    private ImageView claimButton;
    /**
     * Four-digit counter value, such as "0125", produced by renderJackpotView and read character
     * by character in showCounterDigits.
     */
    String counterText;

    private Button infoButton;
    private RelativeLayout contentContainer;
    private RelativeLayout noDataLayout;

    /**
     * These three views are swapped out for the no-data layout when the content request fails, so
     * they must be bound before that callback can run.
     */
    private void bindViews(View v) {
        contentContainer = v.findViewById(R.id.rl_jackpot_content_container);
        noDataLayout = v.findViewById(R.id.rl_no_data);
        contentScroll = v.findViewById(R.id.sv_jackpot_content);
    }

    /**
     * Opens a modal, non-cancelable dialog and requests the "jackpot" content; on success this
     * dialog is dismissed and loadJackpotData opens the next one.
     */
    private void loadJackpotInfo() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(AppUtils.getString(context, R.string.REQUEST_LOADING_STRING));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        new ApiRequest(getActivity()).fetchContent(new ResponseCallback() {
            @Override
            public void onResponse(Object data) {
                try {
                    // The dialog is dismissed before parsing, so it closes even when the response
                    // is malformed.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String json = (String) data;
                    JSONObject jsonObject = new JSONObject(json);
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("Success")) {
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        // jackpotInfo must be set before loadJackpotData, because
                        // requestJackpotData reads its heading text.
                        jackpotInfo = JackpotInfo.fromJson(dataObj);
                        updateTicketButton();
                        loadJackpotData();

                    } else if (status.equalsIgnoreCase("FAILURE")) {
                        String requestErrorMessage = AppUtils.getJsonString(jsonObject, "message");
                        AppUtils.showMessage(getActivity(), requestErrorMessage);
                        // On a reported failure the content views are hidden and the no-data
                        // layout is shown instead.
                        contentScroll.setVisibility(View.GONE);
                        contentContainer.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);

                    } else {
                        AppUtils.showMessage(getActivity(), AppUtils.getString(context, R.string.SOMETHING_WENT_WRONG_MSG));
                        contentScroll.setVisibility(View.GONE);
                        contentContainer.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // A parse error is only logged, so the content views and the ticket button
                    // text stay as they were.
                    AppUtils.logException(e);

                }
            }
        }, "jackpot");
    }

    /**
     * Runs on every onCreateView, so the static allWinners list is emptied each time the view is
     * rebuilt; context must be set here before the dialogs and string lookups use it.
     */
    private void initState() {
        context = getActivity();
        todayWinners = new TaggedList<>();
        allWinners = new TaggedList<>();
        response = new ApiResponse();
        requestManager = new BingoApi(context);
    }

    /**
     * Builds the intro dialog from a string resource whose placeholders st1, st2 and st3 are
     * replaced with the three intro values of jackpotInfo.
     */
    private void showIntroDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        TextView textView = new TextView(getActivity());

        String text = getResources().getString(R.string.JACPOT_INTRO_TEXT);
        // If a getter throws or returns null, replace fails and the caught exception leaves the
        // text with the replacements made so far; with no jackpotInfo the placeholders show
        // unchanged.
        try {
            if (jackpotInfo != null) {
                if (text.contains("st1")) {
                    text = text.replace("st1", jackpotInfo.getIntroFirstValue());
                }
                if (text.contains("st2")) {
                    text = text.replace("st2", jackpotInfo.getIntroSecondValue());
                }
                if (text.contains("st3")) {
                    text = text.replace("st3", jackpotInfo.getIntroThirdValue());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // From API 24 the flag form of Html.fromHtml is used; older versions only have the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView.setText(Html.fromHtml(text));
        }

        textView.setGravity(Gravity.LEFT);
        textView.setPadding(10, 10, 10, 10);

        LinearLayout ll = new LinearLayout(getActivity());
        ll.addView(textView);
        ll.setOrientation(LinearLayout.VERTICAL);

        // Wrapped in a ScrollView so long text stays scrollable in the dialog
        ScrollView sv = new ScrollView(getActivity());
        sv.addView(ll);
        alert.setView(sv);

        alert.create().show();
    }

    /**
     * Maps one decimal digit to its counter drawable; a value outside 0 to 9 leaves the image
     * unchanged.
     */
    private void setCounterDigit(int digit, ImageView imageView) {

        switch (digit) {
            case 0:
                imageView.setImageDrawable(AppUtils.getDrawable(context, R.drawable.counter_0));
                break;
            case 1:
                imageView.setImageDrawable(AppUtils.getDrawable(context, R.drawable.counter_1));
                break;
            case 2:
                imageView.setImageDrawable(AppUtils.getDrawable(context, R.drawable.counter_2));
                break;
            case 3:
                imageView.setImageDrawable(AppUtils.getDrawable(context, R.drawable.counter_3));
                break;
            case 4:
                imageView.setImageDrawable(AppUtils.getDrawable(context, R.drawable.counter_4));
                break;
            case 5:
                imageView.setImageDrawable(AppUtils.getDrawable(context, R.drawable.counter_5));
                break;
            case 6:
                imageView.setImageDrawable(AppUtils.getDrawable(context, R.drawable.counter_6));
                break;
            case 7:
                imageView.setImageDrawable(AppUtils.getDrawable(context, R.drawable.counter_7));
                break;
            case 8:
                imageView.setImageDrawable(AppUtils.getDrawable(context, R.drawable.counter_8));
                break;
            case 9:
                imageView.setImageDrawable(AppUtils.getDrawable(context, R.drawable.counter_9));
                break;
        }
    }

    /**
     * Splits the four-character counterText into digits, left to right, onto the four counter
     * images.
     */
    private void showCounterDigits() {
        FragmentActivity fragmentActivity = getActivity();

        // This runs from a network callback, so it is skipped once the fragment is detached.
        if (isAdded() && fragmentActivity != null) {
            int digit1 = Integer.parseInt("" + counterText.charAt(0));
            setCounterDigit(digit1, counterImage1);

            int digit2 = Integer.parseInt("" + counterText.charAt(1));
            setCounterDigit(digit2, counterImage2);

            int digit3 = Integer.parseInt("" + counterText.charAt(2));
            setCounterDigit(digit3, counterImage3);

            int digit4 = Integer.parseInt("" + counterText.charAt(3));
            setCounterDigit(digit4, counterImage4);
        }
    }

    /**
     * Caches the screen density in AppState.screenScale, where -1.0 marks it as not yet read, then
     * maps it to a layout scale.
     */
    private void computeScale() {
        if (AppState.screenScale == -1.0) {
            Activity currentActivity = getActivity();
            Display display = currentActivity.getWindowManager()
                    .getDefaultDisplay();
            DisplayMetrics displayMetrics = this.getResources()
                    .getDisplayMetrics();
            AppState.screenScale = displayMetrics.density;
        }

        // Each density range maps to one scale, for example density 2.0 gives 1.5, so the
        // background becomes 753 by 714 pixels; exactly 3.0 gives 2.0, above 3.0 gives 2.5, and
        // below 1.0 keeps the current value.
        if (AppState.screenScale >= 1.0f && AppState.screenScale < 1.5f) {
            this.scale = 0.5f;
        } else if (AppState.screenScale >= 1.5f && AppState.screenScale < 2.0f) {
            this.scale = 1.0f;
        } else if (AppState.screenScale >= 2.0f && AppState.screenScale < 2.5f) {
            this.scale = 1.5f;
        } else if (AppState.screenScale >= 2.5f && AppState.screenScale < 3.0f) {
            this.scale = 1.75f;
        } else if (AppState.screenScale == 3.f) {
            this.scale = 2.0f;
        } else if (AppState.screenScale > 3.0f) {
            this.scale = 2.5f;
        }
    }

    /**
     * Called from the content callback; the button keeps its layout text until jackpotInfo is
     * available.
     */
    private void updateTicketButton() {
        if (jackpotInfo != null) {
            ticketButton.setText(jackpotInfo.getTicketButtonText());
        }
    }

    /**
     * Builds the prize frame in code with sizes based on a 502 by 476 background, multiplied by
     * scale; at scale 1.0 the claim button is 204 by 128 with a top margin of round(238 * 1.16) =
     * 276.
     */
    private void setupViews(View rootView) {
        RelativeLayout frameLayout = rootView.findViewById(R.id.frame_layout);

        // Add the background view
        ImageView backgroundImage = new ImageView(getActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Math.round(502 * scale), Math.round(476 * scale));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        backgroundImage.setLayoutParams(layoutParams);
        backgroundImage.setImageDrawable(AppUtils.getDrawable(context, R.drawable.jackpot_bgframe_low_resolution));
        // The id must be set before the winner text is added, because its ALIGN_BOTTOM rule refers
        // to this view.
        backgroundImage.setId(R.id.fragment_jackpot_background);
        frameLayout.addView(backgroundImage);

        // Add the button
        claimButton = new ImageView(getActivity());
        layoutParams = new RelativeLayout.LayoutParams(Math.round(204 * scale), Math.round(128 * scale));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = (int) Math.round(((476 * scale) / 2) * 1.16);

        claimButton.setLayoutParams(layoutParams);
        claimButton.setImageResource(R.drawable.claim_prise_button);
        frameLayout.addView(claimButton);

        // Add the winner text
        winnerText = new TextView(getActivity());
        layoutParams = new RelativeLayout.LayoutParams(Math.round(502 * scale), Math.round(55 * scale));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.fragment_jackpot_background);
        // At scale 1.0 this is round(42 * 0.86) = 36 pixels above the background's bottom edge.
        layoutParams.bottomMargin = (int) Math.round(42 * scale * 0.86);
        winnerText.setLayoutParams(layoutParams);
        winnerText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        winnerText.setTypeface(null, Typeface.BOLD);
        winnerText.setTextColor(Color.parseColor("#55539f"));
        frameLayout.addView(winnerText);

        // Add the counter container
        RelativeLayout jackpotLayout = new RelativeLayout(getActivity());
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Puts the counter block at 36 percent of the background height, for example round(476 *
        // 0.36) = 171 at scale 1.0.
        layoutParams.topMargin = (int) Math.round((476 * scale) * 0.36);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        jackpotLayout.setLayoutParams(layoutParams);
        frameLayout.addView(jackpotLayout);

        // Add the cash coin text
        TextView cashCoinText = new TextView(getActivity());
        layoutParams = new RelativeLayout.LayoutParams(Math.round(502 * scale), Math.round(50 * scale));
        // At scale 1.0 this margin is 10 - 5 = 5 pixels; it becomes negative when 10 * scale
        // rounds below 5.
        layoutParams.topMargin = Math.round(10 * scale) - 5;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cashCoinText.setLayoutParams(layoutParams);
        cashCoinText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        cashCoinText.setTypeface(null, Typeface.BOLD);
        cashCoinText.setTextColor(Color.parseColor("#55539f"));
        cashCoinText.setText(AppUtils.getString(context, R.string.CASH_COINS));
        cashCoinText.setId(R.id.txt_cash_coin_tag);

        jackpotLayout.addView(cashCoinText);

        // Add the counter background image
        ImageView backImage = new ImageView(getActivity());
        layoutParams = new RelativeLayout.LayoutParams(Math.round(210 * scale), Math.round(57 * scale));
        // Places the counter strip below the cash-coin label, for example 50 - 5 = 45 pixels at
        // scale 1.0.
        layoutParams.topMargin = Math.round(50 * scale) - 5;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        backImage.setLayoutParams(layoutParams);
        backImage.setImageDrawable(AppUtils.getDrawable(context, R.drawable.jackpot_counter));
        backImage.setId(R.id.fragment_jackpot_counter_background_image);

        jackpotLayout.addView(backImage);

        // Add the counter image 1
        counterImage1 = new ImageView(getActivity());
        layoutParams = new RelativeLayout.LayoutParams(Math.round(50 * scale), Math.round(50 * scale));
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, backImage.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, backImage.getId());
        counterImage1.setLayoutParams(layoutParams);
        counterImage1.setId(R.id.fragment_jackpot_counter_image1);
        // At scale 1.0 the padding is round(7.5) = 8 pixels on the left and round(6.0) = 6 on top,
        // insetting the digit inside its 50 by 50 cell.
        counterImage1.setPadding((int) Math.round((50 * scale) * 0.15), (int) Math.round((50 * scale) * 0.12), 0, 0);
        jackpotLayout.addView(counterImage1);

        // Add the counter image 2
        counterImage2 = new ImageView(getActivity());
        layoutParams = new RelativeLayout.LayoutParams(Math.round(50 * scale), Math.round(50 * scale));
        layoutParams.addRule(RelativeLayout.RIGHT_OF, counterImage1.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, backImage.getId());
        counterImage2.setLayoutParams(layoutParams);
        counterImage2.setId(R.id.fragment_jackpot_counter_image2);
        counterImage2.setPadding((int) Math.round((50 * scale) * 0.15), (int) Math.round((50 * scale) * 0.12), 0, 0);
        jackpotLayout.addView(counterImage2);

        // Add the counter image 3
        counterImage3 = new ImageView(getActivity());
        layoutParams = new RelativeLayout.LayoutParams(Math.round(50 * scale), Math.round(50 * scale));
        layoutParams.addRule(RelativeLayout.RIGHT_OF, counterImage2.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, backImage.getId());
        counterImage3.setLayoutParams(layoutParams);
        counterImage3.setId(R.id.fragment_jackpot_counter_image3);
        counterImage3.setPadding((int) Math.round((50 * scale) * 0.15), (int) Math.round((50 * scale) * 0.12), 0, 0);
        jackpotLayout.addView(counterImage3);

        // Add the counter image 4
        counterImage4 = new ImageView(getActivity());
        layoutParams = new RelativeLayout.LayoutParams(Math.round(50 * scale), Math.round(50 * scale));
        layoutParams.addRule(RelativeLayout.RIGHT_OF, counterImage3.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, backImage.getId());
        counterImage4.setLayoutParams(layoutParams);
        counterImage4.setId(R.id.fragment_jackpot_counter_image4);
        counterImage4.setPadding((int) Math.round((50 * scale) * 0.15), (int) Math.round((50 * scale) * 0.12), 0, 0);

        jackpotLayout.addView(counterImage4);
        // These views come from the inflated layout rather than being built here, and the response
        // handlers write to them later.
        headingText = rootView.findViewById(R.id.heading_layout);
        ticketButton = rootView.findViewById(R.id.ticket_button);

        infoButton = rootView.findViewById(R.id.info_button);
    }

    /**
     * Shows the loading dialog and then requests a ticket; onTicketRequested dismisses the dialog.
     */
    protected void onTicketClicked() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(AppUtils.getString(context, R.string.REQUEST_LOADING_STRING));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        requestTicket();
    }

    /**
     * Shows the loading dialog and then claims the prize; onPrizeClaimed dismisses the dialog.
     */
    protected void onClaimClicked() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(AppUtils.getString(context, R.string.REQUEST_LOADING_STRING));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        claimPrize();
    }

    protected void claimPrize() {
        // The message is cleared first, but the callback replaces the whole response object with
        // the ApiResponse it receives.
        response.message = "";
        requestManager.claimPrize(new ResponseCallback() {

            @Override
            public void onResponse(Object data) {
                response = (ApiResponse) data;
                onPrizeClaimed();
            }

        });
    }

    protected void requestTicket() {
        response.message = "";
        // The user id from AppState is sent as the only request parameter, converted to a string.
        List<KeyValue> params = new ArrayList<>(1);
        params.add(new KeyValue("userid", "" + AppState.userId));
        requestManager.requestTicket(new ResponseCallback() {
            @Override
            public void onResponse(Object data) {
                response = (ApiResponse) data;
                onTicketRequested();
            }

        }, params);
    }

    /**
     * Parses the jackpot JSON into todayWinners, allWinners and the heading text, sets
     * response.status, and always ends with renderJackpotView, whether parsing succeeded, failed
     * or threw.
     */
    protected void requestJackpotData() {
        response.message = "";
        requestManager.getJackpot(new ResponseCallback() {
            @Override
            public void onResponse(Object data) {
                try {
                    JSONObject jsonObject = new JSONObject((String) data);
                    if (jsonObject.getString("status").equalsIgnoreCase("Success")) {
                        response.status = ResultStatus.SUCCESS;
                        //Extracting Data from the Json Object
                        JSONObject jsonData = jsonObject.optJSONObject("data");
                        // Today's winner is built from two levels: the value comes from
                        // "todayValue" on the data object, the other fields from the nested
                        // "todayWinner" object.
                        JSONObject jsonTodayWinner = jsonData.optJSONObject("todayWinner");
                        JackpotWinner todayWinner = new JackpotWinner();
                        todayWinner.value = AppUtils.getJsonString(jsonData, "todayValue");
                        todayWinner.dateAdded = AppUtils.getJsonString(jsonTodayWinner, "dateAdded");
                        todayWinner.userId = AppUtils.getJsonInt(jsonTodayWinner, "userid");
                        todayWinner.userName = AppUtils.getJsonString(jsonTodayWinner, "userName");
                        todayWinner.isClaim = AppUtils.getJsonInt(jsonTodayWinner, "is_claim");
                        todayWinners.add(todayWinner);
                        // getting all winners
                        JSONArray jsonAllWinners = jsonData.getJSONArray("allWinner");
                        for (int i = 0; i < jsonAllWinners.length(); i++) {
                            JSONObject winnerObj = jsonAllWinners.getJSONObject(i);
                            JackpotWinner winner = new JackpotWinner();
                            winner.isClaim = AppUtils.getJsonInt(winnerObj, "is_claim");
                            winner.dateAdded = AppUtils.getJsonString(winnerObj, "dateAdded");
                            winner.userId = AppUtils.getJsonInt(winnerObj, "userid");
                            winner.userName = AppUtils.getJsonString(winnerObj, "userName");
                            // JSONObject.getString returns the text "null" for a JSON null, so a
                            // winner with no value is stored as "0".
                            winner.value = winnerObj.getString("winnerValue").equalsIgnoreCase("null") ? "0" : winnerObj.getString("winnerValue");
                            // If an exception is thrown partway through, the lists keep the
                            // entries added before it.
                            allWinners.add(winner);
                        }
                        // getting settings object
                        JSONArray jsonJpSettings = jsonData.getJSONArray("jpSettings");
                        // Settings arrive as an array of name and value pairs; later duplicates of
                        // a name overwrite earlier ones in the map.
                        HashMap<String, String> settingsHashMap = new HashMap<>();
                        for (int i = 0; i < jsonJpSettings.length(); i++) {
                            JSONObject currentObj = jsonJpSettings.getJSONObject(i);
                            settingsHashMap.put(AppUtils.getJsonString(currentObj, "name"), AppUtils.getJsonString(currentObj, "value"));
                        }
                        if (jackpotInfo != null) {
                            String jpText = jackpotInfo.getHeadingText();
                            // The ticket price is filled in only when the placeholder is present
                            // and at least one setting was received.
                            if (jpText.contains("%JACKTICKETPRICE%") && settingsHashMap.size() != 0) {
                                jpText = jpText.replace("%JACKTICKETPRICE%", settingsHashMap.get("per_ticket_jackpot_cost"));

                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                headingText.setText(Html.fromHtml(jpText, Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                headingText.setText(Html.fromHtml(jpText));
                            }
                        }

                    } else {
                        if (jsonObject.getString("status").equalsIgnoreCase("Failure")) {
                            response.status = ResultStatus.FAILURE;
                            response.message = jsonObject.getString("message");
                        } else {
                            response.status = ResultStatus.SOME_THING_WENT_WRONG;
                        }
                    }
                } catch (Exception ex) {
                    // Any parse error is reported as a generic failure, so renderJackpotView shows
                    // the something-went-wrong message.
                    response.status = ResultStatus.SOME_THING_WENT_WRONG;
                    AppUtils.logException(ex);
                }
                renderJackpotView();
            }
        });
    }

    /**
     * Opens a new loading dialog, replacing the static reference, then fetches the jackpot data;
     * renderJackpotView dismisses it.
     */
    protected void loadJackpotData() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(AppUtils.getString(context, R.string.REQUEST_LOADING_STRING));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        requestJackpotData();
    }

    /**
     * The offline notice does not end the method; the status message below is shown too, and the
     * dialog is then dismissed.
     */
    protected void onTicketRequested() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showMessage(getActivity(), AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));
        }

        if (response.status.equals(ResultStatus.SUCCESS)) {
            AppUtils.showMessage(getActivity(), response.message);
        } else if (response.status.equals(ResultStatus.FAILURE)) {
            AppUtils.showMessage(getActivity(), response.message);
        } else {
            AppUtils.showMessage(getActivity(), AppUtils.getString(context, R.string.SOMETHING_WENT_WRONG_MSG));
        }
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Same flow as onTicketRequested, but for the claim-prize response.
     */
    protected void onPrizeClaimed() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showMessage(getActivity(), AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));
        }

        if (response.status.equals(ResultStatus.SUCCESS)) {
            AppUtils.showMessage(getActivity(), response.message);
        } else if (response.status.equals(ResultStatus.FAILURE)) {
            AppUtils.showMessage(getActivity(), response.message);
        } else {
            AppUtils.showMessage(getActivity(), AppUtils.getString(context, R.string.SOMETHING_WENT_WRONG_MSG));
        }
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Draws the result of requestJackpotData; the claim button starts hidden and is shown only
     * when today's winner is the current user and is_claim is 0.
     */
    protected void renderJackpotView() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showMessage(getActivity(), AppUtils.getString(context, R.string.INTERNET_NOT_FOUND_MSG));
        }
        claimButton.setVisibility(View.GONE);
        if (response.status == ResultStatus.SUCCESS) {
            if (todayWinners.size() > 0) {
                if (todayWinners.get(0).userId == AppState.userId) {
                    //current user is today winner
                    if (todayWinners.get(0).isClaim == 0) { // check if the current user has already claimed his reward
                        claimButton.setVisibility(View.VISIBLE);
                    } else {
                        claimButton.setVisibility(View.GONE);
                    }

                } else {
                    claimButton.setVisibility(View.GONE);
                }
            }

            // The winner line is set only when today's winner has a name and jackpotInfo is
            // present; otherwise winnerText keeps its earlier text.
            if (!todayWinners.get(0).userName.equalsIgnoreCase("") && jackpotInfo != null) {
                // For the dynamic text style changes
                Spannable stext = new SpannableString(jackpotInfo.getWinnerLabel() +": " + todayWinners.get(0).userName);
                // With the label "Winner", characters 0 to 6 are set in serif and the rest, ": "
                // plus the name, in monospace.
                stext.setSpan(new TypefaceSpan("serif"), 0, jackpotInfo.getWinnerLabel().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                stext.setSpan(new TypefaceSpan("monospace"), jackpotInfo.getWinnerLabel().length(), stext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                winnerText.setText(stext);
            }

            //Update the counter
            String counterTextValue = todayWinners.get(0).value;
            // The "0000" pattern pads to at least four digits with no decimals, so "125" becomes
            // "0125" and "37.6" rounds to "0038"; an empty value leaves the counter as it was.
            DecimalFormat formatter = new DecimalFormat("0000");
            if (!counterTextValue.equals("")) {
                counterText = formatter.format(Double.parseDouble(counterTextValue));
                showCounterDigits();
            }
        } else if (response.status == ResultStatus.FAILURE) {
            AppUtils.showMessage(getActivity(), response.message);
            claimButton.setVisibility(View.GONE);
            // On failure both action buttons are hidden, so the user cannot request a ticket or
            // claim from this screen.
            ticketButton.setVisibility(View.GONE);
        } else {
            AppUtils.showMessage(getActivity(), AppUtils.getString(context, R.string.SOMETHING_WENT_WRONG_MSG));
            claimButton.setVisibility(View.GONE);
            ticketButton.setVisibility(View.GONE);
        }

        // This dismissal closes the dialog opened in loadJackpotData, after the view has been
        // updated.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The crown item, which opens the winners screen, is shown here and the shop sort item is
     * hidden.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.menu_button_crown).setVisible( true );
        menu.findItem(R.id.sort_button_shop).setVisible( false );

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: scale must be known before setupViews sizes the views,
        // initState sets the context the dialogs use, and bindViews must run before the content
        // callback hides views.
        rootView = inflater.inflate(R.layout.fragment_jacpot_main, container, false);
        computeScale();
        setHasOptionsMenu( true );
        initState();
        bindViews(rootView);
        loadJackpotInfo();
        setupViews(rootView);

        // Touch handling swaps to the hover image on press and back on release; the claim request
        // fires only on ACTION_UP, and returning true consumes both events.
        claimButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    claimButton.setImageResource(R.drawable.claim_prise_button_hover);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    claimButton.setImageResource(R.drawable.claim_prise_button);
                    onClaimClicked();
                    return true;
                } else {
                    return false;
                }
            }
        });

        ticketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTicketClicked();
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntroDialog();
            }
        });
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.menu_button_crown:
                // Opens the winners screen with a slide-in transition; the selection is still
                // passed on to super afterwards.
                startActivity(new Intent(getActivity(),JacpotWinnerActivity.class));
                TransitionUtils.slideInFromRight(getActivity());
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dismisses and clears the shared dialog so a response that arrives later finds no dialog to
     * dismiss.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
