/*
 * Drives the game's count animation by reading an Integer state tag on crane_count_img whenever an
 * animation ends. Tags 1 and 3 reset the tag to 0 and restart the 500 ms count animation, so the
 * next end takes the tag-0 path. Any other tag value stops the chain.
 */
package com.valnorex.rakuten;

import android.os.Handler;
import android.view.animation.Animation;

import com.valnorex.rakuten.global.Values;

class GameCountAnimationListener implements Animation.AnimationListener {
   final Activity_Game activity;

   public GameCountAnimationListener(Activity_Game activity) {
      this.activity = activity;
   }

   public static void dispatchPlayStatus(GameCountAnimationListener listener) {
      listener.applyPlayStatus();
   }

   public static void dispatchRestartCountAnimation(GameCountAnimationListener listener) {
      listener.restartCountAnimation();
   }

   private void applyPlayStatus() {
      this.activity.handleByPlayStatus(Values.CRANE_MODE_PLAY);
   }

   private void restartCountAnimation() {
      this.activity.crane_count_img.setTag(0);
      this.activity.startAnimation(500, R.drawable.v_playani_2);
   }

   public void onAnimationEnd(Animation animation) {
      // The tag must hold an Integer. An unset tag fails when unboxed.
      int countTag = (Integer)this.activity.crane_count_img.getTag();
      if (countTag != 0) {
         if (countTag != 1) {
            if (countTag != 3) {
               return;
            }

            // Tag 3 also schedules a task after 1500 ms, then falls through to the same reset and
            // restart as tag 1.
            this.activity.delay(1500L, new GameSecondaryRunnable(this, 0));
         }

         this.activity.crane_count_img.setTag(0);
         this.activity.startAnimation(500, R.drawable.v_playani_2);
      } else {
         (new Handler()).postDelayed(new GameSecondaryRunnable(this, 1), 500L);
      }

   }

   public void onAnimationRepeat(Animation animation) {
   }

   public void onAnimationStart(Animation animation) {
   }
}
