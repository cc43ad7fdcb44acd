/*
 * Configures an Android WebView for the app's pages and decides what each navigation does. The
 * WebViewClient from createWebViewClient turns custom-scheme hosts, the overlay, browser, intent,
 * market and tel schemes, and certain site paths into activity launches, popups, logout or login
 * requests instead of page loads. Login data from the OAuth providers or from URL query parameters
 * goes to the join callback, which stores it in Prefs and calls the login API; that API's
 * HttpCallback then loads a follow-up page into this helper's WebView or starts the next activity.
 * SSL errors are settled against certificates read from raw resources at construction.
 */
package com.valnorex.rakuten.helper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.Activity_Game;
import com.valnorex.rakuten.Activity_Intro;
import com.valnorex.rakuten.Activity_Main;
import com.valnorex.rakuten.Activity_Purchase;
import com.valnorex.rakuten.Activity_Splash;
import com.valnorex.rakuten.Activity_Web;
import com.valnorex.rakuten.JsonParse.ResponseBase;
import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.OAuth.AppleSignIn;
import com.valnorex.rakuten.OAuth.FacebookLogin;
import com.valnorex.rakuten.OAuth.GoogleLogin;
import com.valnorex.rakuten.OAuth.LineLogin;
import com.valnorex.rakuten.OAuth.TwitterLogin;
import com.valnorex.rakuten.OAuth.YahooLoginV2;
import com.valnorex.rakuten.R;
import com.valnorex.rakuten.dialog.DialogNoticeWebpage;
import com.valnorex.rakuten.fragment.Fragment_Game;
import com.valnorex.rakuten.global.Connects;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.global.SNSLoginType;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.global.Values;
import com.valnorex.rakuten.utils.LangUtil;
import com.valnorex.rakuten.utils.UtilLog;
import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class WebViewHelper {

	/**
	 * Shared singleton whose prefs hold the login state that most branches read and reset.
	 */
	Globals globals;
	/**
	 * Last WebView given to any helper; each new helper overwrites it, so methods using it act on
	 * the most recently built helper's view.
	 */
	public static WebView view;

	OnPageCallback onPageCallback;

	ProgressBar progBar;

	/**
	 * When true, the next onPageFinished clears history and resets this flag.
	 */
	boolean isClearHistory = false;
	/**
	 * Set by onReceivedError for ERROR_UNKNOWN and consumed by the next onPageFinished.
	 */
	boolean isErrorPage = false;
	/**
	 * Makes onPageFinished reload the oldest history entry after an error page.
	 */
	boolean isPurchase = false;
	
	/**
	 * Extra dialog dismissed by the overlay close URL.
	 */
	Dialog dialogInstance;
	/**
	 * Popup shown for overlay URLs; listener sets it back to null when it is dismissed.
	 */
	DialogNoticeWebpage popup;

	Activity_Base activity;

	/**
	 * Join callback that every OAuth and COG or CID route reports to; built once in the
	 * constructor.
	 */
	Activity_Web.RequestCallback callbackOAuthResult;
	/**
	 * Created lazily on the first Google login URL and reused, including by the web logout path.
	 */
	GoogleSignInClient gglApiClient;
	/**
	 * Stays null until a Facebook OAuth URL has been handled.
	 */
	CallbackManager fbOAuthCallback = null;
	/**
	 * WebChromeClientref
	 */
	public CCDefaultWebChromeClient ccWebChromeClient;

	// リソースとして保存したcrtファイルをここに設定します
	private static final int[] CERTIFICATES = {R.raw.my_server_trust};

	// 起動時に読み込んだ証明書
	ArrayList<SslCertificate> certificates = new ArrayList<>();

	/**
	 * Used to build the JavaScript bridge and to start external browser intents from the
	 * application context.
	 */
	Context context;

	// このヘルパーのWebView (static view は後から作られたヘルパー: 隣のタブやポップアップのものに上書きされる)
	final WebView helperView;

	/**
	 * Order matters: the static view must be set before setWebSetting reads its settings, and
	 * activity must be set before loadSSLCertificates opens raw resources.
	 */
	public WebViewHelper(Context context, WebView webView, Activity_Base activity) {
		view = webView;
		helperView = webView;
		this.context = context;
		globals = Globals.getInstance(context);
		this.activity = activity;
		setWebSetting();

		// Drops the popup reference on dismiss so the overlay close path doesn't dismiss a popup
		// that is already gone.
		listener = dialogInterface -> popup = null;

		// Registers this helper globally; a later helper replaces it, just as it replaces the
		// static view.
		Activity_Base.webViewHelper = this;

		callbackOAuthResult = createJoinRequestCallback(globals, activity);

		loadSSLCertificates();
	}

	/**
	 * ログイン情報を消去する
	 * OAuthプロバイダとPHPセッションID・Simple認証を消去する
	 */
	final void clearLoginData() {
		// Resets the stored OAuth provider first; the web logout path reads the login type before
		// calling this for that reason.
		globals.prefs.clearOAuthLogin();

		{
			globals.prefs.setAutoLoginFlag(false);
			globals.prefs.setPHPSESSID("");
			globals.prefs.setLink(false);

			globals.prefs.setUserId(0);
			globals.prefs.setUserKey("");

			globals.prefs.setUserNick("");
			globals.prefs.setMailAddress("");

			globals.prefs.setPassword("");
			globals.prefs.setSimpleLoginKey("");
		}

		// Acts on the static view, so it clears the most recently created helper's WebView, not
		// necessarily this helper's.
		view.clearCache(true);
		view.clearHistory();
		// Removes session cookies and then all cookies, which drops any web session kept in the
		// cookie store.
		CookieManager.getInstance().removeSessionCookie();
		CookieManager.getInstance().removeAllCookie();
	}

	/**
	 * Fills certificates from each raw resource listed in CERTIFICATES. A resource that fails to
	 * parse, or isn't X.509, is skipped, so the list may be shorter than the array or even empty.
	 */
	private void loadSSLCertificates() {

		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			// リソースフォルダに格納した *.crt を順に読み込む
			for (int resourceID : CERTIFICATES) {

				InputStream caInput = activity.getResources().openRawResource(resourceID);
				InputStream in = new BufferedInputStream(caInput);

				try {
					Certificate cert = cf.generateCertificate(in);
					if (cert instanceof  X509Certificate) {
						X509Certificate x509Cert = (X509Certificate) cert;
						SslCertificate sslCert  = new SslCertificate(x509Cert);
						certificates.add(sslCert);
					}
				} catch (CertificateException e) {
					// 読み込めない証明書は無視する
				} finally {
					try {
						// Both the buffered stream and the raw stream are closed in finally, even
						// when parsing failed.
						in.close();
						caInput.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		} catch (CertificateException e) {
			// Thrown only if the X.509 factory is unavailable; the list then stays empty and every
			// SSL error is cancelled.
			e.printStackTrace();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
  private void setWebSetting() {
		WebSettings settings = view.getSettings();

		String ua = settings.getUserAgentString();
		// The token is appended after a space to the platform's default user agent, so it stays a
		// separate token.
		String modifiedUa = ua + " cncandgp";
		settings.setUserAgentString(modifiedUa);

		settings.setBlockNetworkImage(false);
	    
		// With multiple windows off, pages that open new windows navigate in this same view, and
		// those navigations still pass through shouldOverrideUrlLoading.
		settings.setSupportMultipleWindows(false);

		settings.setJavaScriptCanOpenWindowsAutomatically(true);
	    settings.setUseWideViewPort(true);

	    settings.setJavaScriptEnabled(true);
	    settings.setDomStorageEnabled(true);
	    settings.setGeolocationEnabled(true);
	    
	    // A plain chrome client as the default; setDefaultChromeClient later replaces it with the
	    // progress-reporting one.
	    WebChromeClient wcc = new WebChromeClient();
	    view.setWebChromeClient(wcc);
	}

	/**
	 * Google OAuth APIクライアントの作成
	 */
	public GoogleSignInClient createGoogleApiClient() {
		return GoogleLogin.getApiClient(activity);
	}

	/**
	 * SNS/メール OAuthログインコールバック
	 *	リクエスト送信の為のコールバッククラスの作成	
	 * @param globals	globalクラス
	 * @param activity	Activity_Base
	 * @return ログイン結果のコールバック
	 */
	public Activity_Web.RequestCallback createJoinRequestCallback(final Globals globals, final Activity_Base activity) {
		// Stores the provider's result in prefs and then logs in again through the server. NONE
		// means mail authentication, so stored OAuth data is cleared and the email API is called
		// with an empty password; any other type is saved as the OAuth login type and the OAuth
		// login API is called. Both use createLoginCallback with isAutoMove true, so the activity
		// finishes when a result falls through the switch.
		return new Activity_Web.RequestCallback() {

			@Override
			public void success(String mail, String userNick, String token, String userId, SNSLoginType type, String tokenSecret) {

				globals.prefs.setUserNick(userNick);

				switch (type) {
					case NONE:
						//メール認証
						globals.prefs.clearOAuthLogin();
						break;

					default:
						globals.prefs.setOAuthLogin(type);
						break;
				}

				globals.prefs.setAccessToken(token); //AccessToken
				globals.prefs.setMailAddress(mail); //Mailaddress
				globals.prefs.setOAuthProviderID(userId);
				globals.prefs.setOAuthProviderSecret(tokenSecret);

				if(type == SNSLoginType.NONE) {
					//Email Apiで再ログイン
					Activity_Base.requestApiEmailRequestAuth(activity,
							Globals.getInstance(activity),
							mail,
							"",
							createLoginCallback(activity, true));
				} else {
					//各種API使用の場合……APIからのTokenを連携させる
					Activity_Base.requestApiOAuthLogin(activity,
							Globals.getInstance(activity),
							createLoginCallback(activity, true));
				}

			}

			@Override
			public void failure(String message) {

				// Failures only show the message; no prefs are changed.
				globals.makeToast(message);
			}
		};
	}

	/**
	 * AutoLoginコールバック
	 *	リクエスト送信の為のコールバッククラスの作成	
	 * @param activity
	 * @param isAutoMove	処理後にactivityを終了するか
	 * @return HttpCallback
	 */
	public Connects.HttpCallback createLoginCallback(final Activity_Base activity, final boolean isAutoMove) {
		// ログイン結果は操作したページに表示する (static view を隠す)
		final WebView view = helperView;

		// Each response first dismisses the activity's progress view. Page loads go to the
		// helper's own WebView, captured above, so a later helper that replaced the static view
		// doesn't receive them.
		return new Connects.HttpCallback() {

			@Override
			public void onHttpTimeout(URLs url, String errMsg) {
				activity.dismissViewProgress();
				UtilLog.info("Timeout");
				globals.makeToastUIThread(activity, errMsg);
			}

			@Override
			public void onHttpFailed(URLs url, String errMsg, String errCode, ResponseBase result) {
				activity.dismissViewProgress();
				UtilLog.info("Failed");

				// A missing error code is replaced by a fixed fallback so the parse below always
				// gets digits; a code that isn't numeric would still throw.
				if(TextUtils.isEmpty(errCode)) {
					errCode = "2006";
				}
				globals.makeToastUIThread(activity, errMsg);

				switch(Integer.parseInt(errCode))
				{
					case Values.JSON_CODE_SNS_NO_JOIN:
						String apiName = globals.prefs.getOAuthLoginType().getProviderName();
						String nickname = globals.prefs.getUserNick();
						String mail = globals.prefs.getMailAddress();
						String uid = globals.prefs.getOAuthProviderID();
						// The registration URL is filled from the stored provider name, nickname,
						// mail and provider id, which the join callback saved before the request.
						String registerUrl = String.format(URLs.URL_REGISTED_OAUTH_FORMAT.getValue(),
													Constants.WEBVIEW_HOST,
													LangUtil.getLangPath(),
													apiName,
													nickname,
													mail,
													uid);

						//既に登録しているのでログイン促す
						activity.runOnUiThread(() -> view.loadUrl(registerUrl));
						break;
					case Values.JSON_CODE_SNS_AUTH_FAIL:
						//ログイン画面を表示
						activity.runOnUiThread(() -> view.loadUrl(Constants.WEBVIEW_HOST + URLs.URL_LOGIN.getValue()));
						break;
					case Values.JSON_CODE_SNS_LINK_OK:
						// For a link-done code the current page is reloaded so it shows the new
						// linking state.
						activity.runOnUiThread(() -> view.reload());
						break;
					case Values.JSON_CODE_BANACCOUNT:
						String banUrl = Constants.WEBVIEW_HOST + URLs.URL_BAN_ACCOUNT.getValue();
						activity.runOnUiThread(() -> view.loadUrl(banUrl));
						break;

					default:
						break;
				}
			}

			@Override
			public void onHttpFinished(URLs url, ResponseBase responseBase, final String response) {
				// Each response builds a fresh IntroSettingHelper. setData is called after the
				// listener is set, so the listener is in place before setData can report success.
				IntroSettingHelper helper;

				activity.dismissViewProgress();
				UtilLog.info("Result : " + responseBase.result);

				int result = responseBase.result;

				helper = new IntroSettingHelper(activity);

				switch (result)
				{
					case Values.JSON_CODE_OK:
						//success
						helper.setIntroSettingListener(new IntroSettingHelper.IntroSettingListener() {

							@Override
							public void onSuccess() {
								globals.prefs.setAutoLoginFlag(true);

								view.loadUrl(Constants.WEBVIEW_HOST + URLs.URL_UNKNOWN_PLATFORM.getValue());
							}

							@Override
							public void onFail() {
							}
						});
						helper.setData(responseBase, response);
						break;

					case Values.JSON_CODE_SNS_LINK_OK:
						//現在のページを読み込み直す
						activity.runOnUiThread(() -> view.loadUrl(view.getUrl()));
						break;

					case Values.JSON_CODE_AGREEMENT:
                        helper.setIntroSettingListener(new IntroSettingHelper.IntroSettingListener() {

                            @Override
                            public void onSuccess() {
                                globals.prefs.setAutoLoginFlag(true);

								//Contentsにある同意画面を出す
								ArrayList<String> agreementList = globals.contents.agreement_list;
								// A null or empty agreement list sends the user straight to main
								// instead of the agreement screen.
								if(agreementList == null
										|| agreementList.size() == 0) {
									//同意画面で出すコンテンツをContentsで見つけられなかったのでメインに戻す
									Activity_Intro.moveMain(activity);
									return;
								}
								//同意画面へ
								activity.startActivity(Activity_Web.createCallIntentAgreement(activity));
                            }

                            @Override
                            public void onFail() {
                            }
                        });
                        helper.setData(responseBase, response);
                        break;

					case Values.JSON_CODE_UNKNOWN_PLATFORM:
						//アカウントにログインするか決めるプラットフォームを選ぶ画面
						helper.setIntroSettingListener(new IntroSettingHelper.IntroSettingListener() {

							@Override
							public void onSuccess() {
								globals.prefs.setAutoLoginFlag(true);

								view.loadUrl(Constants.WEBVIEW_HOST + URLs.URL_UNKNOWN_PLATFORM.getValue());
							}

							@Override
							public void onFail() {
							}
						});
						helper.setData(responseBase, response);
						// This case and the next return instead of breaking, so the activity stays
						// open even when isAutoMove is true, and the platform choice page loads in
						// it.
						return;
					case Values.JSON_CODE_DIFFERENT_PLATFORM:
						//既存のアカウントかログインするかきめるプラットフォームを選ぶ画面
						helper.setIntroSettingListener(new IntroSettingHelper.IntroSettingListener() {

							@Override
							public void onSuccess() {
								globals.prefs.setAutoLoginFlag(true);

								view.loadUrl(Constants.WEBVIEW_HOST + URLs.URL_DIFFERENT_PLATFORM.getValue());
							}

							@Override
							public void onFail() {
							}
						});
						helper.setData(responseBase, response);
						return;

					default:
						// Any other result code opens the tutorial screen and then falls through
						// to the isAutoMove finish.
						activity.startActivity(Activity_Web.createCallIntentTutorial(activity));
						break;
				}

				// Reached only after the OK, link, agreement and default cases.
				if(isAutoMove)
					activity.finish();
			}
		};
	}

	/**
	 * @return Facebookログインのコールバックマネージャ
	 */
	public CallbackManager getCallbackManagerFB() {
		// Returns null until an oauth_fb URL has created the manager.
		return fbOAuthCallback;
	}

	public void setBridge(String bridgeName) {
		// The bridge wraps the static view and is added to it, so it goes to the latest helper's
		// WebView.
		BridgeHelper bh = new BridgeHelper(context, view);
		view.addJavascriptInterface(bh, bridgeName);
	}

	/**
	 * Either call order works: the progress bar is passed to a chrome client that already exists,
	 * or read from this field when setDefaultChromeClient creates one later.
	 */
	public void setProgBar(ProgressBar progressBar) {
		progBar = progressBar;
		if(ccWebChromeClient != null) {
			ccWebChromeClient.setProgBar(progBar);
		}
	}

	public void setIsPurchase(boolean isPurchase) {
		this.isPurchase = isPurchase;
	}

	public void setDialogInstance(Dialog instance) {
		dialogInstance = instance;
	}

	public void setDefaultChromeClient() {
		ccWebChromeClient = new CCDefaultWebChromeClient(progBar);
		view.setWebChromeClient(ccWebChromeClient);
	}

	public void setDefaultWebClient() {
		view.setWebViewClient(createWebViewClient());
	}

	/**
	 * @return webView client
	 */
	public WebViewClient createWebViewClient() {
		// Navigation decisions are made in urlLoading, which both shouldOverrideUrlLoading
		// overloads call. Returning true stops the WebView from loading the URL itself; returning
		// false lets it load.
		return new WebViewClient() {

			@Override
			public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
				//不明なエラーの場合はエラーページとして扱う
				if (errorCode == ERROR_UNKNOWN) {
					isErrorPage = true;
				}
			}

			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onReceivedError(WebView webView, WebResourceRequest req, WebResourceError rerr) {
				// The request-based overload turns its arguments into the older form and hands
				// them on, so both paths share one rule.
				int errorCode = rerr.getErrorCode();
				String description = rerr.getDescription().toString();
				String failingUrl = req.getUrl().toString();
				this.onReceivedError(webView, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

				// The failing certificate is compared first by toString and then field by field
				// through the bundles saveState produces.
				SslCertificate sslCert = error.getCertificate();
				Bundle inBundle = SslCertificate.saveState(sslCert);

				// Labelled loop: a field difference continues with the next pinned certificate,
				// and a certificate whose fields all match ends the method with proceed.
				host: for (SslCertificate cert : certificates) {

					if (TextUtils.equals(sslCert.toString(), cert.toString())) {

						Bundle predefBundle = SslCertificate.saveState(cert);
						for (String key : predefBundle.keySet()) {

							Object b1 = inBundle.get(key);
							Object b2 = predefBundle.get(key);

							boolean doContinue;
							// Byte arrays need Arrays.equals because equals on arrays compares
							// references. A field missing from the incoming bundle counts as a
							// match.
							if (b1 instanceof byte[] && b2 instanceof byte[])
								doContinue = !Arrays.equals((byte[]) b1, (byte[]) b2);
							else
								doContinue = !(b1 == null || b1.equals(b2));

							// 比較した際に差異が見つかったときは、次の証明書の比較を実施する
							if (doContinue) {
								continue host;
							}
						}
						// 一致する場合は処理を続ける
						handler.proceed();
						return;
					}
				}

				// 証明書の比較にて一致せずループを抜けた場合この処理が実行される
				handler.cancel();

			}


			@Override
			@TargetApi(Build.VERSION_CODES.N)
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				String url = request.getUrl().toString();
				return urlLoading(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return urlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// progBar must be set through setProgBar before any page loads, because it is
				// dereferenced here and in onPageStarted without a null check.
				progBar.setVisibility(View.GONE);
				
				if (isErrorPage) {
					isErrorPage = false;
					// Index 0 is the oldest entry in the copied back-forward list. Purchase views
					// reload that first page and drop the history that contains the error.
					int historyIndex = 0;
					if (isPurchase) {	
						WebBackForwardList history = view.copyBackForwardList();
						WebHistoryItem item = history.getItemAtIndex(historyIndex);
						String nextHistoryUrl = item.getUrl();
						
						view.clearHistory();
						view.loadUrl(nextHistoryUrl);
					}
				}
				
				// isClearHistory is checked after the error handling, so history is cleared once
				// the page that requested it has finished.
				if(isClearHistory == true) {
					view.clearHistory();
					isClearHistory = false;
				}

				// The page callback is optional; start and finish are forwarded only when one is
				// set.
				if(onPageCallback != null) {
					onPageCallback.onPageFinished(view, url);
				}
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progBar.setVisibility(View.VISIBLE);
				
				super.onPageStarted(view, url, favicon);

				if(onPageCallback != null) {
					onPageCallback.onPageStarted(view, url);
				}
			}

			// Handles intent: URLs. If the parsed intent resolves to an activity it is started and
			// true is returned. Otherwise the browser_fallback_url extra is loaded, if present,
			// and false is returned, as it is for a URL that doesn't parse.
			private boolean onLoadIntentSchemeUrl(WebView view, String url) {
				// Intent URL形式を解析
				Intent intent = null;
				try {
					intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				} catch (URISyntaxException ex) {
					intent = null;
				}

				if (intent == null) {
					return false;
				}

				// ブラウザから起動できるアクティビティのみを対象とする
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);

				PackageManager pm = activity.getPackageManager();
				ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if (info != null) {
					activity.startActivity(intent);
					return true;
				}

				// 遷移先のアプリがない場合はフォールバックURLを読み込む
				String fallbackUrl = intent.getStringExtra("browser_fallback_url");
				if (TextUtils.isEmpty(fallbackUrl)) {
					return false;
				}
				view.loadUrl(fallbackUrl);
				// History is cleared after the fallback load so back doesn't return to the page
				// that issued the intent URL.
				view.clearHistory();

				return false;
			}

			private boolean urlLoading(WebView webView, String url) {
				Uri uri = Uri.parse(url);
				
				// Every URL outside the custom scheme is handled in this block. Only the custom
				// scheme reaches the host dispatch after it.
				if (uri.getScheme().equals("capcomnetcatcher") == false) {
					if (uri.getScheme().equals("overlay")) {
						String uri2 = url.substring(10);
						String sep = "://";
						String sep2 = "https//";
						// The separator is restored only when no :// is present, so an already
						// complete address is not changed.
						if(!uri2.contains(sep)) {
							uri2 = uri2.replace(sep2, "https://");
						}

						if (!uri2.equals("close")) {
							// コンテンツをポップアップ表示する
							popup = Activity_Base.ShowPopup(activity, uri2, listener);
						} else {
							if (dialogInstance != null) {
								dialogInstance.dismiss();
							}
							if (popup != null) {
								popup.dismiss();
							}

							// After close, only Activity_Main reloads its view and returns true
							// early; other activities reach the final return true.
							if (activity != null) {
								if (activity instanceof Activity_Main) {
									Activity_Main main = (Activity_Main) activity;
									main.reloadWebview();
									return true;
								}
							}
						}
					} else if (uri.getScheme().equals("browser")) {
						String uri2 = url.substring(10);
						try {
							uri2 = URLDecoder.decode(uri2, "utf-8");
						} catch (Exception e) {
							// エラーでも文字列をそのまま使うから大丈夫
						}

						// 「https//」を「https://」に補正
						if (uri2 != null) {
							String tmp = "://";
							String currentStr = "https//";
							if (!uri2.contains(tmp)) {
								uri2 = uri2.replace(currentStr, "https://");
							}
						}

						Uri convertUrl = Uri.parse(uri2);
						Intent intent = new Intent(Intent.ACTION_VIEW, convertUrl);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// NEW_TASK is needed because the intent is started from the application
						// context, not from an activity.
						context.getApplicationContext().startActivity(intent);
					} else {
						if (uri.getScheme().equals("intent")) {
							// Both outcomes return true so the WebView never loads an intent URL.
							// A launched intent also marks payment as done in the global data.
							if (onLoadIntentSchemeUrl(webView, url)) {
								//決済完了を通知
								MyApplication.getInstance().getGlobalData().setIsDonePay(true);
								return true;
							}
							return true;
						} else if (uri.getScheme().equals("paypay")) {
							// paypay URLs are swallowed without being loaded.
							return true;
						}

						//ログアウト処理
						if (url.equals(Constants.WEBVIEW_HOST + "/logout")) {
							// clearLoginData resets the login type to NONE, so it is read first
							SNSLoginType loginType = globals.prefs.getOAuthLoginType();
							// The provider-specific logout runs after the local data is cleared,
							// using the type read before clearing. Returning false lets the web
							// logout page load.
							clearLoginData();

							switch (loginType) {
								case GOOGLE: //Google
									GoogleLogin.logout(gglApiClient);
									break;
								case TWITTER: //Twitter
									TwitterLogin.logout();
									break;

								case FACE_BOOK: //Facebook
									FacebookLogin.logout();
									break;

								case LINE: //Line
									LineLogin.logout(activity);
									break;
								default:
									break;
							}
							return false;
						} else {
							if (uri.getScheme().equals("tel")){
								//電話発信
								Intent intent = new Intent(Intent.ACTION_DIAL, uri);
								activity.startActivity(intent);
								return true;
							} else if (url.equals(Constants.WEBVIEW_HOST + "/login") && globals.prefs.getAutoLoginFlag()) {
								activity.startActivity(Activity_Main.createIntentShowFooter(activity, 2));
								return false;
							} else if (url.contains(Constants.WEBVIEW_HOST + "/login/apple/callback")) {
								// Parses the Apple redirect parameters and reports them as an
								// APPLE login with no nickname or secret, which starts the OAuth
								// login request through the join callback.
								AppleSignIn.setCallbackParam(uri);
								callbackOAuthResult.success(AppleSignIn.getEmail(),
															"",
															AppleSignIn.getIdToken(),
															AppleSignIn.getProviderId(),
															SNSLoginType.APPLE,
															"");
								return false;
							} else if (uri.getScheme().equals("market")) {
								try {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse(url));
									activity.startActivity(intent);
									return true;
								} catch (ActivityNotFoundException e) {
									Uri uri2 = Uri.parse(url);
									// Without a store app, the same package host and query are
									// opened on the store's website inside this WebView.
									webView.loadUrl("http://play.google.com/store/apps/" + uri2.getHost() + "?" + uri2.getQuery());
									return false;
								}
							} else if (url.contains("leave/done")) {
								// Leaving the service clears login data, opens login selection and
								// closes this activity.
								clearLoginData();
								globals.prefs.setPHPSESSID("");

								activity.startActivity(Activity_Web.createCallIntentSelectLogin(activity));
								activity.finish();
								return false;
							} else {
								if (url.contains(Constants.WEBVIEW_HOST + "/prizes") || url.contains(Constants.WEBVIEW_HOST + "/play")) {
									Uri ul = Uri.parse(url);
                            		String ulPath = ul.getPath();
									// Only the exact path /prizes, with or without a trailing
									// slash, is intercepted. For example a prizes page with a
									// query string matches, while /prizes/12 loads normally.
									if (ulPath.equals("/prizes") || ulPath.equals("/prizes/")) {
                                		// The full URI is kept in the global data so the game list
                                		// can use its parameters after the activity starts.
                                		MyApplication.getInstance().getGlobalData().setWakeupUli(ul);
										activity.startActivity(Activity_Main.createIntentShowGameList(activity, Fragment_Game.TabIndex.ALL.value));
										return true;
									}
								}
                          
								return false;
							}
						}
					}

					// Reached by overlay and browser URLs and by overlay close outside
					// Activity_Main; these are never loaded by the WebView.
					return true;
				}


				// Any custom-scheme URL carrying link=true sets the link flag before its host is
				// dispatched.
				if(url.contains("link=true")) {
					globals.prefs.setLink(true);
				}

				// Each host starts an activity or a login flow. Unmatched hosts are tried as a
				// numeric title id. The method returns true unless a branch returned earlier.
				String host = uri.getHost();
				if (host.equals("mypage")) {
					
					activity.startActivity(Activity_Main.createIntentShowFooterURLScheme(activity, 3));
				} else if (host.equals("toppage")) {
	
					Intent intent = new Intent(activity, Activity_Splash.class);
					activity.startActivity(intent);
					activity.finish();
				} else if (host.equals("logout")) {

					clearLoginData();
					globals.prefs.setPHPSESSID("");
					
					Intent intent = new Intent(activity, Activity_Intro.class);
					activity.startActivity(intent);
					activity.finish();

					MyApplication.getInstance().getGlobalData().setLogin(false);
				} else if (host.equals("login")) {

					Set<String> paramNames = uri.getQueryParameterNames();

					// Exactly two query parameters select email login with user_id and password.
					// Any other count falls back to OAuth login with the provider data already in
					// prefs.
					if (paramNames.size() == 2) {
						List<String> params = uri.getQueryParameters("user_id");
						String id = "";

						if(params !=  null && params.size() > 0) {
							id = params.get(0);
							globals.prefs.setMailAddress(id);
						}

						List<String> pwdparams = uri.getQueryParameters("password");
						String password = "";

						if(pwdparams != null && pwdparams.size() > 0) {
							password = pwdparams.get(0);
							globals.prefs.setPassword(password);
						}

						// An empty id or password forces logout and returns to login selection
						// instead of sending a request.
						if (TextUtils.isEmpty(id)
								|| TextUtils.isEmpty(password)) {

							//強制ログアウト
							clearLoginData();
							activity.startActivity(Activity_Web.createCallIntentSelectLogin(activity));

							activity.finish();
						} else {
							//OAuthリセット
							globals.prefs.clearOAuthLogin();

							//ログイン
							Activity_Base.requestApiEmailRequestAuth(activity,
									Globals.getInstance(activity),
									id,
									password,
									createLoginCallback(activity, true));
						}
					} else {
						Activity_Base.requestApiOAuthLogin(activity,
								Globals.getInstance(activity),
								createLoginCallback(activity, true));
					}
				} else if (host.equals("relogin")) {
					clearLoginData();

					Intent intent = Activity_Web.createCallIntentSelectLogin(activity);
					activity.startActivity(intent);
					activity.finish();
				} else if (host.equals("getlist")) {

					activity.startActivity(Activity_Main.createIntentShowFooterURLScheme(activity, 3));
				} else if (host.equals("delivery") || host.equals("help")) {

					activity.startActivity(Activity_Main.createIntentShowFooterURLScheme(activity, 4));
				} else if (host.equals("support") || host.equals("news")) {
					activity.startActivity(Activity_Main.createIntentShowFooterURLScheme(activity, 0));
				} else if (host.equals("prize")) {
					activity.startActivity(Activity_Main.createIntentShowFooterURLScheme(activity, 2));
				} else if (host.equals("purchase")) {
					activity.startActivity(Activity_Main.createIntentShowFooterURLScheme(activity, 1));
				} else if (host.equals("oauth_fb")) {
					//OAuth連携
					//Facebook
					FacebookLogin.logout();
					// A login button is created only to trigger the Facebook flow; the earlier
					// logout makes the flow start from a fresh session. Its result goes to
					// callbackOAuthResult through the manager kept in fbOAuthCallback.
					LoginButton loginBtn = new LoginButton(activity);
					fbOAuthCallback = FacebookLogin.jointResultCallback(callbackOAuthResult, loginBtn);
					loginBtn.performClick();

				} else if (host.equals("oauth_tw")) {
					//Twitter
					TwitterLogin.login(activity);

				} else if (host.equals("oauth_gl")) {
					//Google
					if (gglApiClient == null) {
						gglApiClient = createGoogleApiClient();
					}
					GoogleLogin.login(activity, gglApiClient);

				} else if (host.equals("oauth_ln")) {
					
					//Line
					LineLogin.callLoginActivity(activity);

				} else if (host.equals("oauth_yh")) {
					//Yahoo
					YahooLoginV2.getAuthenticationCode(activity);
				} else if (host.equals("cog")) {

					// Query values go unchanged to the join callback as a COG login with an empty
					// secret; the cid branch below does the same with CID.
					String token          = uri.getQueryParameter("token");
					String user_email     = uri.getQueryParameter("user_email");
					String user_name      = uri.getQueryParameter("user_name");
					String provider_id    = uri.getQueryParameter("provider_id");

					callbackOAuthResult.success(user_email,
												user_name,
												"" + token,
												provider_id,
												SNSLoginType.COG,
												"");

				} else if (host.equals("cid")) {

					String token          = uri.getQueryParameter("token");
					String user_email     = uri.getQueryParameter("user_email");
					String user_name      = uri.getQueryParameter("user_name");
					String provider_id    = uri.getQueryParameter("provider_id");

					callbackOAuthResult.success(user_email,
							user_name,
							"" + token,
							provider_id,
							SNSLoginType.CID,
							"");

				} else if (host.equals("ccsms_auth")) {

					activity.startActivity(Activity_Main.createIntentShowFooter(activity, 3));
				} else if (host.equals("session_expired")) {
					
					Activity_Base.tryAutoLogin(activity, globals);
				}  else if (host.equals("change_locale")) {
					Uri ul = Uri.parse(url);
					
		            //クエリパラメータを取得
		            List<String> queryParams = ul.getQueryParameters("locale");
		            // Nothing happens when the locale parameter is missing.
		            if (queryParams.size() > 0) {		            	
		            	//言語切替
		            	LangUtil.SUPPORT_LANG l = LangUtil.SUPPORT_LANG.toEnum(queryParams.get(0));
		            	MLString.chageLang(activity, l);
		            	
		            	// The saved page URL is cleared and the locale settings page is loaded
		            	// under the new language path, with history cleared, so back doesn't
		            	// return to pages in the old language.
		            	globals.prefs.setWebViewUrl("");
		            	webView.loadUrl(Constants.WEBVIEW_HOST + LangUtil.getLangPath() + "/settings/locale");
		            	webView.clearHistory();
		            	
		            	// Called without a null check, so a page callback must be set before a
		            	// change_locale URL arrives.
		            	onPageCallback.onChangelang();
		            	
		            	Activity_Base.requestApiTicker(activity, globals);
		            }
		        } else if (host.equals("oauth_ap")) {
		        	
		        	//Apple
		        	url = AppleSignIn.createAuthorizationURI();
		        	// Loads the Apple authorization page; its callback URL is handled by the apple
		        	// callback branch for site URLs.
		        	webView.loadUrl(url);
		        	webView.clearHistory();
				} else if (host.equals("agreed")) {
		        	//未同意の規約が残っていれば次の規約画面を表示する
					ArrayList<String> agreementList = globals.contents.agreement_list;
					// Each agreed URL removes the first pending agreement and shows its page:
					// terms gives the terms page, any other name gives the privacy policy. For
					// example with terms then privacy pending, the first agreed loads terms, the
					// second loads privacy, and the third opens the game list and finishes.
					if(agreementList.size() > 0) {
						String lang = LangUtil.getLangPath();

						String uriStr		 = Constants.WEBVIEW_HOST + lang + URLs.URL_AGREEMENT_PRIVACY_POLICY.getValue();

						String popupTitle = agreementList.remove(0);

						if(popupTitle.equals("terms")) {
							uriStr = Constants.WEBVIEW_HOST + lang + URLs.URL_AGREEMENT_TERMS.getValue();
						}

						String targetUrl = uriStr;
						activity.runOnUiThread(() -> webView.loadUrl(targetUrl));
					} else {
						activity.startActivity(Activity_Main.createIntentShowGameList(activity, 0));
						activity.finish();
					}
                } else if (host.equals("purchase_item")) {

					List<String> queryParams = uri.getQueryParameters("id");
            		// Only the first id value is used; an empty value skips the purchase screen.
            		String level = queryParams.get(0);
					if(!TextUtils.isEmpty(level)){
						Activity_Purchase.startPurchaseActivity(activity, level);
					}
            	} else if (host.equals("registered")) {
            		// Existing login data is cleared before the new simple login key is saved, so
            		// the key outlives the reset.
            		clearLoginData();

            		List<String> queryParams = uri.getQueryParameters("user_key");
            		// A missing user_key shows a toast and returns without a login request.
            		if (queryParams.size() < 1) {
            			//error
            			globals.makeToast("no user key");
            			return true;
            		}
            		String simpleKey = queryParams.get(0);
            		Prefs.getInstance().setSimpleLoginKey(simpleKey);

            		// This route uses Activity_Base's login callback, not createLoginCallback, so
            		// this helper's follow-up page handling doesn't apply.
            		Activity_Base.requestApiSimpleRequestAuth(activity,
            				Globals.getInstance(activity),
            				simpleKey,
            				Activity_Base.createLoginRequestCallback(activity, globals));
            		return true;
            	} else if (host.equals("done-pay")) {
            		// After payment, the main screen reloads its view and the game screen closes
            		// its charge dialog; other activities do nothing.
            		if (activity instanceof Activity_Main) {
            			((Activity_Main) activity).reloadWebview();
            		} else if (activity instanceof Activity_Game) {
            			((Activity_Game)activity).closeChargeDialog();
            		}
            	} else if (host.equals("closebonus")) {
            		try {
            			// ボーナスバルーンを閉じる
                    	if (Activity_Base.popupDialog != null) {
                    		// The static popup reference is cleared after dismissing, so a second
                    		// closebonus does nothing; any exception from dismiss is ignored.
                    		Activity_Base.popupDialog.dismiss();
                    		Activity_Base.popupDialog = null;
                    	}
            		} catch(Exception ex) {}
            	} else if (host.equals("reloadprizelist")) {
            		Intent intent = Activity_Main.createIntentReloadPrizeList(activity, 2);
            		activity.startActivity(intent);
            	} else if (host.equals("retrypurchase")) {
            		// Checks for unfinished purchases again, passing false.
            		activity.checkIncompletePurchese(false);
            	} else {
                        try {
	            		// A numeric host opens the game list with that number. A host that isn't a
	            		// number is logged and the URL is still swallowed.
	            		int titleId = Integer.parseInt(uri.getHost());
	
	            		Intent intent = Activity_Main.createIntentShowGameList(activity, titleId);
	            		activity.startActivity(intent);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
	            }

				return true;
			}
		};
	}

	/**
	 * Receives page start and finish events from the web client and the language-change notice
	 * from change_locale.
	 */
	public void setOnPageCallback(OnPageCallback onPageCallback) {
		this.onPageCallback = onPageCallback;
	}

	/**
	 * Set in the constructor and passed to every overlay popup.
	 */
	DialogInterface.OnDismissListener listener;

	/**
	 * Implemented by the screen hosting the view; onChangelang fires after the language switch and
	 * the locale page load.
	 */
	public interface OnPageCallback {

		public void onPageFinished(WebView view, String url);
		public void onPageStarted(WebView view, String url);

		void onChangelang();
	}
}
