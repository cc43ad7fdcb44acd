/*
 * Hosts an in-app web page whose address comes from the fragment arguments built by the static
 * factories: a host, a language path segment and a page path. Each finished page URL is saved in
 * prefs, and on resume that saved URL is loaded in place of the top URL. WebViewHelper wires up
 * the progress bar, the script bridge and the page callbacks. Those callbacks show or hide the
 * back and reload buttons depending on whether the page is on the app's own site. Back presses
 * walk the WebView history, except that the language settings page jumps to the top URL.
 */
package com.valnorex.rakuten.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.appsflyer.AppsFlyerLib;
import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.Activity_Debug_Info;
import com.valnorex.rakuten.Activity_Main;
import com.valnorex.rakuten.R;
import com.valnorex.rakuten.component.ObservableWebView;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.global.Values;
import com.valnorex.rakuten.helper.VerticalFollowFingerHelper;
import com.valnorex.rakuten.helper.WebViewHelper;
import com.valnorex.rakuten.utils.LangUtil;
import com.valnorex.rakuten.utils.UtilLog;

public class Fragment_WebView extends Fragment_Base implements View.OnClickListener {

	private View baseview;
	
	public Activity_Base activity;

	private ImageView back_btn, reload_btn, close_btn;
	public String url = "";
	private String pageName = "";
	private String bundle_url = "";

	public ObservableWebView content_web;
	public WebViewHelper webHelper;
	private VerticalFollowFingerHelper fingerHelper;

	private ProgressBar common_prog;

	private Button btnDebugInfo;

	public static final int WEB_CLIENT_DEFAULT = -1;
	public static final int WEB_CLIENT_EVENT_SERIAL = 0;
	public static final int WEB_CLIENT_NEW_USER = 1;

	/**
	 * Set from the isCharge argument in onCreateView and handed to WebViewHelper.setIsPurchase;
	 * among the shown factories, only createChargeBundle sets that argument.
	 */
	private Boolean isChargeScreen = false;

	/**
	 * Each factory sets a localized pageName, WEBVIEW_HOST as the host and a page path; getTopURL
	 * later puts the current language segment between host and path.
	 */
	public static Bundle createChargeBundle(final Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putString("pageName", MLString.localized("#charge_title"));
		bundle.putString("host", Constants.WEBVIEW_HOST);
		bundle.putString("path", URLs.URL_PURCHASE.getValue());
		bundle.putBoolean("isCharge", true);
		return bundle;
	}

	public static Bundle createMyPageBundle(final Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putString("pageName", MLString.localized("#mypage_title"));
		bundle.putString("host", Constants.WEBVIEW_HOST);
		bundle.putString("path", URLs.URL_MYPAGE.getValue());
		return bundle;
	}

	public static Bundle createSupportBundle(final Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putString("pageName", MLString.localized("#support_title"));
		bundle.putString("host", Constants.WEBVIEW_HOST);
		bundle.putString("path", URLs.URL_SUPPORT.getValue());
		return bundle;
	}

	public static Bundle createDeliveryBundle(final Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putString("pageName", MLString.localized("#delivery_title"));
		bundle.putString("host", Constants.WEBVIEW_HOST);
		// Only this factory reads activity: the delivery path carries the device's AppsFlyer ID as
		// the afid query parameter.
		bundle.putString("path", URLs.URL_DELIVERY.getValue() + "?afid=" + AppsFlyerLib.getInstance().getAppsFlyerUID(activity));
		return bundle;
	}

	public static Bundle createNewsBundle(final Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putString("pageName", MLString.localized("#news_title"));
		bundle.putString("host", Constants.WEBVIEW_HOST);
		bundle.putString("path", URLs.URL_NEWS.getValue());
		return bundle;
	}

