// Stand-in for the LINE SDK's LineApiClient (not served here): only log-out is used.
package com.linecorp.linesdk.api;

public interface LineApiClient {

    void logout();
}
