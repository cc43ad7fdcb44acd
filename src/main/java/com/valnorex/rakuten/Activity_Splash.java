/*
 * Shows the splash screen and then hands off to the intro screen, unless a logged-in user arrives
 * through a deep link, which goes straight to the main screen. On each resume it posts a 2-second
 * step that swaps the logo for the text image. That step posts another 2-second step, which asks
 * once for notification permission through OneSignal and then opens Activity_Intro. onPause
 * removes both pending steps, so leaving the screen stops the chain, and the next resume starts it
 * again from the first delay.
 */
package com.valnorex.rakuten;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.onesignal.Continue;
import com.onesignal.ContinueResult;
import com.onesignal.OneSignal;

public class Activity_Splash extends Activity_Base {

	private ImageView splash_text, splash_logo;
	private Runnable animation, intent_anim;
	private Handler handler, intent_handler;

	/**
	 * The stored flag is set before asking, so the permission prompt is requested only while that
	 * flag is still unset.
	 */
	void requestPermissionIfNeeded() {
		if (!globals.prefs.getRequestedPermission()) {
			globals.prefs.setRequestedPermission();
			OneSignal.getNotifications().requestPermission(true, Continue.with(this::handlePermissionResult));
		} else {
			nextActivity();
		}
	}

	/**
	 * Moves on no matter what the user answered and whether the request succeeded.
	 */
	void handlePermissionResult(ContinueResult<Boolean> pres) {
		nextActivity();
		if (pres.isSuccess()) {
			boolean isGranted = (Boolean) pres.getData();
		}
	}

	/**
	 * Posts to the UI thread so it can be called both from the permission callback and from the
	 * handler step. CLEAR_TOP drops any activities above Activity_Intro if it is already in the
	 * task.
	 */
	private void nextActivity() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent send_intent = new Intent(getApplicationContext(), Activity_Intro.class);
				send_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_FROM_BACKGROUND);
				startActivity(send_intent);

				finish();
			}
		});
	}

	@Override
	public void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);

		Intent intent = getIntent();
		Uri uri = intent.getData();
		// The wake-up URI is stored when the user is not logged in, for the lobby after login.
		// Logged-in users are routed straight away and skip the splash; the URI is then dropped
		// so the lobby's wake-up handling does not route it a second time.
		if (uri != null) {
			MyApplication.getInstance().getGlobalData().setWakeupUli(uri);
			boolean islogin = MyApplication.getInstance().getGlobalData().isLogin();
			if (islogin) {
				MyApplication.getInstance().getGlobalData().setWakeupUli(null);
				switchDeepLink(intent);
				finish();
				return;
			}
		}
		
		setContentView(R.layout.activity_splash);
		addTracker("スプラッシュ");

		// 画面向き
		if (globals.methods.isTablet(this)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Resets stored values each time this screen is created: the web view URL, the prize list
		// index, the session id and the link flag.
		globals.prefs.setWebViewUrl("");
		globals.prefs.setPrizeListIndex(0);
		globals.prefs.setPHPSESSID("");
		globals.prefs.setLink(false);

		TextView tv_version = (TextView) getViewById(R.id.splash_version);
		splash_text = (ImageView) getViewById(R.id.splash_text_image);
		splash_logo = (ImageView) getViewById(R.id.splash_corporate_logo);

		setMultiLangImage(R.id.splash_text_image, "@splash_text_image");

		splash_text.setVisibility(View.INVISIBLE);
		splash_logo.setVisibility(View.VISIBLE);
		tv_version.setText("Ver." + globals.methods.getAppVersion());

		// The Runnables are kept in fields so that onPause can remove exactly the objects onResume
		// and showSplashText posted.
		animation = this::showSplashText;
		intent_anim = this::requestPermissionIfNeeded;
		handler = new Handler();
		intent_handler = new Handler();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.activity_fadein_enter, R.anim.activity_fadeout_exit);
		handler.removeCallbacks(animation);
		intent_handler.removeCallbacks(intent_anim);
		MyApplication.activityPaused();
	}

	@Override
	public void onResume() {
		super.onResume();
		handler.postDelayed(animation, 2000); // スプラッシュ待機時間
		MyApplication.activityResumed();
	}

	void showSplashText() {
		splash_text.setVisibility(View.VISIBLE);
		splash_logo.setVisibility(View.INVISIBLE);
		intent_handler.postDelayed(intent_anim, 2000); // インテント待機時間
	}

	/**
	 * Picks a footer tab of Activity_Main from substrings of the URI host and passes the url query
	 * parameter, or an empty string if it is absent. purchase_item is tested before purchase,
	 * because any host containing purchase_item also contains purchase; for example, host
	 * purchase_item with id=abc opens tab 1 for item abc. The done-pay check is separate, so a
	 * host can pick a tab and also set the flag. It returns true whenever the host is non-empty,
	 * even if no tab matched.
	 */
	private boolean switchDeepLink(Intent intent) {

		if (intent == null) return false;

		Uri uri = intent.getData();
		if (uri == null) return false;

		String host = uri.getHost();
		if (TextUtils.isEmpty(host)) return false;

		String param = uri.getQueryParameter("url");
		if (param == null) param = "";

		if (host.contains("prize")) {
			startActivity(Activity_Main.createIntentShowFooterDeepLink(this, 2, param));
		}
		else if (host.contains("mypage")) {
			startActivity(Activity_Main.createIntentShowFooterDeepLink(this, 3, param));
		}
		else if (host.contains("delivery") || host.contains("help")) {
			startActivity(Activity_Main.createIntentShowFooterDeepLink(this, 4, param));
		}
		else if (host.contains("support") || host.contains("news")) {
			startActivity(Activity_Main.createIntentShowFooterDeepLink(this, 0, param));
		}
		else if (host.contains("purchase_item")){
			String itemId = uri.getQueryParameter("id");
			startActivity(Activity_Main.createIntentShowFooterDeepLinkPurchaseItem(this,1,itemId));
		}
		else if (host.contains("purchase")) {
			startActivity(Activity_Main.createIntentShowFooterDeepLink(this, 1, param));
		}

		if (host.contains("done-pay")) {
			MyApplication.getInstance().getGlobalData().setIsDonePay(true);
		}
		return true;
	}
}
