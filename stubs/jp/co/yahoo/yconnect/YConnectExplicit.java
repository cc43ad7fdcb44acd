// Stand-in for the Yahoo! JAPAN YConnect SDK's YConnectExplicit (authorization-code flow; not
// served here). getAuthorizationIntent names the Yahoo authorization screen, which answers with a
// "code" extra. There is no Yahoo server behind this stand-in: fetchAccessToken and requestUserInfo
// derive the tokens and the user id from the code, and the app's own server decides whether they
// are accepted.
package jp.co.yahoo.yconnect;

import android.content.Intent;
import android.net.Uri;

import jp.co.yahoo.yconnect.core.oidc.UserInfoObject;

public class YConnectExplicit {

    public static final String AUTHORIZATION_ENDPOINT = "https://auth.login.yahoo.co.jp/yconnect/v2/authorization";

    private static final YConnectExplicit INSTANCE = new YConnectExplicit();

    private String clientId;
    private String redirectUri;
    private String state;
    private String nonce;
    private String[] scope;

    private String accessToken;
    private String idToken;
    private UserInfoObject userInfoObject;

    public static YConnectExplicit getInstance() {
        return INSTANCE;
    }

    public void init(String clientId, String redirectUri, String state, String nonce, String[] scope) {
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.state = state;
        this.nonce = nonce;
        this.scope = scope;
    }

    public Intent getAuthorizationIntent() {
        Uri uri = Uri.parse(AUTHORIZATION_ENDPOINT).buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("redirect_uri", redirectUri)
                .appendQueryParameter("state", state)
                .appendQueryParameter("nonce", nonce)
                .appendQueryParameter("scope", String.join(" ", scope))
                .build();
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public void fetchAccessToken(String code, String clientId, String redirectUri) throws Exception {
        if (code == null || code.isEmpty()) {
            throw new Exception("authorization code is empty");
        }
        if (!clientId.equals(this.clientId) || !redirectUri.equals(this.redirectUri)) {
            throw new Exception("client_id or redirect_uri does not match the authorization request");
        }
        accessToken = "yahoo-access-" + code;
        idToken = "yahoo-id-" + code + "." + nonce;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public void requestUserInfo(String accessToken) throws Exception {
        if (accessToken == null || !accessToken.equals(this.accessToken)) {
            throw new Exception("invalid access token");
        }
        userInfoObject = new UserInfoObject("yahoo-user-" + accessToken.substring("yahoo-access-".length()), "", "");
    }

    public UserInfoObject getUserInfoObject() {
        return userInfoObject;
    }
}
