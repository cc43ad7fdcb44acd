/*
 * Handles the reply to a purchase-save request and reports it to a ChargeHelperCallback on the
 * main thread. Only a server result of 200 leads to the success path. A non-200 server result is
 * reported with the server's own code. The static helpers build errors for network failure (-99),
 * malformed JSON (-98) and HTTP error status (the negated status). Replies are parsed with the
 * gson of the ChargeHelper that created this object.
 */
package com.valnorex.rakuten.helper;

import android.os.Handler;
import android.os.Looper;

import com.valnorex.rakuten.JsonParse.ResponseBase;
import com.valnorex.rakuten.global.MLString;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

class ChargeHelper$1 implements Callback {
    final ChargeHelper chargeHelper;
    final ChargeHelper.ChargeHelperCallback helperCallback;


    public ChargeHelper$1(ChargeHelper helper, ChargeHelper.ChargeHelperCallback callback) {
        this.chargeHelper = helper;
        this.helperCallback = callback;
    }

    public static void notifyNetworkError(
            ChargeHelper.ChargeHelperCallback callback,
            String errorMessage,
            IOException e) {
        // With errorMessage "msg" and an exception message of "timeout", the text becomes "msg
        // (Network Error: timeout)".
        callback.error(
                -99, // NETWORK_ERROR
                new StringBuilder(errorMessage).append(
                        " (Network Error: ").append(e.getMessage()).append(")")
                        .toString()
        );
    }

    public static void notifyHttpError(
            ChargeHelper.ChargeHelperCallback callback,
            Response response,
            String errorMessage) {
        // Passes the HTTP status code negated as the result code, so that an HTTP 301/302 is not
        // taken for the server's pending (301) or cancelled (302) result.
        callback.error(-response.code(), errorMessage);
    }

    public static void notifyParseError(
            ChargeHelper.ChargeHelperCallback callback,
            JsonSyntaxException e) {
        callback.error(
                -98, // UNKNOWN_RESPONSE
                "JSON解析エラー: " + e.getMessage()
        );
    }

    @Override
    public void onFailure(Call call, IOException e) {
        String text = e.getMessage();

        // The user sees a localized timeout text whatever the exception was; the exception itself
        // is handed to the posted runnable.
        String errorMessage = MLString.localized("#timeout_error");

        if (helperCallback != null) {
            // OkHttp calls this on a background thread, so the work is posted to a Handler on the
            // main looper.
            new Handler(Looper.getMainLooper())
                    .post(new ChargeErrorRunnable(helperCallback, errorMessage, e));
        }

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            ResponseBody responseBody = response.body();
            Objects.requireNonNull(responseBody);
            // string() reads the whole body and closes it, so the body can be read only once.
            // requireNonNull throws NullPointerException when there is no body.
            String jsonResponse = responseBody.string();

            try {
                // Gson returns null for an empty body, which falls into the error branch with code
                // -1 and "Unknown server error".
                ResponseBase result = (ResponseBase) chargeHelper.gson.fromJson(jsonResponse, ResponseBase.class);
                if (result != null && result.result == 200) { // SUCCESS
                    if (helperCallback != null) {
                        new Handler(Looper.getMainLooper()).post(new CallbackRunnable(helperCallback, 1));
                    }
                } else {
                    int resultCode = result != null ? result.result : -1;
                    String message = result != null ? result.message : "Unknown server error";
                    // Picks the text by result code: 301 gives the pending text, 302 the cancel
                    // text, and any other code the save-failure text plus the server message. For
                    // example, 300 with "busy" gives "<failure text>\ncode=300\nbusy".
                    String errorMessage = resultCode == 301 /* NEED_RETRY_PENDING */ ? MLString.localized("#pending_purchase") + "\ncode=" + resultCode
                            : (resultCode == 302 /* CANCELED */ ? MLString.localized("#cancel_purchase") + "\ncode=" + resultCode
                            : MLString.localized("#faild_save_purchase") + "\ncode=" + resultCode + "\n" + message
                    );


                    if (helperCallback != null) {
                        ChargeHelper.ChargeHelperCallback callback = ChargeHelper$1.this.helperCallback;
                        // resultCode and errorMessage are effectively final, so the lambda can
                        // capture them and call error() on the main thread.
                        new Handler(Looper.getMainLooper()).post(() -> callback.error(resultCode, errorMessage));
                    }
                }
            } catch (JsonSyntaxException e2) {
                String token = e2.getMessage();
                if (helperCallback != null) {
                    new Handler(Looper.getMainLooper()).post(new DispatchRunnable(helperCallback, e2, 0));
                }

            }

        } else {
            ResponseBody responseBody = response.body();
            Objects.requireNonNull(responseBody);
            String jsonResponse1 = responseBody.string();
            // The error text carries the status and the raw body. A 500 reply with body "oops"
            // ends in "HTTP Status Code=500\noops".
            String errorMessage = MLString.localized("#faild_save_purchase") + "\nHTTP Status Code="
                    + response.code() + "\n" + jsonResponse1;
            if (helperCallback != null) {
                new Handler(Looper.getMainLooper())
                        .post(new ChargeErrorRunnable(helperCallback, response, errorMessage));
            }
        }
    }
}
