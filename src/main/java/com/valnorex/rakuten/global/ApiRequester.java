package com.valnorex.rakuten.global;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.Activity_Game;

import java.util.HashMap;

/**
 * ユーザーのポイント残高・チケットの取得(USERPOINT)。
 * 結果は ApiRequester$1(ゲーム画面)/ ApiRequester$2(画面遷移コールバック)で処理する。
 * ApiRequester$1/$2 が別ファイルにあるので、このクラスには匿名クラスを書かないこと。
 */
public class ApiRequester {

    public interface moveActivityCallback {
        void moveActivity();
    }

    private static HashMap<String, String> createUserPointParams(Globals globals) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", globals.prefs.getUserId() + "");
        params.put("user_key", globals.prefs.getUserKey());
        return params;
    }

    public static void requestAPIUserPoint(Globals globals, Activity_Game activity) {
        globals.connects.getDataBackground(activity, URLs.USERPOINT, createUserPointParams(globals), false, false, false,
                new ApiRequester$1(globals, activity));
    }

    public static void requestAPIUserPoint(Globals globals, Activity_Base activity, moveActivityCallback callback) {
        globals.connects.getDataBackground(activity, URLs.USERPOINT, createUserPointParams(globals), false, false, false,
                new ApiRequester$2(globals, callback, activity));
    }
}