	/**
	 * Returns false when the WebView has no history, so the caller handles back itself; in every
	 * other case it consumes the press.
	 */
	@Override
	public boolean onBackPressed() {

		if (!content_web.canGoBack()) {
			return false;
		}

		String currentUrl = content_web.getUrl();
		// 言語変更画面を開いている時だけバックではなく最初のURLに
		if (currentUrl != null && currentUrl.contains("settings/locale")) {
			content_web.loadUrl(getTopURL());
		} else {
			if (content_web.canGoBack()) {
				content_web.goBack();
			} else {
				content_web.loadUrl(getTopURL());
			}
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle bundle = getArguments();

		// A saved page URL wins over the arguments: url takes the saved address, bundle_url keeps
		// the top URL and pageName stays empty. Without a saved URL, url is the top URL and
		// pageName comes from the arguments.
		if (globals.prefs.getWebViewUrl().length() > 0) {
			UtilLog.d("Devlog", "pref url 3 :: " + globals.prefs.getWebViewUrl());
			url = globals.prefs.getWebViewUrl();
			if (bundle != null) {
				bundle_url = getTopURL();
			}
		} else {
			if (bundle != null) {
				url = getTopURL();
				pageName = bundle.getString("pageName");
			}
		}

		isChargeScreen = bundle.getBoolean("isCharge", false);

		// Inflated without a parent, so the root layout params are not resolved against container.
		baseview = inflater.inflate(R.layout.fragment_webview, null);
		baseview.setOnTouchListener(null);
		activity = (Activity_Base) getActivity();
		// pageName is null only when the arguments lack that key; the empty default left by the
		// saved-URL path is still passed to the tracker.
		if (pageName != null) {
			activity.addTracker(pageName);
		}

		// setLayout must run before setInit, because setInit registers listeners on the views that
		// setLayout looks up.
		setLayout(baseview);
		setInit(baseview);
		changeLangImage();

		return baseview;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void setLayout(View view) {
		reload_btn = (ImageView) view.findViewById(R.id.reload_btn);
		close_btn = (ImageView) view.findViewById(R.id.close_btn);
		back_btn = (ImageView) view.findViewById(R.id.back_btn);
		content_web = (ObservableWebView) view.findViewById(R.id.content_web);
		common_prog = (ProgressBar) view.findViewById(R.id.common_prog);
		btnDebugInfo = (Button) view.findViewById(R.id.btn_debug_info);
		// INVISIBLE rather than GONE keeps the debug button's space in the header layout.
		if (!Globals.getInstance(activity).methods.isEnabelViewDebugInfo()) {
			btnDebugInfo.setVisibility(View.INVISIBLE);
		}
	}

	private void setInit(View view) {
		back_btn.setOnClickListener(this);
		reload_btn.setOnClickListener(this);
		close_btn.setOnClickListener(this);
		btnDebugInfo.setOnClickListener(this);

		// set TouchListener
		fingerHelper = new VerticalFollowFingerHelper(activity);
		fingerHelper.setTopLayout(view.findViewById(R.id.top_layout));
		fingerHelper.setTitleView(view.findViewById(R.id.title_layout));
		view.findViewById(R.id.top_layout).setOnTouchListener(null);
		view.findViewById(R.id.title_layout).setOnTouchListener(null);

		webHelper = new WebViewHelper(activity, content_web, activity);
		webHelper.setBridge(Values.BRIDGE_NAME);
		webHelper.setProgBar(common_prog);
		webHelper.setDefaultChromeClient();
		webHelper.setDefaultWebClient();
		// These callbacks save each finished URL and set which header buttons are shown.
		webHelper.setOnPageCallback(createOnPageCallback());
		webHelper.setIsPurchase(isChargeScreen);

		// If onResumeFragment ran before the view existed, it only set needOnResume; the page load
		// it skipped happens here.
		if (needOnResume) {
			onResumeFragment();
		}
	}

	/**
	 * Loads the last finished URL saved in prefs if there is one, otherwise the top URL. The views
	 * are looked up again through setLayout before loading.
	 */
	@Override
	public void onResumeFragment() {
		super.onResumeFragment();

		if (baseview != null) {
			if(content_web != null) {
				setLayout(baseview);

				UtilLog.d("Devlog", "pref url :: " + globals.prefs.getWebViewUrl());

				if (globals.prefs.getWebViewUrl().length() > 0) {
					content_web.loadUrl(globals.prefs.getWebViewUrl());
				} else {
					content_web.loadUrl(getTopURL());
				}

				changeLangImage();
			}
		} else {
			// There is no view yet; setInit calls back here once the view is built.
			needOnResume = true;
		}
	}

	/**
	 * Leaves the current page for the top page in the current language.
	 */
	public void reloadTopPage() {
		content_web.loadUrl(getTopURL());
	}

	@Override
	public void onClick(View v) {
		// The back button goes through onBackPressed, so it follows the same history and
		// locale-page rules as the system back key.
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.reload_btn:
			content_web.reload();
			break;
		case R.id.btn_debug_info:
			final Intent intent = new Intent(activity, Activity_Debug_Info.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
			break;
		}
	}

	/**
	 * Swaps both header button images for the current language, so it must run again after each
	 * language change.
	 */
	private void changeLangImage() {
		activity.setMultiLangImage(back_btn, "@web_view_btn_back");
		activity.setMultiLangImage(reload_btn, "@web_view_btn_reload");
	}

	/**
	 * Rebuilt from the arguments and the current language path on every call, so after a language
	 * switch it points at the new language. Example: host H, language segment L and path P give H
	 * + L + P.
	 */
	private String getTopURL() {

		final Bundle bundle = getArguments();

		final String host = bundle.getString("host");
		final String path = bundle.getString("path");
		return host + LangUtil.getLangPath() + path;
	}

	private WebViewHelper.OnPageCallback createOnPageCallback() {
		return new WebViewHelper.OnPageCallback() {

			@Override
			public void onPageStarted(WebView view, String url) {

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Every finished page, external sites included, becomes the URL restored on the
				// next resume.
				globals.prefs.setWebViewUrl(url);

				// Buttons appear only on the own domain, bare or any subdomain, or under the
				// configured WEBVIEW_HOST; any other site hides both back and reload.
				if (url.contains(".clawgame.example/") || url.contains("//clawgame.example/")
						|| url.startsWith(Constants.WEBVIEW_HOST + "/")) {
					// On the top page, back is hidden and reload is shown. On other own-site
					// pages, back replaces reload only when the WebView has history.
					if(url.equals(getTopURL())) {
						back_btn.setVisibility(View.GONE);
						reload_btn.setVisibility(View.VISIBLE);
					} else {
						if(view.canGoBack()) {
							reload_btn.setVisibility(View.GONE);
							back_btn.setVisibility(View.VISIBLE);
						} else {
							back_btn.setVisibility(View.GONE);
							reload_btn.setVisibility(View.VISIBLE);
						}
					}
				} else {
					reload_btn.setVisibility(View.GONE);
					back_btn.setVisibility(View.GONE);
				}
			}

			@Override
			public void onChangelang() {

				// After a language change, the header images follow the new language, and so does
				// the menu text when the host is Activity_Main.
				changeLangImage();

				if (activity instanceof Activity_Main) {
					((Activity_Main)activity).setMenuText();
				}

			}

		};
	}
}
