// Stand-in for the LINE login SDK (not served by any registry here), written from LineHelper's calls.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineIdToken;

public final class LineLoginResult {
    private final LineIdToken lineIdToken;

    LineLoginResult(LineIdToken lineIdToken) {
        this.lineIdToken = lineIdToken;
    }

    /** Null when the login gave no ID token. */
    public LineIdToken getLineIdToken() {
        return lineIdToken;
    }
}
