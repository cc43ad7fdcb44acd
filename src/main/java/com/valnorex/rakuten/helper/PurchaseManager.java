package com.valnorex.rakuten.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.zzbs;
import com.google.android.gms.internal.play_billing.zzic;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;

import billingquery.QueryPurchasesCallable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import billinglog.BillingLog;

import org.json.JSONObject;

import billing.BillingClient;
import billing.BillingClientImpl;
import billing.BillingClientImplWrapper;
import billing.BillingClientStateListener;
import billing.BillingResult;
import billing.ConsumeResponseListener;
import billing.ProductDetails;
import billing.ProductDetailsParams;
import billing.ProductDetailsResponseListener;
import billing.ProductDetailsResult;
import billing.PurchasesResponseListener;
import billing.PurchasesUpdatedListener;
import billing.QueryProduct;
import billing.QueryProductDetailsParams;

import billingparams.BillingParams;
import com.bumptech.glide.k_2;
import purchaseparams.PendingPurchasesParams;
import productparams.ProductDetailsParamsBuilder;
import billingtask.BillingTask;

/**
 * Owns one billing client created in init(). Purchase updates come back to this object and are
 * forwarded to the callback from the latest startPurchase.
 */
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

    public interface CheckIncompletePurcheseCallback{
        void busy();
        void none();
        void exist(List<Purchase> purchases);
        void error(int code, String msg);
    }

    private Context context;
    private BillingClient billingClient;
    private BillingCallback billingCallback;

    /**
     * Set while an incomplete-purchase check is in flight. It is cleared only by the query
     * response or a connection error.
     */
    private boolean isBusyIncompletePurchese = false;


    private PurchaseManager(){}

    public static PurchaseManager CreatePurchaseManager(Context context) {
        PurchaseManager manager = new PurchaseManager();
        manager.context = context;
        manager.init();
        return manager;
    }

    /**
     * A second call made while the flag is set gets busy() and starts nothing. The flag stays set
     * until one of the callbacks below runs.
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
                        // Only the list is inspected, not billingResult, so an empty list yields
                        // none() whatever the response code.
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

    public void closeConnection(){
        billingClient.endConnection();
    }

    public void completePurchase(Purchase purchase, CompleteCallback callback) {

        // The token is read from the purchase JSON, preferring "token" and falling back to
        // "purchaseToken".
        JSONObject json = purchase.c;
        String purchaseToken = json.optString("token", json.optString("purchaseToken"));

        if (purchaseToken == null) {
            BillingLog.logWarning("Purchase token must be set");
            return;
        }

        // Consuming finishes a one-time purchase so the product can be bought again. Only response
        // code 0 counts as success.
        BillingParams consumeParams = new BillingParams(4);
        consumeParams.purchaseToken = purchaseToken;
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                if(billingResult.responseCode == 0){
                    callback.success(billingResult, purchaseToken);
                }
                else
                {
                    callback.faild(billingResult);
                }
            }
        });
    }

    public void connect(ConnectCallback cb)
    {
        // When already ready, connected() runs synchronously on the caller's thread and no new
        // connection is started.
        if(isConnected())
        {
            cb.connected();
            return;
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if(billingResult.responseCode == 0){
                    cb.connected();
                }
                else
                {
                    cb.error(billingResult.responseCode, billingResult.debugMessage);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost service connection is reported as error code -1 through the same
                // callback.
                cb.error(-1, "billing service disconnected");
            }
        });
    }

    /**
     * Queries owned purchases asynchronously with a 30000 ms timeout. The cast holds because init
     * only ever stores a BillingClientImpl or BillingClientImplWrapper.
     */
    public void getRemainingPurchase(PurchasesResponseListener listener) {

        BillingClientImpl betterImpl = (BillingClientImpl)billingClient;

        // The query could not be scheduled, so an unusable result is reported to the listener.
        if (BillingClientImpl.executeAsync(new QueryPurchasesCallable(betterImpl, listener), 30000L, new BillingTask(26, betterImpl, listener), betterImpl.getUiThreadHandler(), betterImpl.getExecutor()) == null) {
            BillingResult error = betterImpl.getUnusableResult();
            betterImpl.reportError(zzic.MISSING_RESULT_FROM_EXECUTE_ASYNC, 9, error);
            com.google.android.gms.internal.play_billing.e_2 emptyList = zzbs.c;
            listener.onQueryPurchasesResponse(error, com.google.android.gms.internal.play_billing.h_2.f);
        }

    }


    /**
     * Any early return leaves billingClient null. Every other method then throws
     * NullPointerException.
     */
    public void init(){
        Context context = this.context;
        androidx.emoji2.text.f_2 builder = new androidx.emoji2.text.f_2(context);

        builder.c = this;

        builder.a = new PendingPurchasesParams(27);

        if (context == null) {
            BillingLog.logWarning("Please provide a valid Context.");
            return;
        }
        if ((PurchaseManager) builder.c == null) {
            BillingLog.logWarning("Please provide a valid listener for purchases updates.");
            return;
        }
        if ((PendingPurchasesParams) builder.a == null) {
            BillingLog.logWarning("Pending purchases for one-time products must be supported.");
            return;
        }

        PurchaseManager listener = (PurchaseManager) builder.c;
        PendingPurchasesParams pendingPurchasesParams = (PendingPurchasesParams) builder.a;
        BillingClientImpl client;
        if (listener != null) {
            // builder.a() selects the wrapper or the plain implementation. Both are kept as
            // BillingClientImpl, which isConnected and getRemainingPurchase depend on.
            client = builder.a() ? new BillingClientImplWrapper(pendingPurchasesParams, context, listener, builder) : new BillingClientImpl(pendingPurchasesParams, context, listener, builder);
        } else {
            client = builder.a() ? new BillingClientImplWrapper(pendingPurchasesParams, context, builder) : new BillingClientImpl(pendingPurchasesParams, context, builder);
        }

        billingClient = client;
    }

    /**
     * Requires init to have built a client.
     */
    public boolean isConnected(){
        BillingClientImpl betterImpl = (BillingClientImpl)billingClient;

        boolean isReady = betterImpl.isReady();
        return isReady;
    }


    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> list) {

        int code = billingResult.responseCode;

        // Success needs code 0 and a non-null list. Anything else, including 0 with a null list,
        // goes to faild. Updates arriving before any startPurchase are dropped.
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

    public void queryItem(String googlePlayItemItemId, QueryItemListCallback cb){

        BillingParams billingParams = new BillingParams(5);
        billingParams.purchaseToken = googlePlayItemItemId;

        // A null id returns without calling cb, so the caller gets no response at all.
        if(googlePlayItemItemId == null)
        {
            BillingLog.logWarning("Product id must be provided.");
            return;
        }

        ImmutableList productList = ImmutableList.of(new QueryProduct(billingParams));

        QueryProductDetailsParams paramsBuilder = new QueryProductDetailsParams();
        List<QueryProduct> productList2 = productList;
        if (productList2 == null || productList2.isEmpty()) {
            BillingLog.logWarning("Product list cannot be empty.");
            return;
        }
        // Every entry adds the same type "inapp". The set never exceeds one element, so the
        // same-type check below passes for this list.
        HashSet<String> productIds = new HashSet<>();
        Iterator it = productList2.iterator();
        while (it.hasNext()) {
            ((QueryProduct) it.next()).getClass();
            productIds.add("inapp");
        }
        if (productIds.size() <= 1) {
            paramsBuilder.productList = zzbs.p(productList2);
            if (paramsBuilder.productList == null) {
                BillingLog.logWarning("Product list must be set to a non empty list.");
                return;
            }

            QueryProductDetailsParams params = new QueryProductDetailsParams();
            params.productList = paramsBuilder.productList;
            billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull ProductDetailsResult productDetailsResult) {

                    // Success requires response 0 and at least one detail. An empty result is
                    // reported through faild with the OK result.
                    if(billingResult.responseCode == 0) {
                        List<ProductDetails> productDetailsList = productDetailsResult.productDetailsList;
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
        BillingLog.logWarning("All products should be of the same product type.");
    }



    /**
     * Returns true only when the billing flow launched with code 0. The purchase outcome arrives
     * later in onPurchasesUpdated.
     */
    public boolean startPurchase(Activity activity, ProductDetails productDetails, BillingCallback billingCallback){

        ProductDetailsParamsBuilder paramsBuilder = new ProductDetailsParamsBuilder(10, false);
        paramsBuilder.productDetails = productDetails;

        // The offer token is copied only when offer details and a token both exist.
        if (productDetails.getOfferDetails() != null) {
            String offerToken = productDetails.getOfferDetails().offerToken;
            if (offerToken != null) {
                paramsBuilder.offerToken = offerToken;
            }
        }

        if (paramsBuilder.productDetails == null) {
            BillingLog.logError("ProductDetails is required for constructing ProductDetailsParams.");
            return false;
        }

        List<ProductDetailsParams> productDetailsParamsList = ImmutableList.of(new ProductDetailsParams(paramsBuilder));

        List<ProductDetailsParams> paramsList = new ArrayList<>(productDetailsParamsList);
        boolean empty = paramsList.isEmpty();
        if (!empty) {
            int n = paramsList.size();
            for(int i = 0; i < n; ++i) {
                ProductDetailsParams productDetailsParams = (ProductDetailsParams)paramsList.get(i);
                if (productDetailsParams == null) {
                    BillingLog.logWarning("ProductDetailsParams cannot be null.");
                    return false;
                }
            }

            k_2 paramsBuilder2 = new k_2();
            paramsBuilder2.b = !empty && !((ProductDetailsParams)paramsList.get(0)).productDetails.parsedJson.optString("packageName").isEmpty();
            // No old purchase or external transaction id is given here.
            boolean hasOldSkuInfo = true;
            boolean oldTokenEmpty = TextUtils.isEmpty((CharSequence)null);
            if (oldTokenEmpty && TextUtils.isEmpty((CharSequence)null)) {
                hasOldSkuInfo = false;
            }
            boolean externalIdEmpty = TextUtils.isEmpty((CharSequence)null);
            if (hasOldSkuInfo && !externalIdEmpty) {
                BillingLog.logWarning("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                return false;
            } else {

                paramsBuilder2.c = new PendingPurchasesParams(26);
                paramsBuilder2.e = new ArrayList<>();
                paramsBuilder2.d = zzbs.p(paramsList);
                // Set before launching so that updates produced by this flow find it. A later
                // startPurchase replaces it, redirecting any outstanding results.
                this.billingCallback = billingCallback;
                BillingResult billingResult = billingClient.launchBillingFlow(activity, paramsBuilder2);
                if(billingResult.responseCode == 0){
                    return true;
                }

                return false;
            }
        } else {
            BillingLog.logWarning("Details of the products must be provided.");
            return false;
        }
    }




}
