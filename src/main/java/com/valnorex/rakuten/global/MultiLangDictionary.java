/*
 * Holds the current language's entries in one map that load refills from a raw text resource.
 * Every method is synchronized, so a lookup never sees the map in the middle of a reload.
 * getResourceId returns 0 until load has stored a context.
 */
package com.valnorex.rakuten.global;

import android.content.Context;

import com.valnorex.rakuten.utils.UtilLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * 言語辞書(res/raw/lang_*.txt)。1行に1つ "key=value"。
 * "#key=テキスト" は文字列、"@key=drawable名" は画像リソース。
 */
public class MultiLangDictionary {

    private final HashMap<String, String> dictionary = new HashMap<>();
    private Context context;

    /**
     * 辞書を読み直す。resId が 0 なら空の辞書になる。
     */
    public synchronized void load(Context context, int resId) {
        // The application context is kept for later drawable lookups.
        this.context = context.getApplicationContext();
        // The map is cleared first, so no key from the previous language survives a reload.
        dictionary.clear();
        if (resId == 0) return;

        try (InputStream in = context.getResources().openRawResource(resId);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int pos = line.indexOf('=');
                // Lines with no '=' or starting with '=' are skipped; the split is at the first
                // '=', so "#a=b=c" stores the value "b=c".
                if (pos <= 0) continue;
                String key = line.substring(0, pos).trim();
                // The key is trimmed but the value is not; a literal backslash-n in the file
                // becomes a line break.
                String value = line.substring(pos + 1).replace("\\n", "\n");
                dictionary.put(key, value);
            }
        } catch (IOException e) {
            // On a read error, the entries read so far stay in the map.
            UtilLog.info("MultiLangDictionary load error: " + e.getMessage());
        }
    }

    /**
     * 辞書の文字列。無いキーはキーそのものを返す。
     */
    public synchronized String getString(String key) {
        String value = dictionary.get(key);
        return value != null ? value : key;
    }

    /**
     * "@name" に対応する drawable のリソースID。無ければ 0。
     */
    public synchronized int getResourceId(String key) {
        String name = dictionary.get(key);
        if (name == null || context == null) return 0;
        return context.getResources().getIdentifier(name.trim(), "drawable", context.getPackageName());
    }
}
