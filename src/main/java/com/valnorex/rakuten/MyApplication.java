/*
 * Keeps process-wide state on the Application object: the shared game data holders, the language
 * dictionary loaded at startup, and a purchase manager and HTTP client built on first use.
 * onCreate stores the instance and context in static fields, then initializes preferences before
 * loading the dictionary for the user's chosen language. Activities report visibility through the
 * static resumed and paused flag.
 */
package com.valnorex.rakuten;

import android.app.Application;
import android.content.Context;

import com.squareup.leakcanary.RefWatcher;
import com.valnorex.rakuten.global.GlobalData;
import com.valnorex.rakuten.global.MatomePlaying;
import com.valnorex.rakuten.global.MultiLangDictionary;
import com.valnorex.rakuten.global.PlayStatus;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.helper.PurchaseManager;
import com.valnorex.rakuten.utils.LangUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * プロセスに1つのアプリケーション。共有データ、言語辞書、HTTPクライアント、課金マネージャを保持する。
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate; getInstance returns null before that runs.
     */
    private static MyApplication instance;

    /** 最初に生成されたApplicationのContext */
    public static Context application_context;

    /** 表示中のActivityがあるかどうか(カウンタではなくフラグ) */
    private static boolean activityVisible = false;

    private final GlobalData globalData = new GlobalData();
    private final PlayStatus playStatus = new PlayStatus();
    private final MatomePlaying matomePlaying = new MatomePlaying();
    private final MultiLangDictionary multiLangDictionary = new MultiLangDictionary();
    private PurchaseManager purchaseManager;
    private OkHttpClient okHttpClient;

    /**
     * Static access lets code without a Context reach the shared holders.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getInstance already works for anything called later in onCreate.
        instance = this;
        application_context = getApplicationContext();

        // Globals が Prefs.getInstance() を読むので最初に初期化する
        Prefs.init(this);

        // 現在の言語の辞書を読み込む
        LangUtil.SUPPORT_LANG lang = LangUtil.getUserSettingLang();
        multiLangDictionary.load(this, lang.getLangDictionaryResourceId(this, lang));
    }

    /*
     * 表示状態
     */
    public static boolean isActivityVisible() {
        return activityVisible;
    }

    /**
     * Only a flag: two resumes followed by one pause leave it false.
     */
    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public GlobalData getGlobalData() {
        return globalData;
    }

    public PlayStatus getPlayStatus() {
        return playStatus;
    }

    public MatomePlaying getMatomePlaying() {
        return matomePlaying;
    }

    public MultiLangDictionary getMultiLangDictionary() {
        return multiLangDictionary;
    }

    /**
     * Synchronized so concurrent first calls build a single manager; later calls return that same
     * object.
     */
    public synchronized PurchaseManager getPurchaseManager() {
        if (purchaseManager == null) {
            purchaseManager = PurchaseManager.CreatePurchaseManager(this);
        }
        return purchaseManager;
    }

    /**
     * アプリ全体で共有するHTTPクライアント(タイムアウトは Values.TIME_LIMIT)
     */
    public synchronized OkHttpClient getOkHttpClient() {
        // All three timeouts share one limit in milliseconds; the client is built once and then
        // reused by every caller.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(com.valnorex.rakuten.global.Values.TIME_LIMIT, TimeUnit.MILLISECONDS)
                    .readTimeout(com.valnorex.rakuten.global.Values.TIME_LIMIT, TimeUnit.MILLISECONDS)
                    .writeTimeout(com.valnorex.rakuten.global.Values.TIME_LIMIT, TimeUnit.MILLISECONDS)
                    .build();
        }
        return okHttpClient;
    }

    /**
     * メモリリーク監視(リリースビルドでは何もしない RefWatcher.DISABLED)
     */
    public static RefWatcher getRefWatcher(Context context) {
        // The context argument is ignored; every call returns the disabled watcher.
        return RefWatcher.DISABLED;
    }
}
