package com.valnorex.rakuten.global;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.JsonParse.ResponseBase;
import com.valnorex.rakuten.JsonParse.UserPointApiResponse;
import com.google.gson.Gson;

/**
 * Same as ApiRequester$1, but it always stores CP and then runs the move callback instead of
 * updating a view.
 */
class ApiRequester$2 implements Connects.HttpCallback{

    public ApiRequester$2(Globals globals, ApiRequester.moveActivityCallback callback, Activity_Base activity) {
        this.globals = globals;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onHttpFailed(URLs u, String menuTitle, String out, ResponseBase result) {
    }

    @Override
    public void onHttpFinished(URLs u, ResponseBase result, String json) {
        if(result != null && result.result == 200) {

            Gson gson = new Gson();
            UserPointApiResponse response = gson.fromJson(json, UserPointApiResponse.class);

            try {

                int point = response.user_point;
                globals.prefs.setUserCP(point);

                // チケット情報取得
                globals.prefs.setUserTicketList(response.getUserTicketInfoList());

                // A null callback still updates prefs; moveActivity runs on the UI thread only
                // after both prefs writes.
                if(callback!=null) {
                    activity.runOnUiThread(() -> callback.moveActivity());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHttpTimeout(URLs u, String out) {
    }

    final Globals globals;
    final ApiRequester.moveActivityCallback callback;
    final Activity_Base activity;
}
