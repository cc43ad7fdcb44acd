/*
 * Holds one play ticket entry: a date string and its ticket count.
 */
package com.valnorex.rakuten.JsonParse;

/**
 * プレイチケット1種類分(日付と枚数)
 */
public class PlayTicketInfo {
    public String date;
    public int num;

    public PlayTicketInfo(String date, int num) {
        this.date = date;
        this.num = num;
    }
}
