/*
 * Runs the intro splash screen. onCreate looks up the logo views, sizes them for the current
 * orientation and prepares a handler task, which onResume posts and onPause removes. The crane
 * logo drops in, the logo text then grows from zero to full size, and when that ends
 * LogoTextScaleListener checks the network connection. With a connection it asks for the market
 * status through MarketStatusListener, which goes on to the tutorial or auto-login if the market
 * is open, or shows a toast and finishes if it is closed. Without a connection it shows a dialog
 * whose button handlers both finish this activity.
 */
package com.valnorex.rakuten;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.utils.UtilNetworkInfo;

public class Activity_Intro extends Activity_Base {
   /**
    * Created in onCreate, so onResume and onPause can use it only after onCreate has run.
    */
   private Handler handler;
   private ImageView logo_crane;
   private ImageView logo_logo;
   ImageView logo_txt;
   /**
    * Posted through the handler in onResume and removed in onPause, so it does not run while the
    * screen is paused.
    */
   private Runnable anim;

   /**
    * Static dispatchers let code outside this class reach the private methods below.
    */
   public static void dispatchSetupLogoLayout(Activity_Intro intro) {
      intro.setupLogoLayout();
   }

   public static void dispatchPlayJingleIfIdle(Activity_Intro intro) {
      intro.playJingleIfIdle();
   }

   private void setupLogoLayout() {
      Rect craneRect = new Rect();
      Rect logoRect = new Rect();
      this.logo_crane.getGlobalVisibleRect(craneRect);
      this.logo_logo.getGlobalVisibleRect(logoRect);
      // Moves the crane up by half its visible height. The division is on ints before the float
      // conversion, so a 201 px rect gives 100 and a Y of -100.0.
      float startY = -(craneRect.height() / 2);
      this.logo_crane.setY(startY);
      // The text starts at zero scale. CraneAnimationListener grows it to full size when the crane
      // animation ends.
      this.logo_txt.setScaleX(0.0F);
      this.logo_txt.setScaleY(0.0F);
      this.logo_txt.setScaleType(ImageView.ScaleType.FIT_XY);
      // The duration set after loading replaces the one in the XML. The listener is attached
      // before start() so the end callback can chain the text scaling.
      Animation animation = AnimationUtils.loadAnimation(this, R.anim.logo_crane_anim);
      this.logo_crane.setAnimation(animation);
      animation.setDuration(1000L);
      animation.setAnimationListener(new CraneAnimationListener(this));
      animation.start();
   }

   private void playJingleIfIdle() {
      // soundHelper is null after onDestroy, so a late call does nothing. The jingle plays only
      // when no BGM is running, and stopAll() clears other sounds first.
      if (this.soundHelper != null && !this.soundHelper.isPlayingBGM()) {
         this.soundHelper.stopAll();
         this.soundHelper.playJingle();
      }

   }

   /**
    * Passed to getMarketStatus by LogoTextScaleListener once the network check succeeds.
    */
   final MarketStatusInterface createMarketStatusInterface() {
      return new MarketStatusListener(this);
   }

