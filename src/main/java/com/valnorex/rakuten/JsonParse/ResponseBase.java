/*
 * Turns a server reply with result, message and an optional data object into a ResponseBase, from
 * either a string or a stream. The string form first reads the text with org.json and fills only
 * result and message when there is no data object. Otherwise both forms hand the text to Gson,
 * which keeps data as a raw JsonObject.
 */
package com.valnorex.rakuten.JsonParse;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseBase {
    public int result;//レスポンスのリザルトコード
    public String message;//メッセージ
    public JsonObject data;//データ

    //オブジェクトの作成
    @Nullable
    public static ResponseBase createResponseBase(String jsonString){
        ResponseBase response;
        //データを取得
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // optJSONObject gives null both when data is missing and when it is not an object,
            // such as null or an array.
            if (jsonObject.optJSONObject("data") == null){
                response = new ResponseBase();
                response.data = null;
                // getInt and getString throw when result or message is missing, which lands in the
                // catch and yields null.
                response.result = jsonObject.getInt("result");
                response.message = jsonObject.getString("message");
                return response;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        //データをオブジェクトに変換
        ResponseBase responseBase = null;
        try{
            Gson gson = new Gson();
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(jsonString.getBytes("utf-8"));
            InputStreamReader inputStreamReader = new InputStreamReader(byteArrayInputStream);
            JsonReader jsonReader = new JsonReader(inputStreamReader);
            responseBase = gson.fromJson(jsonReader, TypeToken.get(ResponseBase.class));
            jsonReader.close();
            return responseBase;
        }catch (Exception e){
            e.printStackTrace();
            // responseBase is still null here unless Gson finished before the close failed.
            return responseBase;
        }
    }

    //オブジェクトの作成
    @Nullable
    public static ResponseBase createResponseBase(InputStream inputStream){
        if(inputStream == null)return null;

        // The try-with-resources closes the reader, and with it the caller's stream, on every
        // path.
        try (JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"))){
            Gson gson = new Gson();

            ResponseBase responseBase = gson.fromJson(jsonReader, TypeToken.get(ResponseBase.class));

            return responseBase;

        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

}
