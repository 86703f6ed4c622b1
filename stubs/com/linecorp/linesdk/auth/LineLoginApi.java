// Stand-in for the LINE login SDK (not served by any registry here), written from LineHelper's calls.
// The login intent carries the channel and scopes; the login screen answers with the ID token extra.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;

public final class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_ID_TOKEN = "id_token";

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.getScopes()) {
            scopes.add(scope.getCode());
        }
        return new Intent(ACTION_LOGIN)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_CHANNEL_ID, channelId)
                .putStringArrayListExtra(EXTRA_SCOPES, scopes);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        // A null intent throws here; the real SDK returns an error result.
        String token = intent.getStringExtra(EXTRA_ID_TOKEN);
        return new LineLoginResult(token == null ? null : new LineIdToken(token));
    }
}
