/*
 * Runs GET, POST and PUT requests synchronously on the calling thread through the static client
 * inherited from HttpConnection. Each public perform method only picks a body form (form map, JSON
 * object or raw string) and a request type, then passes them to one of three performRequest
 * overloads. Each overload resets the credentials and the header interceptor on the shared client,
 * builds the method for the type, and attaches a body only for a POST or PUT with a non-empty
 * payload. It then hands the method to executeBlocking, which turns a failed call into a 500
 * response instead of throwing.
 */
package com.common.service.http;

import android.util.Log;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONObject;

public class BlockingHttpConnection extends HttpConnection {

    public HttpResponse performGet(String url) {
        // The casts select the Map overload of performRequest, since a bare null would match all
        // three overloads and not compile; with no params and GET_TYPE, no body or Content-Type is
        // added.
        return performRequest(null, url, null, null, (Map) null, (String) null, GET_TYPE);
    }

    public HttpResponse performGet(String url, String user, String pass, Map<String, String> additionalHeaders) {
        return performRequest(null, url, user, pass, additionalHeaders, (String) null, GET_TYPE);
    }

    public HttpResponse performPost(String contentType, String url, String user, String pass, Map<String, String> additionalHeaders, Map<String, String> params) {
        return performRequest(contentType, url, user, pass, additionalHeaders, params, POST_TYPE);
    }

    public HttpResponse performPost(String url, String user, String pass, Map<String, String> additionalHeaders, Map<String, String> params) {
        // Defaults the content type to form encoding, which handleHeaders then sends as the
        // Content-Type header because the request is a POST.
        return performRequest(MIME_FORM_ENCODED, url, user, pass, additionalHeaders, params, POST_TYPE);
    }

    public HttpResponse performPost(String contentType, String url, String user, String pass, Map<String, String> additionalHeaders, JSONObject data) {
        return performRequest(contentType, url, user, pass, additionalHeaders, data, POST_TYPE);
    }

    public HttpResponse performPut(String contentType, String url, String user, String pass, Map<String, String> additionalHeaders, JSONObject data) {
        // handleHeaders adds Content-Type only for POST_TYPE, so on a PUT that header comes only
        // from additionalHeaders.
        return performRequest(contentType, url, user, pass, additionalHeaders, data, PUT_TYPE);
    }

    public HttpResponse performPost(String contentType, String url, String user, String pass, Map<String, String> additionalHeaders, String data) {
        return performRequest(contentType, url, user, pass, additionalHeaders, data, POST_TYPE);
    }

    public HttpResponse performPut(String contentType, String url, String user, String pass, Map<String, String> additionalHeaders, String data) {
        return performRequest(contentType, url, user, pass, additionalHeaders, data, PUT_TYPE);
    }


    /**
     * A JSON object is sent as form fields rather than JSON text: handleDataPayload flattens it
     * with jsonToListNameValue, so {"a":{"b":"1"}} goes out as a[b]=1. A requestType matching no
     * branch sends nothing and returns null.
     */
    protected HttpResponse performRequest(String contentType, String url, String user, String pass, Map<String, String> headers, JSONObject params, int requestType) {
        HttpResponse response = null;
        Log.d(CLASSTAG, " " + CLASSTAG + " making HTTP request to url - " + url);

        // Credentials and headers are set on the shared client before the method is built.
        // Each request replaces both the credentials and the headers.
        this.handleCredentials(url, user, pass);
        this.handleHeaders(headers, requestType, contentType);

        if (requestType == POST_TYPE) {
            Log.d(CLASSTAG, " " + CLASSTAG + " performRequest POST");
            HttpPost method = new HttpPost(url);

            // An empty object such as {} has length 0, so the POST is sent with no body at all.
            if (params != null && params.length() > 0) {
                this.handleDataPayload(method, params);
            }

            // executeBlocking does not throw for exceptions from the client, so response is
            // non-null on this path.
            response = this.executeBlocking(client, method);
        } else if (requestType == GET_TYPE) {
            Log.d(CLASSTAG, " " + CLASSTAG + " performRequest GET");
            HttpGet method = new HttpGet(url);
            response = this.executeBlocking(client, method);
        } else if (requestType == PUT_TYPE) {
            HttpPut method = new HttpPut(url);

            if (params != null && params.length() > 0) {
                this.handleDataPayload(method, params);
            }
            response = this.executeBlocking(client, method);
        }


        return response;
    }

