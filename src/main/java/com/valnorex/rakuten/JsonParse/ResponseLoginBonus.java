/*
 * Decodes a login bonus reply, whose data holds a list of bonus strings, with Gson.
 */
package com.valnorex.rakuten.JsonParse;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.ArrayList;

public class ResponseLoginBonus {
    public String result;//レスポンスのリザルトコード
    public String message;//メッセージ
    public Data data;//データ

    //オブジェクトの作成
    @NonNull
    public static ResponseLoginBonus createResponseLoginBonus(@NonNull String json){

        //データをオブジェクトに変換
        Gson gson = new Gson();
        // Malformed JSON is not caught here, so Gson's exception reaches the caller.
        return gson.fromJson(json, ResponseLoginBonus.class);
    }

    public class Data{
        public ArrayList<String> login_bonus;
    }


}
