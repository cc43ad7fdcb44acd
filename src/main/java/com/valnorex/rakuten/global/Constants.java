/*
 * Server addresses and fixed strings shared across the app. HOST and WEBVIEW_HOST are non-final
 * and may be reassigned; the _REVIEW constants hold alternative hosts of the same form.
 */
package com.valnorex.rakuten.global;

public class Constants {

	public static String HOST = "https://api.clawgame.example";

	public final static String HOST_REVIEW = "https://stag-api.clawgame.example";

	public static String WEBVIEW_HOST = "https://clawgame.example";

	public final static String WEBVIEW_HOST_REVIEW = "https://stag.clawgame.example";

	public final static String SERVER_DOMAIN = "clawgame.example";
	
	/**
	 * Parsed from the literal "true", so it starts as true but stays reassignable.
	 */
	public static Boolean USE_MULTILANG = Boolean.valueOf("true");

	public static final String PLATFORM = "/ggp";

	// DEEPLINK SCHEME
	public static final String SCHEME = "clawgame";

	public static final String WEBVIEW_AGENT = "cncandgp";

	public static final String APP_URL = "https://play.google.com/store/apps/details?id=com.example.clawgame";
}
