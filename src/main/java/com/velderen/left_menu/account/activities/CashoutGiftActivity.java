/*
 * Checks out the gift cart held in the static CashoutCardGiftActivity.giftItems, with a bonus rate
 * taken from tiers fetched from the server. When the intent has extras, onCreate reads a minimum
 * balance from "cadeaus_limit", sets up the toolbar and starts the tier request. The adapter,
 * totals, bonusRate and fee count are set only once that reply arrives. The order button then runs
 * the same network, balance and profile checks before opening a LoadingDialog that calls back
 * through VisibilityListener. A SUCCESS reply also refreshes the stored user profile, so later
 * balance checks read the new balance.
 */
package com.velderen.left_menu.account.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.LoadingDialog;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.AppFlags;
import com.velderen.general.AppState;
import com.velderen.general.AppUtils;
import com.velderen.helper.TransitionUtils;
import com.velderen.left_menu.account.fragments.CashoutCardGiftActivity;

import app.core.data.SessionManager;
import app.core.data.model.BonusTier;
import app.core.data.model.CartItem;
import app.model.UserDetails;
import app.model.UserProfile;
import app.callback.VisibilityListener;
import app.data.ApiRequest;
import app.core.ui.adapters.GiftAdapter;
import app.callback2.ApiEndpoints;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class CashoutGiftActivity extends AppCompatActivity implements View.OnClickListener, VisibilityListener
{
    Button orderListButton;
    ListView listView;
    GiftAdapter giftAdapter;
    /**
     * Static totals recomputed when the tiers arrive; totalAmount is compared with the balance and
     * sent with the order.
     */
    public static double totalAmount;
    public static double totalValue;
    /**
     * The bonus of the matching tier; it stays 0 when no tier's range contains totalValue.
     */
    public static double bonusRate;
    public static ProgressDialog progressDialog;
    int quantity;
    UserDetails userAccount;
    SessionManager dataManager;
    Context context;
    String confirmationText;
    String password;
    float cashoutLimit;
    LoadingDialog confirmDialog;
    float serviceCharge;
    /**
     * Starts empty and is replaced by the server's response in loadBonusTiers.
     */
    TaggedList<BonusTier> bonusTiers = new TaggedList<>();

    private void dismissProgressDialog()
    {
        // Only a dialog that is showing gets dismissed and cleared; a hidden one keeps its
        // reference.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showConfirmDialog()
    {
        password = userAccount.password;
        // The limit is turned into text for the dialog; a limit of 25 becomes "25.0".
        String cash = String.valueOf(cashoutLimit);
        confirmDialog = new LoadingDialog(this, context, password, cash, confirmationText);
        confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        confirmDialog.show();
    }

    private void loadBonusTiers()
    {
        // The adapter and every total are set inside this callback, so until the reply arrives the
        // static totals keep their earlier values.
        new ApiRequest(this).getBonusTiers(new ResponseCallback()
        {
            @Override
            public void onResponse(Object response)
            {
                // The response is cast to the tier list and replaces the empty list built at field
                // setup.
                bonusTiers = (TaggedList<BonusTier>)response;
                giftAdapter = new GiftAdapter(CashoutGiftActivity.this, CashoutCardGiftActivity.giftItems, bonusTiers);
                listView.setAdapter(giftAdapter);
                giftAdapter.notifyDataSetChanged();
                listView.requestLayout();
                quantity = 0;
                totalAmount = 0;
                totalValue = 0;
                bonusRate = 0;
                // Example: gifts with value 20 and quantity 2 plus value 15 and quantity 1 give
                // quantity 3 and totalValue 55; prices are summed into totalAmount.
                for(int i = 0;i<CashoutCardGiftActivity.giftItems.size();i++)
                {
                    CartItem product = CashoutCardGiftActivity.giftItems.get(i);
                    quantity += product.quantity;
                    totalValue += (product.value * product.quantity);
                    totalAmount += (product.price * product.quantity);
                }
                // Pick the bonus of the first tier whose range contains the total value
                for(int i = 0; i<bonusTiers.size();i++)
                {
                    BonusTier bonusTier = bonusTiers.get(i);
                    // Both bounds are inclusive and tiers are checked in list order. With tiers
                    // 0–50 (bonus 5) and 50–100 (bonus 10), a totalValue of 50 matches the first
                    // tier and gets 5.
                    if(totalValue>=bonusTier.minAmount && totalValue<=bonusTier.maxAmount)
                    {
                        bonusRate = bonusTier.bonus;
                        break;
                    }
                }
                // The count is taken over the whole gift cart once the totals are known.
                serviceCharge = countItems(CashoutCardGiftActivity.giftItems.size());
            }
        });
    }

    private void sendCashoutRequest()
    {
        ApiRequest apiRequest = new ApiRequest(this);
        // The progress dialog cannot be cancelled by the user, so it stays until the reply handler
        // or a lifecycle callback removes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.PROCESSING_LOADING_STRING));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        apiRequest.placeCashoutOrder(new ResponseCallback()
        {
            @Override
            public void onResponse(Object response)
            {
                // Both fields start empty, so a reply that fails to parse or has no "status" ends
                // in the generic error message.
                String _status = "";
                String _message = "";

                try
                {
                    JSONObject jsonRootObject = new JSONObject((String) response);
                    _status = jsonRootObject.getString("status");
                    try
                    {
                        // If onPause has already cleared the static dialog, cancel throws here and
                        // the inner catch absorbs it.
                        progressDialog.cancel();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    if(_status.equalsIgnoreCase("SUCCESS"))
                    {
                        // The profile refresh runs alongside the message shown below; when it
                        // returns, SessionManager holds the new balance that onClick reads.
                        ApiRequest apiRequest = new ApiRequest(CashoutGiftActivity.this);
                        apiRequest.fetchUserProfile(new ResponseCallback()
                        {
                            @Override
                            public void onResponse(Object response)
                            {
                                UserProfile profile = (UserProfile)response;
                                SessionManager dataManager = SessionManager.getInstance(CashoutGiftActivity.this);
                                dataManager.updateUserProfile(profile);
                            }
                        });
                        _message = AppUtils.getJsonString(jsonRootObject, "message");
                    }
                    else if(_status.equalsIgnoreCase("FAILURE"))
                    {
                        // On FAILURE only the server's message is taken, and the stored profile is
                        // not refreshed.
                        _message = AppUtils.getJsonString(jsonRootObject, "message");
                    }
                }
                catch (JSONException e)
                {
                    AppUtils.logException(e);
                }

                try
                {
                    // The message is chosen by the status that was parsed; an unparsed or unknown
                    // status shows the generic error text.
                    if(_status.equalsIgnoreCase("SUCCESS"))
                    {
                        AppUtils.showMessage(CashoutGiftActivity.this, _message);
                    }
                    else if(_status.equalsIgnoreCase("FAILURE"))
                    {
                        AppUtils.showMessage(CashoutGiftActivity.this, _message);
                    }
                    else
                    {
                        AppUtils.showMessage(CashoutGiftActivity.this, getString(R.string.SOMETHING_WENT_WRONG_MSG));
                    }
                }
                catch (Exception e)
                {
                    AppUtils.logException(e);
                    AppUtils.showMessage(CashoutGiftActivity.this, getString(R.string.SOMETHING_WENT_WRONG_MSG));
                }
            }
        }, totalAmount, quantity, serviceCharge, AppState.userId, CashoutCardGiftActivity.giftItems, this, bonusRate, "cadeaus");
    }

    private void initViews()
    {
        orderListButton = findViewById(R.id.btn_activity_cashout_gift_order_list_button);
        orderListButton.setOnClickListener(this);
        listView = findViewById(R.id.lv_activity_cashout_gift_list);
    }

    private void loadData()
    {
        // Starts only the tier request; the list and totals are filled from its callback.
        loadBonusTiers();
    }

    private void setupToolbar()
    {
        setSupportActionBar((Toolbar) findViewById(R.id.titlelayout_cashout_gift));
        if(getSupportActionBar()!=null)
        {
            getSupportActionBar().setTitle(AppFlags.giftTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public void onShow()
    {
        // The confirm dialog is closed before the order is sent.
        confirmDialog.cancel();
        sendCashoutRequest();
    }

    @Override
    public void onHide()
    {
        // Called through VisibilityListener; shows the wrong-password message.
        AppUtils.showMessage(context, AppUtils.getString(context, R.string.err_wrong_current_password));
    }

    // Counts chargeable entries of the first len cart items; one more is added when there are more than two
    public int countItems(int len)
    {
        int count = 0;
        for(int i = 0;i<len;i++)
        {
            CartItem product = CashoutCardGiftActivity.giftItems.get(i);
            for(int j = 0;j<product.quantity;j++)
            {
                // Each unit counts once when itemFee is above -1; orderFee adds at most one per
                // gift item, whatever the quantity.
                if(product.itemFee>-1)
                    count++;
            }
            if(product.orderFee>-1)
                count++;
        }
        // Example: three counted entries give 3, which is above 2, so 4 is returned; two entries
        // stay 2.
        if(count>2)
            count++;

        return count;
    }

    @Override
    public void onLoad()
    {
        // Shows the password prompt message when the listener reports a load.
        AppUtils.showMessage(context, AppUtils.getString(context, R.string.lbl_security_popup_enterYourPassword));
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
        TransitionUtils.slideInFromLeft(this);
    }

    @Override
    public void onClick(View v)
    {
        // The checks run in this order: network, balance against cashoutLimit (returns early),
        // empty cart, totalAmount against balance, then profile fields.
        if(NetworkUtils.isNetworkAvailable(CashoutGiftActivity.this))
        {
            // The balance is read from the profile in SessionManager at the moment of the tap, so
            // a profile refreshed after an earlier order is used.
            UserProfile account = SessionManager.getInstance(getApplicationContext()).getUserProfile();
            if(account.getBalance()<cashoutLimit)
            {
                AppUtils.showMessage(this, getString(R.string.CADEAU_CASHOUT_MINIMUM_CASH_ERROR_STRING));
                return;
            }
            if(CashoutCardGiftActivity.giftItems.size()==0)
            {
                AppUtils.showMessage(this, getString(R.string.EMPTY_CART_ERROR_STRING));
            }
            else if(totalAmount<=account.getBalance())
            {
                // Only five fields are required here: name, street, house number and city. Phone
                // number and post code are not checked.
                if(!account.getFirstName().equalsIgnoreCase("") &&
                        !account.getLastName().equalsIgnoreCase("") &&
                        !account.street.equalsIgnoreCase("") &&
                        !account.houseNumber.equalsIgnoreCase("") &&
                        !account.city.equalsIgnoreCase(""))
                {
                    showConfirmDialog();
                }
                else
                {
                    Intent intent = new Intent(this, UpdateUserProfileActivity.class);
                    startActivity(intent);
                }
            }
            else
            {
                AppUtils.showMessage(this, getString(R.string.CADEAUS_CASHOUT_AMOUNT_EXCEEDING_STRING));
            }
        }
        else
        {
            AppUtils.showMessage(this, getString(R.string.INTERNET_NOT_FOUND_MSG));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashout_gift);
        ApiEndpoints.initUrls();
        initViews();
        // context is set after initViews but before any dialog or message uses it.
        context = this;
        confirmationText = AppUtils.getString(this, R.string.txt_payout_confirmation);
        dataManager = SessionManager.getInstance(context);
        userAccount = dataManager.getUserDetails();
        Bundle bundle = getIntent().getExtras();
        // Without extras, no toolbar is set up and no tiers are fetched, so the list stays empty.
        if (bundle != null)
        {
            // The default 0 means the minimum check passes for any non-negative balance.
            cashoutLimit = bundle.getFloat("cadeaus_limit", 0);
            setupToolbar();
            loadData();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dismissing in both onDestroy and onPause keeps the progress dialog from staying attached
        // to a window that is leaving.
        dismissProgressDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        dismissProgressDialog();
    }

    @Override
    public void onReset()
    {
        // Only closes the confirm dialog; no request is sent.
        confirmDialog.cancel();
    }
}
