package com.velderen.right_menu.Shops.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velderen.NuCash.NL.R;
import com.velderen.helper.TransitionUtils;

import app.shop.fragment.CategoryShopListFragment;

/**
 * The shops of one category (extras CATEGORY_ID and CATEGORY_NAME), listed and sortable as in
 * the shops tabs; each shop opens its detail screen.
 */
public class ShopCategoryDetails extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_category_details);
        Toolbar toolbar = findViewById(R.id.top_main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("CATEGORY_NAME"));
        if (savedInstanceState == null) {
            int categoryId = getIntent().getIntExtra("CATEGORY_ID", 0);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.shops_category_content, CategoryShopListFragment.newInstance(String.valueOf(categoryId)))
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_actions, menu);
        return true;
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
