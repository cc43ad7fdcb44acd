// Stand-in for the Google Play Billing Library 8 BillingClient (Play Billing is not served here).
// It answers "unpaid": it connects at once, knows a plain one-time product for each id the store
// sells (the ids of "products" in stubs/backend/backend.json, those the server credits) and none else,
// holds no purchase, and a launched billing flow never completes (launchBillingFlow returns OK,
// as if the purchase sheet were still open, and never delivers a purchase). Only a test's own call
// to testGivePurchase holds a purchase; it is delivered to the listener of the client connected
// last, and can be consumed once it is purchased (not pending).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public @interface ProductType {
        String INAPP = "inapp";
    }

    private static final String STORE_DATA = "stubs/backend/backend.json";
    private static final int OK = 0;
    private static final int SERVICE_DISCONNECTED = -1;
    private static final int DEVELOPER_ERROR = 5;
    private static final int ITEM_NOT_OWNED = 8;

    /** Purchases held by the stand-in (shared by every client, like the Play account). */
    private static final List<Purchase> heldPurchases = new ArrayList<>();
    /** Clients between startConnection and endConnection, in connection order. */
    private static final List<BillingClient> connectedClients = new ArrayList<>();
    private static int orderCount = 0;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private PendingPurchasesParams pendingPurchasesParams;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            this.pendingPurchasesParams = params;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (pendingPurchasesParams == null || !pendingPurchasesParams.oneTimeProducts) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            return new BillingClient(context.getApplicationContext() != null ? context.getApplicationContext() : context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        synchronized (heldPurchases) {
            connectedClients.remove(this);
            connectedClients.add(this);
        }
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(OK, "")));
    }

    public void endConnection() {
        ready = false;
        synchronized (heldPurchases) {
            connectedClients.remove(this);
        }
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        if (!ready) {
            handler.post(() -> responseListener.onQueryPurchasesResponse(
                    new BillingResult(SERVICE_DISCONNECTED, "not connected"), new ArrayList<>()));
            return;
        }
        List<Purchase> owned = new ArrayList<>();
        if (ProductType.INAPP.equals(params.productType)) {
            synchronized (heldPurchases) {
                owned.addAll(heldPurchases);
            }
        }
        handler.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(OK, ""), owned));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        if (!ready) {
            handler.post(() -> responseListener.onProductDetailsResponse(
                    new BillingResult(SERVICE_DISCONNECTED, "not connected"),
                    new QueryProductDetailsResult(new ArrayList<>())));
            return;
        }
        List<ProductDetails> details = new ArrayList<>();
        JSONObject sold = storeProducts();
        for (QueryProductDetailsParams.Product product : params.productList) {
            if (sold.has(product.productId)) details.add(new ProductDetails(product.productId, product.productType));
        }
        handler.post(() -> responseListener.onProductDetailsResponse(
                new BillingResult(OK, ""), new QueryProductDetailsResult(details)));
    }

    /** Opens no sheet: the flow stays open and completes only through testGivePurchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(SERVICE_DISCONNECTED, "not connected");
        }
        return new BillingResult(OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        final String token = params.purchaseToken;
        if (!ready) {
            handler.post(() -> responseListener.onConsumeResponse(
                    new BillingResult(SERVICE_DISCONNECTED, "not connected"), token));
            return;
        }
        int code = ITEM_NOT_OWNED;
        String message = "item not owned";
        synchronized (heldPurchases) {
            for (Purchase purchase : heldPurchases) {
                if (!purchase.getPurchaseToken().equals(token)) {
                    continue;
                }
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    code = DEVELOPER_ERROR;
                    message = "a pending purchase cannot be consumed";
                } else {
                    heldPurchases.remove(purchase);
                    code = OK;
                    message = "";
                }
                break;
            }
        }
        final BillingResult result = new BillingResult(code, message);
        handler.post(() -> responseListener.onConsumeResponse(result, token));
    }

    /**
     * Test hook: holds a one-time purchase of productId (pending or purchased) and delivers it
     * with OK to the PurchasesUpdatedListener of the client connected last, if any.
     */
    public static Purchase testGivePurchase(String productId, boolean pending) {
        BillingClient target;
        Purchase purchase;
        synchronized (heldPurchases) {
            target = connectedClients.isEmpty() ? null : connectedClients.get(connectedClients.size() - 1);
            orderCount++;
            try {
                JSONObject json = new JSONObject();
                json.put("orderId", "GPA.0000-0000-0000-" + String.format("%05d", orderCount));
                json.put("packageName", target != null ? target.context.getPackageName() : "");
                json.put("productId", productId);
                json.put("purchaseTime", System.currentTimeMillis());
                json.put("purchaseState", pending ? 4 : 0);
                json.put("purchaseToken", "token." + UUID.randomUUID());
                json.put("quantity", 1);
                json.put("acknowledged", false);
                String originalJson = json.toString();
                purchase = new Purchase(originalJson, sign(originalJson));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            heldPurchases.add(purchase);
        }
        if (target != null && target.ready) {
            final PurchasesUpdatedListener l = target.listener;
            final List<Purchase> list = new ArrayList<>(Collections.singletonList(purchase));
            target.handler.post(() -> l.onPurchasesUpdated(new BillingResult(OK, ""), list));
        }
        return purchase;
    }

    /** Test hook: forgets every held purchase. */
    public static void testClearPurchases() {
        synchronized (heldPurchases) {
            heldPurchases.clear();
        }
    }

    /** The store's products, as the backend's data file lists them. */
    private static JSONObject storeProducts() {
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(STORE_DATA)), StandardCharsets.UTF_8)).getJSONObject("products");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A Base64 SHA-256 of the JSON stands in for Play's signature. */
    private static String sign(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
