/*
 * Connects a PlusClient and, once connected, runs subclass hooks on a background AsyncTask. A
 * failure that can be resolved launches its resolution intent; the host activity must pass the
 * result back through onActivityResult. mConnectionResult carries a pending resolvable failure
 * from onConnectionFailed to the next connect call. The no-argument doInBackground gets an OAuth
 * token for the signed-in account and reads the email from the userinfo endpoint, with at most two
 * tries.
 */
package com.common.delegate;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;

import com.common.dialog.AlertHUDView;
import com.common.util.NetworkManager;
import com.common.widget.RentToast;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delegate for connection to GooglePlus and performing a request to the server with an account
 */
public abstract class GooglePlusSignInDelegate
        implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {
    /**
     * Request code used when launching resolutions; onActivityResult acts only on results carrying
     * it.
     */
    public static final int REQUEST_CODE_RESOLVE_ERR = 9000;

    private Activity activity;
    private PlusClient mPlusClient;
    private ConnectionResult mConnectionResult;
    private String accessToken;
    private String email;
    private AlertHUDView hud;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public PlusClient getPlusClient() {
        return mPlusClient;
    }

    public ConnectionResult getConnectionResult() {
        return mConnectionResult;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHud(AlertHUDView hud) {
        this.hud = hud;
    }

    public AlertHUDView getHud() {
        return hud;
    }

    /**
     * Dismisses the hud and drops the reference only while it is showing; a hud that is not
     * showing stays set.
     */
    public void onPause() {
        if (getHud() != null && getHud().isShowing()) {
            getHud().dismiss();
            setHud(null);
        }
    }


    public GooglePlusSignInDelegate(Activity activity) {
        this.activity = activity;
        // This delegate serves as both the connection and the failure callback. The client asks
        // only for the plus.me scope, while doInBackground requests the email scope as well when
        // fetching a token.
        mPlusClient = new PlusClient.Builder(activity, this, this)
                .setScopes("https://www.googleapis.com/auth/plus.me")
                .build();
    }

    /**
     * With no pending failure this connects afresh. Otherwise it launches the stored resolution,
     * and if launching throws it clears the failure and reconnects.
     */
    public void connect() {
        if (mConnectionResult == null) {
            connectPlusClient();
        } else {
            try {
                mConnectionResult.startResolutionForResult(activity, REQUEST_CODE_RESOLVE_ERR);
            } catch (Throwable e) {
                // Try to reconnect.
                mConnectionResult = null;
                connectPlusClient();
            }
        }
    }

    private void connectPlusClient() {
        // Clear old connection result when attempting to connect again. When we
        // do this, it means that if the plus client fails to connect again we
        // will be sent back to the onConnectionFailed callback where we can
        // start a new resolution intent.
        mConnectionResult = null;
        mPlusClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // A new task runs on each connection; its onPreExecute runs on the main thread before the
        // background hook.
        new PlusClientTask().execute();
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failure without a resolution only shows an error toast; nothing retries it.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(getActivity(), REQUEST_CODE_RESOLVE_ERR);
            } catch (IntentSender.SendIntentException e) {
                // If the resolution intent cannot be sent, the client simply tries to connect
                // again.
                mPlusClient.connect();
            }
        } else {
            RentToast rentToast = RentToast.makeText(getActivity(), "An error occurred when signing in.", RentToast.RentToastStyle.ERROR);
            rentToast.show();
        }

        // Stored only when it has a resolution, so the next connect() tries to resolve it. If
        // that throws, connect() falls back to reconnecting.
        mConnectionResult = connectionResult.hasResolution() ? connectionResult : null;
    }

    public abstract String doInBackground(Void... params);

    public abstract void onPostExecute(String resultId);

    private class PlusClientTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            GooglePlusSignInDelegate.this.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return GooglePlusSignInDelegate.this.doInBackground(params);
        }

        @Override
        protected void onPostExecute(String resultId) {
            GooglePlusSignInDelegate.this.onPostExecute(resultId);
        }
    }

    public void onPreExecute() {
        mPlusClient.clearDefaultAccount();
    }

    /**
     * Notify the delegate of the onActivityResult. On a successful resolution the
     * plus client is connected again.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Other request codes, and results other than OK, are ignored and leave mConnectionResult
        // as it was.
        if (requestCode == REQUEST_CODE_RESOLVE_ERR && responseCode == Activity.RESULT_OK) {
            mConnectionResult = null;
            mPlusClient.connect();
        }
    }

    /**
     * Blocking network and token work, so it must run off the main thread. The loop makes at most
     * two passes. If the first pass hits an IOException on the userinfo request, the token is
     * invalidated and the second pass fetches a new one. If both passes fail, the method returns
     * normally with the email unchanged. getToken and JSON errors propagate at once.
     */
    public void doInBackground() throws UserRecoverableAuthException, GoogleAuthException, JSONException, IOException {
        boolean success = false;
        int tries = 0;

        while (!success && tries < 2) {

            // Don't forget to request the API's scopes!
            final String SCOPE = "oauth2:https://www.googleapis.com/auth/plus.me " +
                    "https://www.googleapis.com/auth/userinfo.email";
            // The token is fetched on each pass, so the pass after an invalidation uses a new one.
            setAccessToken(GoogleAuthUtil.getToken(getActivity().getBaseContext(),
                    getPlusClient().getAccountName(),
                    SCOPE));

            try {
                String address = "https://www.googleapis.com/oauth2/v1/userinfo?access_token=" +
                        URLEncoder.encode(getAccessToken(), "UTF-8");
                byte[] result = NetworkManager.get(address);

                // new String(result) decodes the bytes with the platform's default charset.
                JSONObject json = new JSONObject(new String(result));
                setEmail(json.getString("email"));
                success = true;
            } catch (IOException iOEx) {
                GoogleAuthUtil.invalidateToken(getActivity().getBaseContext(), getAccessToken());
            }

            tries++;
        }
    }

}
