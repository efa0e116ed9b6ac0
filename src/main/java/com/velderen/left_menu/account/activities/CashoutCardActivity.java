/*
 * Checks out the card cart held in the static CashoutCardGiftActivity.cardItems. When the intent
 * has extras, onCreate reads a minimum balance from "cadeaukaart_limit", sets up the toolbar and
 * fills the list. It also sums the cart into static totals and computes a fee count. Tapping the
 * order button checks the network, the balance against that limit and the cart total, and whether
 * the profile is complete. It then opens a LoadingDialog that receives this activity as its
 * VisibilityListener. onShow sends the order, the reply's status picks the message shown, and a
 * static ProgressDialog covers the request until the reply or until pause or destroy.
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
import app.core.data.model.CartItem;
import app.model.UserDetails;
import app.model.UserProfile;
import app.callback.VisibilityListener;
import app.data.ApiRequest;
import app.core.ui.adapters.CardGiftAdapter;
import app.callback2.ApiEndpoints;
import app.callback2.NetworkUtils;
import app.callback2.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class CashoutCardActivity extends AppCompatActivity implements View.OnClickListener, VisibilityListener
{

    Button orderListButton;
    ListView listView;
    CardGiftAdapter cardAdapter;
    /**
     * Static totals that loadCartTotals recomputes from the cart; totalCash is the amount compared
     * with the balance and sent with the order.
     */
    public static double totalCash;
    public static double totalValue;
    public static double totalExtra;
    /**
     * Static, so one dialog reference is shared by every instance; dismissProgressDialog sets it
     * to null after dismissing it.
     */
    public static ProgressDialog progressDialog;
    int quantity;
    UserDetails userAccount;
    SessionManager dataManager;
    Context context;
    String confirmationText;
    String password;
    /**
     * Minimum balance needed before checkout; it is 0 when the extra is absent. It is also passed
     * as text to the confirm dialog.
     */
    float cashoutLimit;
    LoadingDialog confirmDialog;
    /**
     * Holds the count returned by countItems, stored as a float, and sent with the order.
     */
    float serviceCharge;

    public CashoutCardActivity()
    {
        new TaggedList<>();
    }

    private void dismissProgressDialog()
    {
        // Only a dialog that is showing gets dismissed and cleared; a dialog that exists but is
        // hidden keeps its reference.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void sendCashoutRequest()
    {
        // The progress dialog cannot be cancelled by the user, so it stays up until the reply
        // handler or a lifecycle callback removes it.
        ApiRequest apiRequest = new ApiRequest(this);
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
                // in the generic error message below.
                String _status = "";
                String _message = "";

                try
                {
                    JSONObject jsonRootObject = new JSONObject((String) response);
                    _status = jsonRootObject.getString("status");
                    // If onPause has already cleared the static dialog, cancel throws a
                    // NullPointerException here; the inner catch absorbs it so the status check
                    // still runs.
                    try
                    {
                        // The dialog is cancelled here once the reply parses, and in the catch
                        // below when it does not.
                        progressDialog.cancel();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    // SUCCESS and FAILURE both take the server's "message"; any other status
                    // leaves the message empty.
                    if(_status.equalsIgnoreCase("SUCCESS"))
                    {
                        _message = AppUtils.getJsonString(jsonRootObject, "message");
                    }
                    else if(_status.equalsIgnoreCase("FAILURE"))
                    {
                        _message = AppUtils.getJsonString(jsonRootObject, "message");
                    }
                }
                catch (JSONException e)
                {
                    AppUtils.logException(e);
                    // When parsing fails, the dialog may still be showing, so it is dismissed
                    // here.
                    dismissProgressDialog();
                }

                // The message is chosen by the status that was parsed; an unparsed or unknown
                // status shows the generic error text.
                try
                {
                    if(_status.equalsIgnoreCase("SUCCESS"))
                    {
                        AppUtils.showMessage(CashoutCardActivity.this, _message);
                    }
                    else if(_status.equalsIgnoreCase("FAILURE"))
                    {
                        AppUtils.showMessage(CashoutCardActivity.this, _message);
                    }
                    else
                    {
                        AppUtils.showMessage(CashoutCardActivity.this, getString(R.string.SOMETHING_WENT_WRONG_MSG));
                    }
                }
                catch (Exception e)
                {
                    AppUtils.logException(e);
                    AppUtils.showMessage(CashoutCardActivity.this, getString(R.string.SOMETHING_WENT_WRONG_MSG));
                }
            }
        }, totalCash, quantity, serviceCharge, AppState.userId, CashoutCardGiftActivity.cardItems, this, 0, CashoutCardGiftActivity.cardItems.get(0).category);
    }

    private void showConfirmDialog()
    {
        password = userAccount.password;
        // The limit is turned into text for the dialog; a limit of 25 becomes "25.0".
        String cash = String.valueOf(cashoutLimit);
        confirmDialog = new LoadingDialog(this, context, password, cash, confirmationText);
        // The transparent window background means only the dialog's own layout is drawn.
        confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        confirmDialog.show();
    }

    private void initViews()
    {
        orderListButton = findViewById(R.id.btn_activity_cashout_card_gift_order_list_button);
        orderListButton.setOnClickListener(this);
        listView = findViewById(R.id.lv_activity_cashout_card_gift_list);
    }

    private void loadCartTotals()
    {
        // The adapter is attached before the totals are summed, and both read the same static cart
        // list.
        cardAdapter = new CardGiftAdapter(this, CashoutCardGiftActivity.cardItems);
        listView.setAdapter(cardAdapter);
        cardAdapter.notifyDataSetChanged();
        listView.requestLayout();
        quantity = 0;
        totalCash = 0;
        totalValue = 0;
        totalExtra = 0;
        // Example: an item with price 10 and quantity 2 plus an item with price 5 and quantity 1
        // give quantity 3 and totalCash 25; value is summed into totalValue in the same way.
        for (int i = 0; i < CashoutCardGiftActivity.cardItems.size(); i++)
        {
            CartItem product = CashoutCardGiftActivity.cardItems.get(i);
            quantity += product.quantity;
            totalValue += (product.value * product.quantity);
            totalCash += (product.price * product.quantity);
        }
        serviceCharge = countItems(CashoutCardGiftActivity.cardItems.size());
    }

    private void setupToolbar()
    {
        setSupportActionBar((Toolbar) findViewById(R.id.titlelayout_cashout_card_gift));
        if(getSupportActionBar()!=null)
        {
            getSupportActionBar().setTitle(AppFlags.cardGiftTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public void onShow()
    {
        // The confirm dialog is closed before the order is sent, so the progress dialog is the
        // only one on screen.
        confirmDialog.cancel();
        sendCashoutRequest();
    }

    @Override
    public void onHide()
    {
        // Called through VisibilityListener; shows the wrong-password message and leaves the
        // confirm dialog as it is.
        AppUtils.showMessage(context, AppUtils.getString(context, R.string.err_wrong_current_password));
    }

    // Counts chargeable entries of the first len cart items; one more is added when there are more than two
    public int countItems(int len)
    {
        int count = 0;
        for(int i = 0;i<len;i++)
        {
            CartItem product = CashoutCardGiftActivity.cardItems.get(i);
            for(int j = 0;j<product.quantity;j++)
            {
                // Each unit counts once when itemFee is above -1, so a fee of -1 excludes it;
                // orderFee adds at most one per cart item, whatever the quantity.
                if(product.itemFee>-1)
                    count++;
            }
            if(product.orderFee>-1)
                count++;
        }
        // Example: item A with quantity 2, itemFee 0 and orderFee -1 gives 2; item B with quantity
        // 1, itemFee -1 and orderFee 0 gives 1. The total is 3, which is above 2, so 4 is
        // returned.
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
        // empty cart, totalCash against balance, then profile fields. For example, with balance
        // 30, limit 20 and totalCash 25 the checks pass; with totalCash 35 the exceeding message
        // is shown.
        if(NetworkUtils.isNetworkAvailable(CashoutCardActivity.this))
        {
            // The balance is read from the profile in SessionManager at the moment of the tap, not
            // from userAccount.
            UserProfile account = SessionManager.getInstance(getApplicationContext()).getUserProfile();
            if(account.getBalance()<cashoutLimit)
            {
                AppUtils.showMessage(this, getString(R.string.CADEAU_CASHOUT_MINIMUM_CASH_ERROR_STRING));
                return;
            }
            if(CashoutCardGiftActivity.cardItems.size()==0)
            {
                AppUtils.showMessage(this, getString(R.string.EMPTY_CART_ERROR_STRING));
            }
            else if(totalCash<=account.getBalance())
            {
                // All seven fields must be non-empty; if any one is empty, the user is sent to
                // UpdateUserProfileActivity instead of the confirm dialog.
                if(!account.getFirstName().equalsIgnoreCase("") &&
                        !account.getLastName().equalsIgnoreCase("") &&
                        !account.street.equalsIgnoreCase("") &&
                        !account.houseNumber.equalsIgnoreCase("") &&
                        !account.city.equalsIgnoreCase("") &&
                        !account.getPhoneNumber().equalsIgnoreCase("") &&
                        !account.postCode.equalsIgnoreCase(""))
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
        setContentView(R.layout.activity_cashout_card_gift);
        ApiEndpoints.initUrls();
        initViews();
        // context is set after initViews but before any dialog or message uses it.
        context = this;
        confirmationText = AppUtils.getString(this, R.string.txt_payout_confirmation);
        dataManager = SessionManager.getInstance(context);
        userAccount = dataManager.getUserDetails();
        Bundle bundle = getIntent().getExtras();
        // Without extras, neither the toolbar nor the list is set up, and the static totals keep
        // whatever values they already had.
        if (bundle != null)
        {
            cashoutLimit = bundle.getFloat("cadeaukaart_limit", 0.0f);
            setupToolbar();
            loadCartTotals();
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