   /**
    * Does nothing unless the app is visible. CLEAR_TOP with SINGLE_TOP reuses an existing
    * Activity_Main in the task and drops the activities above it, instead of stacking a new copy.
    */
   public static void moveMain(Activity activity) {
      if (MyApplication.isActivityVisible()) {
         Intent intent = new Intent(activity, Activity_Main.class);
         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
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
         // Percent widths are fractions of the constraint parent's width, e.g. the landscape crane
         // takes 0.3 of it and the portrait crane 0.48.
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

      // The edited params are set back and a layout is requested so the new sizes and anchor take
      // effect, including when onConfigurationChanged calls this after a rotation.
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

   public void onConfigurationChanged(Configuration configuration) {
      super.onConfigurationChanged(configuration);
      this.initLayout();
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_intro);
      this.addTracker("イントロ");
      TextView versionView = (StyledTextView)this.getViewById(R.id.intro_version);
      // The views must be looked up before initLayout, which reads their layout params.
      this.logo_crane = (ImageView)this.getViewById(R.id.logo_crane);
      this.logo_logo = (ImageView)this.getViewById(R.id.logo_logo);
      this.logo_txt = (ImageView)this.getViewById(R.id.logo_txt);
      versionView.setText("Ver." + this.globals.methods.getAppVersion());
      this.initLayout();
      this.setMultiLangImage(R.id.logo_logo, "@intro_logo");
      this.setMultiLangImage(R.id.logo_txt, "@intro_txt");
      this.handler = new Handler();
      // Built once here, so the same instance is posted in onResume and removed in onPause.
      this.anim = new IntroTaskRunnable(this, 0);
   }

   public void onDestroy() {
      super.onDestroy();
      // Clearing the field makes later playJingleIfIdle calls skip playback.
      if (this.soundHelper != null) {
         this.soundHelper.stopAll();
         this.soundHelper = null;
      }

   }

   public void onPause() {
      super.onPause();
      this.overridePendingTransition(R.anim.activity_fadein_enter, R.anim.activity_fadeout_exit);
      this.handler.removeCallbacks(this.anim);
   }

   public void onResume() {
      super.onResume();
      // A zero delay still defers the task to a later pass of the message loop. A second task runs
      // 500 ms later through its own Handler.
      this.handler.postDelayed(this.anim, 0L);
      (new Handler()).postDelayed(new IntroTaskRunnable(this, 1), 500L);
   }

   /**
    * Chains the second animation step: when the crane animation ends, the text scales from 0 to 1
    * over 1000 ms.
    */
   static class CraneAnimationListener implements Animation.AnimationListener {
      final Activity_Intro activity;

      public CraneAnimationListener(Activity_Intro activity) {
         this.activity = activity;
      }

      public void onAnimationEnd(Animation animation) {
         this.activity.logo_txt.animate().scaleY(1.0F).scaleX(1.0F).setDuration(1000L).setListener(new LogoTextScaleListener(this)).start();
      }

      public void onAnimationRepeat(Animation animation) {
      }

      public void onAnimationStart(Animation animation) {
      }
   }

   static class LogoTextScaleListener extends AnimatorListenerAdapter {
      final CraneAnimationListener parent;

      public LogoTextScaleListener(CraneAnimationListener parent) {
         this.parent = parent;
      }

      public static void dispatchOpenWifiSettings(LogoTextScaleListener listener, DialogInterface dialog, int which) {
         listener.openWifiSettings(dialog, which);
      }

      public static void dispatchCloseApp(LogoTextScaleListener listener, DialogInterface dialog, int which) {
         listener.closeApp(dialog, which);
      }

      /**
       * Both dialog handlers finish the intro. This one first opens the system Wi-Fi settings
       * through the action string.
       */
      private void openWifiSettings(DialogInterface dialog, int which) {
         this.parent.activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
         this.parent.activity.finish();
      }

      private void closeApp(DialogInterface dialog, int which) {
         this.parent.activity.finish();
      }

      @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
      public void onAnimationEnd(Animator animator) {
         super.onAnimationEnd(animator);
         // When the app is not visible, nothing happens, so no dialog or market request is made
         // from the background.
         if (MyApplication.isActivityVisible()) {
            // With a connection, the market status is requested and the return skips the dialog.
            if (new UtilNetworkInfo().isAvailableConnection(this.parent.activity)) {
               this.parent.activity.getMarketStatus(this.parent.activity.createMarketStatusInterface());
               return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this.parent.activity);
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

   /**
    * Receives the market status result and either starts the next screen or closes the intro.
    */
   static class MarketStatusListener implements Activity_Base.MarketStatusInterface {
      final Activity_Intro activity;

      public MarketStatusListener(Activity_Intro activity) {
         this.activity = activity;
      }

      public static void dispatchClosed(MarketStatusListener listener) {
         listener.showClosedAndFinish();
      }

      private void showClosedAndFinish() {
         this.activity.globals.makeToast(MLString.localized("#shop_closing"));
         this.activity.finish();
      }

      @Override
      public void closed() {
         // The toast and finish() are moved onto the UI thread through runOnUiThread.
         this.activity.runOnUiThread(new NestedStartRunnable(this, 2));
      }

      @Override
      public void open(int status) {
         // If the auto-login flag is off, the tutorial page opens. Otherwise an auto-login is
         // attempted with the shared globals.
         if (!this.activity.globals.prefs.getAutoLoginFlag()) {
            this.activity.startActivity(Activity_Web.createCallIntentTutorial(this.activity));
         } else {
            Activity_Base.tryAutoLogin(this.activity, this.activity.globals);
         }

      }
   }
}
