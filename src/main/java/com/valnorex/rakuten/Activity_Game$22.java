package com.valnorex.rakuten;

import android.os.Handler;

import com.valnorex.rakuten.Service.SocketNetworkService;
import com.valnorex.rakuten.dialog.Dialog_Alert;

class Activity_Game$22 implements Dialog_Alert.AlertResultListener {
   final Activity_Game this$0;

   public Activity_Game$22(Activity_Game game) {
      this.this$0 = game;
   }

   public static void dispatchShowChargeItems(Activity_Game$22 listener) {
      listener.openChargeItems();
   }

   private void openChargeItems() {
      this.this$0.showChargeItems();
   }

   public void onCancelAlertResult() {
   }

   public void onConfirmAlertResult() {
      // Acts only when waitButtonClick() returns false. The delayed runnable is posted before any
      // charge request goes out.
      if (!this.this$0.waitButtonClick()) {
         (new Handler()).postDelayed(new NestedStartRunnable(this, 1), 500L);
         // The charge request is sent only once: is_firstCharge is cleared first, and it fires
         // only in play mode 0 when not resuming.
         if (Activity_Game.curPlayMode == 0 && this.this$0.is_firstCharge && !SocketNetworkService.property.isMyResume) {
            this.this$0.is_firstCharge = false;
            this.this$0.continueTimeLimit = SocketNetworkService.property.continue_charge_time_limit;
            SocketNetworkService.instance.getSocketHelper().requestCPChargeRequest();
         }
      }

   }
}
