/* Stand-in for Google Play services auth (com.google.android.gms.auth), a sign-in service: it always answers "not signed in". */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope) throws IOException, UserRecoverableAuthException, GoogleAuthException {
        throw new GoogleAuthException("not signed in");
    }

    public static void invalidateToken(Context context, String token) {
    }
}
