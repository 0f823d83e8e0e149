/*
 * Fires one analytics tag by sending a GET to its tracking URL and feeds failures back into the
 * tag's retry cycle. run() checks for cancellation, marks the operation executing and reaches
 * performRequest through setupContext and main; performRequest does nothing unless executing is
 * set. A null response, a status other than 200, a missing body or any thrown error goes to
 * requestError, which stores the message and calls completeOperation; that method counts the retry
 * and may hand the tag back to PRMAnalyticsManager.fire. When the network-monitor feature is on,
 * each attempt's URL, sorted query parameters, response headers and body or error are passed to
 * NetworkManager.
 */
package com.common.util.analytic;

import android.content.Context;

import com.common.model.data.NetworkManager;
import com.common.model.ui.UIResponse;
import com.common.service.http.BlockingHttpConnection;
import com.common.service.operation.BaseOperation;
import com.common.util.Features;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.BasicManagedEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class AnalyticOperation implements BaseOperation {
    private boolean executing = false;
    private boolean finished = false;
    /**
     * Set by cancel(); it is checked before the request starts, after the response arrives and
     * before errors are reported.
     */
    private boolean cancelled;
    private UIResponse uiResponse = new UIResponse();
    private Object request;
    private boolean requiresSSL = false;
    private String urlSuffix = null;
    /**
     * The feature flag is read once in the constructor; it decides both whether networkManager
     * exists and whether any monitor data is collected.
     */
    private boolean SERVER_MONITORING_ENABLED;
	private long monitorStartTime;
	private long monitorEndTime;
	/**
	 * The monitor maps are rebuilt at the start of each performRequest, so they only describe the
	 * current attempt.
	 */
	private Map monitorRequest;
	private Map monitorResponse;
	private Map monitorResponseHeaders;
    /**
     * Only the no-argument getRequestBodyAsString reads this; the GET request itself is built from
     * the tag's URL.
     */
    private Map<String, String> requestBody;
    private PRMAnalyticsManager prmAnalyticsManager;

    /**
     * Every third retry (3, 6, 9, …) drops the tag's priority to -1.
     */
    private static final int MAX_RETRIES_PER_EXECUTION = 3;
    /**
     * At 18 failed tries the tag is no longer refired and is dropped from the retry cycle.
     */
    private static final int MAX_RETRIES_TO_DISCARD_TAG = 18;
    /**
     * Must be set before run, because getUrlRequest and completeOperation dereference it.
     */
    private Tag tag;

    // Network Monitor
    private NetworkManager networkManager;

    /**
     * networkManager is only assigned when monitoring is on, and addRequestInfo only uses it under
     * the same flag.
     */
    public AnalyticOperation(Context context) {
        SERVER_MONITORING_ENABLED = Features.getInstance(context).isFEATURE_NETWORK_MONITOR();
        if (SERVER_MONITORING_ENABLED) {
            networkManager = NetworkManager.getInstance();
        }
        prmAnalyticsManager = PRMAnalyticsManager.getInstance(context);
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public long getExpirationTimeInterval() {
        return 0;
    }

    public boolean isConcurrent() {
        return true;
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
        return false;
    }

    @Override
    public void setStatus(String status) {
        uiResponse.setStatus(status);
    }

    @Override
    public UIResponse getResponse() {
        return uiResponse;
    }

    /**
     * Only flags are changed here; a GET already inside performGet is not interrupted, and
     * cancellation is noticed only after it returns.
     */
    @Override
    public void cancel() {
        executing = false;
        setCancelled(true);
    }

    @Override
    public void run() {
        // If the operation was cancelled before it started, it is only marked finished: no request
        // is sent and the tag is not refired.
        if (isCancelled()) {
            synchronized (this) {
                finished = true;
            }
        } else {
            // Clearing the status matters because completeOperation treats any non-null status as
            // a failure to retry.
            synchronized (this) {
                uiResponse.setStatus(null);
                finished = false;
                executing = true;
            }
            setupContext();
        }
    }

    public void setupContext() {
        // Perform Analytic Request
        main();
    }


    public void main() {
        uiResponse.setStatus(null);
        performRequest();
    }

    @Override
    public void setDeviceParams(String deviceId, String deviceStrVal) {
        //no-op
    }

    @Override
    public Object getRequest() {
        return null;
    }

    @Override
    public void setRequest(Object request) {
       //no-op
    }

    public void setRequestBody(HashMap<String, String> requestBody) {
        this.requestBody = requestBody;
    }

    @Override
    public String getUrlRequest() {
        return tag.getTrackingUrl();
    }

    public String getIntentAction() {
        return AnalyticOperation.class.getName();
    }

    public String getRequestBodyAsString(String requestUrl) {
        String requestBodyAsString = "";
        try {
            List<NameValuePair> parameters = URLEncodedUtils.parse(new URI(requestUrl), "UTF-8");
            Map queryParams = new HashMap();
            for (NameValuePair p : parameters) {
                queryParams.put(p.getName(), p.getValue());
            }
            List sortedNames = new ArrayList<String>(queryParams.keySet());
            Collections.sort(sortedNames); // Sort it to show in alphabetical order.
            for (Object sortedName : sortedNames) {
                Object value = queryParams.get(sortedName);
                requestBodyAsString += sortedName + "=" + value + "\n";
            }
        } catch (Throwable t) {
            requestBodyAsString = "Unable to parse URL: " + t.getMessage();
        }

        return requestBodyAsString;
    }

    /**
     * Form-encodes requestBody in HashMap iteration order; a null requestBody throws here.
     */
    public String getRequestBodyAsString() {
        ArrayList<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
        for (String key : requestBody.keySet()) {
            BasicNameValuePair currItem = new BasicNameValuePair(key,
                    requestBody.get(key));
            requestParams.add(currItem);
        }
        return URLEncodedUtils.format(requestParams, "UTF-8");
    }

    public void requestCompleted(Object response) {
    }

    /**
     * A cancelled operation keeps the error status but skips completeOperation, so its tag is not
     * counted or refired.
     */
    public void requestError(String errorMessage) {
        uiResponse.setStatus(errorMessage);
        if (!isCancelled()) {
            completeOperation();
        }
    }

    public void completeOperation() {
        synchronized (this) {
            executing = false;
            finished = true;
        }

        // Worked example: when retries goes from 2 to 3, 3 % 3 == 0 sets priority -1, and 3 % 18
        // != 0 refires the tag. At 18, the priority is lowered and the tag is not refired.
        if (uiResponse.getStatus() != null) {
            tag.setError(uiResponse.getStatus());
            tag.setRetries(tag.getRetries() + 1);
            tag.setLastTimeFired(System.currentTimeMillis());
            // Reduce priority when it reaches the max retries
            if (tag.getRetries() % MAX_RETRIES_PER_EXECUTION == 0) {
                tag.setPriority(-1);
            }
            if (tag.getRetries() % MAX_RETRIES_TO_DISCARD_TAG != 0) {
                prmAnalyticsManager.fire(tag);
            }
        }
    }

    /**
     * The whole request runs while holding this object's lock, and completeOperation's
     * synchronized block re-enters the same lock. If executing is false, for example after
     * cancel(), the call does nothing.
     */
    public void performRequest() {
        synchronized (this) {
            if (executing) {
                try {
                    if (SERVER_MONITORING_ENABLED) {
                        monitorStartTime = System.currentTimeMillis();
                        monitorEndTime = 0;
                        monitorRequest = new HashMap();
                        monitorResponse = new HashMap();
                        monitorResponseHeaders = new HashMap();
                        monitorRequest.put("url", getUrlRequest());
                        monitorRequest.put("METHOD", "GET");
                        // The body recorded for the monitor is the URL's own query string in
                        // sorted form, because a GET carries no separate body.
                        monitorRequest.put("Body", getRequestBodyAsString(getUrlRequest()));
                    }

                    BlockingHttpConnection connection = new BlockingHttpConnection();
                    HttpResponse httpResponse = connection.performGet(getUrlRequest());
                    if (SERVER_MONITORING_ENABLED) {
                        monitorEndTime = System.currentTimeMillis();
                        // Headers are collected before the null check, so a null response leaves
                        // an empty header map in the monitor entry.
                        Header[] headers = httpResponse != null ? httpResponse.getAllHeaders() : null;
                        if (headers != null) {
                            for (int i = 0; i < headers.length; i++) {
                                monitorResponseHeaders.put(headers[i].getName(),
                                        headers[i].getValue());
                            }
                        }
                    }

                    if (httpResponse == null) {
                        String errorMessage = "Unable to complete the operation.";
                        if (SERVER_MONITORING_ENABLED) {
                            monitorResponse.put("response", errorMessage);
                            addRequestInfo();
                        }
                        requestError(errorMessage);
                    } else {
                        int statusCode = httpResponse.getStatusLine()
                                .getStatusCode();
                        // Any status other than 200 is a failure, including other 2xx codes.
                        if (statusCode != 200) {
                            // The body is read so that the connection returns to the client's pool.
                            EntityUtils.consume(httpResponse.getEntity());
                            String errorMessage = "Unable to complete the operation. Status code: "
                                    + statusCode;
                            if (SERVER_MONITORING_ENABLED) {
                                monitorResponse.put("response", errorMessage);
                                addRequestInfo();
                            }
                            requestError(errorMessage);
                        } else {
                            // An entity of any other class throws ClassCastException, which the
                            // catch below reports as the generic failure.
                            BasicManagedEntity entity = (BasicManagedEntity) httpResponse
                                    .getEntity();
                            if (entity != null) {
                                InputStream instream = httpResponse.getEntity()
                                        .getContent();
                                // If the operation was cancelled while waiting, the stream is
                                // closed and a monitor entry is still recorded, but requestError
                                // is not called, so the tag is not retried.
                                if (!isCancelled()) {
                                    String response = convertStreamToString(instream);
                                    if (response == null) {
                                        String errorMessage = "Unable to complete the operation.";
                                        if (SERVER_MONITORING_ENABLED) {
                                            monitorResponse.put("response", errorMessage);
                                            addRequestInfo();
                                        }
                                        requestError(errorMessage);
                                    } else {
                                        if (SERVER_MONITORING_ENABLED) {
                                            monitorResponse.put("response", response);
                                            addRequestInfo();
                                        }
                                        requestCompleted(response);
                                    }
                                } else {
                                    instream.close();
                                    if (SERVER_MONITORING_ENABLED) {
                                        monitorResponse.put("response", "Operation was cancelled");
                                        addRequestInfo();
                                    }
                                }
                            } else {
                                String errorMessage = "Unable to complete the operation. Please try again later.";
                                if (SERVER_MONITORING_ENABLED) {
                                    monitorResponse.put("response", errorMessage);
                                    addRequestInfo();
                                }
                                if (!isCancelled()) {
                                    requestError(errorMessage);
                                }
                            }
                        }
                    }
                } catch (Throwable t) {
                    String errorMessage = "Unable to complete the operation. Please try again later.";
                    if (SERVER_MONITORING_ENABLED) {
                        monitorResponse.put("response", errorMessage);
                        addRequestInfo();
                    }
                    if (!isCancelled()) {
                        requestError(errorMessage);
                    }
                }
            }
        }
    }

    public void addRequestInfo() {
        if (SERVER_MONITORING_ENABLED) {
            // An end time of 0 means the response never arrived (an exception occurred before
            // performGet returned), so the current time is used as the end.
            if (monitorEndTime == 0) {
                monitorEndTime = System.currentTimeMillis();
            }
            networkManager.addRequestInfo(String.valueOf(monitorStartTime),
                    String.valueOf(monitorEndTime), monitorRequest, monitorResponse,
                    monitorResponseHeaders);
        }
    }

    /**
     * Reads line by line and appends "\n" after each line, so CRLF becomes LF and a trailing
     * newline is always added; the platform default charset is used. A read error is printed and
     * the partial text is returned, and the stream is closed in finally in every case.
     */
    private String convertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