    /**
     * The string is sent unchanged as the body, encoded in UTF-8; an empty string is treated like
     * null and sends no body.
     */
    protected HttpResponse performRequest(String contentType, String url, String user, String pass, Map<String, String> headers, String data, int requestType) {
        HttpResponse response = null;
        Log.d(CLASSTAG, " " + CLASSTAG + " making HTTP request to url - " + url);

        this.handleCredentials(url, user, pass);
        this.handleHeaders(headers, requestType, contentType);

        if (requestType == POST_TYPE) {
            Log.d(CLASSTAG, " " + CLASSTAG + " performRequest POST");
            HttpPost method = new HttpPost(url);

            // Only the length is checked, so a string of spaces still becomes the body.
            if (data != null && data.length() > 0) {
                this.handleDataPayload(method, data);
            }

            response = this.executeBlocking(client, method);
        } else if (requestType == GET_TYPE) {
            Log.d(CLASSTAG, " " + CLASSTAG + " performRequest GET");
            HttpGet method = new HttpGet(url);
            response = this.executeBlocking(client, method);
        } else if (requestType == PUT_TYPE) {
            HttpPut method = new HttpPut(url);

            if (data != null && data.length() > 0) {
                this.handleDataPayload(method, data);
            }
            response = this.executeBlocking(client, method);
        }
        return response;
    }

    /**
     * Map values become url-encoded form pairs; both performGet overloads arrive here with params
     * null, so only the GET branch runs.
     */
    protected HttpResponse performRequest(String contentType, String url, String user, String pass, Map<String, String> headers, Map<String, String> params, int requestType) {
        HttpResponse response = null;
        Log.d(CLASSTAG, " " + CLASSTAG + " making HTTP request to url - " + url);

        this.handleCredentials(url, user, pass);
        this.handleHeaders(headers, requestType, contentType);

        if (requestType == POST_TYPE) {
            Log.d(CLASSTAG, " " + CLASSTAG + " performRequest POST");
            HttpPost method = new HttpPost(url);

            if (params != null && params.size() > 0) {
                this.handleNameValuePairsPayload(method, params);
            }

            response = this.executeBlocking(client, method);
        } else if (requestType == GET_TYPE) {
            Log.d(CLASSTAG, " " + CLASSTAG + " performRequest GET");
            HttpGet method = new HttpGet(url);
            response = this.executeBlocking(client, method);
        } else if (requestType == PUT_TYPE) {
            HttpPut method = new HttpPut(url);

            if (params != null && params.size() > 0) {
                this.handleNameValuePairsPayload(method, params);
            }
            response = this.executeBlocking(client, method);
        }
        return response;
    }


    /**
     * The fallback response is built before the call with status 500 and protocol name
     * "HTTP_ERROR" 1.1, so callers can check the status code instead of catching. Any Exception,
     * including runtime ones, is caught and logged, and the fallback's reason phrase is replaced
     * with the exception message, which may be null.
     */
    private HttpResponse executeBlocking(HttpClient client, HttpRequestBase method) {
        Log.d(CLASSTAG, " " + CLASSTAG + " execute invoked");
        HttpResponse result = new BasicHttpResponse(new ProtocolVersion("HTTP_ERROR", 1, 1), 500, "ERROR");

        try {
            // On success the client's real response replaces the fallback, whatever its status
            // code.
            result = client.execute(method);
        } catch (Exception e) {
            Log.e(CLASSTAG, " " + CLASSTAG, e);
            ((BasicHttpResponse) result).setReasonPhrase(e.getMessage());
        }

        return result;
    }
}
