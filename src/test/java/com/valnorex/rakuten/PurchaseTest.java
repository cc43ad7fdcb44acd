package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.valnorex.rakuten.global.MLString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J16 point purchase and J17 incomplete-purchase recovery, against the billing and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private static final String CHARGE = "/api/purchase/google";

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        BillingClient.testClearPurchases();
    }

    @Test
    public void webLinkBuysPointsOnlyWhenPaidThenChargesCreditsAndConsumes() throws Exception {
        long t0=System.nanoTime();
        Activity_Main lobby = AppDriver.startToLobby("k1");
        System.out.println("TIMING lobby "+(System.nanoTime()-t0)/1000000);
        Activity_Purchase buy = openPurchase(lobby, "point_500");
        Dialog before = ShadowDialog.getLatestDialog();
        AppDriver.pump(1000);
        // product queried and billing flow launched: no error dialog, the screen waits for Play
        assertEquals(MLString.localized("#dialog_purchaseing"), message(buy));
        assertTrue(ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing());
        // unpaid: nothing is charged or credited
        assertEquals(0, charges().size());
        assertEquals(1200, points(1));

        Purchase paid = BillingClient.testGivePurchase("point_500", false);
        AlertDialog done = waitDialog(before, 3000);
        assertEquals(MLString.localized("#dialog_complete_purchase"), text(done));
        List<String> charges = charges();
        assertEquals(1, charges.size());
        String c = charges.get(0);
        assertTrue(c, c.contains("receipt=" + paid.getOriginalJson()));
        assertTrue(c, c.contains("signature=" + paid.getSignature().replace('+', '-').replace('/', '_')));
        assertTrue(c, c.contains("token=" + paid.getPurchaseToken()));
        assertTrue(c, c.contains("user_id=1") && c.contains("product_id=point_500") && c.contains("is_pending=0"));
        assertEquals(1700, points(1));
        assertTrue(remaining().isEmpty()); // consumed
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.pump(100);
        assertTrue(buy.isFinishing());
        System.out.println("TIMING all "+(System.nanoTime()-t0)/1000000);
    }

    // ---- helpers ----

    /** The lobby's web tab (charge page) follows a page link to purchase_item; returns the purchase screen. */
    static Activity_Purchase openPurchase(Activity_Main lobby, String itemId) throws Exception {
        assertTrue(shouldOverride(webTab(lobby), "capcomnetcatcher://purchase_item?id=" + itemId));
        return (Activity_Purchase) AppDriver.next(lobby);
    }

    static WebView webTab(Activity_Main lobby) throws Exception {
        lobby.findViewById(R.id.main_menu2).performClick();
        AppDriver.pump(200);
        ViewPager pager = lobby.findViewById(R.id.main_pager);
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
        return adapter.getItem(pager.getCurrentItem()).getView().findViewById(R.id.content_web);
    }

    static boolean shouldOverride(WebView web, String url) {
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private static String message(Activity_Purchase buy) {
        return ((TextView) buy.findViewById(R.id.tvMessage)).getText().toString();
    }

    static String text(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** The next dialog shown after `before`, waiting up to maxMs of app time. */
    static AlertDialog waitDialog(Dialog before, long maxMs) throws Exception {
        for (long t = 0; t < maxMs; t += 100) {
            AppDriver.pump(100);
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d != before && d.isShowing()) return (AlertDialog) d;
        }
        throw new AssertionError("no dialog");
    }

    private static List<String> charges() {
        List<String> out = new ArrayList<>();
        synchronized (AppDriver.backend) {
            for (String r : AppDriver.backend.requests) if (r.startsWith("POST " + CHARGE)) out.add(r);
        }
        return out;
    }

    private static int points(int userId) {
        return AppDriver.backend.user(userId).get("user_point").getAsInt();
    }

    /** The purchases Play still holds, through the app's own query. */
    private static List<Purchase> remaining() throws Exception {
        List<Purchase> out = new ArrayList<>();
        MyApplication.getInstance().getPurchaseManager().getRemainingPurchase((r, list) -> out.addAll(list));
        AppDriver.pump(100);
        return out;
    }
}
