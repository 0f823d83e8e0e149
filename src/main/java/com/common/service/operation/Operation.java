package com.common.service.operation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.common.delegate.RentServiceDelegate;
import com.common.model.data.CacheManager;
import com.common.model.data.NetworkManager;
import com.common.model.data.RequestCacheModel;
import com.common.model.ui.UIResponse;
import com.common.service.http.BlockingHttpConnection;
import com.common.service.search.SearchManager;
import com.common.util.Features;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Runs one request to the server: main() sends what the subclass describes, from the cache when a
 * fresh copy is there, and hands the body to requestCompleted or the error to requestError. Every
 * broadcast carries the UIResponse under "response" with the "executing" and "finished" flags.
 */
public abstract class Operation implements BaseOperation {
    public static final String ANONYMOUS_USER = "anonymous";
    private static final long DEFAULT_EXPIRATION_SECONDS = 300;

    public enum METHOD_TYPE {
        GET, POST, PUT
    }

    private final Context context;
    private final UIResponse uiResponse = new UIResponse();
    private volatile boolean executing;
    private volatile boolean finished;
    private volatile boolean cancelled;

    public Operation(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract Object getRequestBody();

    public abstract METHOD_TYPE getRequestMethod();

    public abstract Map<String, String> getRequestMessageHeaders();

    public abstract String getRequestContentType();

    public abstract String getIntentAction();

    @Override
    public void run() {
        if (cancelled) {
            finished = true;
            return;
        }
        uiResponse.setStatus(null);
        finished = false;
        executing = true;
        try {
            main();
        } catch (Throwable t) {
            Log.e(getClass().getName(), "run()", t);
            requestError("Unable to complete operation.");
        }
    }

    public void main() {
        performRequest();
    }

    /**
     * Sends the request and waits for the answer. A status other than 200 is an error; an answer
     * that arrives after cancel() is dropped.
     */
    public void performRequest() {
        if (cancelled) {
            return;
        }
        String url = getUrlRequest();
        Object body = getRequestBody();
        String request = body == null ? null : body.toString();
        if (isCacheable()) {
            RequestCacheModel cached = CacheManager.getInstance().searchCacheForRequest(ANONYMOUS_USER, url, request, getExpirationTimeInterval());
            if (cached != null && cached.getResponse() instanceof String) {
                requestCompleted(cached.getResponse());
                return;
            }
        }
        boolean monitored = Features.getInstance(context).isFEATURE_NETWORK_MONITOR();
        long startTime = System.currentTimeMillis();
        String error = null;
        String response = null;
        Map<String, String> responseHeaders = new HashMap<String, String>();
        try {
            HttpResponse httpResponse = send(url, request);
            for (Header header : httpResponse.getAllHeaders()) {
                responseHeaders.put(header.getName(), header.getValue());
            }
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            response = httpResponse.getEntity() == null ? "" : EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            if (statusCode != 200) {
                error = "Unable to complete the operation. Status code: " + statusCode;
            }
        } catch (IOException e) {
            Log.e(getClass().getName(), "performRequest()", e);
            error = "Unable to complete the operation. Please try again later.";
        }
        if (monitored) {
            Map<String, Object> monitorRequest = new HashMap<String, Object>();
            monitorRequest.put("url", url);
            monitorRequest.put("METHOD", String.valueOf(getRequestMethod()));
            monitorRequest.put("Body", request == null ? "" : request);
            Map<String, Object> monitorResponse = new HashMap<String, Object>();
            monitorResponse.put("response", error != null ? error : response);
            NetworkManager.getInstance().addRequestInfo(String.valueOf(startTime), String.valueOf(System.currentTimeMillis()),
                    monitorRequest, monitorResponse, responseHeaders);
        }
        if (cancelled) {
            return;
        }
        if (error != null) {
            requestError(error);
        } else {
            if (isCacheable()) {
                CacheManager.getInstance().addRequestToCache(ANONYMOUS_USER, url, request, response, System.currentTimeMillis());
            }
            requestCompleted(response);
        }
    }

    private HttpResponse send(String url, String request) {
        BlockingHttpConnection connection = new BlockingHttpConnection();
        if (getRequestMethod() == METHOD_TYPE.POST) {
            return connection.performPost(getRequestContentType(), url, null, null, getRequestMessageHeaders(), request);
        } else if (getRequestMethod() == METHOD_TYPE.PUT) {
            return connection.performPut(getRequestContentType(), url, null, null, getRequestMessageHeaders(), request);
        }
        return connection.performGet(url, null, null, getRequestMessageHeaders());
    }

    /** Subclasses read the answer here; this one only finishes. */
    public void requestCompleted(Object response) {
        completeOperation();
    }

    public void requestError(String errorMessage) {
        uiResponse.setStatus(errorMessage);
        if (!cancelled) {
            completeOperation();
        }
    }

    public void completeOperation() {
        executing = false;
        finished = true;
    }

    /** Sends the intent to the app's receivers with the outcome attached. */
    protected void sendBroadcast(Intent intent) {
        intent.putExtra("response", uiResponse);
        intent.putExtra("executing", executing);
        intent.putExtra("finished", finished);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(RentServiceDelegate.PREFS_FILE, Context.MODE_PRIVATE);
    }

    public SearchManager getSearchManager() {
        return SearchManager.getInstance();
    }

    @Override
    public long getExpirationTimeInterval() {
        return DEFAULT_EXPIRATION_SECONDS;
    }

    @Override
    public boolean isExecuting() {
        return executing;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public boolean isCacheable() {
        return true;
    }

    @Override
    public void setStatus(String status) {
        uiResponse.setStatus(status);
    }

    @Override
    public UIResponse getResponse() {
        return uiResponse;
    }

    @Override
    public void cancel() {
        cancelled = true;
        executing = false;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
