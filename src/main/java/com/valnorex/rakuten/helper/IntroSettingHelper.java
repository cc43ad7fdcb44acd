/*
 * Processes the server responses shown during app start-up. setData requires a non-null response
 * and reads it only when isSuccessHttp accepts its result. It copies news, login-bonus times,
 * image sizes and counters into globals.contents and stores the first user's profile in prefs. It
 * then routes on the user level: "1" or "4" call the listener's onSuccess on the UI thread, while
 * "2" and "3" show an alert that closes the activity. The static procAppUpdate acts on a
 * MarketStatus in one of three ways: a mandatory-update dialog, a toast, or a switch to the review
 * hosts. setTickerData refreshes only the news list.
 */
package com.valnorex.rakuten.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.JsonParse.IntroSetting;
import com.valnorex.rakuten.JsonParse.MarketStatus;
import com.valnorex.rakuten.JsonParse.ResponseBase;
import com.valnorex.rakuten.JsonParse.TickerNewsList;
import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.dialog.Dialog_Alert;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.LoginBonusDate;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.global.Values;
import com.valnorex.rakuten.utils.DebugInfo;
import com.valnorex.rakuten.utils.LangUtil;
import com.valnorex.rakuten.utils.SUPPORT_COUNTRY;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;

public class IntroSettingHelper {

    /**
     * Receives the outcome of setData; in this code onSuccess is the only method called, always on
     * the UI thread, for user level 1 or 4.
     */
    public interface IntroSettingListener {
        void onSuccess();
        void onFail();
    }

    private Globals globals;
    private Activity_Base activity;
    /**
     * May stay null; setData checks it before each call, so results arriving without a listener
     * are dropped.
     */
    private IntroSettingListener introSettingListener;


    public IntroSettingHelper(Activity_Base activity) {
        this.activity = activity;
        globals = Globals.getInstance(activity);
    }

    public void setIntroSettingListener(IntroSettingListener introSettingListener) {
        this.introSettingListener = introSettingListener;
    }

    /**
     * Builds and shows an alert with both buttons and a centred 100dp square layout hint. For
     * example, on a 1080px-wide screen where convertDPtoPX(50) returns 150, the left edge is 540 -
     * 150 = 390.
     */
    private static Dialog_Alert createDialog(Activity act, Globals globals, String message, String confirm, String cancel) {
        Dialog_Alert dialog = new Dialog_Alert(act);
        dialog.setMsg(message);
        dialog.setConfirmTitle(confirm);
        dialog.setCancelTitle(cancel);
        dialog.setIsUseCancelBtn(true);
        dialog.popHelper.setViewLeft((globals.methods.getScreenWidth() / 2) - globals.methods.convertDPtoPX(50));
        dialog.popHelper.setViewTop((globals.methods.getScreenHeight() / 2) - globals.methods.convertDPtoPX(50));
        dialog.popHelper.setViewWidth(globals.methods.convertDPtoPX(100));
        dialog.popHelper.setViewHeight(globals.methods.convertDPtoPX(100));
        dialog.show();
        return dialog;
    }

