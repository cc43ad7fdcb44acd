package com.valnorex.rakuten.JsonParse;

/**
 * /comm/start の data(サービスの状態・アップデート・端末ブロック)
 */
public class MarketStatus {
    // 1: ブロックされた端末
    public Integer user_status;
    // 1: 営業中 0,2: メッセージを表示して続行 3: メンテナンス
    public int market_status;
    public String maintenance_message;
    // 0: なし 1: 強制アップデート 2: 任意アップデート 3: 審査用サーバーへ切替
    public int update_type;
    public String update_url;
}
