package com.velderen.right_menu.more.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;

import java.util.ArrayList;

import app.callback2.ResponseCallback;
import app.data.ShopApiClient;
import app.model.Shop;

/**
 * Lets the user pick the shops a testimonial is about and hands them back to the form: "NAMES"
 * (the names, comma separated) and "MESSAGE" (the store ids, each followed by a comma).
 */
public class TestimonialAddStoresActivity extends AppCompatActivity {

    private ListView storeList;
    private TaggedList<Shop> shops = new TaggedList<Shop>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promo_activity_testimonial_stores);
        storeList = (ListView) findViewById(R.id.promo_testimonial_store_list);
        storeList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        new ShopApiClient(this).loadShops(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                shops = (TaggedList<Shop>) response;
                ArrayList<String> names = new ArrayList<String>();
                for (Shop shop : shops) {
                    names.add(shop.name);
                }
                storeList.setAdapter(new ArrayAdapter<String>(TestimonialAddStoresActivity.this,
                        android.R.layout.simple_list_item_multiple_choice, names));
            }
        }, "");
        ((Button) findViewById(R.id.promo_testimonial_store_done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String names = "";
                String ids = "";
                for (int i = 0; i < shops.size(); i++) {
                    if (storeList.isItemChecked(i)) {
                        names += (names.isEmpty() ? "" : ", ") + shops.get(i).name;
                        ids += shops.get(i).storeId + ",";
                    }
                }
                Intent result = new Intent();
                result.putExtra("NAMES", names);
                result.putExtra("MESSAGE", ids);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
