package com.velderen.right_menu.Shops.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppUtils;
import com.velderen.general.ImageUtils;
import com.velderen.helper.TransitionUtils;

import app.callback2.ResponseCallback;
import app.data.ShopApiClient;
import app.model.Shop;

/**
 * The store named by the extra "StoreId", loaded from the API: its cashback, rating and
 * description, and a way to its reviews.
 */
public class ShopDetailActivity extends AppCompatActivity {

    private static final int REVIEWS_REQUEST = 1;
    private Shop shop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        Toolbar toolbar = findViewById(R.id.top_main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        new ShopApiClient(this).loadShop(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                findViewById(R.id.shops_detail_progress).setVisibility(View.GONE);
                shop = (Shop) response;
                if (shop == null) {
                    AppUtils.showMessage(ShopDetailActivity.this, AppUtils.getString(ShopDetailActivity.this, R.string.SOMETHING_WENT_WRONG_MSG));
                    return;
                }
                showShop();
            }
        }, getIntent().getIntExtra("StoreId", 0));

        findViewById(R.id.shops_detail_reviews).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopDetailActivity.this, ShopReviewListActivity.class);
                intent.putExtra("StoreId", shop.storeId);
                intent.putExtra("isReview", shop.isReview);
                intent.putExtra("ImageUrl", shop.imageUrl);
                intent.putExtra("Name", shop.name);
                startActivityForResult(intent, REVIEWS_REQUEST);
                TransitionUtils.slideInFromRight(ShopDetailActivity.this);
            }
        });
    }

    private void showShop() {
        getSupportActionBar().setTitle(shop.name);
        ((TextView) findViewById(R.id.shops_detail_name)).setText(shop.name);
        ((TextView) findViewById(R.id.shops_detail_cashback)).setText(shop.cashbackText());
        ((RatingBar) findViewById(R.id.shops_detail_rating)).setRating(shop.rating / 2);
        ((TextView) findViewById(R.id.shops_detail_description)).setText(shop.description);
        new ImageUtils().loadImage(R.drawable.empty_frame, shop.imageUrl, (ImageView) findViewById(R.id.shops_detail_image), this);
        findViewById(R.id.shops_detail_reviews).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the review list passes on that the user has now reviewed the store
        if (requestCode == REVIEWS_REQUEST && resultCode == RESULT_OK && shop != null) {
            shop.isReview = data.getIntExtra("isReview", shop.isReview);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            TransitionUtils.slideInFromLeft(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
