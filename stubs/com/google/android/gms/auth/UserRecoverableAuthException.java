/* Stand-in for Google Play services auth (com.google.android.gms.auth), a sign-in service: it always answers "not signed in". */
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {
    public UserRecoverableAuthException(String message) {
        super(message);
    }
}
