/*
 * Fetches the user's point balance and ticket list from USERPOINT in the background, sending
 * user_id and user_key read from prefs. The overload called picks the callback: the game-screen
 * one stores points and tickets and then refreshes the CP view, while the other stores both and
 * then runs the caller's move callback. Both act only on an OK result and run their last step
 * through runOnUiThread. Their failure and timeout handlers are empty, so on an error nothing is
 * stored and no screen moves.
 */
package com.valnorex.rakuten.global;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.Activity_Game;
import com.valnorex.rakuten.JsonParse.ResponseBase;
import com.valnorex.rakuten.JsonParse.UserPointApiResponse;
import com.valnorex.rakuten.MyApplication;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * ユーザーのポイント残高・チケットの取得(USERPOINT)。
 * 結果は UserPointViewCallback(ゲーム画面)/ UserPointMoveCallback(画面遷移コールバック)で処理する。
 */
public class ApiRequester {

    /**
     * Implemented by callers of the second overload; moveActivity runs on the UI thread only after
     * points and tickets are stored.
     */
    public interface moveActivityCallback {
        void moveActivity();
    }

    private static HashMap<String, String> createUserPointParams(Globals globals) {
        HashMap<String, String> params = new HashMap<>();
        // The numeric user id is turned into a string by concatenating it with "", so an id of 42
        // is sent as "42".
        params.put("user_id", globals.prefs.getUserId() + "");
        params.put("user_key", globals.prefs.getUserKey());
        return params;
    }

    public static void requestAPIUserPoint(Globals globals, Activity_Game activity) {
        globals.connects.getDataBackground(activity, URLs.USERPOINT, createUserPointParams(globals), false, false, false,
                new UserPointViewCallback(globals, activity));
    }

    public static void requestAPIUserPoint(Globals globals, Activity_Base activity, moveActivityCallback callback) {
        globals.connects.getDataBackground(activity, URLs.USERPOINT, createUserPointParams(globals), false, false, false,
                new UserPointMoveCallback(globals, callback, activity));
    }

    static class UserPointViewCallback implements Connects.HttpCallback{

        public UserPointViewCallback(Globals globals, Activity_Game activity) {
            this.globals = globals;
            this.activity = activity;
        }

        @Override
        public void onHttpFailed(URLs u, String message, String resultCode, ResponseBase result) {

        }

        @Override
        public void onHttpFinished(URLs u, ResponseBase result, String json) {
            // Only a non-null result whose code is JSON_CODE_OK is handled; the raw json is then
            // parsed again into UserPointApiResponse for the point and ticket fields.
            if(result != null && result.result == Values.JSON_CODE_OK) {

                Gson gson = new Gson();
                UserPointApiResponse response = gson.fromJson(json, UserPointApiResponse.class);

                try {

                    // While getIsCampaingBoothWithPoint is true, the stored CP is left unchanged
                    // and only the ticket list is updated.
                    if(!MyApplication.getInstance().getGlobalData().getIsCampaingBoothWithPoint()){
                        globals.prefs.setUserCP(response.user_point);
                    }

                    // チケット情報取得
                    globals.prefs.setUserTicketList(response.getUserTicketInfoList());

                    // The view is refreshed through runOnUiThread, after both prefs writes.
                    activity.runOnUiThread(() -> activity.setUserCPtoView());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onHttpTimeout(URLs u, String message) {

        }

        final Globals globals;
        final Activity_Game activity;
    }

    /**
     * Same as UserPointViewCallback, but it always stores CP and then runs the move callback instead of
     * updating a view.
     */
    static class UserPointMoveCallback implements Connects.HttpCallback{

        public UserPointMoveCallback(Globals globals, ApiRequester.moveActivityCallback callback, Activity_Base activity) {
            this.globals = globals;
            this.callback = callback;
            this.activity = activity;
        }

        @Override
        public void onHttpFailed(URLs u, String message, String resultCode, ResponseBase result) {
        }

        @Override
        public void onHttpFinished(URLs u, ResponseBase result, String json) {
            if(result != null && result.result == Values.JSON_CODE_OK) {

                Gson gson = new Gson();
                UserPointApiResponse response = gson.fromJson(json, UserPointApiResponse.class);

                try {

                    int point = response.user_point;
                    // Unlike the view callback, CP is stored here whatever the campaign flag says.
                    globals.prefs.setUserCP(point);

                    // チケット情報取得
                    globals.prefs.setUserTicketList(response.getUserTicketInfoList());

                    // With a null callback, point and tickets are still stored; only the move is
                    // skipped.
                    if(callback!=null) {
                        activity.runOnUiThread(() -> callback.moveActivity());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onHttpTimeout(URLs u, String message) {
        }

        final Globals globals;
        final ApiRequester.moveActivityCallback callback;
        final Activity_Base activity;
    }
}
