package com.valnorex.rakuten;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.utils.UtilNetworkInfo;

/**
 * Runs when the logo text finishes scaling. It either moves on to the market check or asks the
 * user to fix the network.
 */
class Activity_Intro$1$1 extends AnimatorListenerAdapter {
   final Activity_Intro$1 this$1;

   public Activity_Intro$1$1(Activity_Intro$1 outer) {
      this.this$1 = outer;
   }

   public static void dispatchOpenWifiSettings(Activity_Intro$1$1 listener, DialogInterface dialog, int which) {
      listener.openWifiSettings(dialog, which);
   }

   public static void dispatchCloseApp(Activity_Intro$1$1 listener, DialogInterface dialog, int which) {
      listener.closeApp(dialog, which);
   }

   private void openWifiSettings(DialogInterface dialog, int which) {
      // The intro is finished after launching settings, so coming back from settings does not
      // return to it.
      this.this$1.this$0.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
      this.this$1.this$0.finish();
   }

   private void closeApp(DialogInterface dialog, int which) {
      this.this$1.this$0.finish();
   }

   @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
   public void onAnimationEnd(Animator animator) {
      super.onAnimationEnd(animator);
      // Nothing happens unless the app is visible, so no dialog or navigation starts in the
      // background.
      if (MyApplication.isActivityVisible()) {
         // With a connection, the market status callback picks the next screen, and the return
         // skips the dialog.
         if (new UtilNetworkInfo().isAvailableConnection(this.this$1.this$0)) {
            this.this$1.this$0.getMarketStatus(this.this$1.this$0.createMarketStatusInterface());
            return;
         }
         // Without a connection the user may open Wi-Fi settings or close; either choice finishes
         // the intro.
         AlertDialog.Builder builder = new AlertDialog.Builder(this.this$1.this$0);
         builder.setMessage(MLString.localized("#err_network_app_close"));
         builder.setPositiveButton(MLString.localized("#dialog_setting"), new IntroDialogClickListener(this, 0));
         builder.setNegativeButton(MLString.localized("#btn_confirm"), new IntroDialogClickListener(this, 1));
         builder.show();
      }
   }

   @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
   public void onAnimationStart(Animator animator) {
      super.onAnimationStart(animator);
   }
}
