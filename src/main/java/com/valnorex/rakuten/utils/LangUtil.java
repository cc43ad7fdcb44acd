/*
 * Picks the app language from the user setting, then from the first OS locale, then falls back to
 * traditional Chinese, and turns it into path, resource and code strings. Only ja and zhHant have
 * their own strings, and every other value falls back to "unknown".
 */
package com.valnorex.rakuten.utils;

import android.content.Context;
import android.os.LocaleList;

import com.valnorex.rakuten.R;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.Prefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 言語対応のためのクラスです。
 */
public class LangUtil {

    /**
     * 内部ID
     */
    public enum SUPPORT_LANG {
        /**
         * The numbers are internal ids returned by getLangCode, with 0 for unknown.
         */
        ja(1), //日本
        en(2), //英語
        ko(3), //韓国
        zhHans(4), //中国(簡体)
        zhHant(5), //中国(繁体)
        unknown(0);

        private int code;

        SUPPORT_LANG(int code) {
            this.code = code;

        }

        /**
         * Any zh locale whose country is not TW gives unknown; other languages go through toEnum,
         * so only "ja" finds a match.
         */
        public static SUPPORT_LANG localeToEnum(Locale locale) {
            String lang = locale.getLanguage();
            if (lang.equals("zh")) {
                if (locale.getCountry().contains("TW")) {
                    return zhHant;
                } else {
                    return SUPPORT_LANG.unknown;
                }
            }
            return SUPPORT_LANG.toEnum(lang);
        }

        /**
         * Matches against the overridden toString, so codes such as "en" or "ko" find no match and
         * give unknown. "unknown" itself (the toString of en, ko, zhHans and unknown) gives unknown.
         */
        public static SUPPORT_LANG toEnum(String code) {
            for (SUPPORT_LANG a : SUPPORT_LANG.values()) {
                if (a.toString().equals(code) && !code.equals(unknown.toString())) {
                    return a;
                }
            }
            return SUPPORT_LANG.unknown;
        }

        public int getLangCode() {
            return code;
        }

        /**
         * Acts on the lang argument, not on this. ja and unknown share the Japanese dictionary,
         * and a result of 0 means that value has no dictionary.
         */
        public int getLangDictionaryResourceId(Context context, SUPPORT_LANG lang) {
            context.getResources();
            switch (lang) {
                case ja:
                    return R.raw.lang_ja;
                case zhHant:
                    return R.raw.lang_tw;
                case unknown:
                    return R.raw.lang_ja;
                default:
                    return 0;
            }
        }

        /**
         * Differs from toString only for zhHant, which gives "zh-Hant" here and "zh-cmn-hant"
         * there.
         */
        public String toPnoteString() {
            switch (this) {
                case ja:
                    return "ja";
                case zhHant:
                    return "zh-Hant";
                default:
                    return "unknown";
            }
        }

        @Override
        public String toString() {
            switch (this) {
                case ja:
                    return "ja";
                case zhHant:
                    return "zh-cmn-hant";
                default:
                    return "unknown";
            }
        }

    }

    /**
     * With multi-language on, a user language of ja gives "/ja"; with it off, the path part is
     * empty.
     */
    public static String getLangPath() {
        String lang = LangUtil.getUserSettingLang().toString();
        if (Constants.USE_MULTILANG) {
            lang = "/" + lang;
        } else {
            lang = "";
        }
        return lang;
    }

    /**
     * OSの最初のロケールがサポート外なら繁体中国語、サポート言語(日本語・繁体中国語)ならその言語を返す。
     * ロケールが無い場合はunknownを返す。
     */
    public static SUPPORT_LANG getSystemLang() {
        List<Locale> locales = getSystemLocale();
        SUPPORT_LANG supportLang = SUPPORT_LANG.unknown;
        // Only the first locale is checked because of the break, and an empty list leaves unknown.
        for (Locale locale : locales) {
            SUPPORT_LANG temp = SUPPORT_LANG.localeToEnum(locale);
            switch (temp) {
                case unknown:
                    supportLang = SUPPORT_LANG.zhHant;
                    break;
                default:
                    supportLang = temp;
            }
            break;
        }
        return supportLang;
    }


    /**
     * 設定されているOS上のロケール情報を取得します。
     */
    static private List<Locale> getSystemLocale() {
        List<Locale> loc = new ArrayList<>();
        // Copies the platform locale list, in its preference order, into a plain list.
        LocaleList locales = LocaleList.getDefault();
        for (int i = 0; i < locales.size(); i++)
            loc.add(locales.get(i));
        return loc;
    }

    public static SUPPORT_LANG getUserSettingLang() {
        SUPPORT_LANG lang = Prefs.getInstance().getUserLang();//ここで言語設定をメインに寄せる
        // A stored preference other than unknown wins over the OS locales.
        if (lang != LangUtil.SUPPORT_LANG.unknown) return lang;

        //システム言語からサポートされる言語を取得する
        lang = getSystemLang();
        // getSystemLang gives unknown only for an empty locale list, so the default below covers
        // that case.
        if (lang != LangUtil.SUPPORT_LANG.unknown) return lang;

        //どちらもダメならデフォルトの繁体中国語を設定させる
        return SUPPORT_LANG.zhHant;
    }

}
