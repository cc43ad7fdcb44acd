/*
 * Static front to the MultiLangDictionary held by MyApplication; both lookups and language
 * switches go through it.
 */
package com.valnorex.rakuten.global;

import android.content.Context;

import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.utils.LangUtil;

/**
 * 多言語文字列。現在の言語の辞書(MyApplication.getMultiLangDictionary)を引く。
 */
public class MLString {

    /**
     * "#key" の翻訳文字列
     */
    public static String localized(String key) {
        // A key that is missing from the dictionary comes back unchanged.
        return MyApplication.getInstance().getMultiLangDictionary().getString(key);
    }

    /**
     * 言語を変更して保存し、辞書を読み直す
     */
    public static void chageLang(Context context, LangUtil.SUPPORT_LANG lang) {
        // The language is saved before the reload, so the choice is kept even if the resource then
        // fails to load.
        Prefs.getInstance().setUserLang(lang);
        MyApplication.getInstance().getMultiLangDictionary().load(context, lang.getLangDictionaryResourceId(context, lang));
    }
}
