/*
 * Serves a WebView's browser-side events: it mirrors page load progress on a ProgressBar, shows
 * JavaScript alert and confirm as native dialogs, asks the user before granting geolocation, and
 * opens an image picker for file inputs. The picker spans two calls: onShowFileChooser stores the
 * page's callback and starts the chooser, and the hosting Activity must pass its result to
 * cleanUpOnBackFromFileChooser, which hands the chosen URIs back. The context captured during
 * progress updates is reused later for the geolocation dialog.
 */
package com.valnorex.rakuten.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

public class CCDefaultWebChromeClient extends WebChromeClient {

    private ProgressBar progBar;
    /**
     * Set on each progress update; it stays null until the WebView reports progress at least once.
     */
    private Context webViewContext;
    /**
     * Held between onShowFileChooser and cleanUpOnBackFromFileChooser, and cleared after delivery
     * so the page gets one answer per request.
     */
    private ValueCallback<Uri[]> filePathCallback;

    private File photoFile;
    private WebChromeClient.FileChooserParams fileChooserParams;
    /**
     * Returned as the result when the picker reply carries no URI of its own.
     */
    Uri photoUri;

    public static final int REQUEST_CAMERA_PERMISSION = 1;
    /**
     * The Activity must match this request code in its result handler and forward the result to
     * cleanUpOnBackFromFileChooser.
     */
    public static final int INPUT_FILE_REQUEST_CODE = 2;// ファイル選択のレスポンスで使用

    public CCDefaultWebChromeClient(ProgressBar progBar) {
        this.progBar = progBar;
    }

    public void setProgBar(ProgressBar progBar) {
        this.progBar = progBar;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        if (webView != null) {
            webViewContext = webView.getContext();
        }
        if (progBar != null) {
            progBar.setProgress(newProgress);
        }
        super.onProgressChanged(webView, newProgress);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // WebView内でのalertを許可する場合
        new AlertDialog.Builder(view.getContext()).setMessage(message).setPositiveButton(android.R.string.ok, new WebChromeDialogClickListener(result, 0)).setCancelable(false).create().show();
        // Returning true tells the WebView that the app shows the dialog. Because the dialog
        // cannot be cancelled, the script stays paused until the button resolves the JsResult.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // WebView内でのconfirmダイアログを許可する場合
        new AlertDialog.Builder(view.getContext()).setMessage(message).setPositiveButton(android.R.string.ok, new WebChromeDialogClickListener(result, 1)).setNegativeButton(android.R.string.cancel, new WebChromeDialogClickListener(result, 2)).setCancelable(false).create().show();
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Prefers the WebView context from the last progress update, then the progress bar's
        // context. With neither, the request is denied and the decision is not retained.
        Context context = webViewContext != null ? webViewContext : (progBar != null ? progBar.getContext() : null);
        if (context == null) {
            callback.invoke(origin, false, false);
            return;
        }
        // 位置情報の利用はユーザーの許可を得てから行う
        new AlertDialog.Builder(context)
                .setMessage(origin + " が現在地の使用を求めています")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.invoke(origin, true, false))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.invoke(origin, false, false))
                .setCancelable(false)
                .create()
                .show();
    }

    @Override
    public boolean onShowFileChooser(
            WebView webView, ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        this.filePathCallback = filePathCallback;
        this.fileChooserParams = fileChooserParams;

        Context context = webView.getContext();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,
                fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE);
        Intent chooser = Intent.createChooser(intent, "画像を選択");
        ((Activity) context).startActivityForResult(chooser, INPUT_FILE_REQUEST_CODE);
        // Returning true commits this client to calling filePathCallback later, even when the user
        // cancels.
        return true;
    }


    /**
     * confirmダイアログのOKボタン押下時の処理
     */
    public static void confirmJsResult(JsResult result, DialogInterface dialog, int which) {
        // The dialog and which arguments match a click listener's. confirm() resumes the script,
        // and for a confirm() call it makes that call return true.
        result.confirm();
    }

    /**
     * confirmダイアログのキャンセルボタン押下時の処理
     */
    public static void cancelJsResult(JsResult result, DialogInterface dialog, int which) {
        // cancel() makes the page's confirm() call return false.
        result.cancel();
    }

    /**
     * alertダイアログのOKボタン押下時の処理
     */
    public static void confirmJsAlert(JsResult result, DialogInterface dialog, int which) {
        result.confirm();
    }


    /**
     * WebView上に表示する画像を選択するアプリの戻りの処理
     *
     * @param resultCode アクティビティからの戻りだとするResultコード。
     * @param intent     選択した画像のURIを含むIntent
     */
    public void cleanUpOnBackFromFileChooser(Context context, int resultCode, Intent intent) {
        if (filePathCallback == null)
            return;
        // On cancel or failure, any temp file is removed and null is delivered, which tells the
        // WebView that no file was chosen.
        if (resultCode != Activity.RESULT_OK) {
            deletePhotoFile(context);
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
            return;
        }

        // intentが取得できない場合とデータが含まれない場合の対応
        if (intent != null) {
            Uri resultData = intent.getData();

            final ClipData clipData = intent.getClipData();
            // A multi-select reply lists its files in ClipData, so ClipData is checked before
            // getData(). Three picked images give an array of three URIs in ClipData order.
            if (clipData != null) {
                final int numSelectedFiles = clipData.getItemCount();
                Uri[] results = new Uri[numSelectedFiles];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    results[i] = clipData.getItemAt(i).getUri();
                }
                filePathCallback.onReceiveValue(results);
            } else if (resultData != null) {
                filePathCallback.onReceiveValue(new Uri[]{resultData});
            } else if (photoUri != null) {
                filePathCallback.onReceiveValue(new Uri[]{photoUri});
            } else {
                filePathCallback.onReceiveValue(null);
            }
        } else {
            // Without an intent, only the stored photo URI, if there is one, can be returned.
            filePathCallback.onReceiveValue(photoUri != null ? new Uri[]{photoUri} : null);
        }

        // Clearing the callback here makes a second call return at the null check instead of
        // answering the page twice.
        filePathCallback = null;
    }

    /**
     * 一時ファイルの削除
     */
    public void deletePhotoFile(Context context) {
        // Turns the file into its FileProvider content URI, removes it through the
        // ContentResolver, then forgets it so that a repeat call does nothing.
        if (photoFile != null) {
            ContentResolver contentResolver = context.getContentResolver();
            Uri photoUri = getPhotoUri(context, photoFile);
            contentResolver.delete(photoUri, null, null);
            photoFile = null;
        }
    }

    // FileProviderのパス設定から、ファイルを含むルートを探してcontent URIを作成する
    private Uri getPhotoUri(Context context, File file) {
        // The longest configured root that contains the file is chosen by FileProvider. A file
        // outside every root throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }
}
