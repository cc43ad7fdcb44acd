package com.valnorex.rakuten;

import android.view.animation.Animation;

class Activity_Intro$1 implements Animation.AnimationListener {
   final Activity_Intro this$0;

   public Activity_Intro$1(Activity_Intro intro) {
      this.this$0 = intro;
   }

   /**
    * Second stage of the intro: after the crane animation, the text scales from zero to full size
    * over one second.
    */
   public void onAnimationEnd(Animation animation) {
      this.this$0.logo_txt.animate().scaleY(1.0F).scaleX(1.0F).setDuration(1000L).setListener(new Activity_Intro$1$1(this)).start();
   }

   public void onAnimationRepeat(Animation animation) {
   }

   public void onAnimationStart(Animation animation) {
   }
}
