package com.valnorex.rakuten.global;

import com.valnorex.rakuten.Activity_Game;
import com.valnorex.rakuten.JsonParse.ResponseBase;
import com.valnorex.rakuten.JsonParse.UserPointApiResponse;
import com.valnorex.rakuten.MyApplication;
import com.google.gson.Gson;

/**
 * Refreshes the stored point balance and ticket list for Activity_Game; failures and timeouts are
 * dropped without any action.
 */
class ApiRequester$1 implements Connects.HttpCallback{

    public ApiRequester$1(Globals globals, Activity_Game activity) {
        this.globals = globals;
        this.activity = activity;
    }

    @Override
    public void onHttpFailed(URLs u, String menuTitle, String out, ResponseBase result) {

    }

    @Override
    public void onHttpFinished(URLs u, ResponseBase result, String json) {
        // Only a result code of 200 is handled; the raw json is parsed again as
        // UserPointApiResponse.
        if(result != null && result.result == 200) {

            Gson gson = new Gson();
            UserPointApiResponse response = (UserPointApiResponse) gson.fromJson(json, UserPointApiResponse.class);

            try {

                int point = response.user_point;
                // With a campaign booth that uses points, the stored CP is left as it is; tickets
                // are still updated.
                if(!MyApplication.getInstance().getGlobalData().getIsCampaingBoothWithPoint()){
                    globals.prefs.setUserCP(response.user_point);
                }

                // チケット情報取得
                globals.prefs.setUserTicketList(response.getUserTicketInfoList());

                // The view update runs through runOnUiThread after both prefs writes, so it reads
                // the new values.
                activity.runOnUiThread(() -> activity.setUserCPtoView());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHttpTimeout(URLs u, String out) {

    }

    final Globals globals;
    final Activity_Game activity;
}
