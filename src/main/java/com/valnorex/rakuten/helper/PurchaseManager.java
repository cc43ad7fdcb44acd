/*
 * Wraps a Google Play BillingClient for one-time ("inapp") products that are consumed after
 * purchase. The factory builds the client with this object as its purchase-update listener and
 * with pending one-time purchases enabled. The usual order is connect, then queryItem for
 * ProductDetails, then startPurchase. startPurchase stores the callback that onPurchasesUpdated
 * later reports to, and completePurchase then consumes the token. checkIncompletePurchese connects
 * and lists owned purchases, using a busy flag to turn away overlapping checks. Response code 0 is
 * the library's OK code throughout.
 */
package com.valnorex.rakuten.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.PendingPurchasesParams;

public class PurchaseManager implements PurchasesUpdatedListener {

    public interface QueryItemListCallback{
        void success(BillingResult billingResult, List<ProductDetails> productDetailsList);
        void faild(BillingResult billingResult);
    }

    public interface BillingCallback{
        void success(BillingResult billingResult, List<Purchase> purchases);
        void faild(BillingResult billingResult);
    }

    public interface CompleteCallback{
        void success(BillingResult billingResult, String purchaseToken);
        void faild(BillingResult billingResult);
    }

    public interface ConnectCallback{
        void connected();
        void error(int code, String msg);
    }

    /**
     * busy rejects a second check while one is running, and error covers connection failures. A
     * failed query that arrives with an empty list is reported as none, because its BillingResult
     * is not inspected.
     */
    public interface CheckIncompletePurcheseCallback{
        void busy();
        void none();
        void exist(List<Purchase> purchases);
        void error(int code, String msg);
    }

    private static final String TAG = "PurchaseManager";

    private Context context;
    private BillingClient billingClient;
    /**
     * Set by startPurchase and replaced by each later call; while null, onPurchasesUpdated drops
     * results.
     */
    private BillingCallback billingCallback;

    /**
     * Raised before connecting and cleared both in the query response and on connection error, so
     * overlapping callers get busy() instead of a second query.
     */
    private boolean isBusyIncompletePurchese = false;


    /**
     * Instances come only from CreatePurchaseManager, which assigns the context before init builds
     * the client.
     */
    private PurchaseManager(){}

    public static PurchaseManager CreatePurchaseManager(Context context) {
        PurchaseManager manager = new PurchaseManager();
        manager.context = context;
        manager.init();
        return manager;
    }

