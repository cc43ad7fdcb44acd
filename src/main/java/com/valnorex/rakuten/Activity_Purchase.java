/*
 * Drives one in-app purchase through Google Play Billing and records it with the server before
 * completing it with the billing client. onCreate checks for a login and a nonzero user id,
 * connects the PurchaseManager, and first looks for purchases still held. If some are held, the
 * user is asked to settle those; if none are, the product id from the intent is bought. Each
 * resulting purchase list is kept in processingPurchasesList and worked off from its head:
 * chargePurchase sends the head to ChargeHelper, consumePurchase completes it, and
 * compleatePurchase removes it and moves to the next. Dialogs appear only while isActive is true.
 */
package com.valnorex.rakuten;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.valnorex.rakuten.dialog.SimpleDialogWrapper;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.helper.ChargeHelper;
import com.valnorex.rakuten.helper.PurchaseManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

public class Activity_Purchase extends Activity_Base {

    /**
     * Set in onCreate and onResume, cleared in onStop and onDestroy. While it is false, both
     * dialog helpers drop their request, so a billing callback that arrives while the screen is
     * stopped shows nothing and its ok() handler never runs.
     */
    private boolean isActive = false;
    /**
     * Purchases still to be recorded, head first. It is set by savePurchaseResult and shrunk by
     * compleatePurchase and closeCancelPurchase. It holds the same list object the billing
     * callback passed in, so remove(0) changes that list.
     */
    private List<Purchase> processingPurchasesList = null;

    TextView tvMessage;

    PurchaseManager purchaseManager;
    ChargeHelper chargeHelper;

    /**
     * Makes savePurchaseResult ignore a second list while one is being charged. savePurchaseResult
     * sets it; closePurchase and startPurchase clear it.
     */
    private boolean isSavingBusy = false;
    /**
     * Intent extra key for the product id to buy; onCreate reads it.
     */
    public static final String PURCHASE_ITEM_ID_KEY = "PURCHASE_ITEM_ID_KEY";

    /**
     * Opens this screen for a product id. A null or empty id means a new purchase is never
     * started; only purchases that are still held get settled.
     */
    public static void  startPurchaseActivity(Activity activity , String purchaseItemId){
        Intent startIntent = new Intent(activity,Activity_Purchase.class);
        startIntent.putExtra(PURCHASE_ITEM_ID_KEY,purchaseItemId);
        activity.startActivity(startIntent);
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purchase);
        isActive = true;
        isSavingBusy = false;
        purchaseManager = MyApplication.getInstance().getPurchaseManager();
        purchaseManager.init();
        chargeHelper = new ChargeHelper();

        tvMessage = findViewById(R.id.tvMessage);
        printMessage("");

        final String purcaseItemId = getIntent().getStringExtra(PURCHASE_ITEM_ID_KEY);

        // Both precondition failures are packed into one number: 1 for no login and 4 for a user
        // id of 0. A value of 5 means both failed, and the dialog text shows which.
        int errCode = 0;
        if (!MyApplication.getInstance().getGlobalData().isLogin()){
            errCode++;
        }

        if (globals.prefs.getUserId() == 0){
            errCode+=4;
        }

        if (errCode > 0){
            String message = MLString.localized("#not_start_purchase") + "\ncode=" + errCode;
            openMessageDialog(MLString.localized("#error"), MLString.localized("#close"), message, new SimpleDialogWrapper.DialogMessageCallback() {
                @Override
                public void ok() {
                    closePurchase();
                }
            });
            return;
        }

