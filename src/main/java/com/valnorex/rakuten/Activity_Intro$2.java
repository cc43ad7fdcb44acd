package com.valnorex.rakuten;

import com.valnorex.rakuten.global.MLString;

class Activity_Intro$2 implements Activity_Base.MarketStatusInterface {
   final Activity_Intro this$0;

   public Activity_Intro$2(Activity_Intro intro) {
      this.this$0 = intro;
   }

   public static void dispatchClosed(Activity_Intro$2 listener) {
      listener.showClosedAndFinish();
   }

   private void showClosedAndFinish() {
      this.this$0.globals.makeToast(MLString.localized("#shop_closing"));
      this.this$0.finish();
   }

   @Override
   public void closed() {
      // The toast and finish are posted to the UI thread, not run in the callback.
      this.this$0.runOnUiThread(new NestedStartRunnable(this, 2));
   }

   @Override
   public void open(int status) {
      // Without the auto-login flag the tutorial web page opens; otherwise an automatic login is
      // attempted.
      if (!this.this$0.globals.prefs.getAutoLoginFlag()) {
         Activity_Intro intro = this.this$0;
         intro.startActivity(Activity_Web.createCallIntentTutorial(intro));
      } else {
         Activity_Intro intro = this.this$0;
         Activity_Base.tryAutoLogin(intro, intro.globals);
      }

   }
}