    /**
     * Connects first, since querying purchases needs a ready client, then reports none or the
     * owned purchases to cb.
     */
    public void checkIncompletePurchese(CheckIncompletePurcheseCallback cb){
        if(isBusyIncompletePurchese)
        {
            cb.busy();
            return;
        }

        isBusyIncompletePurchese = true;

        connect(new ConnectCallback() {
            @Override
            public void connected() {
                getRemainingPurchase(new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                        isBusyIncompletePurchese = false;

                        if(purchases.isEmpty())
                        {
                            cb.none();
                            return;
                        }

                        cb.exist(purchases);
                    }
                });
            }

            @Override
            public void error(int code, String msg) {
                isBusyIncompletePurchese = false;
                cb.error(code, msg);
            }
        });
    }

    /**
     * Ends the client's service connection, after which isConnected reports false.
     */
    public void closeConnection(){
        billingClient.endConnection();
    }

    /**
     * Consuming the token releases the one-time product so it can be bought again. A null token is
     * only logged and the callback is never called.
     */
    public void completePurchase(Purchase purchase, CompleteCallback callback) {

        String purchaseToken = purchase.getPurchaseToken();

        if (purchaseToken == null) {
            Log.w(TAG, "Purchase token must be set");
            return;
        }

        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                if(billingResult.getResponseCode() == 0){
                    callback.success(billingResult, purchaseToken);
                }
                else
                {
                    callback.faild(billingResult);
                }
            }
        });
    }

    /**
     * An already-ready client calls connected synchronously. Otherwise the result arrives
     * asynchronously, and a later service disconnect reports error -1 to the same cb, even after
     * connected has been called.
     */
    public void connect(ConnectCallback cb)
    {
        if(isConnected())
        {
            cb.connected();
            return;
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if(billingResult.getResponseCode() == 0){
                    cb.connected();
                }
                else
                {
                    cb.error(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                cb.error(-1, "billing service disconnected");
            }
        });
    }

    /**
     * Queries owned one-time ("inapp") purchases asynchronously. A client that cannot query
     * reports its error result with an empty list to the listener.
     */
    public void getRemainingPurchase(PurchasesResponseListener listener) {

        // Only INAPP purchases are listed, matching the product type used by queryItem.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), listener);

    }


    /**
     * The builder is created before the context check, and pending purchases are enabled for
     * one-time products.
     */
    public void init(){
        Context context = this.context;
        BillingClient.Builder builder = BillingClient.newBuilder(context);

        builder.setListener(this);

        builder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build());

        // With a null context no client is built, so billingClient remains null.
        if (context == null) {
            Log.w(TAG, "Please provide a valid Context.");
            return;
        }

        BillingClient client = builder.build();

        billingClient = client;
    }

    public boolean isConnected(){
        boolean isReady = billingClient.isReady();
        return isReady;
    }


    /**
     * Only code 0 with a non-null list counts as success; any other code, including a user cancel,
     * goes to faild on the callback stored by startPurchase.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> list) {

        int code = billingResult.getResponseCode();

        if (code == 0
                && list != null) {

            if(billingCallback == null)
            {
                return;
            }

            billingCallback.success(billingResult, list);
        } else {

            if(billingCallback == null)
            {
                return;
            }

            billingCallback.faild(billingResult);
        }
    }

    /**
     * Queries a single INAPP product. A null id is logged and returns without calling cb, so the
     * caller gets no result.
     */
    public void queryItem(String googlePlayItemItemId, QueryItemListCallback cb){

        QueryProductDetailsParams.Product.Builder billingParams = QueryProductDetailsParams.Product.newBuilder().setProductType(BillingClient.ProductType.INAPP);
        billingParams.setProductId(googlePlayItemItemId);

        if(googlePlayItemItemId == null)
        {
            Log.w(TAG, "Product id must be provided.");
            return;
        }

        List<QueryProductDetailsParams.Product> productList = List.of(billingParams.build());

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult productDetailsResult) {

                if(billingResult.getResponseCode() == 0) {
                    List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();
                    // An OK response with no product details is still reported as failure, so
                    // success always carries at least one entry.
                    if(productDetailsList == null || productDetailsList.isEmpty()){
                        cb.faild(billingResult);
                        return;
                    }

                    cb.success(billingResult, productDetailsList);
                }
                else{
                    cb.faild(billingResult);
                    return;
                }
            }
        });

        return;
    }



    /**
     * Returns true only when the purchase screen launched; the purchase outcome comes later
     * through onPurchasesUpdated. The offer token from the one-time offer details is attached when
     * present.
     */
    public boolean startPurchase(Activity activity, ProductDetails productDetails, BillingCallback billingCallback){

        ProductDetailsParams.Builder paramsBuilder = ProductDetailsParams.newBuilder();
        paramsBuilder.setProductDetails(productDetails);

        if (productDetails.getOneTimePurchaseOfferDetails() != null) {
            String offerToken = productDetails.getOneTimePurchaseOfferDetails().getOfferToken();
            if (offerToken != null) {
                paramsBuilder.setOfferToken(offerToken);
            }
        }

        if (productDetails == null) {
            Log.e(TAG, "ProductDetails is required for constructing ProductDetailsParams.");
            return false;
        }

        List<ProductDetailsParams> productDetailsParamsList = List.of(paramsBuilder.build());

        // The list is copied into an ArrayList before each element is checked and it is handed to
        // the flow builder.
        List<ProductDetailsParams> paramsList = new ArrayList<>(productDetailsParamsList);
        boolean empty = paramsList.isEmpty();
        if (!empty) {
            int n = paramsList.size();
            for(int i = 0; i < n; ++i) {
                ProductDetailsParams productDetailsParams = (ProductDetailsParams)paramsList.get(i);
                if (productDetailsParams == null) {
                    Log.w(TAG, "ProductDetailsParams cannot be null.");
                    return false;
                }
            }

            BillingFlowParams.Builder paramsBuilder2 = BillingFlowParams.newBuilder();
            // No old purchase or external transaction id is given here.
            paramsBuilder2.setProductDetailsParamsList(paramsList);
            // Stored before launching, so any update the flow delivers goes to this callback
            // rather than one from an earlier purchase.
            this.billingCallback = billingCallback;
            BillingResult billingResult = billingClient.launchBillingFlow(activity, paramsBuilder2.build());
            if(billingResult.getResponseCode() == 0){
                return true;
            }

            return false;
        } else {
            Log.w(TAG, "Details of the products must be provided.");
            return false;
        }
    }




}
