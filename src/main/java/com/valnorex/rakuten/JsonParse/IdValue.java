package com.valnorex.rakuten.JsonParse;

/**
 * カテゴリ一覧（category_list）の1項目。id と表示名の組。
 * Gson が category_list.tags / genres / playtypes / characters / makers から作る。
 * 数値の id も文字列として受け取る。
 */
public class IdValue {
    public String id;     // サブカテゴリID
    public String name;   // 表示名

    public IdValue() {
    }

    public IdValue(String id, String name) {
        this.id = id;
        this.name = name;
    }

    // スピナー既定表示用
    @Override
    public String toString() {
        return name;
    }
}
