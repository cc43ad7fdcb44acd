/*
 * Sends form-encoded POST requests to the API server on a new thread for each call, and hands the
 * results to an HttpCallback on the main thread through one shared Handler. The request is built
 * on the caller's thread. The worker thread executes it, reads the body, and sorts the outcome
 * into timeout, failure or finish.
 */
package com.valnorex.rakuten.global;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.valnorex.rakuten.JsonParse.ResponseBase;
import com.valnorex.rakuten.utils.RequestHttpThread;
import com.valnorex.rakuten.utils.UtilLog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * APIサーバーとの通信。
 * リクエストはワーカースレッドで送り(POST フォーム)、結果はメインスレッドで HttpCallback に返す。
 * 結果コードが Values.isSuccessHttp なら onHttpFinished、それ以外は onHttpFailed。
 */
public class Connects {

    public interface HttpCallback {
        void onHttpFinished(URLs url, ResponseBase responseBase, String json);

        void onHttpTimeout(URLs url, String message);

        void onHttpFailed(URLs url, String message, String resultCode, ResponseBase responseBase);
    }

    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whichever thread called
     * getDataBackground.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Constants.HOST(呼び出し時点の値)へ送る
     */
    public void getDataBackground(Activity activity, URLs url, Map<String, ?> params, boolean b1, boolean b2, boolean b3, HttpCallback callback) {
        getDataBackground(activity, Constants.HOST, url, params, b1, b2, b3, callback);
    }

    /**
     * 指定したホストへ送る
     */
    public void getDataBackground(Activity activity, String host, URLs url, Map<String, ?> params, boolean b1, boolean b2, boolean b3, HttpCallback callback) {
        // The path is appended directly to host with no separator added, so any slash between them
        // has to come from host or the path.
        final String requestUrl = host + url.getValue();

        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Entries with a null key or value are dropped; other values are sent as
                // String.valueOf, so an Integer 5 is sent as "5".
                if (entry.getKey() == null || entry.getValue() == null) continue;
                form.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        final Request request = new Request.Builder().url(requestUrl).post(form.build()).build();

        new Thread(() -> {
            OkHttpClient client = RequestHttpThread.getHttpClient();
            String json;
            // Try-with-resources closes the response; the body is read before the status check, so
            // an error response's body is consumed too.
            try (Response response = client.newCall(request).execute()) {
                ResponseBody body = response.body();
                json = body != null ? body.string() : "";
                // A non-2xx HTTP status is reported as a failure with an empty message and code
                // and no ResponseBase, the same way as a network error.
                if (!response.isSuccessful()) {
                    UtilLog.info("HTTP " + response.code() + " : " + requestUrl);
                    postFailed(callback, url, "", "", null);
                    return;
                }
            } catch (InterruptedIOException e) {
                // タイムアウト(Values.TIME_LIMIT)
                UtilLog.info("Timeout : " + requestUrl);
                // The timeout message comes from the language dictionary, not from the exception.
                mainHandler.post(() -> callback.onHttpTimeout(url, MLString.localized("#timeout_error")));
                return;
            } catch (IOException e) {
                // This catch comes after InterruptedIOException because that is a subclass of
                // IOException; any other I/O error is reported as a plain failure.
                UtilLog.info("Network error : " + requestUrl + " " + e.getMessage());
                postFailed(callback, url, "", "", null);
                return;
            }

            // Parsing runs after the response is closed, using the full body text; a body that
            // gives no ResponseBase is a failure with no code.
            ResponseBase responseBase = ResponseBase.createResponseBase(json);
            if (responseBase == null) {
                postFailed(callback, url, "", "", null);
                return;
            }
            // Success depends on the JSON result field, not the HTTP status, so a 2xx response can
            // still reach onHttpFailed with the server's message and its result code as text.
            if (Values.isSuccessHttp(responseBase.result)) {
                mainHandler.post(() -> callback.onHttpFinished(url, responseBase, json));
            } else {
                postFailed(callback, url, responseBase.message, String.valueOf(responseBase.result), responseBase);
            }
        }).start();
    }

    /**
     * Every failure path goes through here, so onHttpFailed runs on the main thread like the other
     * callbacks.
     */
    private void postFailed(HttpCallback callback, URLs url, String message, String resultCode, ResponseBase responseBase) {
        mainHandler.post(() -> callback.onHttpFailed(url, message, resultCode, responseBase));
    }
}
