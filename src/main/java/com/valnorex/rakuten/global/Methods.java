/*
 * Screen, unit and package helpers built on one stored context, which is the application context
 * when there is one. Metrics are read on each call, not cached, so the results follow the current
 * configuration.
 */
package com.valnorex.rakuten.global;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * 画面サイズ・単位変換・バージョンなどの共通処理
 */
public class Methods {

    private final Context context;

    public Methods(Context context) {
        // Keeping the application context avoids holding on to an Activity that was passed in; the
        // given context is used only if that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * タブレット(画面の短辺が600dp以上)かどうか
     */
    public boolean isTablet(Context context) {
        // Uses the context passed in, not the stored one; smallestScreenWidthDp is the shorter
        // screen side, so rotation does not change the result.
        Configuration config = context.getResources().getConfiguration();
        return config.smallestScreenWidthDp >= 600;
    }

    public float getDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public int getStatusBarHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Gives 0 when the platform has no such dimen resource.
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }

    public int convertDPtoPX(int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which becomes 28.
        return Math.round(dp * getDensity());
    }

    /**
     * 数字でない文字列は 0
     */
    public int convertStrToInt(String str) {
        try {
            // Trim lets " 42 " parse as 42; null, empty, decimal and out-of-range strings all end
            // in the catch and give 0.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * バージョン名("Ver." の後に表示する)
     */
    public String getAppVersion() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, an empty version name is returned.
            return "";
        }
    }

    /**
     * デバッグ情報画面を使えるかどうか(デバッグ可能なビルドのみ)
     */
    public boolean isEnabelViewDebugInfo() {
        return (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