    /**
     * アプリアップデート
     * @return true:必須アップデートあり false:それ以外
     */
    public static boolean procAppUpdate(Activity activity, Globals globals, final MarketStatus data) {
        // A null status means there is no update decision, so the caller is told nothing is
        // mandatory.
        if (data == null) {
            return false;
        }

        // Confirm opens update_url in an external viewer as a new task and finishes this activity.
        // An empty URL only shows a toast and keeps the activity.
        Dialog_Alert.AlertResultListener listener = new Dialog_Alert.AlertResultListener() {
            @Override
            public void onConfirmAlertResult() {
                String updateUrl = data.update_url;
                if (! TextUtils.isEmpty(updateUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    globals.makeToast("updateUrl is empty");
                }

            }

            @Override
            public void onCancelAlertResult() {
                // Declining ends the activity only for a mandatory update; for other types
                // cancelling just dismisses the dialog.
                if (data.update_type == 1) {
                    activity.finish();
                }
            }
        };

        // update_type: 0 : 不要 1: 必須アップデート 2: 任意アップデート 3: 検証環境へ切り替えるため
        // 1: 必須, 2: 任意
        if (data.update_type == 1) {
            // Returns true so the caller can halt its start-up flow while the mandatory-update
            // dialog is up.
            Dialog_Alert dialog = createDialog(activity, globals, MLString.localized("#intro_update_msg"), MLString.localized("#intro_update"), MLString.localized("#intro_cancel"));
            dialog.setAlertListener(listener);
            dialog.show();
            return true;
        }
        else if(data.update_type == 2) {
            // An optional update is only announced, and start-up continues because false is
            // returned.
            globals.makeToast(MLString.localized("#intro_update_msg"));
        }
        else if(data.update_type == 3){
            // Rewrites the shared static host fields, so requests built after this point go to the
            // review hosts; isSubmit is raised at the same time.
            Constants.HOST = Constants.HOST_REVIEW;
            Constants.WEBVIEW_HOST = Constants.WEBVIEW_HOST_REVIEW;
            DebugInfo.isSubmit = true;
        }
        return false;
    }

    /**
     * Posted with runOnUiThread because setData may run off the UI thread. Both buttons finish the
     * activity, and the cancel button is hidden.
     */
    private void showAlert(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog_Alert dialog = new Dialog_Alert(activity);
                dialog.setMsg(msg);
                dialog.setConfirmTitle(MLString.localized("#btn_confirm"));
                dialog.setIsUseCancelBtn(false);
                dialog.popHelper.setViewLeft((globals.methods.getScreenWidth() / 2) - globals.methods.convertDPtoPX(50));
                dialog.popHelper.setViewTop((globals.methods.getScreenHeight() / 2) - globals.methods.convertDPtoPX(50));
                dialog.popHelper.setViewWidth(globals.methods.convertDPtoPX(100));
                dialog.popHelper.setViewHeight(globals.methods.convertDPtoPX(100));
                dialog.show();

                dialog.setAlertListener(new Dialog_Alert.AlertResultListener() {
                    @Override
                    public void onCancelAlertResult() {
                        activity.finish();
                    }

                    @Override
                    public void onConfirmAlertResult() {
                        activity.finish();
                    }
                });

            }
        });
    }

    /**
     * Reads the payload from data.data rather than body. data must be non-null, because its result
     * is read before any check.
     */
    public void setData(ResponseBase data, String body){
        if(Values.isSuccessHttp(data.result)) {
            Gson gson = new Gson();
            IntroSetting introData = gson.fromJson(data.data, IntroSetting.class);
            if (introData != null) {
                // Replaced unconditionally, so a response without news_list leaves the news list
                // null.
                globals.contents.newsList = introData.news_list;

                ArrayList<String> loginBonusArray = introData.login_bonus;
                if (null != loginBonusArray) {
                    // The bonus-time list is rebuilt from scratch only when login_bonus is
                    // present; otherwise the previous list is kept.
                    globals.contents.bonusLoginTime = new ArrayList<String>();
                    Iterator<String> it = loginBonusArray.iterator();
                    while (it.hasNext()) {
                        String time = it.next();
                        globals.contents.bonusLoginTime.add(time);
                    }
                }
                globals.popup_news = introData.popup_news;

                // Stores a freshly constructed LoginBonusDate each time intro data arrives.
                globals.prefs.setLoginBonusDate(new LoginBonusDate());

                globals.contents.banner_width = introData.banner_width;
                globals.contents.banner_height = introData.banner_height;
                globals.contents.product_img_width = introData.product_img_width;
                globals.contents.product_img_height = introData.product_img_height;
                globals.contents.event_no = introData.event_no;
                globals.contents.notice_no = introData.notice_no;
                globals.contents.delivery_no = introData.delivery_no;

                ArrayList<IntroSetting.UserInfo> dataArray = introData.user_info;
                globals.contents.agreement_list = introData.agreement_list;
                // Stays empty when user_info is absent, so none of the level branches below match
                // and neither a callback nor an alert happens.
                String stat = "";
                if (null != dataArray) {
                    int user_id = 0;
                    int user_cp = 0;
                    int user_level = 0;

                    // Only the first entry is read; the list is expected to hold at least one
                    // element.
                    IntroSetting.UserInfo userInfo = dataArray.get(0);
                    user_id = userInfo.user_id;
                    globals.prefs.setUserId(user_id);
                    globals.prefs.setUserKey(userInfo.user_key);
                    globals.prefs.setUserNick(userInfo.user_name);
                    user_cp = userInfo.user_point;
                    globals.prefs.setUserCP(user_cp);
                    user_level = userInfo.user_level;

                    // FireBaseCrashLything
                    int registUserid = Prefs.getInstance().getUserId();

                    if (registUserid > 0) {
                        FirebaseCrashlytics.getInstance().setUserId(String.valueOf(registUserid));
                    }
                    FirebaseCrashlytics.getInstance().setCustomKey("isLogin", true);

                    // The level as a string drives the branch choice below, for example level 2
                    // gives "2" and the suspension alert.
                    stat = Integer.toString(user_level);

                    globals.prefs.setMailAddress(userInfo.user_email);
                    globals.prefs.setDigitsPhoneNumber(userInfo.user_phone);
                    String langStr = userInfo.user_locale;
                    LangUtil.SUPPORT_LANG supportLang = LangUtil.SUPPORT_LANG.toEnum(langStr);
                    globals.prefs.setUserLang(supportLang);

                    int countryNo = userInfo.user_country;
                    SUPPORT_COUNTRY supportCountry = SUPPORT_COUNTRY.codeToEnum(countryNo);
                    globals.prefs.setUserCountry(supportCountry);

                    // ログイン状態に変更.
                    MyApplication.getInstance().getGlobalData().setLogin(true);

                }

                // Levels 1 and 4 both continue start-up; 2 (suspended) and 3 (withdrawn) end in an
                // alert that finishes the activity. Any other level does nothing.
                if (stat.equals("1")) { // 利用可能な場合.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (introSettingListener != null) {
                                introSettingListener.onSuccess();
                            }
                        }
                    });
                } else if (stat.equals("4")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (introSettingListener != null) {
                                introSettingListener.onSuccess();
                            }
                        }
                    });
                } else if (stat.equals("2")) { // 一時停止中.
                    showAlert(MLString.localized("#intro_stop_id"));

                } else if (stat.equals("3")) { // 退会.
                    showAlert(MLString.localized("#intro_exit_id"));
                }
            }

        }
    }

    /**
     * Unlike setData, this parses the whole body and requires result to equal JSON_CODE_OK
     * exactly. The news list is replaced only when parsing yields an object.
     */
    public void setTickerData(ResponseBase data, String body){
        if(data.result == Values.JSON_CODE_OK){
            Gson gson = new Gson();
            TickerNewsList tickerData = gson.fromJson(body, TickerNewsList.class);
            if(tickerData != null){
                globals.contents.newsList = tickerData.news_list;
            }
        }
    }

}
