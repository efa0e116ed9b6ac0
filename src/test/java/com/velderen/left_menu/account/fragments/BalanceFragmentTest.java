package com.velderen.left_menu.account.fragments;

import static com.velderen.left_menu.account.AccountTestSupport.host;
import static com.velderen.left_menu.account.AccountTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stub.ApiStubRule.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velderen.NuCash.NL.R;
import com.velderen.left_menu.account.activities.CashbackDetail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class BalanceFragmentTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    private BalanceFragment fragment;
    private AppCompatActivity activity;
    private ListView list;

    @Before
    public void open() throws Exception {
        signIn(api);
        fragment = new BalanceFragment();
        activity = host(fragment);
        list = activity.findViewById(R.id.lv_fragment_balance_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
    }

    @Test
    public void showsNameBalanceLinesAndOpensTheDetailOfALine() {
        assertEquals("Anna de Vries", ((TextView) activity.findViewById(R.id.txt_fragment_balance_name)).getText().toString());
        assertEquals("12,50", ((TextView) activity.findViewById(R.id.txt_fragment_balance_totalbalance)).getText().toString());
        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CashbackDetail.class.getName(), opened.getComponent().getClassName());
        assertEquals("shops", opened.getStringExtra("IDENTIFIER"));
    }

    @Test
    public void aPickedPictureIsUploaded() throws Exception {
        Uri uri = Uri.parse("content://media/picked/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        fragment.onActivityResult(11, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor(() -> api.stub.findUser("anna@example.com").getString("imageUrl").startsWith("images/1001"));
    }
}
