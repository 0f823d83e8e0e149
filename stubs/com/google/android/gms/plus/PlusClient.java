/* Stand-in for Google+ sign-in (com.google.android.gms.plus), a sign-in service: it always answers "not signed in". */
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

public class PlusClient implements GooglePlayServicesClient {
    private final OnConnectionFailedListener onConnectionFailedListener;

    PlusClient(OnConnectionFailedListener onConnectionFailedListener) {
        this.onConnectionFailedListener = onConnectionFailedListener;
    }

    @Override
    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onConnectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
            }
        });
    }

    @Override
    public void disconnect() {
    }

    public void clearDefaultAccount() {
    }

    /** No account is signed in. */
    public String getAccountName() {
        return null;
    }

    public static class Builder {
        private final OnConnectionFailedListener onConnectionFailedListener;

        /**
         * The connection callbacks are dropped, so onConnected is never called, and setScopes
         * ignores its scopes.
         */
        public Builder(Context context, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener onConnectionFailedListener) {
            this.onConnectionFailedListener = onConnectionFailedListener;
        }

        public Builder setScopes(String... scopes) {
            return this;
        }

        public PlusClient build() {
            return new PlusClient(onConnectionFailedListener);
        }
    }
}
