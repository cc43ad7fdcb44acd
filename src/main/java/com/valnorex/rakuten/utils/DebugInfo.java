/*
 * Collects debug lines in one lazily created in-memory instance; getLogText returns an empty
 * string until the first log call, and the text grows without limit.
 */
package com.valnorex.rakuten.utils;

public class DebugInfo {

    public static boolean isSubmit;
    private static DebugInfo inst;
    private String logString = "";

    public static String getLogText() {
        if (inst == null)
            return "";
        else
            return inst.logString;
    }

    /**
     * タグと文字列を1行としてログに追加する
     *
     * @param tag, 文字列
     * @param str, 文字列
     */
    public static void log(final String tag, final String str) {
        if (inst == null) {
            inst = new DebugInfo();
        }
        inst.logString += tag + " " + str + "\n";
    }

}
