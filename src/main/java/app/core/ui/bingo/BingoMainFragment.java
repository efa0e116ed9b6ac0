/*
 * Runs a bingo screen with up to six 5x5 cards, a 60-number draw board and a clock. onCreateView
 * binds the views and starts a chain of callbacks: game info, then bingo content, then iteration
 * details, then cards. Each response handler calls the next step whether or not its own request
 * succeeded, and onCardsLoaded parses the cards and drawn numbers, binds the grid adapters, starts
 * a timer and closes the loading dialog. Tapping an unmarked cell whose number has been drawn
 * sends a select request. The claim button runs checkWin, which checks every line locally before
 * sending a claim, and requests and handlers pass results through shared fields such as
 * resultStatus and apiResult.
 */
package app.core.ui.bingo;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;
import com.velderen.general.ResultStatus;
import com.velderen.helper.ScrollHelper;

import app.core.adapter.bingo.CardAdapter;
import app.core.adapter.bingo.NumberAdapter;
import app.core.adapter.bingo.NumberStateAdapter;
import app.core.adapter.bingo.SelectedCardAdapter;
import app.core.adapter.bingo.SelectedNumbersAdapter;
import app.core.data.SessionManager;
import app.model.BingoInfo;
import app.model.CardNumber;
import app.model.CardsData;
import app.model.IterationInfo;
import app.model.UserProfile;
import app.model.WinnerInfo;
import app.model.ApiResponse;
import app.callback2.ResponseCallback;
import app.data.BingoApi;
import app.net.http.params.KeyValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Holds all screen state in fields, because every network reply arrives in a callback that writes
 * fields and then calls the next method in the flow instead of returning a value.
 */
public class BingoMainFragment extends Fragment {

    /**
     * Static, so the size is shared by every instance of this fragment. initDisplay sets it and
     * bindViews reads it to pick the small-screen card margins.
     */
    private static int screenWidth;
    private static int screenHeight;
    HorizontalScrollView cardScrollView;
    ImageView previousButton, nextButton;
    /**
     * Set by parseCardData to the position (1 to 6) of the last card string that splits into more
     * than one entry, or 0 when none does. The purchase button refuses when it is 6, and
     * parseTodayNumbers treats 0 as having no cards.
     */
    private int cardCount;
    /**
     * Filled by requestGameInfo; its iterationId is sent with the later detail, cards, select,
     * claim, purchase and winner requests.
     */
    private IterationInfo iterationInfo;
    /**
     * Tells onSelectResponse which card a pending select belongs to. Every cell-tap handler sets
     * its own flag to true and the other five to false before sending, so at most one is true when
     * the reply arrives.
     */
    private boolean firstCardSelected = false, secondCardSelected = false, thirdCardSelected = false,
            fourthCardSelected = false, fifthCardSelected = false, sixthCardSelected = false;
    private BingoApi apiClient;
    LinearLayout greenLine;
    ScrollView bingoScrollLayout;

    private SessionManager storage;
    /**
     * Static and created by showLoadingThenFetch; onCardsLoaded and onClaimResponse dismiss it
     * when it is still showing.
     */
    public static ProgressDialog loadingDialog;
    /**
     * Static and null until the first purchase, so code that reads it outside startPurchase runs
     * inside a try or only after a purchase has started.
     */
    public static ProgressDialog purchaseDialog;
    /**
     * Static flag written by parseTodayNumbers: true when no card is held. bindAdapters then shows
     * fixed-size placeholder grids instead of today's numbers and the draw states.
     */
    public static boolean noCardsSelected;
    private Context context;
    private BingoInfo bingoInfo;
    /**
     * Filled by requestIterationDetails. winnerId, seconds and nextIteration choose the timer,
     * isCashed locks all taps once it equals 1, and totalDrawn is the comma list that the tap
     * handlers search.
     */
    private WinnerInfo winnerInfo = new WinnerInfo();
    private CardsData cardsData;
    private ProgressDialog requestDialog;
    /**
     * Shared result slot that every response handler writes. Only its message is shown to the
     * user, in onPurchaseResponse, after a failed purchase.
     */
    private ApiResponse apiResult = new ApiResponse();
    /**
     * Number in the tapped cell. requestSelectNumber reads it when the request is built, so a tap
     * handler must set it before calling selectNumber.
     */
    private int selectedNumber;
    /**
     * Copied from the tap position only when a select succeeds; onSelectResponse marks that index
     * on the flagged card.
     */
    int selectedIndex;
    private int displayWidthPixels;
    /**
     * Written by checkWin on every run: true when any line on any card is fully marked.
     */
    public boolean claimable;
    public boolean purchased;
    /**
     * When true, startClaim sends the claim without opening a new progress dialog.
     */
    public boolean skipLoading;
    /**
     * Sixty draw flags for the number board, where index n - 1 is true when number n has been
     * drawn. Rebuilt by parseTodayNumbers.
     */
    private ArrayList<Boolean> numberStates = new ArrayList<>();
    /**
     * 0 only when the cards reply body is exactly the text "0", otherwise 1. onCardsLoaded then
     * swaps in six empty cards.
     */
    int cardsStatus = 1;
    /**
     * resultStatus is the hand-off between a claim, select or purchase request and its handler.
     * selectedCardKey takes the form "c" + card + "n" + cell, e.g. "c2n7", the same form
     * parseCardData reads from selectedNums.
     */
    String resultStatus = "", resultMessage = "", selectedCardKey = "";

    // lists/adapters
    private ArrayList<CardNumber> firstCardNumbers, secondCardNumbers, thirdCardNumbers,
            fourthCardNumbers, fifthCardNumbers, sixthCardNumbers;
    /**
     * Today's numbers as split strings, shown by SelectedNumbersAdapter when cards are held.
     */
    private ArrayList<String> selectedNumbers;
    private SelectedCardAdapter selectedCardAdapter;
    private NumberAdapter numberAdapter;
    private SelectedNumbersAdapter selectedNumbersAdapter;
    private NumberStateAdapter numberStateAdapter;
    private CardAdapter firstCardsAdapter, secondCardsAdapter, thirdCardsAdapter,
            fourthCardsAdapter, fifthCardsAdapter, sixthCardsAdapter;

    // widgets
    private TextView bingoNumberBottomText, daysText, hoursText, secondsText,
            minutesText, winnerBingoText, winnerText, winAmountLabel, howItWorksText, durationText;
    /**
     * numberGrid and selectedCardGrid swap adapters depending on noCardsSelected; the six card
     * grids each show one 25-cell card list.
     */
    private GridView numberGrid, selectedCardGrid, firstCardGrid, secondCardGrid;
    private GridView thirdCardGrid, fourthCardGrid, fifthCardGrid, sixthCardGrid;
    ImageView winLoseImage;
    RelativeLayout winLoseLayout;
    private Button purchaseCardButton, claimButton;

    // state
    private int winnerId;

    // countdown timing
    private Handler timerHandler;
    private Runnable timerRunnable;
    /**
     * Kept so onDestroyView can cancel the countdown.
     */
    private CountDownTimer countDownTimer;
    private long startTimeMillis;
    private long elapsedMillis;
    /**
     * Shared by both clocks. Each tick overwrites them with the values it is about to show.
     */
    private long elapsedSeconds, elapsedMinutes, elapsedHours, elapsedDays;

    /**
     * Called after dynamic content loads to start the live countdown/timer.
     * @param duration seconds to count down
     */
    private void startCountdown(int duration) {
        // Example: 90061 seconds becomes 90,061,000 ms. The first tick shows 01, 01, 01, 01, since
        // 90061 = 86400 + 3600 + 60 + 1.
        long durationMillis = TimeUnit.SECONDS.toMillis(duration);
        countDownTimer = new CountDownTimer(durationMillis, 1000) {

            // millisUntilFinished is cut to whole seconds, so 4,999 ms shows as 4 seconds. Days
            // come first, then hours and minutes from what is left, and seconds as the remainder
            // mod 60.
            @Override
            public void onTick(long millisUntilFinished) {
                long totalSeconds = millisUntilFinished / 1000;
                elapsedDays = (int) (totalSeconds / 86400);
                elapsedHours = (int) ((totalSeconds - (elapsedDays * 86400)) / 3600);
                elapsedMinutes = (int) ((totalSeconds - (elapsedDays * 86400) - (elapsedHours * 3600)) / 60);
                elapsedSeconds = (int) (totalSeconds % 60);
                String days = String.format("%02d", elapsedDays);
                String hours = String.format("%02d", elapsedHours);
                String minutes = String.format("%02d", elapsedMinutes);
                String seconds = String.format("%02d", elapsedSeconds);
                daysText.setText(days);
                hoursText.setText(hours);
                minutesText.setText(minutes);
                secondsText.setText(seconds);
            }

            // Nothing happens at zero; the digits keep the values of the last tick.
            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * Called after dynamic content loads to start the live stopwatch/timer.
     * @param duration seconds elapsed to backfill from
     */
    private void startElapsedTimer(int duration) {
        // Calculate the start time by subtracting the desired duration from the current time
        startTimeMillis = System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(duration);
        // A reload starts a new timer: the earlier one stops here.
        if (timerHandler != null)
            timerHandler.removeCallbacks(timerRunnable);
        // The no-argument Handler binds to the looper of the calling thread, which is the thread
        // the runnable later runs on and that updates the TextViews.
        timerHandler = new Handler();
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // Example: 93,784,000 ms is 93784 s, which is 1 day with 7384 s left. That gives 2
                // hours with 184 s left, then 3 minutes and 4 seconds, shown as 01 02 03 04.
                elapsedMillis = System.currentTimeMillis() - startTimeMillis;
                elapsedDays = (int) (elapsedMillis / 1000 / 86400);
                elapsedHours = (int) ((elapsedMillis / 1000 - (elapsedDays * 86400)) / 3600);
                elapsedMinutes = (int) ((elapsedMillis / 1000 - (elapsedDays * 86400) - (elapsedHours * 3600)) / 60);
                elapsedSeconds = (elapsedMillis / 1000) % 60;
                String days = String.format("%02d", elapsedDays);
                String hours = String.format("%02d", elapsedHours);
                String minutes = String.format("%02d", elapsedMinutes);
                String seconds = String.format("%02d", elapsedSeconds);
                daysText.setText(days);
                hoursText.setText(hours);
                minutesText.setText(minutes);
                secondsText.setText(seconds);
                // Reposts itself every second on the handler's thread, the thread that called
                // startElapsedTimer, until the next timer or onDestroyView removes it.
                timerHandler.postDelayed(this, 1000);
            }
        };
        // Runs once at once so the digits are filled without waiting a second. Each later run
        // comes from the postDelayed call inside the runnable.
        timerRunnable.run();
    }

