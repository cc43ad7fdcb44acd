/*
 * Base activity that the app's screens extend. onCreate fixes the orientation (landscape on
 * tablets, portrait otherwise), sets up sound and the status bar, and sets the globals and
 * analytics fields that most methods here use, so it must run first. A loading dialog is shown and
 * hidden by posting message 0 or 1 to viewProgressHandler, which only shows it while the activity
 * is between onStart and onPause. Static helpers build login parameters and send one of three
 * login requests (OAuth, simple key, email/password), and a shared callback sends the user to the
 * next screen by result code. Market status, ticker, image loading, purchase checks and analytics
 * events are handled here too, with marketStatus kept in static fields.
 */
package com.valnorex.rakuten;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.valnorex.rakuten.JsonParse.MachineInfo;
import com.valnorex.rakuten.JsonParse.MarketStatus;
import com.valnorex.rakuten.JsonParse.ResponseBase;
import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.OAuth.AppleSignIn;
import com.valnorex.rakuten.Service.SocketNetworkService;
import com.valnorex.rakuten.dialog.DialogNoticeWebpage;
import com.valnorex.rakuten.dialog.Dialog_Alert;
import com.valnorex.rakuten.dialog.SimpleDialogWrapper;
import com.valnorex.rakuten.global.Connects;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.global.SNSLoginType;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.global.Values;
import com.valnorex.rakuten.helper.IntroSettingHelper;
import com.valnorex.rakuten.helper.PurchaseManager;
import com.valnorex.rakuten.helper.SoundHelper;
import com.valnorex.rakuten.helper.WebViewHelper;
import com.valnorex.rakuten.utils.ApiCrypter;
import com.valnorex.rakuten.utils.Infomation;
import com.valnorex.rakuten.utils.LangUtil;
import com.valnorex.rakuten.utils.UtilLog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class Activity_Base extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Dismissed and set to null by dismissViewProgress when it is showing; no code here assigns
     * it.
     */
    public Dialog_Alert alert;
    public static DialogNoticeWebpage popupDialog;
    /**
     * Set from the configuration in onCreate and again in onConfigurationChanged, so subclasses
     * can branch on it without querying resources.
     */
    protected boolean isLandscape = false;
    /**
     * Custom result code, kept apart from Activity.RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_ERR = 2;
    /**
     * Set to true by setMarketStatus when the value actually changes, and cleared by every call to
     * the static getMarketStatus().
     */
    private static boolean isChangeMarketStatus;

    /** 市場状態 */
    private static int marketStatus;

    /**
     * Created by initSound, which onCreate calls; onResume and onPause dereference it without a
     * null check.
     */
    public SoundHelper soundHelper;
    /**
     * Assigned in onCreate; the login, ticker, market status and tracker helpers all go through it
     * for prefs and connections.
     */
    public Globals globals;
    public InputMethodManager imm;
    /**
     * Static; the login callbacks reload WebViewHelper.view only when this field is non-null.
     */
    public static WebViewHelper webViewHelper;
    /**
     * Assigned in onCreate and used only by addTracker.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The dismiss listener is attached before show() so it is in place for the dialog's whole
     * life; the dialog is returned so the caller can close it, and popupDialog is not updated.
     */
    public static DialogNoticeWebpage ShowPopup(Activity_Base base, String url, DialogInterface.OnDismissListener onDismissListener) {
        DialogNoticeWebpage dialogNoticeWebpage = new DialogNoticeWebpage(base, url);
        dialogNoticeWebpage.setOnDismissListener(onDismissListener);
        dialogNoticeWebpage.show();
        return dialogNoticeWebpage;
    }

    /**
     * Same as ShowPopup but builds the dialog with the popup_bg_no_frame background drawable.
     */
    public static DialogNoticeWebpage ShowPopupNoFrame(Activity_Base base, String url, DialogInterface.OnDismissListener onDismissListener) {
        DialogNoticeWebpage dialogNoticeWebpage = new DialogNoticeWebpage(base, url, R.drawable.popup_bg_no_frame);
        dialogNoticeWebpage.setOnDismissListener(onDismissListener);
        dialogNoticeWebpage.show();
        return dialogNoticeWebpage;
    }

    /**
     * Used once in onCreate to seed isLandscape from the configuration the activity was created
     * with.
     */
    private boolean checkLandscapeOrientation() {

        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Reads the current resource configuration on every call instead of the cached isLandscape
     * field.
     */
    public boolean isLandscapeOrientation() {
        return (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) ? true : false;
    }

    /**
     * Created on the first showViewProgress call through onCreateDialog and reused after that;
     * null until then, which the progress helpers check.
     */
    public SweetAlertDialog sweetAlertDialog;

    /**
     * True from onStart until onPause; while it is false, viewProgressHandler dismisses the dialog
     * whatever message it gets.
     */
    private boolean isActive = false;

    /*
    ソケット系
     */
    public void startSocketNetworkService(SocketNetworkService.SocketReceiverInterface socketReceiverInterface, SocketNetworkService.SocketConnectInterface socketConnectInterface, ServiceList servicelist, MachineInfo machineInfo) {
        // The callbacks and bundle data are set on the service class statically before
        // startService, so they are already in place when the service starts.
        SocketNetworkService.setSocketReceiverInterface(socketReceiverInterface);
        SocketNetworkService.setSocketConnectInterface(socketConnectInterface);
        SocketNetworkService.setBundleData(servicelist, machineInfo, true);
        Intent intent = new Intent(this, SocketNetworkService.class);

        startService(intent);
    }

    public void closeSocketNetworkService() {
        // Stops the same service class that startSocketNetworkService started, via an explicit
        // intent.
        stopService(new Intent(this, SocketNetworkService.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Updated from the new configuration before sound is re-initialised and the status bar is
        // toggled below.
        isLandscape = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);

        super.onConfigurationChanged(newConfig);
        // initSound keeps the existing SoundHelper and only reloads its sounds after the
        // configuration change.
        initSound();

        if (isLandscapeOrientation())
            statusbarVisibility(false);
        else
            statusbarVisibility(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // super.onCreate must run first; isLandscape is then read from the configuration the
        // activity starts with.
        super.onCreate(savedInstanceState);
        isLandscape = checkLandscapeOrientation();

        globals = Globals.getInstance(this);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Tablets are locked to landscape and other devices to portrait; an exception here is
        // swallowed, leaving the requested orientation unchanged.
        try {
            if (globals.methods.isTablet(this)) {
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
        }

        // Guarantees soundHelper is non-null before onResume and onPause dereference it.
        initSound();

        // Black status bar for every screen; it is still hidden in landscape by the
        // statusbarVisibility call below.
        getWindow().setStatusBarColor(Color.parseColor("#000000"));

        if (isLandscapeOrientation())
            statusbarVisibility(false);
        else
            statusbarVisibility(true);

        // Obtain the FirebaseAnalytics instance
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    }

    @Override
    public void onStart() {
        // The app is told the activity is visible here and again in onResume; isActive enables the
        // progress handler to show the dialog.
        super.onStart();
        MyApplication.activityResumed();
        isActive = true;
    }

    @Override
    public void onResume() {
        // Background music is restarted only if it is not already playing, so returning from
        // onPause resumes the paused track instead of starting twice.
        super.onResume();
        MyApplication.activityResumed();

        initSound();
        if (!soundHelper.isPlayingBGM())
            soundHelper.restartBGM();

        if (isLandscapeOrientation())
            statusbarVisibility(false);
        else
            statusbarVisibility(true);

        System.gc();
    }

    @Override
    public void onPause() {
        // isActive is cleared before message 1 is queued, so when the handler runs it takes the
        // inactive branch and dismisses the dialog directly.
        super.onPause();
        MyApplication.activityPaused();
        isActive = false;

        // 表示中のプログレスを消す
        if (viewProgressHandler != null)
            viewProgressHandler.sendEmptyMessage(1);

        // pause (not stop), so restartBGM in onResume can resume it
        if (soundHelper.isPlayingBGM())
            soundHelper.pauseBGM();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Runs the purchase manager's incomplete-purchase check after init(). Each callback hops to
     * the UI thread with runOnUiThread before touching dialogs or activities. When isSilent is
     * true, the busy, error and none outcomes show nothing; the exist outcome ignores isSilent and
     * always opens Activity_Purchase. For example, with isSilent false and no pending purchases,
     * none() shows a confirm dialog whose text says there were no incomplete purchases.
     */
    public void checkIncompletePurchese(boolean isSilent) {

        final boolean isSilentFilnal = isSilent;

        PurchaseManager purchaseManager = MyApplication.getInstance().getPurchaseManager();
        // init() is called before every check, so the manager is prepared even if this is the
        // first purchase call.
        purchaseManager.init();

        purchaseManager.checkIncompletePurchese(new PurchaseManager.CheckIncompletePurcheseCallback() {
            @Override
            public void busy() {

                // The message shown means "processing"; the dialog's ok callback does nothing
                // beyond closing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (isSilentFilnal)
                            return;

                        SimpleDialogWrapper.openMessageDialog(Activity_Base.this,
                                MLString.localized("#dialog_confirm"),
                                MLString.localized("#close"),
                                "処理中です",
                                new SimpleDialogWrapper.DialogMessageCallback() {
                                    @Override
                                    public void ok() {

                                    }
                                });
                    }
                });

                return;

            }

            @Override
            public void error(int code, String message) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (isSilentFilnal)
                            return;

                        SimpleDialogWrapper.openMessageDialog(Activity_Base.this,
                                MLString.localized("#dialog_confirm"),
                                MLString.localized("#close"),
                                "未完了の購入の確認に失敗しました",
                                new SimpleDialogWrapper.DialogMessageCallback() {
                                    @Override
                                    public void ok() {

                                    }
                                });
                    }
                });

                return;

            }

            @Override
            public void none() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (isSilentFilnal)
                            return;

                        SimpleDialogWrapper.openMessageDialog(Activity_Base.this,
                                MLString.localized("#dialog_confirm"),
                                MLString.localized("#close"),
                                "未完了の購入はありませんでした",
                                new SimpleDialogWrapper.DialogMessageCallback() {
                                    @Override
                                    public void ok() {

                                    }
                                });
                    }
                });

                return;

            }

            @Override
            public void exist(List<Purchase> purchases) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hands control to the purchase screen with an empty string argument; the
                        // purchases list is not passed along.
                        Activity_Purchase.startPurchaseActivity(Activity_Base.this, "");
                    }
                });

                return;

            }

        });

    }

    /*
    サウンド系
     */

    public void initSound() {
        // The helper is built once per activity, but initSounds runs on every call (onCreate,
        // onResume and configuration change).
        if (soundHelper == null)
            soundHelper = new SoundHelper(this);
        if (soundHelper != null)
            soundHelper.initSounds();
    }

    /*************************************************************************/
    /*** プログレスバー用 ****************************************************/
    /*************************************************************************/
    public boolean isShowingProgress() {
        // Returns false until the dialog has been created by the first showViewProgress.
        if (sweetAlertDialog == null) return false;
        return sweetAlertDialog.isShowing();
    }

    /**
     * ダイアログを表示する
     */
    public void showViewProgress() {
        // On the first call onCreateDialog builds the dialog and itself queues message 0; later
        // calls queue message 0 directly, so the show always happens on a later handler pass and
        // only while isActive.
        if (sweetAlertDialog == null) {
            onCreateDialog(0);
        } else {
            viewProgressHandler.sendEmptyMessage(0);
        }
    }

    /**
     * ダイアログを非表示にする
     */
    public void dismissViewProgress() {
        // Does nothing until the progress dialog exists; when it does, it also closes and clears
        // alert, and that branch is skipped if the progress dialog was never created.
        if (sweetAlertDialog != null) {
            viewProgressHandler.sendEmptyMessage(1);

            if (alert!=null && alert.isShowing()) {
                alert.dismiss();
                alert=null;
            }
        }
    }

    /**
     * Created with no Looper, so it is bound to the thread that constructs the activity, normally
     * the main thread. Message 0 shows the dialog and 1 dismisses it, and only while isActive;
     * when inactive, any message dismisses it. For example, showViewProgress after onPause queues
     * 0, but the handler sees isActive false and dismisses instead.
     */
    @SuppressLint("HandlerLeak")
    public Handler viewProgressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (sweetAlertDialog != null) {
                if (!isActive) {
                    if (sweetAlertDialog != null) {
                        sweetAlertDialog.dismiss();
                    }
                } else {

                    switch (msg.what) {
                        case 0: // 表示
                            // viewが表示されていなければ表示する
                            if (sweetAlertDialog.getWindow() != null && !sweetAlertDialog.isShowing()) {
                                sweetAlertDialog.show();
                            }
                            break;
                        case 1: // 消す
                            if (sweetAlertDialog.isShowing()) {
                                if (sweetAlertDialog.getWindow() != null) {
                                    sweetAlertDialog.dismiss();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * プログレスダイアログが閉じられた時のリスナーを設定する
     */
    public void setOnDismissListenerProgress(DialogInterface.OnDismissListener listener) {
        // Must be called after showViewProgress has created the dialog; before that
        // sweetAlertDialog is null.
        sweetAlertDialog.setOnDismissListener(listener);
    }

    /**
     * Called directly by showViewProgress with id 0, which is ignored. Each call replaces
     * sweetAlertDialog with a new non-cancelable progress dialog titled "Loading", then queues
     * message 0 so the handler shows it.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        sweetAlertDialog = new SweetAlertDialog(this,
                SweetAlertDialog.PROGRESS_TYPE);
        sweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#2568bb"));
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.setTitleText("Loading");

        viewProgressHandler.sendEmptyMessage(0);
        return sweetAlertDialog;
    }

    /**
     * Generic wrapper so callers get the view type inferred without an explicit cast.
     */
    public <T extends View> T getViewById(int id) {
        return findViewById(id);
    }

    /**
     * Looks the key up in the application's multi-language dictionary; a null target is ignored.
     */
    public void setMultiLangText(final TextView target, final String key) {
        if (target != null) {
            target.setText(MyApplication.getInstance().getMultiLangDictionary().getString(key));
        }
    }

    /**
     * The view found by id is cast to TextView, so the id must refer to a TextView or the cast
     * throws.
     */
    public void setMultiLangText(int target_id, final String key) {
        TextView target = (TextView) findViewById(target_id);
        setMultiLangText(target, key);
    }

    /**
     * A null view, a resource id of 0 (no mapping for the key) or a null drawable each return
     * early, leaving the current image in place.
     */
    public void setMultiLangImage(final ImageView target, final String key) {
        if (target == null)
            return ;

        int resId = MyApplication.getInstance().getMultiLangDictionary().getResourceId(key);
        if (resId == 0)
            return ;

        Drawable source = getResources().getDrawable(resId, null);
        if (source == null)
            return ;

        target.setImageDrawable(source);
    }

    public void setMultiLangImage(int target_id, final String key) {
        ImageView target = (ImageView) findViewById(target_id);
        setMultiLangImage(target, key);
    }

    /**
     * Reading the status also clears the change flag, so the flag reports only changes since the
     * last read. Example: status 1, setMarketStatus(3) sets the flag; getMarketStatus() returns 3
     * and clears it; setMarketStatus(3) again leaves it false.
     */
    public static int getMarketStatus()
    {
        isChangeMarketStatus = false;

        return marketStatus;
    }

    /**
     * The flag is raised only when the new value differs from the stored one.
     */
    public static void setMarketStatus(int onMarketStatus)
    {
        if (marketStatus != onMarketStatus)
            isChangeMarketStatus = true;

        marketStatus = onMarketStatus;
    }

    /**
     * Sent as partner_code in the login and market status requests.
     */
    public static int getPartnerCode() {
        return 8;
    }

    /**
     * Fixed value returned to callers; the login parameter builders here send the device model
     * string as user_device instead.
     */
    public static int getUserDevice () {
        return 5;
    }

    /**
     * Sent as user_route in both login parameter builders.
     */
    public static int getUserRoute () {
        return 5;
    }

    /**
     * Builds the parameters for a simple-key login: the key plus device, OS, app version and
     * attribution ids. Numbers are turned into strings with + "". adid is added only when the
     * stored ADID is non-empty, so the map has no adid key otherwise.
     */
    public static HashMap<String, String> createSimpleLoginRequestParam(Activity_Base self, String key) {
        HashMap<String, String> params = new HashMap<>();
        MyApplication.application_context.getSharedPreferences("RCATCH", Prefs.PRIVATE_MODE);

        final String ADID = Prefs.getInstance().getADID();

        params.put("user_key", key);
        params.put("partner_code", getPartnerCode() + "");
        params.put("user_route", getUserRoute() + "");
        params.put("uuid", Infomation.getAndroidID(self));
        String model = Infomation.getQnaModelBrand();
        params.put("user_device", model);
        params.put("user_os", Build.VERSION.RELEASE);

        params.put("app_ver", Infomation.getAppVersionCode(self) + "");
        params.put("afid", AppsFlyerLib.getInstance().getAppsFlyerUID(self));
        if (!TextUtils.isEmpty(ADID))
            params.put("adid", ADID);

        return params;
    }

    /**
     * Shared parameters for email and OAuth login; it has no user_key, adds link=1 only when the
     * prefs link flag is set, and reads self.globals, so self must already have run onCreate.
     */
    public static HashMap<String, String> createLoginRequestParam(Activity_Base self) {
        HashMap<String, String> params = new HashMap<>();

        final String ADID = Prefs.getInstance().getADID();

        boolean isLink = self.globals.prefs.getLink();

        params.put("user_route", getUserRoute() + "");
        params.put("partner_code", getPartnerCode() + "");
        params.put("user_os", Build.VERSION.RELEASE);

        params.put("app_ver", Infomation.getAppVersionCode(self) + "");
        params.put("uuid", Infomation.getAndroidID(self));
        params.put("afid", AppsFlyerLib.getInstance().getAppsFlyerUID(self));
        if (isLink)
            params.put("link", "1");

        String model = Infomation.getQnaModelBrand();
        params.put("user_device", model);
        if (!TextUtils.isEmpty(ADID))
            params.put("adid", ADID);

        return params;
    }

    /**
     * Sends the simple-key parameters to the EMAIL_LOGIN endpoint in the background and then shows
     * the progress dialog; the callback passed in must dismiss it.
     */
    public static void requestApiSimpleRequestAuth(Activity_Base self, Globals globals, String key, Connects.HttpCallback callback) {

        HashMap<String, String> params = createSimpleLoginRequestParam(self, key);

        URLs url = URLs.EMAIL_LOGIN;

        globals.connects.getDataBackground(self, url, params, false, false, false, callback);

        self.showViewProgress();

    }

    /**
     * The credentials are saved to prefs first, which is where tryAutoLogin reads them on later
     * launches. The email is URL-encoded as UTF-8 and the password is encrypted and hex-encoded.
     * If either step throws, the method returns with no request and no progress dialog, but the
     * prefs keep the new values.
     */
    public static void requestApiEmailRequestAuth(Activity_Base self, Globals globals, String id, String pass, Connects.HttpCallback callback) {

        globals.prefs.setMailAddress(id);
        globals.prefs.setPassword(pass);

        HashMap<String, String> params = createLoginRequestParam(self);

        try {
            params.put("user_email", URLEncoder.encode(id, "UTF-8"));
            ApiCrypter crypter = new ApiCrypter();
            params.put("user_pass", ApiCrypter.bytesToHex(crypter.encrypt(pass)));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        URLs url = URLs.EMAIL_LOGIN;
        globals.connects.getDataBackground(self, url, params, false, false, false, callback);

        self.showViewProgress();

    }

    /**
     * The endpoint is picked by using the login type's id as an index into urls, so the array
     * order must match the ids: id 0 gives EMAIL_MENBER, id 1 OAUTH_LOGIN_LINE, and so on up to 8.
     * An id outside 0 to 8 throws ArrayIndexOutOfBoundsException. Only the parameter keys are
     * logged, and they are logged before the APPLE or YAHOO extras are added. Unlike the other
     * requests, this one passes Constants.WEBVIEW_HOST as the host.
     */
    public static void requestApiOAuthLogin(Activity_Base self, Globals globals, Connects.HttpCallback callback) {

        HashMap<String, String> params = createLoginRequestParam(self);
        params.put("token", globals.prefs.getAccessToken());
        params.put("secret", globals.prefs.getOAuthProviderSecret());

        URLs urls[] = new URLs[] {
                URLs.EMAIL_MENBER,
                URLs.OAUTH_LOGIN_LINE,
                URLs.OAUTH_LOGIN_FB, //facebook
                URLs.OAUTH_LOGIN_GOOGLE, // google
                URLs.OAUTH_LOGIN_TW, // twitter
                URLs.OAUTH_LOGIN_YAHOO, //yahoo
                URLs.OAUTH_LOGIN_COG,
                URLs.OAUTH_LOGIN_APPLE, // apple
                URLs.OAUTH_LOGIN_CID,
        };

        SNSLoginType snsLoginType = globals.prefs.getOAuthLoginType();
        URLs url = urls[snsLoginType.getId()];

        UtilLog.info("URLs : " + url.getValue());
        // トークン等の秘密情報はログに出さない
        UtilLog.info("params: " + params.keySet().toString());

        if (SNSLoginType.APPLE == snsLoginType) {
            params.put("id_token", AppleSignIn.getIdToken());
            params.put("code", AppleSignIn.getCode());
        }

        if (SNSLoginType.YAHOO == snsLoginType) {
            params.put("access_token", globals.prefs.getAccessToken());
            params.put("id_token", globals.prefs.getIdToken());
        }

        globals.connects.getDataBackground(self, Constants.WEBVIEW_HOST, url, params, false, false, false, callback);

        self.showViewProgress();

    }

    /**
     * Builds the callback shared by every login request. A success result hands the response to
     * IntroSettingHelper.setData, and the listener set just before decides where to go: main, the
     * tutorial or the agreement screen. Each of those paths turns on the auto-login flag.
     * SNS_LINK_OK reloads the web view. Any other result clears auto-login and opens the login
     * selection screen on the UI thread.
     */
    public static Connects.HttpCallback createLoginRequestCallback(Activity_Base self, Globals globals) {

        return new Connects.HttpCallback() {

            @Override
            public void onHttpFinished(URLs urls, ResponseBase base, String json) {
                ResponseBase responseBase = base;
                // The progress dialog is closed first, whatever the result turns out to be.
                self.dismissViewProgress();

                UtilLog.info("Result : " + responseBase.result);

                IntroSettingHelper helper = new IntroSettingHelper(self);

                switch (responseBase.result) {
                    case Values.JSON_CODE_OK:  // 成功していれば続行

                        helper.setIntroSettingListener(new IntroSettingHelper.IntroSettingListener() {
                            @Override
                            public void onSuccess() {

                                // 自動ログインフラグをon
                                globals.prefs.setAutoLoginFlag(true);

                                // The main screen is opened only while an activity of the app is
                                // visible; otherwise the flag is still set but no screen is
                                // opened.
                                if (MyApplication.isActivityVisible())
                                    Activity_Intro.moveMain(self);

                            }

                            @Override
                            public void onFail() {

                            }
                        });

                        helper.setData(base, json);

                        break;
                    case Values.JSON_CODE_DIFFERENT_PLATFORM: // チュートリアル

                        // Handled the same way as JSON_CODE_UNKNOWN_PLATFORM below: on success,
                        // auto-login is enabled and the tutorial screen is started.
                        helper.setIntroSettingListener(new IntroSettingHelper.IntroSettingListener() {
                            @Override
                            public void onSuccess() {

                                // 自動ログインフラグをon
                                globals.prefs.setAutoLoginFlag(true);

                                Intent i2 = Activity_Web.createCallIntentTutorial(self);
                                self.startActivity(i2);
                            }

                            @Override
                            public void onFail() {

                            }
                        });

                        helper.setData(base, json);

                        break;
                    case Values.JSON_CODE_UNKNOWN_PLATFORM:

                        helper.setIntroSettingListener(new IntroSettingHelper.IntroSettingListener() {
                            @Override
                            public void onSuccess() {

                                // 自動ログインフラグをon
                                globals.prefs.setAutoLoginFlag(true);

                                Intent i2 = Activity_Web.createCallIntentTutorial(self);
                                self.startActivity(i2);
                            }

                            @Override
                            public void onFail() {

                            }
                        });

                        helper.setData(base, json);

                        break;
                    case Values.JSON_CODE_AGREEMENT: // 同意書

                        helper.setIntroSettingListener(new IntroSettingHelper.IntroSettingListener() {
                            @Override
                            public void onSuccess() {

                                // 自動ログインフラグをon
                                globals.prefs.setAutoLoginFlag(true);

                                boolean toAgreement = false;

                                // The agreement screen is used only when the agreement list exists
                                // and has at least one entry; a null or empty list goes straight
                                // to main.
                                if (globals.contents.agreement_list != null && globals.contents.agreement_list.size() != 0) {
                                    toAgreement = true;
                                }


                                if (toAgreement == true) {
                                    Intent i2 = Activity_Web.createCallIntentAgreement(self);
                                    self.startActivity(i2);
                                } else {
                                    Activity_Intro.moveMain(self);
                                }

                            }

                            @Override
                            public void onFail() {

                            }
                        });

                        helper.setData(base, json);

                        break;
                    case Values.JSON_CODE_SNS_LINK_OK:
                        // Guarded on the static webViewHelper field, but the reload goes through
                        // the static WebViewHelper.view.
                        if (webViewHelper != null) {
                            WebViewHelper.view.reload();
                        }
                        break;

                    default:

                        self.runOnUiThread(() -> handleAutoLoginFailure(globals, self, responseBase));

                        break;


                }

            }

            // On timeout the message is toasted and the calling activity is finished.
            @Override
            public void onHttpTimeout(URLs urls, String message) {
                self.dismissViewProgress();
                UtilLog.info("Timeout");


                globals.makeToastUIThread(self, message);
                self.finish();
            }

            // The message is toasted only when non-empty. A non-empty resultCode is parsed as an
            // int, so a non-numeric code throws NumberFormatException. A banned account clears
            // cookies and opens the ban screen; SNS_LINK_OK reloads the web view; any other code
            // restarts login. An empty resultCode does nothing beyond the toast.
            @Override
            public void onHttpFailed(URLs urls, String message, String resultCode, ResponseBase responseBase) {
                self.dismissViewProgress();
                UtilLog.info("Failed");
                if (!TextUtils.isEmpty(message))
                    globals.makeToastUIThread(self, message);

                if (!TextUtils.isEmpty(resultCode))
                    switch (Integer.parseInt(resultCode)) {
                        case Values.JSON_CODE_BANACCOUNT:
                            self.removeAllCookies();
                            self.startActivity(Activity_Web.createBanAcount(self));
                            break;
                        case Values.JSON_CODE_SNS_LINK_OK:
                            if (webViewHelper != null) {
                                WebViewHelper.view.reload();
                            }
                            break;
                        default:

                            if (!TextUtils.isEmpty(resultCode))
                                self.runOnUiThread(() -> restartLogin(message, self));

                    }

            }

            // The toast joins the autologin_fail string and the server message with a newline;
            // unlike restartLogin, this does not finish the current activity.
            private void handleAutoLoginFailure(Globals globals, Activity_Base self, ResponseBase responseBase) {
                globals.makeToast(self.getString(R.string.autologin_fail) + "\n" + responseBase.message);
                globals.prefs.setAutoLoginFlag(false);

                Intent i2 = Activity_Web.createCallIntentSelectLogin(self);
                self.startActivity(i2);
            }

            // Cookies are cleared before the login selection screen opens, and then the current
            // activity is finished so it is not left behind it.
            private void restartLogin(String message, Activity_Base self) {
                self.removeAllCookies();

                Intent i2 = Activity_Web.createCallIntentSelectLogin(self);
                self.startActivity(i2);
                self.finish();
            }

        };



    }


    /**
     * Picks one login route in priority order. A stored OAuth type with id other than 0 wins, then
     * a non-empty simple-login key, then the stored email and password, which are sent even if
     * empty. Example: type id 0 with key "abc" sends a simple-key request; type id 0 with an empty
     * key falls through to email login.
     */
    public static void tryAutoLogin(Activity_Base self, Globals globals) {
        String simpleLoginKey = globals.prefs.getSimpleLoginKey();

        SNSLoginType snsType = globals.prefs.getOAuthLoginType();
        if (snsType.getId() != 0) {
            requestApiOAuthLogin(self, Globals.getInstance(self), createLoginRequestCallback(self, globals));
            return ;
        }

        if (!TextUtils.isEmpty(simpleLoginKey)) {
            requestApiSimpleRequestAuth(self, Globals.getInstance(self), simpleLoginKey, createLoginRequestCallback(self, globals));
            return ;
        }

        String userID = globals.prefs.getMailAddress();
        String password = globals.prefs.getPassword();
        requestApiEmailRequestAuth(self, Globals.getInstance(self), userID, password, createLoginRequestCallback(self, globals));

    }



    /**
     * 別スレッドからメインスレッドのHandlerに処理を登録する
     */
    public Handler runUiThred(final UiThreadRunCallback callback) {
        // 新しいHandlerの起動
        Handler handler = new Handler(Looper.getMainLooper());

        // The background thread only posts the callback to the main-looper handler, so start()
        // always runs later on the main thread, even when this is called from the main thread. The
        // handler is returned so the caller can post more work to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // UIスレッド上で行いたい処理を行う
                        callback.start();
                    }
                });
            }
        }).start();

        return handler;
    }

    /**
     * UIスレッド上で実行する処理
     **/
    public interface UiThreadRunCallback {
        public void start();
    }

    // 最大化のステータスバーを表示している場合は、消す
    public void statusbarVisibility(boolean b) {
        // true clears FLAG_FULLSCREEN so the status bar shows; false adds it, which hides the bar
        // in landscape.
        if (b) {
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else { // 最大化のステータスバーを消すときは、このフラグを立てる
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Skips a null view, an empty url or a finishing activity. The load is posted with
     * runOnUiThread, which runs it at once when already on the UI thread. A null resId means no
     * placeholder and no error image.
     */
    public void displayImage(final ImageView imageView, final String url, final Integer resId){
        if (imageView == null || TextUtils.isEmpty(url) || isFinishing())
            return ;

        runOnUiThread(() -> loadImage(imageView, url, resId));
    }

    public void displayImage(final ImageView imageView, final String url){

        // Uses the shared placeholder drawable as both placeholder and error image.
        displayImage(imageView, url, R.drawable.placeholder);
    }

    private static void loadImage(ImageView imageview, String url, Integer resId){
        // Loaded as a bitmap with no animation or transformation; the memory cache is skipped
        // while the disk cache keeps all versions, so repeat loads are decoded from disk.
        com.bumptech.glide.RequestBuilder<android.graphics.Bitmap> request = com.bumptech.glide.Glide.with(imageview)
                .asBitmap()
                .load(url)
                .dontAnimate()
                .dontTransform()
                .skipMemoryCache(true)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);


        if (resId != null)
            request.placeholder(resId)
                    .error(resId);

        request.into(imageview);
    }

    /**
     * Unlike loadImage, this keeps the memory cache, allows transformations and always uses the
     * placeholder drawable for both loading and error.
     */
    private static void loadPrizeImage(ImageView imageView, String url){
        com.bumptech.glide.Glide.with(imageView)
                .asBitmap()
                .load(url)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .dontAnimate()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .into(imageView);
    }


    /**
     * An empty url shows the placeholder at once, even if the activity is finishing; a non-empty
     * url is loaded only if the activity is not finishing.
     */
    public void displayImageForPrize(ImageView v, final String url){

        if (v == null)
            return ;
        if (TextUtils.isEmpty(url)){
            v.setImageResource(R.drawable.placeholder);
            return ;
        }

        if (isFinishing())
            return ;

        runOnUiThread(() -> loadPrizeImage(v, url));
    }

    public void removeAllCookies() {
        // Clears every WebView cookie; with a null callback the caller is not told when removal
        // finishes.
        CookieManager.getInstance().removeAllCookies(null);
    }

    /**
     * Only a success result is passed to IntroSettingHelper.setTickerData; other results, timeouts
     * and failures are ignored, and no progress dialog is involved.
     */
    private static Connects.HttpCallback createTickerRequestCallback(Activity_Base self, final Globals globals) {

        return new Connects.HttpCallback() {

            @Override
            public void onHttpFinished(URLs urls, ResponseBase base, String json) {
                ResponseBase responseBase = base;

                switch (responseBase.result) {
                    case Values.JSON_CODE_OK:  // 成功していれば続行

                        IntroSettingHelper helper = new IntroSettingHelper(self);
                        helper.setTickerData(base, json);

                        break;

                    default:

                        break;


                }

            }

            @Override
            public void onHttpTimeout(URLs urls, String message) {
            }

            @Override
            public void onHttpFailed(URLs urls, String message, String resultCode, ResponseBase responseBase) {
            }

        };



    }


    /**
     * Sends the stored user key and user id to the ticker endpoint with no progress dialog.
     */
    public static void requestApiTicker(Activity_Base self, Globals globals) {

        Connects.HttpCallback callback = createTickerRequestCallback(self, globals);

        HashMap<String, String> params = new HashMap<>();

        params.put("user_key", globals.prefs.getUserKey());
        params.put("user_id", globals.prefs.getUserId() + "");

        URLs url = URLs.URL_TICKER;

        globals.connects.getDataBackground(self, url, params, false, false, false, callback);

    }

    /**
     * 市場の状態を取得
     */
    public interface MarketStatusInterface {

        /**
         * Called on timeout or HTTP failure, after the toast and any finish.
         */
        public void closed() ;

        /**
         * Called with the market status only after the account, maintenance and app update checks
         * let the flow continue.
         */
        public void open(int marketStatus) ;

    }
    /**
     * Fetches market status with partner code, version, language and device id, shows progress
     * after queuing, and handles the reply on the UI thread. user_status 1 clears cookies, opens
     * the irregular-terminal screen and stops. Otherwise the status is stored: 0 or 2 toast the
     * maintenance message and continue; 3 opens the maintenance screen, finishes and stops; 1 and
     * others continue. An app update stops the flow; otherwise msi.open gets the status. Example:
     * status 2 toasts, then calls open(2).
     */
    public void getMarketStatus(MarketStatusInterface msi) {
        HashMap<String, String> params = new HashMap<>();

        params.put("partner_code", getPartnerCode() + "");
        params.put("version", "2.0.4");
        params.put("lang", LangUtil.getUserSettingLang().toString());
        params.put("uuid", Infomation.getAndroidID(this));

        URLs url = URLs.MARKET_STATUS;

        UtilLog.info("URLs : " + url.getValue() + ", params : " + params);
        globals.connects.getDataBackground(this, url, params, false, false, false, new Connects.HttpCallback() {

            @Override
            public void onHttpFinished(URLs urls, ResponseBase base, String json) {
                ResponseBase responseBase = base;

                Activity_Base.this.dismissViewProgress();
                UtilLog.info("Result : " + responseBase.result);

                Activity_Base.this.runOnUiThread(() -> handleMarketStatus(responseBase, msi));
            }

            private void handleMarketStatus(ResponseBase responseBase, MarketStatusInterface msi) {
                Gson gson = new Gson();
                // The data part of the response is parsed into MarketStatus with Gson; a null
                // user_status is treated as not blocked.
                MarketStatus marketStatus = gson.fromJson(responseBase.data, MarketStatus.class);

                if (marketStatus.user_status != null && marketStatus.user_status == 1) {
                    Activity_Base.this.removeAllCookies();
                    Activity_Base.this.startActivity(Activity_Web.createIntentIrregularTerminal(Activity_Base.this));
                    return;
                }

                setMarketStatus(marketStatus.market_status);

                switch (marketStatus.market_status) {
                    case 0:
                    case 2:
                        globals.makeToast(marketStatus.maintenance_message);

                        break;
                    case 3:
                        // メンテナンス画面へ
                        Activity_Base.this.startActivity(Activity_Web.createCallIntentMessageView(Activity_Base.this, marketStatus.maintenance_message, Activity_Base.this.getString(R.string.game_status_maintenance), Activity_Base.this.getString(R.string.game_status_maintenance)));
                        Activity_Base.this.finish();
                        return;

                    case 1:
                    default:
                        break;
                }

                // アプリのアップデートが必要かどうか
                if (IntroSettingHelper.procAppUpdate(Activity_Base.this, globals, marketStatus))
                    return;

                if(msi != null) {
                    msi.open(marketStatus.market_status);
                }
            }

            @Override
            public void onHttpTimeout(URLs urls, String message) {
                Activity_Base.this.dismissViewProgress();
                UtilLog.info("Timeout");
                globals.makeToastUIThread(Activity_Base.this, message);
                if(msi != null) {
                    msi.closed();
                }
            }

            @Override
            public void onHttpFailed(URLs urls, String message, String resultCode, ResponseBase responseBase) {
                Activity_Base.this.dismissViewProgress();
                UtilLog.info("Failed");
                // An empty failure message is replaced by server_not_response_exit and the
                // activity is finished; msi.closed is still called after that.
                boolean isFinish = false;
                if(TextUtils.isEmpty(message)) {
                    message = Activity_Base.this.getString(R.string.server_not_response_exit);
                    isFinish = true;
                }
                globals.makeToastUIThread(Activity_Base.this, message);
                if(isFinish) {
                    Activity_Base.this.finish();
                }
                if(msi != null) {
                    msi.closed();
                }
            }

        });

        showViewProgress();
    }

    /**
     * 特定のトラッカーを飛ばしたい場合などに利用
     * @param tracker 画面名
     */
    public void addTracker(final String tracker) {

        // Requires onCreate to have set globals and the analytics instance; logs a CHANGE_SCREEN
        // event carrying the screen name, the stored user id and the app version.
        int user_id = globals.prefs.getUserId();
        String VERSION = globals.methods.getAppVersion();

        Bundle bundle = new Bundle();
        bundle.putString("SCREEN_NAME", tracker);
        bundle.putInt("USER_ID", user_id);
        bundle.putString("APP_VER", VERSION);


        mFirebaseAnalytics.logEvent("CHANGE_SCREEN", bundle);


    }
}
