/*
 * Opens CashbackDetail for one cashback line of the signed-in user, chosen by the IDENTIFIER extra
 * and given TITLE and ISVALUE. It checks that the shops line lists its entries and that the total
 * line shows the no-data view.
 */
package com.velderen.left_menu.account.activities;

import static com.velderen.left_menu.account.AccountTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static stub.ApiStubRule.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.velderen.NuCash.NL.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.ApiStubRule;

@RunWith(RobolectricTestRunner.class)
public class CashbackDetailTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    /**
     * signIn runs before the build so the profile and static token already exist when the screen
     * starts.
     */
    private CashbackDetail open(String identifier) throws Exception {
        signIn(api);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CashbackDetail.class)
                .putExtra("IDENTIFIER", identifier).putExtra("TITLE", "Cashback from shops").putExtra("ISVALUE", "1");
        return Robolectric.buildActivity(CashbackDetail.class, intent).setup().get();
    }

    @Test
    public void listsTheEntriesOfTheLine() throws Exception {
        CashbackDetail detail = open("shops");
        ListView list = detail.findViewById(R.id.lv_activity_cashback_detail_list);
        // The adapter is set only when the server's answer arrives, so it is polled before being
        // read.
        waitFor(() -> list.getAdapter() != null);
        // The stub's data holds two entries for the shops line.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Cashback from shops", detail.getSupportActionBar().getTitle());
    }

    @Test
    public void aLineWithoutDetailsShowsTheNoDataView() throws Exception {
        CashbackDetail detail = open("total");
        // For a line without details, the no-data view is made visible instead of the list being
        // filled.
        waitFor(() -> detail.findViewById(R.id.activity_cashback_detail_nodatafound).getVisibility() == View.VISIBLE);
    }
}