    /**
     * Reads the screen size and sets up the context, storage, API client and display width
     */
    private void initDisplay() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        context = getActivity();
        iterationInfo = new IterationInfo();
        storage = SessionManager.getInstance(context);
        apiClient = new BingoApi(context);
        bingoInfo = new BingoInfo();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The pixel width read through DisplayMetrics sizes winnerText in bindViews.
        displayWidthPixels = metrics.widthPixels;
    }

    /**
     * Splits card data into arrays and appends them in the respective ArrayLists
     *
     * @param cards object containing all values of the API result
     */
    private void parseCardData(CardsData cards) {
        // Any exception is printed and the rest is skipped. A null card string throws at split,
        // before the six lists are replaced, so the lists from the previous load stay.
        try {
            // An empty card string splits into one empty entry. That entry becomes a cell with
            // number "", and the padding then fills the card with empty cells.
            ArrayList<String> allPlaces1 = new ArrayList<>(Arrays.asList(cards.card1.split(",")));
            ArrayList<String> allPlaces2 = new ArrayList<>(Arrays.asList(cards.card2.split(",")));
            ArrayList<String> allPlaces3 = new ArrayList<>(Arrays.asList(cards.card3.split(",")));
            ArrayList<String> allPlaces4 = new ArrayList<>(Arrays.asList(cards.card4.split(",")));
            ArrayList<String> allPlaces5 = new ArrayList<>(Arrays.asList(cards.card5.split(",")));
            ArrayList<String> allPlaces6 = new ArrayList<>(Arrays.asList(cards.card6.split(",")));

            firstCardNumbers = new ArrayList<>();
            secondCardNumbers = new ArrayList<>();
            thirdCardNumbers = new ArrayList<>();
            fourthCardNumbers = new ArrayList<>();
            fifthCardNumbers = new ArrayList<>();
            sixthCardNumbers = new ArrayList<>();

            for (String place : allPlaces1) {
                CardNumber temp = new CardNumber();
                temp.number = place;
                temp.marked = false;
                firstCardNumbers.add(temp);
            }
            // Pads every card to 25 cells so checkWin and the tap handlers can index 0 to 24.
            // Example: 24 numbers get one empty cell at index 24. A list longer than 25 is kept as
            // it is.
            for (int i = firstCardNumbers.size(); i < 25; i++) {
                CardNumber temp = new CardNumber();
                temp.number = "";
                temp.marked = false;
                firstCardNumbers.add(temp);
            }
            for (String place : allPlaces2) {
                CardNumber temp = new CardNumber();
                temp.number = place;
                temp.marked = false;
                secondCardNumbers.add(temp);
            }
            for (int i = secondCardNumbers.size(); i < 25; i++) {
                CardNumber temp = new CardNumber();
                temp.number = "";
                temp.marked = false;
                secondCardNumbers.add(temp);
            }
            for (String place : allPlaces3) {
                CardNumber temp = new CardNumber();
                temp.number = place;
                temp.marked = false;
                thirdCardNumbers.add(temp);
            }
            for (int i = thirdCardNumbers.size(); i < 25; i++) {
                CardNumber temp = new CardNumber();
                temp.number = "";
                temp.marked = false;
                thirdCardNumbers.add(temp);
            }
            for (String place : allPlaces4) {
                CardNumber temp = new CardNumber();
                temp.number = place;
                temp.marked = false;
                fourthCardNumbers.add(temp);
            }
            for (int i = fourthCardNumbers.size(); i < 25; i++) {
                CardNumber temp = new CardNumber();
                temp.number = "";
                temp.marked = false;
                fourthCardNumbers.add(temp);
            }
            for (String place : allPlaces5) {
                CardNumber temp = new CardNumber();
                temp.number = place;
                temp.marked = false;
                fifthCardNumbers.add(temp);
            }
            for (int i = fifthCardNumbers.size(); i < 25; i++) {
                CardNumber temp = new CardNumber();
                temp.number = "";
                temp.marked = false;
                fifthCardNumbers.add(temp);
            }
            for (String place : allPlaces6) {
                CardNumber temp = new CardNumber();
                temp.number = place;
                temp.marked = false;
                sixthCardNumbers.add(temp);
            }
            for (int i = sixthCardNumbers.size(); i < 25; i++) {
                CardNumber temp = new CardNumber();
                temp.number = "";
                temp.marked = false;
                sixthCardNumbers.add(temp);
            }

            // A card counts only when its split has more than one entry, so an empty string (one
            // entry) is not counted. The later checks overwrite earlier ones: cards 1 and 3 filled
            // with card 2 empty gives 3.
            cardCount = 0;
            if (allPlaces1.size() > 1)
                cardCount = 1;
            if (allPlaces2.size() > 1)
                cardCount = 2;
            if (allPlaces3.size() > 1)
                cardCount = 3;
            if (allPlaces4.size() > 1)
                cardCount = 4;
            if (allPlaces5.size() > 1)
                cardCount = 5;
            if (allPlaces6.size() > 1)
                cardCount = 6;
            // Each entry names a cell as "c" + card + "n" + 1-based position. Example: "c2n7"
            // marks index 6 of the second card. An empty selectedNums gives one empty entry that
            // matches no card, so nothing is marked.
            ArrayList<String> allSelected = new ArrayList<>(Arrays.asList(cards.selectedNums.split(",")));

            // The prefix test uses contains, and the replace then leaves only the position digits
            // for Integer.parseInt. A position outside 1 to 25 throws and ends up in the catch.
            for (int i = 0; i < allSelected.size(); i++) {
                if (allSelected.get(i).contains("c1"))
                    firstCardNumbers.get(Integer.parseInt(allSelected
                            .get(i).replace("c1n", "")) - 1).marked = true;
                else if (allSelected.get(i).contains("c2"))
                    secondCardNumbers.get(Integer.parseInt(allSelected
                            .get(i).replace("c2n", "")) - 1).marked = true;
                else if (allSelected.get(i).contains("c3"))
                    thirdCardNumbers.get(Integer.parseInt(allSelected
                            .get(i).replace("c3n", "")) - 1).marked = true;
                else if (allSelected.get(i).contains("c4"))
                    fourthCardNumbers.get(Integer.parseInt(allSelected
                            .get(i).replace("c4n", "")) - 1).marked = true;
                else if (allSelected.get(i).contains("c5"))
                    fifthCardNumbers.get(Integer.parseInt(allSelected
                            .get(i).replace("c5n", "")) - 1).marked = true;
                else if (allSelected.get(i).contains("c6"))
                    sixthCardNumbers.get(Integer.parseInt(allSelected
                            .get(i).replace("c6n", "")) - 1).marked = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits results of today's numbers into an array and appends it into the ArrayList
     *
     * @param winnerInfo object containing all values of the API result
     */
    private void parseTodayNumbers(WinnerInfo winnerInfo) {
        if (cardCount > 0) {
            // An empty todayNums string yields a list holding one empty string.
            selectedNumbers = new ArrayList<>(Arrays.asList(winnerInfo.todayNums.split(",")));
            ArrayList<String> totalDrawn = new ArrayList<>(Arrays.asList(winnerInfo.totalDrawn.split(",")));
            numberStates.clear();
            // The board always has exactly 60 slots, all reset to false before the drawn numbers
            // are applied. Example: totalDrawn "5,17" sets indexes 4 and 16.
            for (int i = 0; i < 60; i++)
                numberStates.add(false);

            for (String drawn : totalDrawn) {
                numberStates.set(Integer.parseInt(drawn) - 1, true);
            }
            noCardsSelected = false;
        } else noCardsSelected = true;
    }

    /**
     * Looks up every widget, applies the small-screen margins and sets up the info, previous and
     * next listeners. Needs initDisplay to have run first.
     */
    private void bindViews(View rootView) {
        winLoseImage = rootView.findViewById(R.id.win_lose_image);
        winLoseLayout = rootView.findViewById(R.id.win_lose_image_layout);
        bingoNumberBottomText = rootView.findViewById(R.id.bingo_number_bottom_text);
        daysText = rootView.findViewById(R.id.days_text);
        hoursText = rootView.findViewById(R.id.hours_text);
        secondsText = rootView.findViewById(R.id.seconds_text);
        minutesText = rootView.findViewById(R.id.minutes_text);
        winnerBingoText = rootView.findViewById(R.id.txt_bingo_main_fragment_winnerbingo);
        winnerText = rootView.findViewById(R.id.txt_bingo_main_fragment_winner);
        // One fifth of the display width: a 1080-pixel screen gives winnerText a width of 216
        // pixels.
        winnerText.setWidth((int) (displayWidthPixels * 0.2));
        winAmountLabel = rootView.findViewById(R.id.txt_bingo_main_fragment_winar_ammount_label);
        durationText = rootView.findViewById(R.id.txt_duration_text);
        bingoScrollLayout = rootView.findViewById(R.id.bingo_scoll_layout);
        howItWorksText = rootView.findViewById(R.id.txt_bingo_main_fragment_howitworks);
        purchaseCardButton = rootView.findViewById(R.id.purchase_card);
        claimButton = rootView.findViewById(R.id.bingo_claim_button);
        numberGrid = rootView.findViewById(R.id.bingo_number_items);
        selectedCardGrid = rootView.findViewById(R.id.bingo_selected_card_items);
        firstCardGrid = rootView.findViewById(R.id.first_card_items);
        secondCardGrid = rootView.findViewById(R.id.second_card_items);
        thirdCardGrid = rootView.findViewById(R.id.third_card_items);
        fourthCardGrid = rootView.findViewById(R.id.fourth_card_items);
        fifthCardGrid = rootView.findViewById(R.id.fifth_card_items);
        sixthCardGrid = rootView.findViewById(R.id.sixth_card_items);
        previousButton = rootView.findViewById(R.id.previous);
        nextButton = rootView.findViewById(R.id.next);
        cardScrollView = rootView.findViewById(R.id.horizontalScrollView1);
        final RelativeLayout card1Layout = rootView.findViewById(R.id.bingo_card1_layout);
        final RelativeLayout card2Layout = rootView.findViewById(R.id.bingo_card2_layout);
        final RelativeLayout card3Layout = rootView.findViewById(R.id.bingo_card3_layout);
        final RelativeLayout card4Layout = rootView.findViewById(R.id.bingo_card4_layout);
        final RelativeLayout card5Layout = rootView.findViewById(R.id.bingo_card5_layout);
        final RelativeLayout card6Layout = rootView.findViewById(R.id.bingo_card6_layout);
        greenLine = rootView.findViewById(R.id.green_line);

        // Only a screen both narrower than 480 and shorter than 800 pixels changes layout. The
        // single & still evaluates both sides, which gives the same result as && here.
        boolean isLowResolution = screenWidth < 480;
        boolean isLowHeight = screenHeight < 800;
        if (isLowResolution & isLowHeight) {
            // The casts require the card layouts' parent to give margin layout params. Cards two
            // to six get a fixed 20-pixel left margin and requestLayout applies it.
            ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) card2Layout.getLayoutParams();
            ViewGroup.MarginLayoutParams params3 = (ViewGroup.MarginLayoutParams) card3Layout.getLayoutParams();
            ViewGroup.MarginLayoutParams params4 = (ViewGroup.MarginLayoutParams) card4Layout.getLayoutParams();
            ViewGroup.MarginLayoutParams params5 = (ViewGroup.MarginLayoutParams) card5Layout.getLayoutParams();
            ViewGroup.MarginLayoutParams params6 = (ViewGroup.MarginLayoutParams) card6Layout.getLayoutParams();
            params2.leftMargin = 20;
            params3.leftMargin = 20;
            params4.leftMargin = 20;
            params5.leftMargin = 20;
            params6.leftMargin = 20;
            card2Layout.requestLayout();
            card3Layout.requestLayout();
            card4Layout.requestLayout();
            card5Layout.requestLayout();
            card6Layout.requestLayout();
        }
        // Shows bingoInfo's info title and text as one alert. Before requestBingoInfo succeeds
        // this uses the empty BingoInfo made in initDisplay.
        greenLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showAlert(context,
                        bingoInfo.getInfoTitle() + "\n" + bingoInfo.getInfoText());
            }
        });
        // Checks the cards from the sixth down to the second. getLocalVisibleRect returns true
        // when any part of a card is on screen, so the rightmost visible card decides, and the
        // view moves to the card before it. With only the first card visible nothing moves.
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rect scrollBounds = new Rect();
                cardScrollView.getHitRect(scrollBounds);
                // Below API 11 the view jumps with scrollTo; on later versions the same targets go
                // through ScrollHelper.smoothScrollTo.
                if (Build.VERSION.SDK_INT < 11) {
                    if (card6Layout.getLocalVisibleRect(scrollBounds))
                        cardScrollView.scrollTo(card5Layout.getLeft(), card5Layout.getTop());
                    else if (card5Layout.getLocalVisibleRect(scrollBounds))
                        cardScrollView.scrollTo(card4Layout.getLeft(), card4Layout.getTop());
                    else if (card4Layout.getLocalVisibleRect(scrollBounds))
                        cardScrollView.scrollTo(card3Layout.getLeft(), card3Layout.getTop());
                    else if (card3Layout.getLocalVisibleRect(scrollBounds))
                        cardScrollView.scrollTo(card2Layout.getLeft(), card2Layout.getTop());
                    else if (card2Layout.getLocalVisibleRect(scrollBounds))
                        cardScrollView.scrollTo(card1Layout.getLeft(), card1Layout.getTop());
                } else {
                    if (card6Layout.getLocalVisibleRect(scrollBounds))
                        ScrollHelper.smoothScrollTo(card5Layout.getLeft(), card5Layout.getTop(), cardScrollView);
                    else if (card5Layout.getLocalVisibleRect(scrollBounds))
                        ScrollHelper.smoothScrollTo(card4Layout.getLeft(), card4Layout.getTop(), cardScrollView);
                    else if (card4Layout.getLocalVisibleRect(scrollBounds))
                        ScrollHelper.smoothScrollTo(card3Layout.getLeft(), card3Layout.getTop(), cardScrollView);
                    else if (card3Layout.getLocalVisibleRect(scrollBounds))
                        ScrollHelper.smoothScrollTo(card2Layout.getLeft(), card2Layout.getTop(), cardScrollView);
                    else if (card2Layout.getLocalVisibleRect(scrollBounds))
                        ScrollHelper.smoothScrollTo(card1Layout.getLeft(), card1Layout.getTop(), cardScrollView);
                }
            }
        });
        // The mirror of previous: checks from the first card up to the fifth, so the leftmost
        // visible card decides and the view moves to the card after it. With only the sixth card
        // visible nothing moves.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rect scrollBounds = new Rect();
                cardScrollView.getHitRect(scrollBounds);
                if (Build.VERSION.SDK_INT < 11) {
                    if (card1Layout.getLocalVisibleRect(scrollBounds))
                        cardScrollView.scrollTo(card2Layout.getLeft(), card2Layout.getTop());
                    else if (card2Layout.getLocalVisibleRect(scrollBounds))
                        cardScrollView.scrollTo(card3Layout.getLeft(), card3Layout.getTop());
                    else if (card3Layout.getLocalVisibleRect(scrollBounds))
                        cardScrollView.scrollTo(card4Layout.getLeft(), card4Layout.getTop());
                    else if (card4Layout.getLocalVisibleRect(scrollBounds))
                        cardScrollView.scrollTo(card5Layout.getLeft(), card5Layout.getTop());
                    else if (card5Layout.getLocalVisibleRect(scrollBounds))
                        cardScrollView.scrollTo(card6Layout.getLeft(), card6Layout.getTop());
                } else {
                    if (card1Layout.getLocalVisibleRect(scrollBounds))
                        ScrollHelper.smoothScrollTo(card2Layout.getLeft(), card2Layout.getTop(), cardScrollView);
                    else if (card2Layout.getLocalVisibleRect(scrollBounds))
                        ScrollHelper.smoothScrollTo(card3Layout.getLeft(), card3Layout.getTop(), cardScrollView);
                    else if (card3Layout.getLocalVisibleRect(scrollBounds))
                        ScrollHelper.smoothScrollTo(card4Layout.getLeft(), card4Layout.getTop(), cardScrollView);
                    else if (card4Layout.getLocalVisibleRect(scrollBounds))
                        ScrollHelper.smoothScrollTo(card5Layout.getLeft(), card5Layout.getTop(), cardScrollView);
                    else if (card5Layout.getLocalVisibleRect(scrollBounds))
                        ScrollHelper.smoothScrollTo(card6Layout.getLeft(), card6Layout.getTop(), cardScrollView);
                }
            }
        });
    }

    /**
     * Called from onCardsLoaded after parseCardData and parseTodayNumbers, so the six card lists,
     * selectedNumbers and numberStates are ready. It also picks and starts the clock.
     */
    private void bindAdapters() {
        // Any exception, such as a non-numeric seconds or nextIteration value, is printed and
        // skips the steps that follow, including starting a timer.
        try {
            firstCardsAdapter = new CardAdapter(context, firstCardNumbers);
            firstCardGrid.setAdapter(firstCardsAdapter);
            secondCardsAdapter = new CardAdapter(context, secondCardNumbers);
            secondCardGrid.setAdapter(secondCardsAdapter);
            thirdCardsAdapter = new CardAdapter(context, thirdCardNumbers);
            thirdCardGrid.setAdapter(thirdCardsAdapter);
            fourthCardsAdapter = new CardAdapter(context, fourthCardNumbers);
            fourthCardGrid.setAdapter(fourthCardsAdapter);
            fifthCardsAdapter = new CardAdapter(context, fifthCardNumbers);
            fifthCardGrid.setAdapter(fifthCardsAdapter);
            sixthCardsAdapter = new CardAdapter(context, sixthCardNumbers);
            sixthCardGrid.setAdapter(sixthCardsAdapter);
            // With no cards, the top grid gets a 6-slot SelectedCardAdapter and the board a
            // 60-slot NumberAdapter. Otherwise they show today's numbers and the 60 draw flags.
            if (noCardsSelected) {
                selectedCardAdapter = new SelectedCardAdapter(context, 6);
                selectedCardGrid.setAdapter(selectedCardAdapter);
                numberAdapter = new NumberAdapter(context, 60);
                numberGrid.setAdapter(numberAdapter);
            } else {
                selectedNumbersAdapter = new SelectedNumbersAdapter(context, selectedNumbers);
                selectedCardGrid.setAdapter(selectedNumbersAdapter);
                numberStateAdapter = new NumberStateAdapter(context, numberStates);
                numberGrid.setAdapter(numberStateAdapter);
            }

            // With no winner yet the clock counts up from the reported seconds. With a winner and
            // a nextIteration value it counts down to that. Otherwise it counts up from 100000
            // seconds, which shows as 01 03 46 40.
            if (winnerInfo.winnerId == 0)
                startElapsedTimer(Integer.parseInt(winnerInfo.seconds));
            else if (winnerInfo.nextIteration != null)
                startCountdown(Integer.parseInt(winnerInfo.nextIteration));
            else startElapsedTimer(100000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears message and resultStatus so the handler cannot read a value from an earlier request.
     * It then posts userid, iterationid, key, os and subpartner to claimBingo.
     */
    protected void requestClaim() {
        apiResult.message = "";
        resultStatus = "";
        ArrayList<KeyValue> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new KeyValue("userid", "" + AppState.userId));
        nameValuePairs.add(new KeyValue("iterationid", "" + iterationInfo.iterationId));
        nameValuePairs.add(new KeyValue("key", "YOUR_API_KEY"));
        nameValuePairs.add(new KeyValue("os", AppUtils.getString(context, R.string.OS_STRING)));
        nameValuePairs.add(new KeyValue("subpartner", "YOUR_SUBPARTNER_ID"));
        // Success and Failure both copy the status and message into resultStatus and
        // resultMessage. Other statuses and parse errors set only apiResult. onClaimResponse runs
        // in every case.
        apiClient.claimBingo(new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                try {
                    JSONObject json = new JSONObject((String) result);
                    if (json.getString("status").equalsIgnoreCase("Success")) {
                        apiResult.message = json.getString("message");
                        resultStatus = json.getString("status");
                        resultMessage = json.getString("message");
                        apiResult.status = ResultStatus.SUCCESS;
                    } else if (json.getString("status").equalsIgnoreCase("Failure")) {
                        apiResult.status = ResultStatus.FAILURE;
                        apiResult.message = json.getString("message");
                        resultStatus = json.getString("status");
                        resultMessage = json.getString("message");
                    } else {
                        apiResult.status = ResultStatus.SOME_THING_WENT_WRONG;
                        apiResult.message = json.getString("message");
                    }
                } catch (Exception e) {
                    apiResult.status = ResultStatus.SOME_THING_WENT_WRONG;
                    e.printStackTrace();
                }
                onClaimResponse();
            }
        }, nameValuePairs);
    }

    /**
     * Sends the selected number; on success the cell at the first given
     * grid position is marked
     *
     * @param position grid position of the selected number
     */
    protected void requestSelectNumber(int... position) {
        apiResult.message = "";
        resultStatus = "";
        apiClient.selectNumber(new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                try {
                    JSONObject json = new JSONObject((String) result);
                    if (json.getString("status").equalsIgnoreCase("Success")) {
                        apiResult.status = ResultStatus.SUCCESS;
                        // position[0] is read inside the try. A call with no position lands in the
                        // catch with resultStatus still empty, so onSelectResponse marks nothing.
                        selectedIndex = position[0];
                        // The shared resultStatus field is set to "Success" only here; it is
                        // cleared before the request, so a failed reply marks nothing.
                        resultStatus = "Success";
                    } else if (json.getString("status").equalsIgnoreCase("Failure")) {
                        apiResult.status = ResultStatus.FAILURE;
                    } else {
                        apiResult.status = ResultStatus.SOME_THING_WENT_WRONG;
                    }
                } catch (Exception e) {
                    apiResult.status = ResultStatus.SOME_THING_WENT_WRONG;
                    e.printStackTrace();
                }
                // Always runs, so the progress dialog opened by selectNumber is closed whatever
                // the reply.
                onSelectResponse();
            }
        }, selectedNumber, selectedCardKey, iterationInfo.iterationId);
    }

    /**
     * First step of the load chain. Its handler always continues with requestBingoInfo, so the
     * screen keeps loading even when game info fails.
     */
    protected void requestGameInfo() {
        apiResult.message = "";
        apiClient.getGameInfo(new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                String response = (String) result;
                try {
                    JSONObject json = new JSONObject(response);
                    // This local resultStatus hides the field of the same name, so the load chain
                    // never changes the field that claim, select and purchase use.
                    String resultStatus = AppUtils.getJsonString(json, "status");
                    if (!resultStatus.equalsIgnoreCase("failure") && !resultStatus.equalsIgnoreCase("error")) {
                        apiResult.status = ResultStatus.SUCCESS;
                        iterationInfo.price = Float.parseFloat(AppUtils.getJsonString(json, "price"));
                        iterationInfo.prize = Integer.parseInt(AppUtils.getJsonString(json, "prize"));
                        // The status value checked as text above is parsed here as an int. This
                        // branch only completes when status is numeric; anything else throws and
                        // the catch records an error.
                        iterationInfo.status = Integer.parseInt(AppUtils.getJsonString(json, "status"));
                        iterationInfo.gameId = Integer.parseInt(AppUtils.getJsonString(json, "gameid"));
                        iterationInfo.iterationId = Integer.parseInt(AppUtils.getJsonString(json, "iterationid"));
                        iterationInfo.dateCreated = AppUtils.getJsonString(json, "date_created");
                        iterationInfo.dateUpdated = AppUtils.getJsonString(json, "date_updated");
                        // The filled IterationInfo is saved through SessionManager, and its
                        // iterationId feeds every later request in the chain.
                        storage.saveIterationInfo(iterationInfo);
                        purchased = true;
                    } else {
                        AppUtils.showAlert(context, AppUtils.getString(context, R.string.SOMETHING_WENT_WRONG_MSG));
                        apiResult.status = ResultStatus.SOME_THING_WENT_WRONG;
                    }
                } catch (Exception e) {
                    apiResult.status = ResultStatus.SOME_THING_WENT_WRONG;
                    e.printStackTrace();
                }
                requestBingoInfo();
            }
        });
    }

    /**
     * Second step of the load chain. Only a status equal to Success parses data and fills the
     * labels through bindBingoInfo. Other statuses that are not failure or error change nothing,
     * and the chain then moves on to iteration details.
     */
    protected void requestBingoInfo() {
        apiResult.message = "";
        apiClient.getBingoContent(new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                String response = (String) result;
                try {
                    JSONObject json = new JSONObject(response);
                    String resultStatus = AppUtils.getJsonString(json, "status");
                    if (!resultStatus.equalsIgnoreCase("failure") && !resultStatus.equalsIgnoreCase("error")) {
                        if (resultStatus.equalsIgnoreCase("Success")) {
                            apiResult.status = ResultStatus.SUCCESS;
                            bingoInfo = BingoInfo.fromJson(json.getJSONObject("data"));
                            bindBingoInfo();
                        }
                    } else {
                        AppUtils.showAlert(context, AppUtils.getString(context, R.string.SOMETHING_WENT_WRONG_MSG));
                        apiResult.status = ResultStatus.SOME_THING_WENT_WRONG;
                    }
                } catch (Exception e) {
                    apiResult.status = ResultStatus.SOME_THING_WENT_WRONG;
                    e.printStackTrace();
                }
                requestIterationDetails();
            }
        });
    }

    /**
     * Third step. It fills winnerInfo for the current iteration and saves it, and on any result
     * continues with requestCards.
     */
    protected void requestIterationDetails() {
        apiClient.getIterationDetails(new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                try {
                    JSONObject json = new JSONObject((String) result);
                    String resultStatus = AppUtils.getJsonString(json, "status");
                    if (!resultStatus.equalsIgnoreCase("failure") && !resultStatus.equalsIgnoreCase("error")) {
                        apiResult.status = ResultStatus.SUCCESS;
                        // getJsonInt and getJsonString come from AppUtils. seconds and
                        // nextIteration are kept as strings and parsed only when bindAdapters
                        // picks the clock.
                        winnerInfo.iterationId = AppUtils.getJsonInt(json, "iterationid");
                        winnerInfo.gameId = AppUtils.getJsonInt(json, "gameid");
                        winnerInfo.winnerId = AppUtils.getJsonInt(json, "winnerid");
                        winnerInfo.winDate = AppUtils.getJsonString(json, "windate");
                        winnerInfo.todayNums = AppUtils.getJsonString(json, "today_nums");
                        winnerInfo.isCashed = AppUtils.getJsonInt(json, "is_cashed");
                        winnerInfo.totalDrawn = AppUtils.getJsonString(json, "total_drawn");
                        winnerInfo.dateCreated = AppUtils.getJsonString(json, "date_created");
                        winnerInfo.seconds = AppUtils.getJsonString(json, "sec");
                        winnerInfo.nextIteration = AppUtils.getJsonString(json, "nextiteration");
                        storage.saveWinnerInfo(winnerInfo);
                    } else {
                        AppUtils.showAlert(context, AppUtils.getString(context, R.string.SOMETHING_WENT_WRONG_MSG));
                        apiResult.status = ResultStatus.FAILURE;
                    }
                } catch (Exception e) {
                    apiResult.status = ResultStatus.SOME_THING_WENT_WRONG;
                    e.printStackTrace();
                }
                requestCards();
            }
        }, iterationInfo.iterationId);
    }

    /**
     * Shows a loading dialog then calls <code>requestGameInfo()</code>
     */
    protected void showLoadingThenFetch() {
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage(AppUtils.getString(context, R.string.REQUEST_LOADING_STRING));
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        // request game info first
        requestGameInfo();
    }

    /**
     * Last step of the load chain, and also rerun after a successful purchase. A fresh CardsData
     * is set before the request, so a failed reply never leaves the previous cards in place.
     */
    protected void requestCards() {
        cardsData = new CardsData();
        apiClient.getCards(new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                try {
                    String status = (String) result;
                    // A body of exactly "0" sets cardsStatus to 0. JSONObject then rejects "0" as
                    // not being an object, the catch records an error, and onCardsLoaded uses six
                    // empty cards.
                    cardsStatus = 1;
                    if (status.equals("0"))
                        cardsStatus = Integer.parseInt(status);
                    JSONObject json = new JSONObject((String) result);
                    apiResult.status = ResultStatus.SUCCESS;
                    cardsData = new CardsData();
                    cardsData.card1 = json.getString("card1");
                    cardsData.card2 = json.getString("card2");
                    cardsData.card3 = json.getString("card3");
                    cardsData.card4 = json.getString("card4");
                    cardsData.card5 = json.getString("card5");
                    cardsData.card6 = json.getString("card6");
                    cardsData.isFree = json.getInt("is_free");
                    cardsData.selectedNums = json.getString("selected_nums");
                    storage.saveCardsData(cardsData);
                } catch (Exception e) {
                    apiResult.status = ResultStatus.SOME_THING_WENT_WRONG;
                    e.printStackTrace();
                }
                // Runs for every reply, including failed parses, so the loading or purchase dialog
                // is always closed there.
                onCardsLoaded();
            }
        }, iterationInfo.iterationId);
    }

    /**
     * Shows the loading dialog and sends the selected number
     *
     * @param position grid position of the selected number
     */
    protected void selectNumber(int... position) {
        requestDialog = new ProgressDialog(context);
        requestDialog.setMessage(AppUtils.getString(context, R.string.REQUEST_LOADING_STRING));
        requestDialog.setIndeterminate(true);
        requestDialog.setCancelable(false);
        requestDialog.show();
        requestSelectNumber(position);
    }

    protected void onPurchaseResponse() {
        // On success the cards are fetched again, and onCardsLoaded then dismisses purchaseDialog.
        // On any other result the dialog is closed here and the server message is shown.
        if (resultStatus.equals("Success"))
            requestCards();
        else {
            if (purchaseDialog.isShowing())
                purchaseDialog.dismiss();
            // apiResult.message holds the server text for Failure and other statuses, and stays
            // empty when the reply could not be parsed.
            AppUtils.showMessage(context, apiResult.message);
        }
    }

    /**
     * Ends both the load chain and the purchase flow. It rebuilds the cards and the board, then
     * closes whichever progress dialog is still up.
     */
    protected void onCardsLoaded() {
        // With status 0, every card string is empty, so parseCardData builds six blank 25-cell
        // cards and cardCount is 0. parseTodayNumbers then sets noCardsSelected.
        if (cardsStatus == 0) {
            cardsData = new CardsData();
            cardsData.card1 = "";
            cardsData.card2 = "";
            cardsData.card3 = "";
            cardsData.card4 = "";
            cardsData.card5 = "";
            cardsData.card6 = "";
            cardsData.isFree = 0;
            cardsData.selectedNums = "";
            parseCardData(cardsData);
        } else {
            parseCardData(cardsData);
        }

        // Once the iteration is cashed, the winner request starts in the background and its reply
        // later switches the screen to the winner or paused view. The board is parsed the same way
        // in both branches.
        if (winnerInfo.isCashed == 1) {
            requestWinnerId();
            parseTodayNumbers(winnerInfo);
        } else {
            parseTodayNumbers(winnerInfo);
        }
        bindAdapters();
        // The loading dialog is checked first, and the purchase dialog only when it is not
        // showing. While no purchase has started, purchaseDialog is null, and the exception that
        // causes is caught here.
        try {
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
            else if (purchaseDialog.isShowing()) {
                purchaseDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the winner reply. Both branches disable the info line, the card scroll area, the
     * purchase, previous, next and claim controls. When the stored winnerId equals the user's id,
     * the winner image and text are shown; otherwise the paused image is shown.
     */
    protected void updateWinnerView() {
        if (winnerId == AppState.userId) {
            winLoseLayout.setVisibility(View.VISIBLE);
            winLoseImage.setImageResource(R.drawable.winner_layout_image);
            ViewHelper.disable(greenLine);
            ViewHelper.disable(bingoScrollLayout);
            ViewHelper.disable(purchaseCardButton);
            ViewHelper.disable(previousButton);
            ViewHelper.disable(nextButton);
            ViewHelper.disable(claimButton);
            winnerBingoText.setVisibility(View.VISIBLE);
            winnerText.setVisibility(View.VISIBLE);
            winnerText.setText(bingoInfo.getWinnerText());
        } else {
            ViewHelper.disable(greenLine);
            ViewHelper.disable(bingoScrollLayout);
            ViewHelper.disable(purchaseCardButton);
            ViewHelper.disable(previousButton);
            ViewHelper.disable(nextButton);
            ViewHelper.disable(claimButton);
            winLoseLayout.setVisibility(View.VISIBLE);
            winnerBingoText.setVisibility(View.GONE);
            winnerText.setVisibility(View.VISIBLE);
            winnerText.setText(bingoInfo.getPausedText());
            winLoseImage.setImageResource(R.drawable.bingo_pause);
            winnerText.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the claim reply after requestClaim. The two dismissals are in separate try blocks,
     * so an exception in one does not stop the other or the result display.
     */
    protected void onClaimResponse() {
        try {
            if (requestDialog != null && requestDialog.isShowing())
                requestDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (requestDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Relies on the shared resultStatus field, which this request clears first and sets on
        // both success and failure, so other statuses and parse errors count as not won.
        if (resultStatus.equalsIgnoreCase("Success")) {
            winLoseLayout.setVisibility(View.VISIBLE);
            winLoseLayout.setBackgroundResource(R.drawable.winner_layout_image);
        } else {
            AppUtils.showMessage(context, resultMessage);
        }
    }

    /**
     * Handles the select reply. The dialog is closed first. Then, only on success, index
     * selectedIndex is marked on the one card whose flag the tap set, checking the flags in order
     * from first to sixth.
     */
    protected void onSelectResponse() {
        if (requestDialog.isShowing())
            requestDialog.dismiss();
        if (resultStatus.equals("Success")) {
            if (firstCardSelected) {
                // The adapter is rebuilt on the same list and set again, so the grid redraws with
                // the new mark. The notifyDataSetChanged call that follows refreshes the fresh
                // adapter once more.
                firstCardNumbers.get(selectedIndex).marked = true;
                firstCardsAdapter = new CardAdapter(context, firstCardNumbers);
                firstCardGrid.setAdapter(firstCardsAdapter);
                firstCardsAdapter.notifyDataSetChanged();

            } else if (secondCardSelected) {
                secondCardNumbers.get(selectedIndex).marked = true;
                secondCardsAdapter = new CardAdapter(context, secondCardNumbers);
                secondCardGrid.setAdapter(secondCardsAdapter);
                secondCardsAdapter.notifyDataSetChanged();
            } else if (thirdCardSelected) {
                thirdCardNumbers.get(selectedIndex).marked = true;
                thirdCardsAdapter = new CardAdapter(context, thirdCardNumbers);
                thirdCardGrid.setAdapter(thirdCardsAdapter);
                thirdCardsAdapter.notifyDataSetChanged();
            } else if (fourthCardSelected) {

                fourthCardNumbers.get(selectedIndex).marked = true;
                fourthCardsAdapter = new CardAdapter(context, fourthCardNumbers);
                fourthCardGrid.setAdapter(fourthCardsAdapter);
                fourthCardsAdapter.notifyDataSetChanged();
            } else if (fifthCardSelected) {
                fifthCardNumbers.get(selectedIndex).marked = true;
                fifthCardsAdapter = new CardAdapter(context, fifthCardNumbers);
                fifthCardGrid.setAdapter(fifthCardsAdapter);
                fifthCardsAdapter.notifyDataSetChanged();
            } else if (sixthCardSelected) {
                sixthCardNumbers.get(selectedIndex).marked = true;
                sixthCardsAdapter = new CardAdapter(context, sixthCardNumbers);
                sixthCardGrid.setAdapter(sixthCardsAdapter);
                sixthCardsAdapter.notifyDataSetChanged();
            }

        }
    }

    protected void startPurchase() {
        // purchaseDialog is static and replaced on each purchase. onPurchaseResponse and onCardsLoaded
        // dismiss the latest instance.
        purchaseDialog = new ProgressDialog(context);
        purchaseDialog.setMessage(AppUtils.getString(context, R.string.REQUEST_LOADING_STRING));
        purchaseDialog.setIndeterminate(true);
        purchaseDialog.setCancelable(false);
        purchaseDialog.show();
        requestCardPurchase();
    }

    /**
     * Called only after a Success reply to requestBingoInfo, so iterationInfo.prize already holds
     * the value from the game-info step that runs first.
     */
    protected void bindBingoInfo() {
        purchaseCardButton.setText(bingoInfo.getPurchaseButtonText());
        bingoNumberBottomText.setText(bingoInfo.getNumbersBottomText());
        String s = bingoInfo.getWinAmountText();

        // The //ICOIN marker in the win-amount text is replaced with the prize. Example: "Win
        // //ICOIN" with prize 500 becomes "Win 500".
        if (s.contains("//ICOIN")) {
            s = s.replace("//ICOIN", Integer.toString(iterationInfo.prize));
        }
        Spanned result;
        // From API 24 (Build.VERSION_CODES.N) the HTML is parsed with FROM_HTML_MODE_LEGACY; older
        // versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(s);
        }
        winAmountLabel.setText(result);
        howItWorksText.setText(bingoInfo.getHowItWorksText());
        winnerBingoText.setText(bingoInfo.getWinnerBingoText());
        durationText.setText(bingoInfo.getDurationText());
    }

    /**
     * Checks every card for a completed column, row or diagonal;
     * if one is found the claim is submitted, otherwise a message is shown
     */
    public void checkWin() {
        boolean rowWin1 = false, rowWin2 = false, rowWin3 = false, rowWin4 = false, rowWin5 = false;
        boolean col1Win1 = false, col1Win2 = false, col1Win3 = false, col1Win4 = false, col1Win5 = false;
        boolean col2Win1 = false, col2Win2 = false, col2Win3 = false, col2Win4 = false, col2Win5 = false;
        boolean col3Win1 = false, col3Win2 = false, col3Win3 = false, col3Win4 = false, col3Win5 = false;
        boolean col4Win1 = false, col4Win2 = false, col4Win3 = false, col4Win4 = false, col4Win5 = false;
        boolean col5Win1 = false, col5Win2 = false, col5Win3 = false, col5Win4 = false, col5Win5 = false;
        boolean win1 = false, win1d = false, win1e = false, win2 = false, win2d = false;
        boolean win3 = false, win3d = false, win4 = false, win4d = false;
        boolean win5 = false, win5d = false, win6 = false, win6d = false;
        boolean win7 = false, w7 = false, win8 = false, win9 = false, win10 = false;
        boolean win11 = false, win12 = false, win13 = false, win14 = false, win15 = false;
        boolean win16 = false, win17 = false, win18 = false;
        boolean win19 = false, win20 = false, win21 = false, win22 = false;
        boolean winDiagonal1 = false, winDiagonal2 = false, winDiagonal3 = false, winDiagonal4 = false,
                winDiagonal5 = false, winDiagonal6 = false;
        boolean winAntiDiagonal1 = false, winAntiDiagonal2 = false, winAntiDiagonal3 = false,
                winAntiDiagonal4 = false, winAntiDiagonal5 = false, winAntiDiagonal6 = false;

        //col 1 checking
        for (int i = 0; i < 21; i += 5) {
            if (!firstCardNumbers.get(i).marked) {
                win1 = false;
                break;
            } else
                win1 = true;
        }

        for (int i = 0; i < 21; i += 5) {
            if (!secondCardNumbers.get(i).marked) {
                win2 = false;
                break;
            } else
                win2 = true;
        }
        for (int i = 0; i < 21; i += 5) {
            if (!thirdCardNumbers.get(i).marked) {
                win3 = false;
                break;
            } else
                win3 = true;
        }
        for (int i = 0; i < 21; i += 5) {
            if (!fourthCardNumbers.get(i).marked) {
                win4 = false;
                break;
            } else
                win4 = true;
        }
        for (int i = 0; i < 21; i += 5) {
            if (!fifthCardNumbers.get(i).marked) {
                win5 = false;
                break;
            } else
                win5 = true;
        }
        for (int i = 0; i < 21; i += 5) {
            if (!sixthCardNumbers.get(i).marked) {
                win6 = false;
                break;
            } else
                win6 = true;
        }

        // Column 1 of cards one to six goes into win1d to win6d.
        for (int i = 1; i < 22; i += 5) {
            if (!firstCardNumbers.get(i).marked) {
                win1d = false;
                break;
            } else
                win1d = true;
        }
        for (int i = 1; i < 22; i += 5) {
            if (!secondCardNumbers.get(i).marked) {
                win2d = false;
                break;
            } else
                win2d = true;
        }
        for (int i = 1; i < 22; i += 5) {
            if (!thirdCardNumbers.get(i).marked) {
                win3d = false;
                break;
            } else
                win3d = true;
        }
        for (int i = 1; i < 22; i += 5) {
            if (!fourthCardNumbers.get(i).marked) {
                win4d = false;
                break;
            } else
                win4d = true;
        }

        for (int i = 1; i < 22; i += 5) {
            if (!fifthCardNumbers.get(i).marked) {
                win5d = false;
                break;
            } else
                win5d = true;
        }

        for (int i = 1; i < 22; i += 5) {
            if (!sixthCardNumbers.get(i).marked) {
                win6d = false;
                break;
            } else
                win6d = true;
        }

        // Column 2 goes into win1e and then win7 to win11 for cards two to six.
        for (int i = 2; i < 23; i += 5) {
            if (!firstCardNumbers.get(i).marked) {
                win1e = false;
                break;
            } else
                win1e = true;
        }
        for (int i = 2; i < 23; i += 5) {
            if (!secondCardNumbers.get(i).marked) {
                win7 = false;
                break;
            } else
                win7 = true;
        }
        for (int i = 2; i < 23; i += 5) {
            if (!thirdCardNumbers.get(i).marked) {
                win8 = false;
                break;
            } else
                win8 = true;
        }
        for (int i = 2; i < 23; i += 5) {
            if (!fourthCardNumbers.get(i).marked) {
                win9 = false;
                break;
            } else
                win9 = true;
        }
        for (int i = 2; i < 23; i += 5) {
            if (!fifthCardNumbers.get(i).marked) {
                win10 = false;
                break;
            } else
                win10 = true;
        }

        for (int i = 2; i < 23; i += 5) {
            if (!sixthCardNumbers.get(i).marked) {
                win11 = false;
                break;
            } else
                win11 = true;
        }

        // Column 3 of cards one to six goes into win12 to win17.
        for (int i = 3; i < 24; i += 5) {
            if (!firstCardNumbers.get(i).marked) {
                win12 = false;
                break;
            } else
                win12 = true;
        }
        for (int i = 3; i < 24; i += 5) {
            if (!secondCardNumbers.get(i).marked) {
                win13 = false;
                break;
            } else
                win13 = true;
        }
        for (int i = 3; i < 24; i += 5) {
            if (!thirdCardNumbers.get(i).marked) {
                win14 = false;
                break;
            } else
                win14 = true;
        }
        for (int i = 3; i < 24; i += 5) {
            if (!fourthCardNumbers.get(i).marked) {
                win15 = false;
                break;
            } else
                win15 = true;
        }
        for (int i = 3; i < 24; i += 5) {
            if (!fifthCardNumbers.get(i).marked) {
                win16 = false;
                break;
            } else
                win16 = true;
        }

        for (int i = 3; i < 24; i += 5) {
            if (!sixthCardNumbers.get(i).marked) {
                win17 = false;
                break;
            } else
                win17 = true;
        }

        // Column 4 goes into win18, w7 and win19 to win22, for cards one to six in that order.
        for (int i = 4; i < 25; i += 5) {
            if (!firstCardNumbers.get(i).marked) {
                win18 = false;
                break;
            } else
                win18 = true;
        }
        for (int i = 4; i < 25; i += 5) {
            if (!secondCardNumbers.get(i).marked) {
                w7 = false;
                break;
            } else
                w7 = true;
        }
        for (int i = 4; i < 25; i += 5) {
            if (!thirdCardNumbers.get(i).marked) {
                win19 = false;
                break;
            } else
                win19 = true;
        }
        for (int i = 4; i < 25; i += 5) {
            if (!fourthCardNumbers.get(i).marked) {
                win20 = false;
                break;
            } else
                win20 = true;
        }
        for (int i = 4; i < 25; i += 5) {
            if (!fifthCardNumbers.get(i).marked) {
                win21 = false;
                break;
            } else
                win21 = true;
        }
        for (int i = 4; i < 25; i += 5) {
            if (!sixthCardNumbers.get(i).marked) {
                win22 = false;
                break;
            } else
                win22 = true;
        }

        //row  checking
        for (int i = 0; i < 5; i++) {
            if (!firstCardNumbers.get(i).marked) {
                rowWin1 = false;
                break;
            } else
                rowWin1 = true;
        }

        for (int i = 5; i < 10; i++) {
            if (!firstCardNumbers.get(i).marked) {
                rowWin2 = false;
                break;
            } else
                rowWin2 = true;
        }
        for (int i = 10; i < 15; i++) {
            if (!firstCardNumbers.get(i).marked) {
                rowWin3 = false;
                break;
            } else
                rowWin3 = true;
        }
        for (int i = 15; i < 20; i++) {
            if (!firstCardNumbers.get(i).marked) {
                rowWin4 = false;
                break;
            } else
                rowWin4 = true;
        }
        for (int i = 20; i < 25; i++) {
            if (!firstCardNumbers.get(i).marked) {
                rowWin5 = false;
                break;
            } else
                rowWin5 = true;

        }
        for (int i = 0; i < 5; i++) {
            if (!secondCardNumbers.get(i).marked) {
                col1Win1 = false;
                break;
            } else
                col1Win1 = true;
        }

        for (int i = 5; i < 10; i++) {
            if (!secondCardNumbers.get(i).marked) {
                col1Win2 = false;
                break;
            } else
                col1Win2 = true;
        }
        for (int i = 10; i < 15; i++) {
            if (!secondCardNumbers.get(i).marked) {
                col1Win3 = false;
                break;
            } else
                col1Win3 = true;
        }
        for (int i = 15; i < 20; i++) {
            if (!secondCardNumbers.get(i).marked) {
                col1Win4 = false;
                break;
            } else
                col1Win4 = true;
        }
        for (int i = 20; i < 25; i++) {
            if (!secondCardNumbers.get(i).marked) {
                col1Win5 = false;
                break;
            } else
                col1Win5 = true;
        }
        for (int i = 0; i < 5; i++) {
            if (!thirdCardNumbers.get(i).marked) {
                col2Win1 = false;
                break;
            } else
                col2Win1 = true;
        }
        for (int i = 5; i < 10; i++) {
            if (!thirdCardNumbers.get(i).marked) {
                col2Win2 = false;
                break;
            } else
                col2Win2 = true;
        }
        for (int i = 10; i < 15; i++) {
            if (!thirdCardNumbers.get(i).marked) {
                col2Win3 = false;
                break;
            } else
                col2Win3 = true;
        }
        for (int i = 15; i < 20; i++) {
            if (!thirdCardNumbers.get(i).marked) {
                col2Win4 = false;
                break;
            } else
                col2Win4 = true;
        }
        for (int i = 20; i < 25; i++) {
            if (!thirdCardNumbers.get(i).marked) {
                col2Win5 = false;
                break;
            } else
                col2Win5 = true;
        }
        for (int i = 0; i < 5; i++) {
            if (!fourthCardNumbers.get(i).marked) {
                col3Win1 = false;
                break;
            } else
                col3Win1 = true;
        }
        for (int i = 5; i < 10; i++) {
            if (!fourthCardNumbers.get(i).marked) {
                col3Win2 = false;
                break;
            } else
                col3Win2 = true;
        }
        for (int i = 10; i < 15; i++) {
            if (!fourthCardNumbers.get(i).marked) {
                col3Win3 = false;
                break;
            } else
                col3Win3 = true;
        }
        for (int i = 15; i < 20; i++) {
            if (!fourthCardNumbers.get(i).marked) {
                col3Win4 = false;
                break;
            } else
                col3Win4 = true;
        }
        for (int i = 20; i < 25; i++) {
            if (!fourthCardNumbers.get(i).marked) {
                col3Win5 = false;
                break;
            } else
                col3Win5 = true;
        }
        for (int i = 0; i < 5; i++) {
            if (!fifthCardNumbers.get(i).marked) {
                col4Win1 = false;
                break;
            } else
                col4Win1 = true;
        }
        for (int i = 5; i < 10; i++) {
            if (!fifthCardNumbers.get(i).marked) {
                col4Win2 = false;
                break;
            } else
                col4Win2 = true;
        }
        for (int i = 10; i < 15; i++) {
            if (!fifthCardNumbers.get(i).marked) {
                col4Win3 = false;
                break;
            } else
                col4Win3 = true;
        }
        for (int i = 15; i < 20; i++) {
            if (!fifthCardNumbers.get(i).marked) {
                col4Win4 = false;
                break;
            } else
                col4Win4 = true;
        }
        for (int i = 20; i < 25; i++) {
            if (!fifthCardNumbers.get(i).marked) {
                col4Win5 = false;
                break;
            } else
                col4Win5 = true;
        }
        for (int i = 0; i < 5; i++) {
            if (!sixthCardNumbers.get(i).marked) {
                col5Win1 = false;
                break;
            } else
                col5Win1 = true;
        }
        for (int i = 5; i < 10; i++) {
            if (!sixthCardNumbers.get(i).marked) {
                col5Win2 = false;
                break;
            } else
                col5Win2 = true;
        }
        for (int i = 10; i < 15; i++) {
            if (!sixthCardNumbers.get(i).marked) {
                col5Win3 = false;
                break;
            } else
                col5Win3 = true;
        }
        for (int i = 15; i < 20; i++) {
            if (!sixthCardNumbers.get(i).marked) {
                col5Win4 = false;
                break;
            } else
                col5Win4 = true;
        }
        for (int i = 20; i < 25; i++) {
            if (!sixthCardNumbers.get(i).marked) {
                col5Win5 = false;
                break;
            } else
                col5Win5 = true;
        }

        //diagonal check
        for (int i = 0; i < 25; i += 6) {
            if (!firstCardNumbers.get(i).marked) {
                winDiagonal1 = false;
                break;
            } else
                winDiagonal1 = true;
        }
        for (int i = 0; i < 25; i += 6) {
            if (!secondCardNumbers.get(i).marked) {
                winDiagonal2 = false;
                break;
            } else
                winDiagonal2 = true;
        }
        for (int i = 0; i < 25; i += 6) {
            if (!thirdCardNumbers.get(i).marked) {
                winDiagonal3 = false;
                break;
            } else
                winDiagonal3 = true;
        }
        for (int i = 0; i < 25; i += 6) {
            if (!fourthCardNumbers.get(i).marked) {
                winDiagonal4 = false;
                break;
            } else
                winDiagonal4 = true;
        }
        for (int i = 0; i < 25; i += 6) {
            if (!fifthCardNumbers.get(i).marked) {
                winDiagonal5 = false;
                break;
            } else
                winDiagonal5 = true;
        }

        for (int i = 0; i < 25; i += 6) {
            if (!sixthCardNumbers.get(i).marked) {
                winDiagonal6 = false;
                break;
            } else
                winDiagonal6 = true;
        }

        //anti diagonal check

        for (int i = 4; i <= 20; i += 4) {
            if (!firstCardNumbers.get(i).marked) {
                winAntiDiagonal1 = false;
                break;
            } else
                winAntiDiagonal1 = true;
        }
        for (int i = 4; i <= 20; i += 4) {
            if (!secondCardNumbers.get(i).marked) {
                winAntiDiagonal2 = false;
                break;
            } else
                winAntiDiagonal2 = true;
        }
        for (int i = 4; i <= 20; i += 4) {
            if (!thirdCardNumbers.get(i).marked) {
                winAntiDiagonal3 = false;
                break;
            } else
                winAntiDiagonal3 = true;
        }
        for (int i = 4; i <= 20; i += 4) {
            if (!fourthCardNumbers.get(i).marked) {
                winAntiDiagonal4 = false;
                break;
            } else
                winAntiDiagonal4 = true;
        }
        for (int i = 4; i <= 20; i += 4) {
            if (!fifthCardNumbers.get(i).marked) {
                winAntiDiagonal5 = false;
                break;
            } else
                winAntiDiagonal5 = true;
        }

        for (int i = 4; i <= 20; i += 4) {
            if (!sixthCardNumbers.get(i).marked) {
                winAntiDiagonal6 = false;
                break;
            } else
                winAntiDiagonal6 = true;
        }

        // Any one of the 72 flags is enough: six cards times five rows, five columns and two
        // diagonals. A card of empty padding cells has nothing marked and cannot win.
        if (rowWin1 || rowWin2 || rowWin3 || rowWin4 || rowWin5 || col1Win1 || col1Win2 || col1Win3 || col1Win4 || col1Win5
                || col2Win1 || col2Win2 || col2Win3 || col2Win4 || col2Win5 || col3Win1 || col3Win2 || col3Win3 || col3Win4 || col3Win5
                || col4Win1 || col4Win2 || col4Win3 || col4Win4 || col4Win5 || col5Win1 || col5Win2 || col5Win3 || col5Win4 || col5Win5
                || winDiagonal1 || winDiagonal2 || winDiagonal3 || winDiagonal4 || winDiagonal5 || winDiagonal6
                || winAntiDiagonal1 || winAntiDiagonal2 || winAntiDiagonal3 || winAntiDiagonal4 || winAntiDiagonal5 || winAntiDiagonal6
                || win1 || win2 || win3 || win4 || win5 || win6 || win1d || win2d || win3d || win4d || win5d || win6d || win1e
                || win7 || win8 || win9 || win10 || win11 || win12 || win13 || win14 || win15 || win16 || win17 || win18
                || w7 || win19 || win20 || win21 || win22) {
            claimable = true;
        } else
            claimable = false;
        if (claimable) {
            // A win is sent through startClaim, which calls requestClaim and the
            // claimBingo endpoint.
            startClaim();
        } else
            AppUtils.showMessage(context, bingoInfo.getNoBingoMessage());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.sort_button_shop).setVisible(false);
        menu.findItem(R.id.menu_button_crown).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without attaching, and the fragment manager adds it to the
        // container.
        View rootView = inflater.inflate(R.layout.bingo_main_fragment,
                container, false);
        setHasOptionsMenu(true);
        // initDisplay must come before bindViews and before the profile lookup, which needs
        // storage.
        initDisplay();
        bindViews(rootView);
        // The profile is read once here; the purchase check uses this object's balance each time
        // the button is pressed.
        final UserProfile userProfile = storage.getUserProfile();

        purchaseCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All taps are ignored once winnerInfo.isCashed is 1, meaning the iteration is
                // cashed.
                if (winnerInfo.isCashed != 1) {
                    // Buying a card needs a balance above 0.5, and at most six cards can be held.
                    // A purchase goes through startPurchase and the buyCard endpoint.
                    if (userProfile.getBalance() > 0.5) {
                        if (cardCount == 6)
                            AppUtils.showMessage(context, bingoInfo.getMaxCardsMessage());
                        else
                            startPurchase();
                    } else{
                        AppUtils.showMessage(context, bingoInfo.getLowBalanceMessage());
                    }
                }

            }
        });

        // The claim check runs only while the iteration is not cashed.
        claimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (winnerInfo.isCashed != 1)
                    checkWin();
            }
        });

        // Ignores empty padding cells. A tap sends a select only when the cell's number appears in
        // winnerInfo.totalDrawn and the cell is still unmarked. The key uses the 1-based position,
        // e.g. position 6 gives "c1n7".
        firstCardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (winnerInfo.isCashed != 1) {
                    if (!(firstCardNumbers.get(position).number.equals(""))) {
                        selectedNumber = Integer.parseInt(firstCardNumbers.get(position).number);
                        selectedCardKey = "c1n" + (position + 1);
                        ArrayList<String> totalDrawn = new ArrayList<>(Arrays.asList(winnerInfo.totalDrawn
                                .split(",")));

                        for (int i = 0; i < totalDrawn.size(); i++) {
                            // The drawn list is compared as exact strings, so "7" matches 7 but an
                            // entry with spaces or a leading zero would not.
                            if (totalDrawn.get(i).equals("" + selectedNumber)) {
                                if (!(firstCardNumbers.get(position).marked)) {
                                    firstCardSelected = true;
                                    secondCardSelected = false;
                                    thirdCardSelected = false;
                                    fourthCardSelected = false;
                                    fifthCardSelected = false;
                                    sixthCardSelected = false;
                                    selectNumber(position);
                                }
                            }
                        }
                    }
                }
            }
        });

        // Same rule as the first card: key prefix "c2n", and only secondCardSelected is set before
        // sending.
        secondCardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (winnerInfo.isCashed != 1) {
                    if (!(secondCardNumbers.get(position).number.equals(""))) {
                        selectedNumber = Integer.parseInt(secondCardNumbers.get(position).number);
                        selectedCardKey = "c2n" + (position + 1);
                        ArrayList<String> totalDrawn = new ArrayList<>(Arrays.asList(winnerInfo.totalDrawn
                                .split(",")));
                        for (int i = 0; i < totalDrawn.size(); i++) {
                            if (totalDrawn.get(i).equals("" + selectedNumber)) {
                                if (!(secondCardNumbers.get(position).marked)) {
                                    secondCardSelected = true;
                                    firstCardSelected = false;
                                    thirdCardSelected = false;
                                    fourthCardSelected = false;
                                    fifthCardSelected = false;
                                    sixthCardSelected = false;
                                    selectNumber(position);
                                }
                            }
                        }
                    }
                }
            }
        });
        // Same rule with key prefix "c3n"; only thirdCardSelected is set before sending.
        thirdCardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (winnerInfo.isCashed != 1) {
                    if (!(thirdCardNumbers.get(position).number.equals(""))) {
                        selectedNumber = Integer.parseInt(thirdCardNumbers.get(position).number);
                        selectedCardKey = "c3n" + (position + 1);
                        ArrayList<String> totalDrawn = new ArrayList<>(Arrays.asList(winnerInfo.totalDrawn
                                .split(",")));
                        for (int i = 0; i < totalDrawn.size(); i++) {
                            if (totalDrawn.get(i).equals("" + selectedNumber)) {
                                if (!(thirdCardNumbers.get(position).marked)) {
                                    thirdCardSelected = true;
                                    firstCardSelected = false;
                                    secondCardSelected = false;
                                    fourthCardSelected = false;
                                    fifthCardSelected = false;
                                    sixthCardSelected = false;
                                    selectNumber(position);
                                }
                            }
                        }
                    }
                }
            }
        });
        // Same rule with key prefix "c4n"; only fourthCardSelected is set before sending.
        fourthCardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (winnerInfo.isCashed != 1) {
                    if (!(fourthCardNumbers.get(position).number.equals(""))) {
                        selectedNumber = Integer.parseInt(fourthCardNumbers.get(position).number);
                        selectedCardKey = "c4n" + (position + 1);
                        ArrayList<String> totalDrawn = new ArrayList<>(Arrays.asList(winnerInfo.totalDrawn
                                .split(",")));
                        for (int i = 0; i < totalDrawn.size(); i++) {
                            if (totalDrawn.get(i).equals("" + selectedNumber)) {
                                if (!(fourthCardNumbers.get(position).marked)) {
                                    fourthCardSelected = true;
                                    thirdCardSelected = false;
                                    firstCardSelected = false;
                                    secondCardSelected = false;
                                    fifthCardSelected = false;
                                    sixthCardSelected = false;
                                    selectNumber(position);
                                }
                            }
                        }
                    }
                }
            }
        });
        // Same rule with key prefix "c5n"; only fifthCardSelected is set before sending.
        fifthCardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (winnerInfo.isCashed != 1) {
                    if (!(fifthCardNumbers.get(position).number.equals(""))) {
                        selectedNumber = Integer.parseInt(fifthCardNumbers.get(position).number);
                        selectedCardKey = "c5n" + (position + 1);
                        ArrayList<String> totalDrawn = new ArrayList<>(Arrays.asList(winnerInfo.totalDrawn
                                .split(",")));
                        for (int i = 0; i < totalDrawn.size(); i++) {
                            if (totalDrawn.get(i).equals("" + selectedNumber)) {
                                if (!(fifthCardNumbers.get(position).marked)) {
                                    fifthCardSelected = true;
                                    firstCardSelected = false;
                                    secondCardSelected = false;
                                    thirdCardSelected = false;
                                    fourthCardSelected = false;
                                    sixthCardSelected = false;
                                    selectNumber(position);
                                }
                            }
                        }
                    }
                }
            }
        });

        // Same rule with key prefix "c6n"; only sixthCardSelected is set before sending.
        sixthCardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (winnerInfo.isCashed != 1) {
                    if (!(sixthCardNumbers.get(position).number.equals(""))) {
                        selectedNumber = Integer.parseInt(sixthCardNumbers.get(position).number);
                        selectedCardKey = "c6n" + (position + 1);
                        ArrayList<String> totalDrawn = new ArrayList<>(Arrays.asList(winnerInfo.totalDrawn
                                .split(",")));
                        for (int i = 0; i < totalDrawn.size(); i++) {
                            if (totalDrawn.get(i).equals("" + selectedNumber)) {
                                if (!(sixthCardNumbers.get(position).marked)) {
                                    sixthCardSelected = true;
                                    firstCardSelected = false;
                                    secondCardSelected = false;
                                    thirdCardSelected = false;
                                    fourthCardSelected = false;
                                    fifthCardSelected = false;
                                    selectNumber(position);
                                }
                            }
                        }
                    }
                }

            }
        });
        // The load chain starts only after every view is bound and every listener is set, since
        // its callbacks write into these views.
        showLoadingThenFetch();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The clocks write into this view; a new view starts its own after loading.
        if (timerHandler != null)
            timerHandler.removeCallbacks(timerRunnable);
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroyView();
    }

    /**
     * Clears the shared message and resultStatus, then posts the same five parameters as a claim
     * to buyCard. onPurchaseResponse runs for every reply, including unparsable ones.
     */
    protected void requestCardPurchase() {
        apiResult.message = "";
        resultStatus = "";
        ArrayList<KeyValue> nameValuePairs = new ArrayList<>(5);
        nameValuePairs.add(new KeyValue("userid", "" + AppState.userId));
        nameValuePairs.add(new KeyValue("iterationid", "" + iterationInfo.iterationId));
        nameValuePairs.add(new KeyValue("key", "YOUR_API_KEY"));
        nameValuePairs.add(new KeyValue("os", AppUtils.getString(context, R.string.OS_STRING)));
        nameValuePairs.add(new KeyValue("subpartner", "YOUR_SUBPARTNER_ID"));
        apiClient.buyCard(new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                String response = (String) result;
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("status").equalsIgnoreCase("Success")) {
                        apiResult.status = ResultStatus.SUCCESS;
                        // Only success writes resultStatus, which onPurchaseResponse then compares.
                        // It is cleared before the request, so a failure shows the message.
                        resultStatus = "Success";
                    } else if (json.getString("status").equalsIgnoreCase("Failure")) {
                        apiResult.status = ResultStatus.FAILURE;
                        apiResult.message = json.getString("message");
                    } else {
                        apiResult.status = ResultStatus.SOME_THING_WENT_WRONG;
                        apiResult.message = json.getString("message");
                    }
                } catch (Exception e) {
                    apiResult.status = ResultStatus.SOME_THING_WENT_WRONG;
                    e.printStackTrace();
                }
                onPurchaseResponse();
            }
        }, nameValuePairs);
    }

    /**
     * Sent from onCardsLoaded once the iteration is cashed. Only a Success reply updates winnerId;
     * otherwise it keeps its previous value, 0 at first, and updateWinnerView compares that with
     * the user id.
     */
    protected void requestWinnerId() {
        apiClient.getWinner(new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                String response = (String) result;
                try {
                    JSONObject json = new JSONObject(response);
                    // A local that hides the shared resultStatus field, so this reply leaves the
                    // claim and purchase hand-off untouched.
                    String resultStatus = AppUtils.getJsonString(json, "status");

                    if (resultStatus.equalsIgnoreCase("Success")) {
                        winnerId = Integer.parseInt(AppUtils.getJsonString(json, "winnerid"));
                        apiResult.status = ResultStatus.SUCCESS;

                    } else if (resultStatus.equalsIgnoreCase("Failure")) {
                        apiResult.status = ResultStatus.FAILURE;
                    } else {
                        apiResult.status = ResultStatus.SOME_THING_WENT_WRONG;
                    }
                } catch (Exception e) {
                    apiResult.status = ResultStatus.SOME_THING_WENT_WRONG;
                    e.printStackTrace();
                }
                updateWinnerView();
            }
        }, iterationInfo.iterationId);
    }

    /**
     * Called by checkWin when a line is complete. It opens a progress dialog unless skipLoading is
     * set, then sends the claim.
     */
    protected void startClaim() {
        // skipLoading lets a caller send the request without showing a dialog. In that case
        // requestDialog keeps any earlier instance, which onClaimResponse may dismiss.
        if (!skipLoading) {
            requestDialog = new ProgressDialog(context);
            requestDialog.setMessage(AppUtils.getString(context, R.string.REQUEST_LOADING_STRING));
            requestDialog.setIndeterminate(true);
            requestDialog.setCancelable(false);
            requestDialog.show();
        }
        requestClaim();
    }
}
