/*
 * Holds the point balance response and converts its raw play_ticket pairs into PlayTicketInfo
 * objects.
 */
package com.valnorex.rakuten.JsonParse;

import java.util.ArrayList;

/**
 * /ggp/userpoint のレスポンス(ポイント残高とプレイチケット)
 */
public class UserPointApiResponse {
    public int result;
    public String message;
    public int user_point;
    // 各要素は [日付の文字列, 枚数]
    public ArrayList<ArrayList<Object>> play_ticket;

    /**
     * play_ticket を PlayTicketInfo のリストにする。無ければ空のリスト。
     */
    public ArrayList<PlayTicketInfo> getUserTicketInfoList() {
        ArrayList<PlayTicketInfo> userTicketInfoList = new ArrayList<>();
        if (play_ticket == null) {
            return userTicketInfoList;
        }
        for (ArrayList<Object> data : play_ticket) {
            // Null entries and entries with fewer than two elements are skipped.
            if (data == null || data.size() < 2) continue;
            String date = String.valueOf(data.get(0));
            // The count is read through Number, so 3 or 3.0 both give 3, and a fractional 2.9
            // truncates to 2.
            int num = ((Number) data.get(1)).intValue();
            userTicketInfoList.add(new PlayTicketInfo(date, num));
        }
        return userTicketInfoList;
    }
}
