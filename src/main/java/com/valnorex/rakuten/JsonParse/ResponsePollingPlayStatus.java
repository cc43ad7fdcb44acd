/*
 * Holds a polling reply that maps three-digit machine numbers to status codes, plus a market
 * status and a service list update time. Its getters turn missing data into defaults or empty
 * results.
 */
package com.valnorex.rakuten.JsonParse;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class ResponsePollingPlayStatus {
    @Nullable
    String result; //レスポンスの結果

    @Nullable
    String message; //レスポンスのメッセージ

    HashMap<String, Integer> data; // 3桁の台番号をキーとした台ごとの状態

    Integer market_status; // 無い場合は getMarketStatus() で 1 として扱う

    @NonNull
    Date up_date_service_list;//サービスリストを更新した日時

    public Integer getStatus(int daiNo){
        // A missing map and a number absent from the map both give null rather than a default.
        if(data == null){
            return null;
        }
        // Pads the number to three digits to match the keys, so 18 looks up "018", while 1234
        // stays "1234".
        String key = String.format(Locale.US,"%03d",daiNo);
        return data.get(key);
    }

    public int getMarketStatus(){
        if (market_status == null) {
            return 1;
        }else{
            return market_status;
        }
    }

    @NonNull
    public Date getUpdateDateServicelist() {
        return up_date_service_list;
    }

    // 状態が 2 の台番号を返す
    public Set<Integer> getPlayingDaiNoList(){
        HashSet<Integer> outSet = new HashSet<>();
        if (data == null) {
            return outSet;
        }

        for (String id: data.keySet()) {
            if(Integer.valueOf(2).equals(data.get(id))){
                // The key is parsed back to an int, so "018" adds 18; a key that is not a decimal
                // number makes valueOf throw.
                outSet.add(Integer.valueOf(id));
            }
        }

        return outSet;
    }


    @NonNull
    public HashMap<String,Integer> getAllDaiStatus() {
        if (data == null) {
            return new HashMap<>();
        }

        // Returns the parsed map itself, not a copy, so changes made by a caller show in later
        // calls.
        return data;
    }

}
