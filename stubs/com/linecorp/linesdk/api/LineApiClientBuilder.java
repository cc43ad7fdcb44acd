// Stand-in for the LINE SDK's LineApiClientBuilder (not served here). The client it builds keeps no
// token on the device, so its log-out has nothing to revoke.
package com.linecorp.linesdk.api;

import android.content.Context;

public class LineApiClientBuilder {

    private final String channelId;

    public LineApiClientBuilder(Context context, String channelId) {
        this.channelId = channelId;
    }

    public LineApiClient build() {
        return () -> {
            // 端末にトークンを保持しないので、取り消すものがない (channelId のクライアント)
        };
    }
}
