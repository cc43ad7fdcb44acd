/*
 * Holds the startup settings decoded from JSON: image and banner sizes, several integer values, a
 * popup flag, and optional lists of news, login bonus strings, agreements and users. Each UserInfo
 * keeps its ticket data as raw nested lists and rebuilds them into PlayTicketInfo objects on
 * demand.
 */
package com.valnorex.rakuten.JsonParse;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public class IntroSetting {
    @Nullable
    public ArrayList<TickerNewsList.News> news_list;
    public int product_img_width;
    public int product_img_height;
    public int banner_width;
    public int banner_height;
    public int delivery_no;
    public int event_no;
    public int notice_no;
    public boolean popup_news;
    @Nullable
    public ArrayList<String> login_bonus;
    @Nullable
    public ArrayList<UserInfo> user_info;
    @Nullable
    public ArrayList<String> agreement_list;


    public IntroSetting() {
    }

    public class LoginBonusStruct {
        public String contents;
    }

    public class UserInfo {
        public int user_point;
        public String user_name;
        public int user_country;
        public int user_level;
        public String user_email;
        public int user_id;
        public String user_phone;
        public String user_locale;
        public String user_key;
        public ArrayList<ArrayList<Object>> play_ticket;

        /**
         * Returns a fresh list on every call, empty when no ticket data was parsed, with entries
         * in the same order as play_ticket.
         */
        public ArrayList<PlayTicketInfo> getUserTicketInfoList() {
            ArrayList<PlayTicketInfo> userTicketInfoList = new ArrayList<>();
            if (play_ticket == null) {
                return userTicketInfoList;
            }
            // 各要素は [文字列, 数値] の組
            for( ArrayList<Object> data : play_ticket) {
                // The first element must be a string, or the cast throws.
                String date = (String) data.get(0);
                // Gson reads untyped JSON numbers as Double, so the value is unboxed to double and
                // then truncated to int; 3.0 becomes 3.
                int ticket = (int)(double)(Double)data.get(1);
                userTicketInfoList.add(new PlayTicketInfo(date, ticket));

            }
            return userTicketInfoList;
        }

        @NonNull
        @Override
        public String toString() {
            // Includes every field except play_ticket.
            return String.format("user_email=%s,user_key=%s,user_id=%d,user_level=%d,user_name=%s,user_phone=%s,user_point=%d,user_country=%d,user_locale=%s",user_email,user_key,user_id,user_level,user_name,user_phone,user_point,user_country,user_locale);
        }
    }

}
