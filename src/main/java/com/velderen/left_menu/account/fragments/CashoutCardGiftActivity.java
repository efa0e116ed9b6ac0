package com.velderen.left_menu.account.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppUtils;
import com.velderen.left_menu.account.activities.CashoutCardActivity;
import com.velderen.left_menu.account.activities.CashoutGiftActivity;

import app.callback2.ApiEndpoints;
import app.callback2.HttpMethod;
import app.callback2.ResponseListener;
import app.core.data.model.CartItem;
import app.data.ApiRequest;
import app.model.CashoutLimitItem;
import app.net.http.params.KeyValue;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cashout catalogue: gift cards and gifts that can be paid from the balance. A tap puts one
 * more of the item in its cart (cardItems or giftItems, which the cart screens read); the buttons
 * open the gift card cart, the gift cart (each with its minimum balance) and the PayPal payout
 * form (with its amounts).
 */
public class CashoutCardGiftActivity extends AppCompatActivity implements View.OnClickListener {

    public static ArrayList<CartItem> cardItems = new ArrayList<>();
    public static ArrayList<CartItem> giftItems = new ArrayList<>();

    private final ArrayList<CartItem> catalogue = new ArrayList<>();
    private float cardLimit;
    private float giftLimit;
    private CashoutLimitItem paypalLimits;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_cashout_catalogue);
        listView = findViewById(R.id.lv_account_catalogue);
        findViewById(R.id.btn_account_catalogue_cards).setOnClickListener(this);
        findViewById(R.id.btn_account_catalogue_gifts).setOnClickListener(this);
        findViewById(R.id.btn_account_catalogue_paypal).setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addToCart(catalogue.get(position));
            }
        });
        ApiEndpoints.initUrls();
        ApiRequest.send(this, HttpMethod.GET, ApiEndpoints.cashoutCatalogueUrl, new ArrayList<KeyValue>(), new ResponseListener() {
            @Override
            public void onResponse(String response) {
                showCatalogue(response);
            }
        });
    }

    private void showCatalogue(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (!object.getString("status").equalsIgnoreCase("SUCCESS")) {
                AppUtils.showMessage(this, AppUtils.getJsonString(object, "message"));
                return;
            }
            JSONObject data = object.getJSONObject("data");
            cardLimit = (float) data.getDouble("cardLimit");
            giftLimit = (float) data.getDouble("giftLimit");
            paypalLimits = new CashoutLimitItem();
            paypalLimits.amounts = data.getJSONObject("paypal").getString("amounts");
            paypalLimits.initialAmount = (float) data.getJSONObject("paypal").getDouble("initialAmount");
            JSONArray items = data.getJSONArray("items");
            ArrayList<String> rows = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                CartItem item = CartItem.parse(items.getJSONObject(i));
                catalogue.add(item);
                rows.add(String.format(Locale.US, "%s  %.2f", item.name, item.price));
            }
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        } catch (Exception e) {
            AppUtils.showMessage(this, getString(R.string.SOMETHING_WENT_WRONG_MSG));
        }
    }

    private void addToCart(CartItem item) {
        ArrayList<CartItem> cart = "cadeaus".equals(item.category) ? giftItems : cardItems;
        for (CartItem line : cart) {
            if (line.id == item.id) {
                item = line;
            }
        }
        if (!cart.contains(item)) {
            cart.add(item);
        }
        item.quantity++;
        AppUtils.showMessage(this, String.format(getString(R.string.account_added_to_cart), item.name, item.quantity));
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        if (view.getId() == R.id.btn_account_catalogue_cards) {
            intent = new Intent(this, CashoutCardActivity.class).putExtra("cadeaukaart_limit", cardLimit);
        } else if (view.getId() == R.id.btn_account_catalogue_gifts) {
            intent = new Intent(this, CashoutGiftActivity.class).putExtra("cadeaus_limit", giftLimit);
        } else if (paypalLimits != null) {
            intent = new Intent(this, PaypalDetailActivity.class).putExtra("cashoutLimitItemDetail", paypalLimits)
                    .putExtra("title", getString(R.string.account_paypal_title));
        } else {
            return;
        }
        startActivity(intent);
    }
}
