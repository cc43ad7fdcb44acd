/*
 * Drives the app through point purchases end to end. Each test reaches the lobby, follows a
 * purchase link through the web tab's WebView client into Activity_Purchase, and then feeds
 * purchases in through BillingClient's test hooks. It then checks the dialog text, the POST
 * requests recorded on the charge path, the user's user_point and the purchases still held. setUp
 * must run first so that the backend, the given test purchases and the Prefs singleton start
 * empty. Steps advance app time with AppDriver.pump and wait for a dialog newer than a remembered
 * one, so each check sees a fresh dialog rather than the previous one.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonArray;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** J16 point purchase and J17 incomplete-purchase recovery, against the billing and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Path matched against the backend's recorded request lines; charges() keeps only those
     * beginning with "POST " plus this path.
     */
    private static final String CHARGE = "/api/purchase/google";

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        // Without this, purchases given in an earlier test would still be returned by remaining()
        // and offered for recovery.
        BillingClient.testClearPurchases();
        Prefs.getInstance().clear(); // the Prefs singleton outlives a test's application
    }

    @Test
    public void webLinkBuysPointsOnlyWhenPaidThenChargesCreditsAndConsumes() throws Exception {
        Activity_Main lobby = AppDriver.startToLobby("k1");
        Activity_Purchase buy = openPurchase(lobby, "point_500");
        Dialog before = ShadowDialog.getLatestDialog();
        // 1000 ms of app time lets the product query and the launch of the billing flow finish
        // before the screen is read.
        AppDriver.pump(1000);
        // product queried and billing flow launched: no error dialog, the screen waits for Play
        assertEquals(MLString.localized("#dialog_purchaseing"), message(buy));
        // Passes if no new dialog appeared since before, or if the newest one is already
        // dismissed; a new showing dialog here would be an error.
        assertTrue(ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing());
        // unpaid: nothing is charged or credited
        assertEquals(0, charges().size());
        // 1200 is user 1's starting balance; buying point_500 raises it to 1700 further down, once
        // the charge succeeds.
        assertEquals(1200, points(1));

        // false gives a completed, not pending, purchase, which the waiting purchase screen picks
        // up.
        Purchase paid = BillingClient.testGivePurchase("point_500", false);
        AlertDialog done = waitDialog(before, 3000);
        assertEquals(MLString.localized("#dialog_complete_purchase"), text(done));
        List<String> charges = charges();
        assertEquals(1, charges.size());
        String c = charges.get(0);
        assertTrue(c, c.contains("receipt=" + paid.getOriginalJson()));
        // The signature is sent in URL-safe form, with '+' as '-' and '/' as '_', so the check
        // applies the same mapping before searching the request.
        assertTrue(c, c.contains("signature=" + paid.getSignature().replace('+', '-').replace('/', '_')));
        assertTrue(c, c.contains("token=" + paid.getPurchaseToken()));
        // is_pending=0 matches the non-pending purchase given above.
        assertTrue(c, c.contains("user_id=1") && c.contains("product_id=point_500") && c.contains("is_pending=0"));
        assertEquals(1700, points(1));
        assertTrue(remaining().isEmpty()); // consumed
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.pump(100);
        // Confirming the completion dialog closes the purchase screen.
        assertTrue(buy.isFinishing());
    }

    @Test
    public void notLoggedInIsRefusedWithCode1() throws Exception {
        // a user id kept from an earlier run, but this run has not logged in (first page: the tutorial)
        Prefs.getInstance().setUserId(1);
        // Gives every media source a 100000 ms duration with no preparation delay, so the start
        // screens' media can play while following them.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100000, 0));
        Activity a = AppDriver.launch(Activity_Splash.class, null);
        while (!(a instanceof Activity_Web)) a = AppDriver.follow(a, 10000);
        Dialog before = ShadowDialog.getLatestDialog();
        AppDriver.navigate(a, "capcomnetcatcher://purchase_item?id=point_500");
        Activity_Purchase buy = (Activity_Purchase) AppDriver.next(a);
        AlertDialog error = waitDialog(before, 1000);
        // The refusal text is the localized message, a newline, then code=1.
        assertEquals(MLString.localized("#not_start_purchase") + "\ncode=1", text(error));
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.pump(100);
        assertTrue(buy.isFinishing());
        assertEquals(0, charges().size());
    }

    @Test
    public void pendingPurchaseIsNeitherChargedNorConsumed() throws Exception {
        Activity_Main lobby = AppDriver.startToLobby("k1");
        Activity_Purchase buy = openPurchase(lobby, "point_500");
        AppDriver.pump(500);
        Dialog before = ShadowDialog.getLatestDialog();
        // true delivers the purchase in the pending state.
        Purchase pending = BillingClient.testGivePurchase("point_500", true);
        AlertDialog d = waitDialog(before, 2000);
        assertEquals(MLString.localized("#pending_purchase"), text(d));
        assertEquals(0, charges().size());
        // The pending purchase is still held, and its token is the first one that remaining()
        // returns.
        assertEquals(pending.getPurchaseToken(), remaining().get(0).getPurchaseToken());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.pump(100);
        assertTrue(buy.isFinishing());
        assertEquals(1200, points(1));
    }

    @Test
    public void refusedChargeOffersRetryOrCloseAndAVoidedOrderIsConsumedWithoutCredit() throws Exception {
        Activity_Main lobby = AppDriver.startToLobby("k1");
        // a product the store does not sell: no product, no billing flow
        Dialog first = ShadowDialog.getLatestDialog();
        Activity_Purchase unknown = openPurchase(lobby, "point_999");
        AlertDialog none = waitDialog(first, 2000);
        assertEquals(MLString.localized("#no_product"), text(none));
        none.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.pump(100);
        assertTrue(unknown.isFinishing());

        // a product the server has stopped selling meanwhile: result 300
        AppDriver.backend.data.getAsJsonObject("products").remove("point_500");
        Activity_Purchase buy = openPurchase(lobby, "point_500");
        AppDriver.pump(500);
        Dialog before = ShadowDialog.getLatestDialog();
        Purchase paid = BillingClient.testGivePurchase("point_500", false);
        AlertDialog error = waitDialog(before, 3000);
        // Only the start is compared, so whatever follows code=300 in the message is not checked.
        assertTrue(text(error), text(error).startsWith(MLString.localized("#faild_save_purchase") + "\ncode=300"));
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // retry
        AlertDialog again = waitDialog(error, 3000);
        // The retry posts the same purchase again, making two charge requests; it fails again
        // because the product is still removed, so a second error dialog appears.
        assertEquals(2, charges().size());
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // close
        AppDriver.pump(100);
        assertTrue(buy.isFinishing());

        // the kept purchase is offered at the next start; the store has voided it meanwhile: 302
        String orderId = new JSONObject(paid.getOriginalJson()).getString("orderId");
        JsonArray cancelled = new JsonArray();
        cancelled.add(orderId);
        AppDriver.backend.data.add("cancelled_orders", cancelled);
        // Reopening the purchase screen finds the purchase left unconsumed by the failed attempts
        // and offers to continue it.
        Activity_Purchase next = openPurchase(lobby, "point_500");
        AlertDialog offer = waitDialog(again, 2000);
        assertEquals(MLString.localized("#continue_purchase"), text(offer));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog cancel = waitDialog(offer, 3000);
        assertEquals(MLString.localized("#cancel_purchase") + "\ncode=302", text(cancel));
        // The third charge is the recovery attempt, which the backend answers with 302 for the
        // voided order.
        assertEquals(3, charges().size());
        cancel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.pump(300);
        assertTrue(remaining().isEmpty()); // consumed
        assertTrue(next.isFinishing());
        // None of the three charges credited points, so the balance is unchanged.
        assertEquals(1200, points(1));
    }

    @Test
    public void retryPurchaseLinkReportsNoneOrRecoversTheLeftPurchase() throws Exception {
        Activity_Main lobby = AppDriver.startToLobby("k1");
        WebView web = webTab(lobby);
        Dialog before = ShadowDialog.getLatestDialog();
        // The WebView client handles the retry link itself and returns true instead of letting the
        // page load it.
        assertTrue(shouldOverride(web, "capcomnetcatcher://retrypurchase"));
        AlertDialog none = waitDialog(before, 1000);
        assertEquals("未完了の購入はありませんでした", text(none));
        none.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With nothing to recover, the lobby starts no activity.
        assertTrue(AppDriver.next(lobby) == null);

        // a purchase Play completed while the app was not waiting for it
        BillingClient.testGivePurchase("point_500", false);
        AppDriver.pump(100);
        assertTrue(shouldOverride(web, "capcomnetcatcher://retrypurchase"));
        AppDriver.pump(300);
        Activity_Purchase buy = (Activity_Purchase) AppDriver.next(lobby);
        // A recovery start carries an empty item id rather than a product id.
        assertEquals("", buy.getIntent().getStringExtra(Activity_Purchase.PURCHASE_ITEM_ID_KEY));
        AlertDialog offer = waitDialog(none, 2000);
        assertEquals(MLString.localized("#continue_purchase"), text(offer));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog done = waitDialog(offer, 3000);
        assertEquals(MLString.localized("#dialog_complete_purchase"), text(done));
        assertEquals(1700, points(1));
    }

    // ---- helpers ----

    /** The lobby's web tab (charge page) follows a page link to purchase_item; returns the purchase screen. */
    static Activity_Purchase openPurchase(Activity_Main lobby, String itemId) throws Exception {
        assertTrue(shouldOverride(webTab(lobby), "capcomnetcatcher://purchase_item?id=" + itemId));
        return (Activity_Purchase) AppDriver.next(lobby);
    }

    /**
     * Taps the main_menu2 footer item and pumps 200 ms. It then reads content_web from the view of
     * the fragment the adapter returns for the current pager page.
     */
    static WebView webTab(Activity_Main lobby) throws Exception {
        lobby.findViewById(R.id.main_menu2).performClick();
        AppDriver.pump(200);
        ViewPager pager = lobby.findViewById(R.id.main_pager);
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
        return adapter.getItem(pager.getCurrentItem()).getView().findViewById(R.id.content_web);
    }

    /**
     * Calls the WebView client's URL hook directly, as a tapped page link would, and returns
     * whether the app handled the URL.
     */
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
        // Polls every 100 ms of app time, so maxMs 3000 allows 30 checks. A dialog that is the
        // same as before, or is no longer showing, is skipped. If no match appears, an
        // AssertionError is thrown.
        for (long t = 0; t < maxMs; t += 100) {
            AppDriver.pump(100);
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d != before && d.isShowing()) return (AlertDialog) d;
        }
        throw new AssertionError("no dialog");
    }

    private static List<String> charges() {
        List<String> out = new ArrayList<>();
        // Holds the backend's lock while copying matching request lines, so the list is not read
        // while it is being appended to.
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
        // The query answers through a callback, and the 100 ms pump lets it run before the list is
        // returned.
        MyApplication.getInstance().getPurchaseManager().getRemainingPurchase((r, list) -> out.addAll(list));
        AppDriver.pump(100);
        return out;
    }
}
