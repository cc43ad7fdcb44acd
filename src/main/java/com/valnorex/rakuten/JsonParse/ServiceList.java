/*
 * Holds one service entry from the prize list reply: prices, images, machine number and display
 * name, dates, campaign data, and raw tag and category lists. Its methods derive values from these
 * fields: parsed tags, whether the service is new, the machine number as an int or display text,
 * and whether it matches search words.
 */
package com.valnorex.rakuten.JsonParse;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.Normalizer;
import java.util.AbstractMap;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Objects;

public class ServiceList {
    public int product_count;
    public int product_idx;
    public int service_price;    // 価格
    public int service_product_id;    // 商品ID
    @Nullable
    public String service_image;    // 商品画像
    @Nullable
    public String service_image2;
    @Nullable
    public String service_title;    // 商品名
    @NonNull
    public String id;    // サービスID
    @Nullable
    public String dai_no;    // 台番号
    @Nullable
    public String dai_display;    // 台の表示名
    @Nullable
    public Integer price_ticket;   // チケット価格
    public int service_type;    // サービス種別（4:練習）
    @Nullable
    public String playtype_icon;    // プレイタイプのアイコン
    @Nullable
    public String service_startdate;    // 商品開始日
    @Nullable
    public String service_enddate;  // 商品終了日
    public int pt_ivtcount;
    @Nullable
    public String machine_type;    // 機種タイプ
    @Nullable
    public String service_code;
    @Nullable
    public String changestr;
    public int machine_id;

    @Nullable
    public String parent_id; // 親サービスID

    @Nullable
    public Boolean is_booth;

    @Nullable
    public CampaignBooth campaign_booth; // キャンペーン情報

    @Nullable public ArrayList<String> playtype;
    @Nullable public ArrayList<Object> tags;
    @Nullable public ArrayList<String> maker;
    @Nullable public ArrayList<String> genre;
    @Nullable public ArrayList<String> character;
    @Nullable public Boolean is_premium;// プレミアム商品か

    /**
     * tags must be non-null here; each element becomes one PickupTag, in the same order.
     */
    public ArrayList<PickupTag> getTags(){
        ArrayList<PickupTag> tagResult = new ArrayList<>();
        for (Object tag : tags) {
            PickupTag pickupTag = new PickupTag();
            // Gson reads JSON objects inside an untyped list as maps that extend AbstractMap, so
            // object tags give both id and icon, while bare values give only an id.
            if(tag instanceof AbstractMap){
                AbstractMap<String,Object> tagMap = (AbstractMap<String,Object>) tag;
                pickupTag.id = toStringTagId(tagMap.get("id"));
                // A missing key gives null, so no icon is added for this tag.
                pickupTag.icon_image = Objects.toString(tagMap.get("icon_image"), null);
            } else {
                pickupTag.id = toStringTagId(tag);
                pickupTag.icon_image = null;
            }
            tagResult.add(pickupTag);
        }
        return tagResult;
    }
    private String toStringTagId(@Nullable Object tag){
        // Gson reads JSON numbers as Double, so 12.0 becomes "12"; strings and other values use
        // their own toString.
        if(tag instanceof Double){
            return String.valueOf(((Double) tag).intValue());
        } else {
            return tag.toString();
        }
    }

    // 開始日から7日以内なら新商品
    @SuppressLint("NewApi")
    public boolean isNewPrize(){
        // An empty or missing start date, or one not in the expected pattern, means not new.
        if (!TextUtils.isEmpty(service_startdate)) {

            ZonedDateTime startDateTime;
            try {
                ZoneId asiaTokyo = ZoneId.of("Asia/Tokyo");
                // 開始日は "yyyy-MM-dd HH:mm:ss"（日本時間）
                startDateTime = LocalDateTime.parse(service_startdate, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).atZone(asiaTokyo);
            }catch (Exception e) {
                return false;
            }

            ZonedDateTime newUntil = startDateTime.plusDays(7l);

            // The comparison is strict, so a service six days past its start is new while one
            // exactly seven days past is not.
            if(ZonedDateTime.now().compareTo(newUntil)<0) {
                return true;
            }

        }
        return false;
    }

    // dai_no=dai_018のような形式から018と表す形式に変更した上で台名を取得
    @NonNull
    public String daiName(){

        // Needs both fields; "dai_018" with display "A" gives "018A".
        if(dai_no != null && dai_display != null){
            return dai_no.replace("dai_","") + dai_display;
        }else{
            return "";
        }
    }

    public Integer getDaiNo() {
        // Returns null for an empty number or one that does not parse; "dai_018" gives 18.
        if (TextUtils.isEmpty(dai_no)) {
            return null;
        }

        String intStr = dai_no.replace("dai_","");
        try {
            return Integer.parseInt(intStr);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /*
        検索に該当する条件
            1.is_boothがtrueであること
            2.service_titleと台番号を連結した文字列に検索語のいずれかを含むこと
     */
    public boolean isHitSearchQuery(@NonNull ArrayList<String> vagueWordlist){
        if (!Boolean.TRUE.equals(is_booth)) return false;

        // Stays empty when dai_no is empty, so only the title is searched.
        String UNIServiceNo = "";
        if (!TextUtils.isEmpty(this.dai_no)) {
            UNIServiceNo = this.dai_no.replace("dai_", ""); // dai_018のフォーマットを018の形式に変える
        }

        // With title "Foo" and dai_no "dai_018", the text searched is "Foo018", so the word "018"
        // hits.
        String checkWords = this.service_title + UNIServiceNo;

        // 正規化してから比較する
        checkWords = Normalizer.normalize(checkWords, Normalizer.Form.NFC);
        for (String word:vagueWordlist) {
            // The searched text is normalized with NFC and each word with NFKC before the
            // substring check; an empty word always hits, and an empty word list never does.
            int index = checkWords.indexOf(Normalizer.normalize(word, Normalizer.Form.NFKC));
            if (index >= 0) {
                return true;
            }
        }

        return false;
    }

    public boolean isNinniMatomePrize(){
        // Matches "display-" anywhere in the id, not only at the start.
        return this.id.contains("display-");
    }


    public class CampaignBooth{
        public int id;
        public boolean can_play;
        public String info_url;
        public String title;
        public String non_target_message;
        public String point;
        public String icon_image;
        public int use_campaign_point;

        @NonNull
        @Override
        public String toString() {
            // Only id, can_play, non_target_message and info_url are printed, one per line.
            String result = "id:"+id;
            result += "\ncan_play:"+can_play;
            result += "\nnon_target_message:"+non_target_message;
            result += "\ninfo_url:"+info_url;
            return result;
        }
    }

    public ServiceList(){
    }

    public class PickupTag {
        public String id;
        public String icon_image;
    }
}
