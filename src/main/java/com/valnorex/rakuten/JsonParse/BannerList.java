package com.valnorex.rakuten.JsonParse;

import androidx.annotation.Nullable;

/**
 * 景品リスト上部のバナー1件（/ggp/service/list の banner_list）。
 */
public class BannerList {
    @Nullable
    public String banner_category;  // 表示するカテゴリ名（タブ名・サブカテゴリ名を含む）
    public String img_url;          // バナー画像（表示幅 "&w=" を後から付ける）
    @Nullable
    public String banner_url;       // 遷移先。空なら service_code の台に入店
    @Nullable
    public String banner_title;     // 遷移先ページのタイトル
    public int product_idx;         // 入店対象の商品番号（0以下なら入店しない）
    @Nullable
    public String service_code;     // 入店対象のサービスコード
    @Nullable
    public Integer link_blank;      // 1以上なら外部ブラウザで開く

    public BannerList() {
    }
}