        processingPurchasesList = null;
        // Everything after the connect runs in callbacks. The dialog and message helpers post
        // their view work through runUiThred instead of touching views here.
        purchaseManager.connect(new PurchaseManager.ConnectCallback() {
            @Override
            public void connected() {
                // With an empty list, the requested product is bought. With purchases still held,
                // those are settled after confirmation, and the requested id is not bought in this
                // run.
                purchaseManager.getRemainingPurchase(new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult e_2, @NonNull List<Purchase> list) {
                        if (list.isEmpty()){
                            if (TextUtils.isEmpty(purcaseItemId)){
                                return;
                            }

                            startPurchase(purcaseItemId);
                            return;
                        }


                        openMessageDialog(MLString.localized("#dialog_confirm"), MLString.localized("#dialog_confirm"), MLString.localized("#continue_purchase"), new SimpleDialogWrapper.DialogMessageCallback() {
                            @Override
                            public void ok() {
                                // A fresh connect is requested after the user confirms, and
                                // savePurchaseResult runs only from its connected callback.
                                purchaseManager.connect(new PurchaseManager.ConnectCallback() {
                                    @Override
                                    public void connected() {
                                        savePurchaseResult(list);
                                    }

                                    @Override
                                    public void error(int code, String message) {
                                        String errorMessage = MLString.localized("#faild_connect_google_play_store") +"\ncode=" + code + "\n" + message;
                                        openMessageDialog(MLString.localized("#error"), MLString.localized("#close"), errorMessage, new SimpleDialogWrapper.DialogMessageCallback() {
                                            @Override
                                            public void ok() {
                                                closePurchase();
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }

            @Override
            public void error(int code, String message) {
                String errorMessage = MLString.localized("#faild_connect_google_play_store") +"\ncode=" + code + "\n" + message;
                openMessageDialog(MLString.localized("#error"), MLString.localized("#close"), errorMessage, new SimpleDialogWrapper.DialogMessageCallback() {
                    @Override
                    public void ok() {
                        closePurchase();
                    }
                });
            }
        });
    }

    /**
     * Closes the billing connection that onCreate connected. With isActive now false, any later
     * billing callback shows no dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        isActive = false;
        purchaseManager.closeConnection();
    }

    /**
     * Dialogs requested while stopped are dropped, not queued. onResume re-enables dialogs but
     * does not replay the dropped ones.
     */
    @Override
    public void onStop() {
        super.onStop();

        isActive = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        isActive = true;

    }

    /**
     * Single exit from the flow: it resets the busy flag and finishes. The billing connection is
     * left to onDestroy.
     */
    private void closePurchase(){
        isSavingBusy = false;
        finish();
    }

    /**
     * Looks up the product and then launches the billing flow for it. The Crashlytics custom keys
     * attach the billing state and item id to any later crash report. A false return from
     * purchaseManager.startPurchase is shown the same way as a missing product.
     */
    private void startPurchase(String id){
        printMessage(MLString.localized("#dialog_purchaseing"));
        isSavingBusy = false;
        FirebaseCrashlytics.getInstance().setCustomKey("BillState", "biling");
        FirebaseCrashlytics.getInstance().setCustomKey("BillItem", id);
        purchaseManager.queryItem(id, new PurchaseManager.QueryItemListCallback() {
            @Override
            public void faild(BillingResult billingResult) {
                openMessageDialog(MLString.localized("#error"), MLString.localized("#close"), MLString.localized("#no_product"), new SimpleDialogWrapper.DialogMessageCallback() {
                    @Override
                    public void ok() {
                        closePurchase();
                    }
                });
            }

            @Override
            public void success(BillingResult billingResult, List<ProductDetails> list) {
                    // Only the first product detail is used. The success list must hold at least
                    // one entry, because get(0) on an empty list throws.
                    ProductDetails item = list.get(0);
                    if (!purchaseManager.startPurchase(Activity_Purchase.this, item, new PurchaseManager.BillingCallback() {
                        @Override
                        public void faild(BillingResult billingResult) {
                            openMessageDialog(MLString.localized("#error"), MLString.localized("#close"), MLString.localized("#faild_purchase") + "\ncode =" + billingResult.getResponseCode() + "\n" + billingResult.getDebugMessage(), new SimpleDialogWrapper.DialogMessageCallback() {
                                @Override
                                public void ok() {
                                    closePurchase();
                                }
                            });
                        }

                        @Override
                        public void success(BillingResult billingResult, List<Purchase> list) {
                            // Purchases returned by the flow take the same save path as purchases
                            // that were still held.
                            savePurchaseResult(list);
                        }
                    })){
                        openMessageDialog(MLString.localized("#error"), MLString.localized("#close"), MLString.localized("#no_product"), new SimpleDialogWrapper.DialogMessageCallback() {
                            @Override
                            public void ok() {
                                closePurchase();
                            }
                        });
                        return;
                    }
            }
        });
    }


    /**
     * Returns at once while busy, so a repeated success callback cannot start a second charge. An
     * empty list skips charging: compleatePurchase has nothing to remove, and the ok() of its
     * completion dialog closes the screen because the list is empty.
     */
    private void savePurchaseResult(List<Purchase> list){
        if (isSavingBusy){
            return;
        }

        if (list.size() < 1){
            processingPurchasesList = list;
            compleatePurchase();
            return;
        }

        isSavingBusy = true;

        list.size();
        
        processingPurchasesList = list;

        chargePurchase();
    }

    /**
     * Records the head purchase with the server for the stored user id. The head stays in the list
     * until compleatePurchase removes it, so a retry after an error charges that same purchase
     * again.
     */
    private void chargePurchase(){
        printMessage(MLString.localized("#saving"));
        final Purchase purchase = processingPurchasesList.get(0);
        // raw purchase JSON state 4 is reported as PurchaseState.PENDING
        int purchaseState = purchase.getPurchaseState();
        // A pending purchase is neither sent to the server nor completed; the screen just closes.
        if (purchaseState == Purchase.PurchaseState.PENDING){
            String message = MLString.localized("#pending_purchase");
            openMessageDialog(MLString.localized("#dialog_confirm"), MLString.localized("#close"), message, new SimpleDialogWrapper.DialogMessageCallback() {
                @Override
                public void ok() {
                    closePurchase();
                }
            });
            return;
        }

        chargeHelper.charge(String.valueOf(globals.prefs.getUserId()), purchase,"0",new ChargeHelper.ChargeHelperCallback() {
            @Override
            public void error(int errorCode, String message) {
                // Code 301 shows the pending message and closes without completing the purchase.
                // Code 302 shows the cancel message and then completes the purchase before
                // closing. Any other code offers a retry of the same charge, or close.
                if (errorCode == 301){
                    String messageCanlcel =  MLString.localized("#pending_purchase") + "\ncode=" + errorCode;
                    openMessageDialog(MLString.localized("#dialog_confirm"), MLString.localized("#close"), messageCanlcel, new SimpleDialogWrapper.DialogMessageCallback() {
                        @Override
                        public void ok() {
                            closePurchase();
                        }
                    });
                    return;
                }

                if (errorCode == 302){
                    String messageCanlcel =  MLString.localized("#cancel_purchase") + "\ncode=" + errorCode;
                    openMessageDialog(MLString.localized("#error"), MLString.localized("#close"), messageCanlcel, new SimpleDialogWrapper.DialogMessageCallback() {
                        @Override
                        public void ok() {
                            closeCancelPurchase();
                        }
                    });
                    return;
                }

                openOkCancelDialog(MLString.localized("#error"), MLString.localized("#dialog_retry"), MLString.localized("#close"), message, new SimpleDialogWrapper.DialogOkCancelCallback() {
                    @Override
                    public void cancel() {
                        closePurchase();
                    }

                    @Override
                    public void ok() {
                        chargePurchase();
                    }
                });
            }

            @Override
            public void success() {
                // The purchase is completed with the billing client only after the server has
                // accepted the charge.
                consumePurchase();
            }

        });
    }

    /**
     * Used after a 302 rejection. It completes the head purchase and closes whether or not
     * completion succeeds, dropping the head in both cases. With no list, or an empty one, it just
     * closes.
     */
    private void closeCancelPurchase(){
        if (processingPurchasesList != null && processingPurchasesList.size() >= 1){
            purchaseManager.completePurchase(processingPurchasesList.get(0), new PurchaseManager.CompleteCallback() {
                @Override
                public void success(BillingResult e_2, String s) {
                    if (!processingPurchasesList.isEmpty()){
                        processingPurchasesList.remove(0);
                    }

                    closePurchase();
                }

                @Override
                public void faild(BillingResult e_2) {
                    if (!processingPurchasesList.isEmpty()){
                        processingPurchasesList.remove(0);
                    }
                    closePurchase();
                }
            });

            return;
        }

        closePurchase();
    }

    /**
     * Completes the head purchase after a successful charge. On failure, retry repeats only the
     * completion, not the charge, because the head is still in the list. With no list or an empty
     * list it goes straight to compleatePurchase.
     */
    private void consumePurchase(){
        if (processingPurchasesList != null && processingPurchasesList.size() >= 1){
            purchaseManager.completePurchase(processingPurchasesList.get(0), new PurchaseManager.CompleteCallback() {
                @Override
                public void success(BillingResult e_2, String s) {
                    compleatePurchase();
                }

                @Override
                public void faild(BillingResult e_2) {
                    String message = MLString.localized("#faild_purchase") + "\ncode=" + e_2.getResponseCode() + "\n" + e_2.getDebugMessage();
                    openOkCancelDialog(MLString.localized("#error"), MLString.localized("#dialog_retry"), MLString.localized("#close"), message, new SimpleDialogWrapper.DialogOkCancelCallback() {
                        @Override
                        public void cancel() {
                            closePurchase();
                        }

                        @Override
                        public void ok() {
                            consumePurchase();
                        }
                    });
                }
            });

            return;
        }

        compleatePurchase();
    }

    /**
     * Removes the finished head and shows one completion dialog per purchase. Its ok() closes the
     * screen or charges the next purchase. For example, with two held purchases A and B: A is
     * charged, completed and removed, leaving 1, and ok() charges B; B is then completed and
     * removed, leaving 0, and ok() closes.
     */
    private void compleatePurchase(){
        printMessage(MLString.localized("#dialog_complete_process_purchase"));

        if (!processingPurchasesList.isEmpty()){
            processingPurchasesList.remove(0);
        }

        openMessageDialog(MLString.localized("#dialog_complete_purchase"), MLString.localized("#close"), MLString.localized("#dialog_complete_purchase"), new SimpleDialogWrapper.DialogMessageCallback() {
            @Override
            public void ok() {
                if (processingPurchasesList.isEmpty()){
                    closePurchase();
                }else {
                    chargePurchase();
                }

            }
        });
    }

    /**
     * When the activity is not active, the request is dropped and the callback never fires.
     * Otherwise the arguments are copied into finals for the anonymous class, and the dialog is
     * posted through runUiThred.
     */
    private void openMessageDialog(String title, String okButtonText, String message, SimpleDialogWrapper.DialogMessageCallback callback){
        if (!isActive){
            return;
        }

        final Activity_Purchase context = this;
        final SimpleDialogWrapper.DialogMessageCallback cb = callback;
        final String t = title;
        final String okTxt = okButtonText;
        final String msg = message;
        runUiThred(new UiThreadRunCallback() {
            @Override
            public void start() {
                SimpleDialogWrapper.openMessageDialog(context,t,okTxt,msg, cb);
            }
        });
    }

    /**
     * Same drop-when-inactive rule as openMessageDialog, but with both a confirm button and a
     * cancel button.
     */
    private  void openOkCancelDialog(String title, String okButtonText, String cancelButtonText, String message, SimpleDialogWrapper.DialogOkCancelCallback callback){
        if (!isActive){
            return;
        }

        final Activity_Purchase context = this;
        final SimpleDialogWrapper.DialogOkCancelCallback cb = callback;
        final String t = title;
        final String okTxt = okButtonText;
        final String cTxt = cancelButtonText;
        final String msg = message;
        runUiThred(new UiThreadRunCallback() {
            @Override
            public void start() {
                SimpleDialogWrapper.openOkCancelDialog(context,t, okTxt,cTxt,msg,cb);
            }
        });
    }

    /**
     * Updates the status text through runUiThred, so billing callbacks can call it directly.
     */
    private void printMessage(String text){
        final String msg = text;
        runUiThred(new UiThreadRunCallback() {
            @Override
            public void start() {
                tvMessage.setText(msg);
            }
        });
    }
}
