/*
 * Static helpers that read the device ID, model and brand, and this app's version code. The ID and
 * the version code fall back to an empty string and 0 rather than returning null or throwing.
 */
package com.valnorex.rakuten.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.pm.PackageInfoCompat;

/**
 * 端末とアプリの情報
 */
public class Infomation {

    /**
     * 端末の ANDROID_ID(取得できなければ空文字)
     */
    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    /**
     * 問い合わせ用の機種名とメーカー名(例: "Pixel 8/google")
     */
    public static String getQnaModelBrand() {
        return Build.MODEL + "/" + Build.BRAND;
    }

    /**
     * アプリのバージョンコード
     */
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The long code holds the major version in its upper 32 bits; the int cast keeps only
            // the lower 32.
            return (int) PackageInfoCompat.getLongVersionCode(info);
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only when the app's own package is not found; 0 then stands for the version.
            return 0;
        }
    }
}
