/*
 * Names the path fragments for server endpoints and web pages that the app requests. Several
 * values are built from BASE.getValue() while the enum is being initialised. This works only
 * because BASE is declared and constructed before the constants that use it. The rest are used
 * exactly as written, and callers join them to a host and supply any format arguments.
 */
package com.valnorex.rakuten.global;

public enum URLs {
    BASE("/ggp"),
    /**
     * Resolves to "/ggp/service/list" once BASE's value has been prefixed.
     */
    GAME_LIST(BASE.getValue() + "/service/list"),
    POLLING_GAME_LIST("/comm/dai_play_status"),
    JOIN_DAI_CHECK("/valnorex/join_dai_check"),
    PURCHASE_ITEM(BASE.getValue() + "/rakuten/buy"),
    CONSUME_ITEM(BASE.getValue() + "/purchase/buy"),
    CONSUME_NG(BASE.getValue() + "/purchase/buy/ng"),
    EMAIL_MENBER(BASE.getValue() + "/member/change1"),
    PURCHASE_STEP1(BASE.getValue() + "/purchase/log/step1"),
    EMAIL_LOGIN(BASE.getValue() + "/member/login"),
    OAUTH_LOGIN_FB("/api/login/facebook"),
    OAUTH_LOGIN_TW("/api/login/twitter"),
    OAUTH_LOGIN_LINE("/api/login/line"),
    OAUTH_LOGIN_GOOGLE("/api/login/google"),
    OAUTH_LOGIN_YAHOO("/api/login/yahoo"),
    OAUTH_LOGIN_COG("/api/login/cog"),
    OAUTH_LOGIN_APPLE("/api/login/apple"),
    OAUTH_LOGIN_CID("/api/login/cid"),
    CHECK_LOGIN_BONUS(BASE.getValue() + "/member/login-bonus"),
    URL_SUPPORT("/support"),
    URL_PURCHASE("/purchase"),
    URL_MYPAGE("/mypage"),
    URL_DELIVERY("/delivery-order"),
    URL_NEWS("/news"),
    URL_ASK("/mypage/inquiry"),
    URL_AUTH_SMS("/webview/cm_settings/sms/sms_regist.php"),
    MARKET_STATUS("/comm/start"),
    USERPOINT(BASE.getValue() + "/userpoint"),

    URL_TUTORIAL("/join/walkthrough"),

    OVERLAY_NEWS("/news"),
    OVERLAY_GIFT_INFO("/play"),
    OVERLAY_LAW("/support/trade-law"),
    URL_LOGIN("/login"),
    /**
     * A format string with six %s placeholders, filled in order by String.format; the caller has
     * to supply all six arguments or formatting fails.
     */
    URL_REGISTED_OAUTH_FORMAT("%s%s/join/%s/input-detail?user_name=%s&user_email=%s&provider_id=%s"),

    TEST(BASE.getValue() + "/andr/aes/check"),
    URL_DIFFERENT_PLATFORM("/account/platform/change"),
    URL_UNKNOWN_PLATFORM("/account/platform/init"),
    URL_TICKER(BASE.getValue() + "/ticker"),
    URL_AGREEMENT_TERMS("/account/agreement/terms"),
    URL_AGREEMENT_PRIVACY_POLICY("/account/agreement/privacy-policy"),
    URL_SAVE_PURCHASE_GOOGLEPLAY("/api/purchase/google"),
    URL_BAN_ACCOUNT("/account/suspended"),
    URL_SIMPLE_LOGIN("/join/input"),
    URL_IRREGULAR_TERMINAL("/blocked"),
    URL_LOGIN_BONUS("/login-bonus");

    /**
     * Set once by the constructor and only read through getValue.
     */
    private String value;

    URLs(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
