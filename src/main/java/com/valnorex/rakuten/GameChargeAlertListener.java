/*
 * Handles the result of a charge alert in the game screen. Cancel does nothing. Confirm is ignored
 * while waitButtonClick() returns true. Otherwise it schedules a task 500 ms later and, on the
 * first charge in continue-popup mode, sends one continue charge request.
 */
package com.valnorex.rakuten;

import android.os.Handler;

import com.valnorex.rakuten.Service.SocketNetworkService;
import com.valnorex.rakuten.dialog.Dialog_Alert;
import com.valnorex.rakuten.global.Values;

class GameChargeAlertListener implements Dialog_Alert.AlertResultListener {
   final Activity_Game activity;

   public GameChargeAlertListener(Activity_Game activity) {
      this.activity = activity;
   }

   public static void dispatchShowChargeItems(GameChargeAlertListener listener) {
      listener.openChargeItems();
   }

   private void openChargeItems() {
      this.activity.showChargeItems();
   }

   public void onCancelAlertResult() {
   }

   public void onConfirmAlertResult() {
      if (!this.activity.waitButtonClick()) {
         (new Handler()).postDelayed(new NestedStartRunnable(this, 1), 500L);
         // All three conditions must hold. is_firstCharge is cleared before the request is sent,
         // so later confirms do not send it again.
         if (Activity_Game.curPlayMode == Values.CRANE_MODE_CONTINUE_POPUP && this.activity.is_firstCharge && !SocketNetworkService.property.isMyResume) {
            this.activity.is_firstCharge = false;
            this.activity.continueTimeLimit = SocketNetworkService.property.continue_charge_time_limit;
            SocketNetworkService.instance.getSocketHelper().requestCPChargeRequest();
         }
      }

   }
}
