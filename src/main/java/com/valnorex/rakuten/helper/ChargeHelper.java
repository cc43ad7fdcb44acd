/*
 * Sends a Google Play purchase to the app server for saving. createChargeParam pulls the fields
 * the server needs from the purchase's original JSON. charge form-encodes them into an
 * asynchronous POST. ChargeHelper$1 receives the reply, parses it with this object's gson, and
 * reports to the given callback.
 */
package com.valnorex.rakuten.helper;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.URLs;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ChargeHelper {
    private static final String TAG = "##ChargeHelper";

    /**
     * Package-private so that ChargeHelper$1 can parse replies with it.
     */
    final Gson gson = new Gson();

    private Map<String, String> createChargeParam(String user_id, Purchase purchase, String is_pending) {
        Map<String, String> purchase_data = new HashMap<>();
        purchase_data.put("user_id", user_id);
        purchase_data.put("receipt", purchase.getOriginalJson());
        // Maps the Base64 signature's '+' and '/' to '-' and '_', the URL-safe alphabet.
        purchase_data.put("signature", purchase.getSignature().replace("+", "-").replace("/", "_"));
        JSONObject p;
        try {
            p = new JSONObject(purchase.getOriginalJson());
        } catch (JSONException e) {
            // Malformed receipt JSON becomes an unchecked exception thrown to the caller of
            // charge.
            throw new IllegalStateException(e);
        }
        // Uses "token" when present, else "purchaseToken", else "".
        purchase_data.put("token", p.optString("token", p.optString("purchaseToken")));
        List<String> productIds = new ArrayList<>();
        if (p.has("productIds")) {
            JSONArray productIdsJsonArray = p.optJSONArray("productIds");
            if (productIdsJsonArray != null) {
                for (int i = 0; i < productIdsJsonArray.length(); ++i) {
                    productIds.add(productIdsJsonArray.optString(i));
                }
            }
        } else if (p.has("productId")) {
            productIds.add(p.optString("productId"));
        }
        // Precondition: the receipt has a non-empty productIds array or a productId, otherwise
        // get(0) throws IndexOutOfBoundsException. Only the first product id is sent.
        purchase_data.put("product_id", productIds.get(0));
        String orderId = p.optString("orderId");
        // An empty order id is sent as "" (a null value cannot be form-encoded).
        purchase_data.put("order_id", TextUtils.isEmpty(orderId) ? "" : orderId);
        // A missing purchaseTime is sent as "0".
        purchase_data.put("time", String.valueOf(p.optLong("purchaseTime")));
        purchase_data.put("package_name", p.optString("packageName"));
        // String.valueOf on a null is_pending sends the text "null".
        purchase_data.put("is_pending", String.valueOf(is_pending));

        return purchase_data;
    }

    public void charge(String user_id, Purchase purchase, String is_pending, ChargeHelperCallback helperCallback) {
        Map<String, String> params = createChargeParam(user_id, purchase, is_pending);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String name = entry.getKey();
            String value = entry.getValue();
        }

        FormBody.Builder formBuilder = new FormBody.Builder();

        // HashMap iteration order is unspecified, so the form fields may be sent in any order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String name = entry.getKey();
            String value = entry.getValue();
            String encodeK = name;
            String encodeV = value;

            // FormBody.Builder form-encodes each key and value.
            formBuilder.add(encodeK, encodeV);

        }

        FormBody body = formBuilder.build();
        String url = Constants.WEBVIEW_HOST + URLs.URL_SAVE_PURCHASE_GOOGLEPLAY.getValue();
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.method("POST", body);
        Request httpRequest = builder.build();

        OkHttpClient client = MyApplication.getInstance().getOkHttpClient();
        Call spiceRequest = client.newCall(httpRequest);

        // Enqueues the call on OkHttp's dispatcher, so charge returns at once and the result
        // reaches helperCallback later.
        spiceRequest.enqueue(new ChargeHelper$1( this,helperCallback));
    }

    /**
     * These values match the result codes handled in ChargeHelper$1: 200, 301, 302, -98 and -99.
     */
    private static final int SUCCESS = 200;
    private static final int NEED_RETRY = 300;
    private static final int NEED_RETRY_PENDING = 301;
    private static final int CANCELED = 302;
    private static final int UNKNOWN_RESPONSE = -98;
    private static final int NETWORK_ERROR = -99;

    public interface ChargeHelperCallback {
        void success();

        /**
         * result is the server's code, or a negative code for local failures such as a network
         * error or an HTTP error status.
         */
        void error(int result, String message);
    }
}
