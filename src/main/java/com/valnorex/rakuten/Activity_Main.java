/*
 * Runs the main tabbed screen: a five-page pager driven by a five-button footer, plus the socket
 * callbacks that decide whether a game screen opens. Launch and new intents carry extras that
 * setShowCategory reads to choose a page, a deep-link web view URL, a purchase or a game category.
 * MovePage is the full page switch: it notifies the leaving and entering fragments and records
 * curPos, which back presses and activity results then use. onResume chains the login bonus
 * popups, then the news overlay, then a one-time purchase check. The static curPos and loginBonus
 * fields outlive a single instance, so a recreated activity keeps them.
 */
package com.valnorex.rakuten;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.valnorex.rakuten.JsonParse.MachineInfo;
import com.valnorex.rakuten.JsonParse.ResponseLoginBonus;
import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.OAuth.FacebookLogin;
import com.valnorex.rakuten.OAuth.GoogleLogin;
import com.valnorex.rakuten.OAuth.LineLogin;
import com.valnorex.rakuten.OAuth.TwitterLogin;
import com.valnorex.rakuten.OAuth.YahooLoginV2;
import com.valnorex.rakuten.Service.SocketNetworkService;
import com.valnorex.rakuten.customview.CustomViewPager;
import com.valnorex.rakuten.fragment.Fragment_Base;
import com.valnorex.rakuten.fragment.Fragment_Game;
import com.valnorex.rakuten.fragment.Fragment_Game_CategoryList;
import com.valnorex.rakuten.fragment.Fragment_WebView;
import com.valnorex.rakuten.global.ApiRequester;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.LoginBonusChecker;
import com.valnorex.rakuten.global.LoginBonusDate;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.global.Values;
import com.valnorex.rakuten.helper.CCDefaultWebChromeClient;
import com.valnorex.rakuten.utils.LangUtil;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.auth.api.Auth;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class Activity_Main extends Activity_Base {

	/**
	 * Built once in setInit and holding the same five fragment instances throughout; index 2 is
	 * the Fragment_Game that the code reaches through SHOW_PRIZE_LIST.
	 */
	private Adapter_Pager adapter;

	/**
	 * Posting to the view queue defers the size math until the next UI message, after the current
	 * layout work, so adjustFooterCircle reads measured widths and heights.
	 */
	public void initFooterCircle() {
		sub_top_layout.post(() -> adjustFooterCircle());
	}

	/**
	 * Static, so it survives recreation; onCreate's restart branch relaunches at this page. It
	 * starts at 2, the game page.
	 */
	private static int curPos = 2;
	/**
	 * Stays true while bonus days may still be queued; showLoginBonusDialogProc sets it false once
	 * the queue empties, and onResume stops calling it after that.
	 */
	private static boolean loginBonus = true;

	private CustomViewPager main_pager;
	private RelativeLayout sub_top_layout;
	private LinearLayout footer;
	private View footer_circle;


	private RelativeLayout main_menu1;
	private RelativeLayout main_menu2;
	private RelativeLayout main_menu3;
	private RelativeLayout main_menu4;
	private RelativeLayout main_menu5;
	private ImageView main_menu1_img;
	private ImageView main_menu2_img;
	private ImageView main_menu3_img;
	private ImageView main_menu4_img;
	private ImageView main_menu5_img;

	private Toolbar toolbar;
	private SearchView searchView;

	/**
	 * Armed by the first unconsumed back press and reset by startTimer's task; a second press
	 * while it is true exits.
	 */
	private boolean isReadyForFinish = false;
	/**
	 * The socket callbacks cancel and clear this once the connection result is known.
	 */
	private Timer timer;

	/**
	 * Intent extra keys written by the createIntent helpers below and read only in
	 * setShowCategory.
	 */
	private static final String KEY_SHOW_FIRST_PAGE = "show_first_page";
	private static final String KEY_SHOW_CATEGORY_LIST = "show_category_list";
	private static final String KEY_SHOW_DEEP_LINK = "show_deep_link";
	private static final String KEY_SHOW_PAGE_PARAM = "show_page_param";
	private static final String KEY_SHOW_URL_SCHEME = "show_url_scheme";
	private static final String KEY_PURCHASE_ITEM_ID = "purchase_item_id";

	private static boolean isFirstBoot = true;
	public static final int SHOW_SUPPORT = 0;
	public static final int SHOW_PURCHASE = 1;
	public static final int SHOW_PRIZE_LIST = 2;
	public static final int SHOW_MY_PAGE = 3;
	public static final int SHOW_DELIVERY = 4;
	/**
	 * Default read for a missing category extra; it sends setShowCategory to the first-page
	 * branch.
	 */
	public static final int SHOW_CATEGORY_DEFALT = -1;
	/**
	 * Category value that marks the game list for refresh and opens it; any other value besides -1
	 * is passed to Fragment_Game.showPage as a category id.
	 */
	public static final int SHOW_CATEGORY_RELOAD = -2;
	/**
	 * Set by OpenCampaingAlertDialog and read when the site-link button is tapped.
	 */
	private String campaingBoothInfoUrl;

	/**
	 * One-shot flag read by Adapter_Pager.getItemPosition; it is cleared on its first read.
	 */
	private boolean isChangedConfiguration = false;

	/**
	 * Builds both callback sets for this screen and hands them to the base class overload together
	 * with the service and machine data.
	 */
	public void startSocketNetworkService(ServiceList serviceList, MachineInfo itemDetailParams){
		startSocketNetworkService(createSocketReceiverInterface(), createSocketConnectInterface(), serviceList, itemDetailParams);
	}

	/**
	 * Success clears the timer. A dropped connection hides progress, ends the game page's cool
	 * time, clears the timer and closes the service. No connection runs the same cleanup and then
	 * shows an error toast.
	 */
	public SocketNetworkService.SocketConnectInterface createSocketConnectInterface() {
		return new SocketNetworkService.SocketConnectInterface() {
			@Override
			public void onSocketConnectSuccess() {
				globals.methods.getStatusBarHeight(Activity_Main.this);
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}

			@Override
			public void onSocketCutConnect() {
				dismissViewProgress();
				// The cast holds because pager index 2 is always the Fragment_Game built in
				// Adapter_Pager.
				Fragment_Game fpg = (Fragment_Game) adapter.getItem(SHOW_PRIZE_LIST);
				fpg.setCoolTime(false);
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				closeSocketNetworkService();
			}

			@Override
			public void onSocketNoConnect() {
				// Reuses the dropped-connection cleanup, so the service is closed before the toast
				// appears.
				onSocketCutConnect();
				Fragment_Game fpg = (Fragment_Game) adapter.getItem(SHOW_PRIZE_LIST);
				fpg.setCoolTime(false);
				globals.makeToastUIThread(Activity_Main.this, MLString.localized("#connect_error"));
			}
		};
	}

	/**
	 * Only processFail and auth act on this screen; the other socket events are received and
	 * ignored here.
	 */
	public SocketNetworkService.SocketReceiverInterface createSocketReceiverInterface() {

		return new SocketNetworkService.SocketReceiverInterface() {
			@Override
			public void update() {
			}

			@Override
			public void paymentResponseOK(Bundle bundle) {
			}

			@Override
			public void paymentResponseLimitTotalPlay(Bundle bundle) {
			}

			@Override
			public void paymentResponseInUse(Bundle bundle) {
			}

			@Override
			public void paymentResponseCPCharge(Bundle bundle) {
			}

			@Override
			public void paymentResponseNeedCP(Bundle bundle) {
			}

			@Override
			public void machineStatusWaitingFront(Bundle bundle) {
			}

			@Override
			public void machineStatusMovingArm(Bundle bundle) {
			}

			@Override
			public void machineStatusError(Bundle bundle) {
			}

			@Override
			public void closeSocket(Bundle bundle) {
			}

			@Override
			public void processPrizeOut(Bundle bundle, Boolean useToZero, Boolean isCameraChangeDuringPlay) {
			}

			@Override
			public void processGameAvailable(Bundle bundle) {
			}

			@Override
			public void processAdminMaintenanceUnlock(Bundle bundle) {
			}

			@Override
			public void processPrizeoutUnlock(Bundle bundle) {
			}

			@Override
			public void processCPChargeUnlock(Bundle bundle) {
			}

			@Override
			public void processAbnormalEndUnLock(Bundle bundle) {
			}

			@Override
			public void processExitGame(Bundle bundle) {
			}

			@Override
			public void processFail(Bundle bundle) {
				// Any socket failure ends the attempt: toast, hide progress, clear the timer,
				// close the service.
				globals.makeToastUIThread(Activity_Main.this, MLString.localized("#game_socket_err"));
				dismissViewProgress();
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				closeSocketNetworkService();
			}

			@Override
			public void processTimeOut(Bundle bundle) {
			}

			@Override
			public void processCantPlayAnymore5S(Bundle bundle) {

			}

			@Override
			public void processAbnormalEndLock(Bundle bundle) {
			}

			@Override
			public void processCPChargeLock(Bundle bundle) {
			}

			@Override
			public void processAdminMaintenanceLock(Bundle bundle) {
			}

			@Override
			public void processGamerInUse(Bundle bundle) {
			}

			@Override
			public void sessionGamerInUse(Bundle bundle) {
			}

			@Override
			public void sessionViewingPeople(Bundle bundle) {
			}

			@Override
			public void sessionRemainingTime(Bundle bundle) {
			}

			@Override
			public void sessionCameraChange(Bundle bundle) {
			}

			@Override
			public void sessionAccumulatedPlayCount(Bundle bundle) {
			}

			@Override
			public void initXWaiting(Bundle bundle) {
			}

			@Override
			public void reservation(Bundle bundle) {
			}

			@Override
			public void procForZMove(Bundle bundle) {
			}

			@Override
			public void procForZWaiting(Bundle bundle) {
			}

			@Override
			public void procForMovingZ(Bundle bundle) {
			}

			@Override
			public void stopCtrlZ(Bundle bundle) {
			}

			// Once the server answers, the timer and the game page's cool time are both ended
			// before the status is acted on.
			@Override
			public void auth(int res_status, String url) {
				if (timer != null) {
					timer.cancel();
				}

				Fragment_Game fpg = (Fragment_Game) adapter.getItem(SHOW_PRIZE_LIST);
				if(fpg != null){
					fpg.setCoolTime(false);
				}

				// Status 1 or 2 opens the game screen in viewer mode and passes the status on.
				// Status 7 opens a maintenance web page at url and finishes this screen. Any other
				// status shows url as the toast text, or a generic error when url is empty: status
				// 3 with url "" shows "#connect_error".
				switch (res_status) {
					case 1:
					case 2:
						Activity_Game.curPlayMode = Values.CRANE_MODE_VIEWER;
						moveGame(res_status);
						break;

					case 7: // auth 7 : Case that match maintenance

						closeSocketNetworkService();
						Context c = Activity_Main.this;
						startActivity(Activity_Web.createCallIntent(c,
								url,
								MLString.localized("#game_status_maintenance"),
								MLString.localized("#game_status_maintenance")));
						finish();
						break;

					default:
						dismissViewProgress();
						closeSocketNetworkService();
						if (url.length() == 0) {
							globals.makeToastUIThread(Activity_Main.this, MLString.localized("#connect_error"));
							return;
						}
						globals.makeToastUIThread(Activity_Main.this, url);
				}
			}
		};
	}

	/**
	 * The status travels to Activity_Game as the "g_status" extra.
	 */
	public void moveGame(int status) {
		Intent intent = new Intent(this, Activity_Game.class);
		intent.putExtra("g_status", status);
		startActivity(intent);
	}

	/**
	 * HIDE_IMPLICIT_ONLY leaves the keyboard up if the user opened it explicitly.
	 */
	private void hideKeyboard() {
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	/**
	 * CLEAR_TOP closes any activities above an existing main screen in the task. The RELOAD
	 * category extra makes setShowCategory flag the game list for refresh and switch to it.
	 */
	public static Intent createIntentReloadPrizeList(Activity activity, int showPage) {
		Intent i = new Intent(activity, Activity_Main.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		i.putExtra(KEY_SHOW_CATEGORY_LIST, SHOW_CATEGORY_RELOAD);
		return i;
	}

	/**
	 * With no category extra, setShowCategory takes the default branch and opens showPage.
	 */
	public static Intent createIntentShowFooter(Activity activity, int showPage) {
		Intent i = new Intent(activity, Activity_Main.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		i.putExtra(KEY_SHOW_FIRST_PAGE, showPage);
		return i;
	}

	/**
	 * When showPage is not the game page, param becomes the web view URL preference before the
	 * page is shown.
	 */
	public static Intent createIntentShowFooterDeepLink(Activity activity,
	                                                    int showPage,
	                                                    String param) {
		Intent i = new Intent(activity, Activity_Main.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		i.putExtra(KEY_SHOW_FIRST_PAGE, showPage);
		i.putExtra(KEY_SHOW_DEEP_LINK, true);
		i.putExtra(KEY_SHOW_PAGE_PARAM, param);
		return i;
	}

	/**
	 * With showPage equal to SHOW_PURCHASE, setShowCategory starts the purchase screen for itemId.
	 */
	public static Intent createIntentShowFooterDeepLinkPurchaseItem(Activity activity, int showPage, String itemId) {
		Intent i = new Intent(activity, Activity_Main.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		i.putExtra(KEY_SHOW_FIRST_PAGE, showPage);
		i.putExtra(KEY_SHOW_DEEP_LINK, true);
		i.putExtra(KEY_PURCHASE_ITEM_ID, itemId);
		return i;
	}

	/**
	 * The URL-scheme flag clears the stored web view URL even when the target page is already
	 * current.
	 */
	public static Intent createIntentShowFooterURLScheme(Activity activity,
	                                                     int showPage) {
		Intent i = new Intent(activity, Activity_Main.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		i.putExtra(KEY_SHOW_FIRST_PAGE, showPage);
		i.putExtra(KEY_SHOW_URL_SCHEME, true);
		return i;
	}

	/**
	 * A categoryId of -1 or -2 would be read as the default or reload markers rather than as a
	 * category.
	 */
	public static Intent createIntentShowGameList(Activity activity, int categoryId) {
		Intent i = new Intent(activity, Activity_Main.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		i.putExtra(KEY_SHOW_CATEGORY_LIST, categoryId);
		return i;
	}

	/**
	 * If the fragment manager already holds fragments (a restored instance), this instance
	 * finishes and relaunches itself at curPos rather than building the layout, so pages always
	 * come from a fresh adapter. The point request runs in both branches.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The check covers both a null list and an empty one.
		List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
		if (fragmentList != null && fragmentList.size() > 0)
		{
			finish();
			startActivity(createIntentShowFooter(this, curPos));
		}
		else
		{
			setContentView(R.layout.activity_main);
			setLayout();
			setInit();
		}
		// call API
		ApiRequester.requestAPIUserPoint(globals, Activity_Main.this, new ApiRequester.moveActivityCallback() {
			@Override
			public void moveActivity() { }
		});
	}

	/**
	 * Pager width changes with rotation, so the footer circle is resized.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initFooterCircle();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Binds views and wires the search box and campaign overlay. The toolbar starts hidden;
	 * setActivePage shows it only on the game page.
	 */
	private void setLayout() {
		main_pager = (CustomViewPager) findViewById(R.id.main_pager);
		main_menu1 = (RelativeLayout) findViewById(R.id.main_menu1);
		main_menu1_img = (ImageView) findViewById(R.id.main_menu1_img);
		main_menu2 = (RelativeLayout) findViewById(R.id.main_menu2);
		main_menu2_img = (ImageView) findViewById(R.id.main_menu2_img);
		main_menu3 = (RelativeLayout) findViewById(R.id.main_menu3);
		main_menu3_img = (ImageView) findViewById(R.id.main_menu3_img);
		main_menu4 = (RelativeLayout) findViewById(R.id.main_menu4);
		main_menu4_img = (ImageView) findViewById(R.id.main_menu4_img);
		main_menu5 = (RelativeLayout) findViewById(R.id.main_menu5);
		main_menu5_img = (ImageView) findViewById(R.id.main_menu5_img);

		footer_circle = getViewById(R.id.footer_circle);
		footer = (LinearLayout) getViewById(R.id.main_menu_layout);
		sub_top_layout = (RelativeLayout) getViewById(R.id.sub_top_layout);
		toolbar = (Toolbar) getViewById(R.id.toolbar);
		toolbar.setVisibility(View.GONE);
		searchView = (SearchView)getViewById(R.id.search);

		// Closing the search box clears the query so the game lists show everything again.
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				updateItemList("");
				return false;
			}
		});

		// Filtering happens only on submit; typing alone changes nothing. clearFocus is called
		// before the list update.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				searchView.clearFocus();
				updateItemList(query);
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});

		// Campaign overlay starts hidden; OpenCampaingAlertDialog shows it.
		View cab  = findViewById(R.id.CampaingBoothAlertDialog);
		cab.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// overlay view にこの処理を入れることで bg のタッチを殺す
				return true;
			}
		});
		cab.setVisibility(View.GONE);

		Button btCampaingSite = (Button)findViewById(R.id.btCampaingSiteLink);
		// Hides the overlay and, when a URL was stored, opens it in a popup. Dismissing the popup
		// calls onResume directly, which reruns the fragment resume, footer sizing, bonus check
		// and music steps.
		btCampaingSite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cab.setVisibility(View.GONE);
				DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						onResume();
					}
				};
				if(!TextUtils.isEmpty(campaingBoothInfoUrl)) {
					popupDialog = ShowPopup(Activity_Main.this, Activity_Web.createWebViewURL(Activity_Main.this, campaingBoothInfoUrl), dismissListener);
				}
			}
		});

		// Close only hides the overlay; the stored URL stays until the next
		// OpenCampaingAlertDialog.
		ImageButton btClose = (ImageButton)findViewById(R.id.btCloseCampaingAlartDialog);
		btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cab.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * With five pages, an offscreen limit of 4 keeps every page alive next to the current one.
	 * Routing is posted rather than run inline, so it runs after onCreate returns.
	 */
	private void setInit() {

		main_pager.setOffscreenPageLimit(4);
		main_pager.setPageMargin(0);
		adapter = new Adapter_Pager(getSupportFragmentManager());
		main_pager.setAdapter(adapter);

		viewProgressHandler.post(() -> showCategoryFromIntent());

		AppLinkData.fetchDeferredAppLinkData(this,
				"YOUR_FACEBOOK_APP_ID",
				new AppLinkData.CompletionHandler() {
					@Override
					public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
					}
				});
	}

	/**
	 * Results go only to the fragment at curPos, and only when it is a Fragment_WebView; on the
	 * game page nothing runs, not even the point refresh. Each request code hands the result to
	 * its login helper or the file chooser.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment_Base fragment_base = (Fragment_Base)adapter.getItem(curPos);
		if (fragment_base != null && fragment_base instanceof Fragment_WebView) {
			Fragment_WebView fw = (Fragment_WebView) fragment_base;
			switch (requestCode)
			{
				case CCDefaultWebChromeClient.INPUT_FILE_REQUEST_CODE:
					fw.webHelper.ccWebChromeClient.cleanUpOnBackFromFileChooser(this, resultCode, data);
					break;
				case FacebookLogin.REQUEST_CODE:
					fw.webHelper.getCallbackManagerFB().onActivityResult(requestCode, resultCode, data);
					break;
				case LineLogin.REQUEST_CODE:
					Activity_Web.RequestCallback callback =
							fw.webHelper.createJoinRequestCallback(
									this.globals, fw.activity );
					LineLogin.onResult(callback, resultCode, data);
					break;
				case GoogleLogin.REQUEST_CODE:
				{
					Activity_Web.RequestCallback cb = fw.webHelper.createJoinRequestCallback(globals, fw.activity);
					GoogleLogin.handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data), cb, fw.activity);
					break;
				}
				case YahooLoginV2.REQUEST_CODE:
				{
					// A Yahoo result without a code returns at once, skipping the point refresh
					// and the progress dismissal.
					if ( data == null || !data.hasExtra( "code" ) ) {
						return;
					}
					String code = data.getStringExtra( "code" );
					if ( !TextUtils.isEmpty( code ) ) {
						Activity_Web.RequestCallback cb =
								fw.webHelper.createJoinRequestCallback(globals, this );
						YahooLoginV2.login(this, globals, code, cb );
					}
					break;
				}
				// Twitter results are matched by the literal request code 140.
				case 140:
					TwitterLogin.onActivityResult(requestCode, resultCode, data);
					break;
				default :
					break;
			}
			// call API
			ApiRequester.requestAPIUserPoint(globals, Activity_Main.this, new ApiRequester.moveActivityCallback() {
				@Override
				public void moveActivity() { }
			});
			// A successful result leaves the progress view showing.
			if( resultCode != RESULT_OK ) { dismissViewProgress(); }
		}
	}

	/**
	 * The current page gets the first chance to consume back. Otherwise the first press shows a
	 * toast and arms exit for 1800 ms. Press at 0 s and again at 1 s and the screen exits; press
	 * again at 2 s and the flag has already reset, so it toasts again.
	 */
	@Override
	public void onBackPressed() {
		if (adapter.getItem(curPos).onBackPressed()) {
			return;
		}
		if (!isReadyForFinish) {
			isReadyForFinish = true;
			globals.makeToast(MLString.localized("#main_finish"));
			startTimer();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (soundHelper.isPlayingBGM()) {
			soundHelper.pauseBGM();
		}
	}

	/**
	 * The new intent is routed directly; it does not replace getIntent(), so onStart still checks
	 * the launch intent's scheme.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setShowCategory(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reads the pager's current item rather than curPos; the two agree after any page change
		// made through setActivePage.
		Fragment_Base fb = (Fragment_Base) adapter.getItem(main_pager.getCurrentItem());
		if (fb != null && fb instanceof Fragment_Game) {
			fb.onResumeFragment();
		}
		initFooterCircle();

		// Starts or continues the bonus popup chain, which falls through to the news overlay when
		// no days are queued.
		if(loginBonus){
			showLoginBonusDialogProc();
		}

		// After a completed payment, the flag is cleared first so the reload happens only once.
		if (MyApplication.getInstance().getGlobalData().isDonePay()) {
			MyApplication.getInstance().getGlobalData().setIsDonePay(false);
			reloadWebview();

		}

		if (!soundHelper.isPlayingBGM()) {

			soundHelper.playOnResume(3);
		}
		// The wake-up URI is cleared only when the game page reports it handled, so an unhandled
		// one is offered again on the next resume.
		Uri uri = MyApplication.getInstance().getGlobalData().getWakeupUli();
		if(null != uri){
			Fragment_Game fpg = (Fragment_Game) adapter.getItem(SHOW_PRIZE_LIST);
			if (fpg.wakeup(uri)) {
				MyApplication.getInstance().getGlobalData().setWakeupUli(null);
			}
		}
	}



	/**
	 * A launch intent with the "ccmypage" scheme opens page 3 with animation.
	 */
	@Override
	public void onStart() {
		super.onStart();

		String host = getIntent().getScheme();
		if (!TextUtils.isEmpty(host) && host.equals("ccmypage")) {
			setActivePage(SHOW_MY_PAGE, true);
		}

		// If no background music is playing, all sounds are stopped before the home track starts.
		if (!soundHelper.isPlayingBGM()) {
			soundHelper.stopAll();
			soundHelper.playHome();
		}
	}

	/**
	 * The circle is one fifth of the pager width, one slot per footer button, and is shifted down
	 * to near the footer's top. Example: width 1080 gives a 216 px square; heights 1920 and 168
	 * give a translation of 1920 - 168 - 40 = 1712.
	 */
	void adjustFooterCircle() {
		int footerWidth = main_pager.getWidth() / 5;
		footer_circle.getLayoutParams().width = footerWidth;
		footer_circle.getLayoutParams().height = footerWidth;
		footer_circle.setTranslationY(
				sub_top_layout.getHeight() - footer.getHeight() - 40);
		footer_circle.setVisibility(View.VISIBLE);
	}

	/**
	 * Reloads only when the visible page is a web view; on the game page it does nothing.
	 */
	public void reloadWebview() {
		Fragment_Base fb = (Fragment_Base) adapter.getItem(main_pager.getCurrentItem());
		if (fb instanceof Fragment_WebView) {
			((Fragment_WebView) fb).reloadTopPage();
		}
	}

	void showCategoryFromIntent() {
		Intent intent = getIntent();
		setShowCategory(intent);
	}

	/**
	 * Takes one of three branches on the category extra: reload the game list, route by first
	 * page, or open a category. Example: createIntentShowFooterDeepLink(a, 3, "x") reads -1,
	 * clears the URL if curPos is not 3, stores "x", then calls MovePage(3).
	 */
	private void setShowCategory(final Intent intent){
		int category = intent.getIntExtra(KEY_SHOW_CATEGORY_LIST, Activity_Main.SHOW_CATEGORY_DEFALT);

		if( category == SHOW_CATEGORY_RELOAD){
			Adapter_Pager pager = (Adapter_Pager) main_pager.getAdapter();
			Fragment_Game prizeListFragment = (Fragment_Game) pager.getItem(Activity_Main.SHOW_PRIZE_LIST);
			if(prizeListFragment != null){
				prizeListFragment.setNeedUpdateGameList();
			}

			MovePage(SHOW_PRIZE_LIST);
		}else if (category == SHOW_CATEGORY_DEFALT) {
			int firstPage = intent.getIntExtra(KEY_SHOW_FIRST_PAGE, Activity_Main.SHOW_PRIZE_LIST);
			boolean isUrlScheme = intent.getBooleanExtra(KEY_SHOW_URL_SCHEME, false);
			boolean isDeepLink = intent.getBooleanExtra(KEY_SHOW_DEEP_LINK, false);
			// Moving to another page or arriving by URL scheme clears any previous deep-link URL.
			if (curPos != firstPage || isUrlScheme) {
				globals.prefs.setWebViewUrl("");
			}

			// MovePage clears the URL preference only after the target page's onStartPage and
			// onResumeFragment have run.
			if (firstPage != Activity_Main.SHOW_PRIZE_LIST) {
				String param = intent.getStringExtra(KEY_SHOW_PAGE_PARAM);
				// set deep link param for webview.
				if (!TextUtils.isEmpty(param)) {
					globals.prefs.setWebViewUrl(param);
				}
			}

			if (firstPage == Activity_Main.SHOW_PURCHASE ) {
				String itemId = intent.getStringExtra(KEY_PURCHASE_ITEM_ID);
				if (!TextUtils.isEmpty(itemId)) {
					// The purchase screen starts through runOnUiThread, while the page switch
					// below still happens.
					runOnUiThread(() -> startPurchaseFromCategory(itemId));
				}
				String param = intent.getStringExtra(KEY_SHOW_PAGE_PARAM);
				// set deep link param for webview.
				if (!TextUtils.isEmpty(param)) {
					globals.prefs.setWebViewUrl(param);
				}
			}

			MovePage(firstPage);
		} else {
			setActivePage(SHOW_PRIZE_LIST);
			Adapter_Pager pager = (Adapter_Pager)main_pager.getAdapter();
			Fragment_Game prizeListFragment = (Fragment_Game)pager.getItem(Activity_Main.SHOW_PRIZE_LIST);
			prizeListFragment.showPage(category);
		}
	}

	void startPurchaseFromCategory(String itemId) {
		Activity_Purchase.startPurchaseActivity(this, itemId);
	}

	/**
	 * Acts only when the bonus list exists but is empty and no news popup is pending, and then
	 * only when the stored date says a bonus is due. Failures, non-200 codes and empty bodies are
	 * ignored, so the date is not marked and the check runs again on a later call.
	 */
	public void onChangeCategory(int categoryID) {
		if (globals.contents.bonusLoginTime != null && globals.contents.bonusLoginTime.isEmpty() && !globals.popup_news) {

			LoginBonusDate loginBonusDate = globals.prefs.getLoginBonusDate();
			// The date is read and written back unchanged before needReceive is checked; the
			// received stamp is saved once a bonus arrives.
			globals.prefs.setLoginBonusDate(loginBonusDate);
			boolean needReceive = loginBonusDate.needReceive();
			if (needReceive) {

				LoginBonusChecker.check(
						this,
						globals,
						new Callback() {
							@Override
							public void onFailure(@NonNull Call call, @NonNull IOException exception) {
							}

							@Override
							public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

								// string() consumes the body, so it is read once and kept.
								String object = response.body().string();
								int status = response.code();
								if (!TextUtils.isEmpty(object)) {
									if (status == 200) {

										ResponseLoginBonus responseObject = ResponseLoginBonus.createResponseLoginBonus(object);
										if (responseObject != null && responseObject.data != null && responseObject.data.login_bonus != null && !responseObject.data.login_bonus.isEmpty()) {

											globals.contents.bonusLoginTime = responseObject.data.login_bonus;
											// The dialog chain is started through runOnUiThread,
											// since it shows UI.
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													showLoginBonusDialogProc();
												}
											});

											//今日のログインボーナスを受け取ったことを保存する
											loginBonusDate.received();
											globals.prefs.setLoginBonusDate(loginBonusDate);
										}
									}
								}
							}
						});
			}
		}
	}

	/**
	 * Pops the first queued day and shows its page in a frameless popup whose dismissal calls this
	 * again, so the days appear one by one. Example: ["1","2"] shows /1, then /2 and sets
	 * loginBonus false, then the next dismissal moves on to HasNewsOverlay.
	 */
	private void showLoginBonusDialogProc(){
		ArrayList<String> times = globals.contents.bonusLoginTime;
		if(times != null && times.size() > 0){
			dismissViewProgress();
			String dayParam = globals.contents.bonusLoginTime.get(0);
			if(globals.contents.bonusLoginTime.size() > 0)
			{
				globals.contents.bonusLoginTime.remove(0);
			}
			if(globals.contents.bonusLoginTime.size() == 0){loginBonus = false;}
			// The URL is the web host, the language path, the bonus path, then "/" and the popped
			// day.
			String url = Constants.WEBVIEW_HOST +
					LangUtil.getLangPath() +
					URLs.URL_LOGIN_BONUS.getValue() + "/" + dayParam;
			DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					showLoginBonusDialogProc();
				}
			};
			popupDialog = ShowPopupNoFrame(Activity_Main.this, Activity_Web.createWebViewURL(Activity_Main.this, url),dismissListener);
		}else {
			HasNewsOverlay();
		}
	}

	/**
	 * Shows the news overlay once, clearing its flag first; its dismissal re-enters the bonus
	 * chain, which with an empty queue comes back here and takes the else branch. That branch runs
	 * the incomplete-purchase check once per global data lifetime.
	 */
	private boolean HasNewsOverlay(){
		// ポップアップ処理
		if (globals.popup_news) {
			globals.popup_news = false;
			String popupUrl = Constants.WEBVIEW_HOST + LangUtil.getLangPath() + URLs.OVERLAY_NEWS.getValue();

			DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					showLoginBonusDialogProc();
				}
			};
			popupDialog = ShowPopup(Activity_Main.this, Activity_Web.createWebViewURL(Activity_Main.this, popupUrl), dismissListener);
			return true;
		} else {

			if (!MyApplication.getInstance().getGlobalData().isFirstCheckPurchase()) {
				MyApplication.getInstance().getGlobalData().setFirstCheckPurchase();
				checkIncompletePurchese(true);
			}

			return false;
		}
	}

	/**
	 * Negative pages, such as -1 from an unknown menu id, are ignored. The order is: end and pause
	 * the leaving page, switch, then start and resume the entering page, record curPos and clear
	 * the web view URL.
	 */
	private void MovePage(int nextPage){
		if (nextPage < 0) {
			return;
		}

		// The leaving page is read from the pager before the switch, because setActivePage moves
		// it.
		Fragment_Base pf = (Fragment_Base) adapter.getItem(main_pager.getCurrentItem());
		if(pf instanceof PageChangedInterface){
			((PageChangedInterface)pf).onEndPage();
		}
		if(pf != null){
			pf.onPauseFragment();
		}

		// Change Page
		setActivePage(nextPage, true);

		Fragment_Base fpg = (Fragment_Base) adapter.getItem(nextPage);
		if(fpg instanceof PageChangedInterface){
			((PageChangedInterface)fpg).onStartPage();
		}
		if(fpg != null){
			fpg.onResumeFragment();
		}
		curPos = nextPage;
		globals.prefs.setWebViewUrl("");
	}
	private void setActivePage(int nextPage){
		setActivePage(nextPage, false);
	}
	/**
	 * Updates the footer images, the pager and curPos. The toolbar, which holds the search box,
	 * shows only on the game page.
	 */
	private void setActivePage(int nextPage, boolean hasAnimation) {

		setMenuBtnImg(nextPage);
		main_pager.setCurrentItem(nextPage, hasAnimation);
		// Back and activity results go to the page in curPos, so it follows the shown page.
		curPos = nextPage;
		int viewVisibility = (nextPage == Activity_Main.SHOW_PRIZE_LIST) ? View.VISIBLE : View.GONE;
		toolbar.setVisibility(viewVisibility);
	}
	/**
	 * The null check covers the restart branch of onCreate, where setLayout never runs. The URL is
	 * cleared first, so menu navigation always opens a page's default. Buttons 1 to 5 map to pages
	 * 0 to 4.
	 */
	public void onMenuClick(View v) {

		globals.prefs.setWebViewUrl("");
		if (main_pager == null) {
			return;
		}

		int nextPage = -1;
		switch (v.getId()) {
			case R.id.main_menu1:
				nextPage = 0;
				break;

			case R.id.main_menu2:
				nextPage = 1;
				break;

			case R.id.main_menu3:
				nextPage = 2;
				break;

			case R.id.main_menu4:
				nextPage = 3;
				break;

			case R.id.main_menu5:
				nextPage = 4;
				break;

			default:
				break;
		}

		MovePage(nextPage);
	}

	/**
	 * The reset runs on its own Timer thread, not the UI thread. It is not the timer that the
	 * socket callbacks cancel, so the reset always comes.
	 */
	private void startTimer() {
		// 1800 ms is the window in which a second back press exits.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				isReadyForFinish = false;
			}
		}, 1800);
	}

	/**
	 * Stores the query and clears the parent id globally, then tells each Fragment_Game in the
	 * pager to reload with them.
	 */
	private void updateItemList(String query) {
		MyApplication.getInstance().getGlobalData().setQueryText(query);
		MyApplication.getInstance().getGlobalData().clearCurrentParentId();
		for (Fragment_Base fragment : adapter.pgArr) {
			if (fragment != null && fragment instanceof Fragment_Game) {
				((Fragment_Game) fragment).notifyChangeSearchQuery();
			}
		}
	}

	/**
	 * Resets all five buttons to their off images, then turns one on; values outside 0 to 4 leave
	 * them all off.
	 */
	private void setMenuBtnImg(int nextVisualPage) {
		setMultiLangImage(main_menu1_img, "@footer_btn_off_news");
		setMultiLangImage(main_menu2_img, "@footer_btn_off_charge");
		setMultiLangImage(main_menu3_img, "@footer_btn_off_prizelist");
		setMultiLangImage(main_menu4_img, "@footer_btn_off_mypage");
		setMultiLangImage(main_menu5_img, "@footer_btn_off_support");

		switch (nextVisualPage) {
			case 0:
				setMultiLangImage(main_menu1_img, "@footer_btn_on_news");
				break;

			case 1:
				setMultiLangImage(main_menu2_img, "@footer_btn_on_charge");
				break;

			case 2:
				setMultiLangImage(main_menu3_img, "@footer_btn_on_prizelist");
				break;

			case 3:
				setMultiLangImage(main_menu4_img, "@footer_btn_on_mypage");
				break;

			case 4:
				setMultiLangImage(main_menu5_img, "@footer_btn_on_support");
				break;
		}
	}

	/**
	 * Reapplies the footer images for the page now shown.
	 */
	public void setMenuText() {
		setMenuBtnImg(main_pager.getCurrentItem());
	}

	/**
	 * MovePage calls onEndPage on the leaving fragment and onStartPage on the entering one, when
	 * they implement this.
	 */
	public interface PageChangedInterface {
		public void onStartPage();
		public void onEndPage();
	};

	/**
	 * Creates all five fragments up front, and getItem returns those same instances, so the
	 * activity can call methods on them whether or not they are attached.
	 */
	public class Adapter_Pager extends FragmentStatePagerAdapter {

		private ArrayList<Fragment_Base> pgArr = new ArrayList<Fragment_Base>();

		public Adapter_Pager(FragmentManager fm) {
			super(fm);
			Fragment_WebView fpg = new Fragment_WebView();
			fpg.setArguments(Fragment_WebView.createNewsBundle(Activity_Main.this));
			pgArr.add(fpg);

			fpg = new Fragment_WebView();
			fpg.setArguments(Fragment_WebView.createChargeBundle(Activity_Main.this));
			pgArr.add(fpg);

			Fragment_Game fpg_sub = new Fragment_Game();
			pgArr.add(fpg_sub);

			fpg = new Fragment_WebView();
			fpg.setArguments(Fragment_WebView.createMyPageBundle(Activity_Main.this));
			pgArr.add(fpg);

			fpg = new Fragment_WebView();
			fpg.setArguments(Fragment_WebView.createSupportBundle(Activity_Main.this));
			pgArr.add(fpg);

		}

		@Override
		public Fragment_Base getItem(int position) {
			return pgArr.get(position);
		}

		@Override
		public int getCount() {
			return pgArr.size();
		}

		/**
		 * After the base class detaches the page, the fragment is also removed in a separate
		 * transaction on its own manager.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			if( position <= getCount() ){
				Fragment fr = (Fragment) object;
				FragmentManager manager = fr.getFragmentManager();
				FragmentTransaction transaction =  manager.beginTransaction();
				transaction.remove(fr);
				transaction.commit();
			}
		}

		/**
		 * Returning POSITION_NONE once makes the pager rebuild its pages on the next data change;
		 * otherwise the existing pages are kept.
		 */
		@Override
		public int getItemPosition(Object object) {
			if( isChangedConfiguration )
			{
				isChangedConfiguration = false;
				return POSITION_NONE;
			}
			else
			{
				return POSITION_UNCHANGED;
			}
		}
	}

	/**
	 * Shows the campaign overlay with content plus a fixed suffix as its title, and stores url for
	 * the site-link button. An empty url makes the button INVISIBLE, which keeps its space in the
	 * layout.
	 */
	public  void OpenCampaingAlertDialog(String url, String content) {



		View cab  = findViewById(R.id.CampaingBoothAlertDialog);
		cab.setVisibility(View.VISIBLE);

		TextView tvCampaingdialogTitle = (TextView)findViewById(R.id.tvCampaingTitle);
		tvCampaingdialogTitle.setText(content + " \u5c08\u7528\u6a5f\u53f0");
		campaingBoothInfoUrl = url;

		Button btCampaingSite = (Button)findViewById(R.id.btCampaingSiteLink);
		btCampaingSite.setText(MLString.localized("#campagn_dialog_link"));
		btCampaingSite.setVisibility(View.VISIBLE);

		if(TextUtils.isEmpty(url)) {
			btCampaingSite.setVisibility(View.INVISIBLE);
		}

	}

	public static final String TNK_DEBUG_TAG = "socket received";
}
