package com.valnorex.rakuten;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valnorex.rakuten.component.StyledTextView;

/**
 * Splash screen: the crane logo drops in, the text scales up, then network and market checks
 * decide where to go.
 */
public class Activity_Intro extends Activity_Base {
   private Handler handler;
   private ImageView logo_crane;
   private ImageView logo_logo;
   ImageView logo_txt;
   private Runnable anim;

   public static void dispatchSetupLogoLayout(Activity_Intro intro) {
      intro.setupLogoLayout();
   }

   public static void dispatchPlayJingleIfIdle(Activity_Intro intro) {
      intro.playJingleIfIdle();
   }

   /**
    * The visible rects only hold real sizes once the views have been laid out.
    */
   private void setupLogoLayout() {
      Rect craneRect = new Rect();
      Rect logoRect = new Rect();
      this.logo_crane.getGlobalVisibleRect(craneRect);
      this.logo_logo.getGlobalVisibleRect(logoRect);
      ImageView crane = this.logo_crane;
      // The crane starts half its own height above the top. For example, a 400 px crane starts at
      // y = -200, and integer division gives a 401 px crane -200 too.
      float startY = (float)(-(craneRect.height() / 2));
      crane.setY(startY);
      // The text starts at zero scale. Activity_Intro$1 grows it to full size when the crane
      // animation ends.
      this.logo_txt.setScaleX(0.0F);
      this.logo_txt.setScaleY(0.0F);
      this.logo_txt.setScaleType(ImageView.ScaleType.FIT_XY);
      Animation animation = AnimationUtils.loadAnimation(this, R.anim.logo_crane_anim);
      this.logo_crane.setAnimation(animation);
      animation.setDuration(1000L);
      animation.setAnimationListener(new Activity_Intro$1(this));
      animation.start();
   }

   private void playJingleIfIdle() {
      // The jingle plays only when no BGM is playing, so it never cuts off background music.
      if (this.soundHelper != null && !this.soundHelper.isPlayingBGM()) {
         this.soundHelper.stopAll();
         this.soundHelper.playJingle();
      }

   }

   final MarketStatusInterface createMarketStatusInterface() {
      return new Activity_Intro$2(this);
   }

   /**
    * Opens the main screen only while the app is visible, so a backgrounded app is not brought
    * forward.
    */
   public static void moveMain(Activity activity) {
      if (MyApplication.isActivityVisible()) {
         Intent intent = new Intent(activity, Activity_Main.class);
         intent.setFlags(603979776);
         activity.startActivity(intent);
      }

   }

   public void initLayout() {
      this.isLandscapeOrientation();
      ConstraintLayout.LayoutParams logoParams = (ConstraintLayout.LayoutParams)this.logo_logo.getLayoutParams();
      ConstraintLayout.LayoutParams craneParams = (ConstraintLayout.LayoutParams)this.logo_crane.getLayoutParams();
      ConstraintLayout.LayoutParams txtParams = (ConstraintLayout.LayoutParams)this.logo_txt.getLayoutParams();
      // Sizes and the crane's anchor are chosen per orientation. Each branch sets a different
      // anchor field on the crane params and clears the other one, so a rotation leaves one anchor.
      if (this.isLandscapeOrientation()) {
         logoParams.matchConstraintPercentWidth = 0.2F;
         craneParams.matchConstraintPercentWidth = 0.3F;
         txtParams.matchConstraintPercentWidth = 0.3F;
         craneParams.bottomToTop = R.id.logo_logo;
         craneParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
      } else {
         logoParams.matchConstraintPercentWidth = 0.3F;
         craneParams.matchConstraintPercentWidth = 0.48F;
         txtParams.matchConstraintPercentWidth = 0.6F;
         craneParams.bottomToBottom = R.id.logo_logo;
         craneParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
      }

      this.logo_logo.setLayoutParams(logoParams);
      this.logo_crane.setLayoutParams(craneParams);
      this.logo_txt.setLayoutParams(txtParams);
      this.logo_logo.requestLayout();
      this.logo_crane.requestLayout();
      this.logo_txt.requestLayout();
   }

   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   /**
    * Re-applies the orientation-specific layout after a rotation handled in place.
    */
   public void onConfigurationChanged(Configuration configuration) {
      super.onConfigurationChanged(configuration);
      this.initLayout();
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_intro);
      this.addTracker("イントロ");
      TextView versionView = (StyledTextView)this.getViewById(R.id.intro_version);
      this.logo_crane = (ImageView)this.getViewById(R.id.logo_crane);
      this.logo_logo = (ImageView)this.getViewById(R.id.logo_logo);
      this.logo_txt = (ImageView)this.getViewById(R.id.logo_txt);
      StringBuilder versionText = new StringBuilder();
      versionText.append("Ver.");
      versionText.append(this.globals.methods.getAppVersion());
      versionView.setText(versionText.toString());
      this.initLayout();
      this.setMultiLangImage(R.id.logo_logo, "@intro_logo");
      this.setMultiLangImage(R.id.logo_txt, "@intro_txt");
      // anim is kept in a field so onPause can remove this same instance.
      this.handler = new Handler();
      this.anim = new IntroTaskRunnable(this, 0);
   }

   /**
    * soundHelper is nulled so playJingleIfIdle does nothing after destroy.
    */
   public void onDestroy() {
      super.onDestroy();
      if (this.soundHelper != null) {
         this.soundHelper.stopAll();
         this.soundHelper = null;
      }

   }

   public void onPause() {
      super.onPause();
      this.overridePendingTransition(R.anim.activity_fadein_enter, R.anim.activity_fadeout_exit);
      // Cancels the pending intro task while paused; onResume posts it again.
      this.handler.removeCallbacks(this.anim);
   }

   public void onResume() {
      super.onResume();
      // A zero delay still runs the task after onResume returns, not inline.
      this.handler.postDelayed(this.anim, 0L);
      (new Handler()).postDelayed(new IntroTaskRunnable(this, 1), 500L);
   }
}
