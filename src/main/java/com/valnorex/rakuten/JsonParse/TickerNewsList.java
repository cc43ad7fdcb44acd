/*
 * Holds the news ticker list; each News item is itself a CharSequence over its title, so a null
 * title reads as an empty, zero-length sequence.
 */
package com.valnorex.rakuten.JsonParse;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * /ggp/ticker のレスポンス(ニュースティッカー)
 */
public class TickerNewsList {
    public ArrayList<News> news_list;

    /**
     * ニュース1件。TextView にそのまま渡せるよう、タイトルを CharSequence として返す。
     */
    public static class News implements CharSequence {
        public String title;

        public News() {
        }

        public News(String title) {
            this.title = title;
        }

        /**
         * Every CharSequence method goes through here, so charAt and subSequence on a null title
         * behave exactly as on an empty string.
         */
        private String text() {
            return title != null ? title : "";
        }

        @Override
        public int length() {
            return text().length();
        }

        @Override
        public char charAt(int index) {
            return text().charAt(index);
        }

        @NonNull
        @Override
        public CharSequence subSequence(int start, int end) {
            return text().subSequence(start, end);
        }

        @NonNull
        @Override
        public String toString() {
            return text();
        }
    }
}
