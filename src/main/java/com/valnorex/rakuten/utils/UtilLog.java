/*
 * Thin wrapper over android.util.Log under one fixed tag.
 */
package com.valnorex.rakuten.utils;

import android.util.Log;

/**
 * ログ出力。info はデバッグ情報画面のログ(DebugInfo)にも残す。
 */
public class UtilLog {

    private static final String TAG = "ClawGame";

    public static void info(String message) {
        // String.valueOf turns a null message into the text "null" before it is logged.
        Log.i(TAG, String.valueOf(message));
        DebugInfo.log("[I]", String.valueOf(message));
    }

    public static void d(String tag, String message) {
        // Uses the caller's tag and, unlike info, leaves nothing in DebugInfo.
        Log.d(tag, String.valueOf(message));
    }
}
