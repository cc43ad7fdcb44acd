// Stand-in for the Yahoo! JAPAN YConnect SDK's UserInfoObject (not served here): the UserInfo
// endpoint's answer.
package jp.co.yahoo.yconnect.core.oidc;

public class UserInfoObject {

    private final String userId;
    private final String email;
    private final String name;

    public UserInfoObject(String userId, String email, String name) {
        this.userId = userId;
        this.email = email;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }
}
