/*
 * Plain holder for display data received from the server; the lists start empty rather than null,
 * and the int fields stay 0 until they are set.
 */
package com.valnorex.rakuten.global;

import com.valnorex.rakuten.JsonParse.TickerNewsList;

import java.util.ArrayList;

/**
 * ログイン時などにサーバーから受け取った表示用データ
 */
public class Contents {
    // ティッカーのニュース
    public ArrayList<TickerNewsList.News> newsList = new ArrayList<>();
    // ログインボーナス
    public ArrayList<String> bonusLoginTime = new ArrayList<>();
    // 同意が必要な規約("terms" または プライバシーポリシー)
    public ArrayList<String> agreement_list = new ArrayList<>();

    public int banner_width;
    public int banner_height;
    public int product_img_width;
    public int product_img_height;
    public int event_no;
    public int notice_no;
    public int delivery_no;
}
