/*
 * Holds the one static Apache HttpClient shared by every instance and subclass, plus the helpers
 * that prepare it and a request before execution. The static block sets HTTP/1.1, a UTF-8 content
 * charset, 15-second connect and read timeouts, and a pooled thread-safe connection manager for
 * http on port 80 and https on 443. Before each request a subclass calls handleCredentials and
 * handleHeaders, which replace client-wide credentials and the header interceptor, then builds the
 * method and attaches a body through handleDataPayload or handleNameValuePairsPayload.
 * jsonToListNameValue flattens nested JSON objects into bracketed form field names.
 */
package com.common.service.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpConnection {

    public static final String MIME_FORM_ENCODED = "application/x-www-form-urlencoded";
    public static final String MIME_TEXT_PLAIN = "text/plain";

    /**
     * performRequest compares requestType against these codes; any other value matches no branch.
     */
    protected static final int POST_TYPE = 1;
    protected static final int GET_TYPE = 2;
    protected static final int PUT_TYPE = 3;

    protected static final String CLASSTAG = HttpRequestHelper.class.getSimpleName();
    /**
     * Built once in the static block; credentials and the header interceptor set on it are
     * client-wide, so they apply to whatever request the client runs next, not only to the
     * caller's.
     */
    protected static final DefaultHttpClient client;
    protected static final String CONTENT_TYPE = "Content-Type";
    protected static SSLSocketFactory sslSocketFactory;

    static {
        HttpParams params = new BasicHttpParams();
        params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        params.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
        // Both timeouts are in milliseconds: 15000 ms to connect and 15000 ms of silence while
        // reading.
        params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, new Integer(15000));
        // With the stale check off, a pooled connection is reused without first testing whether
        // the server closed it.
        params.setParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false);
        params.setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(15000));

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // The thread-safe manager pools connections so the single client can serve calls from
        // several threads.
        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        client = new DefaultHttpClient(cm, params);

    }

    protected void handleCredentials(String url, String user, String pass) {
        // Each request replaces the credentials, so none set by an earlier call stay in effect.
        // Both values must be non-null for this request to carry any.
        client.getCredentialsProvider().clear();
        if (user != null && pass != null) {
            Log.d(CLASSTAG, " " + CLASSTAG + " user and pass present, adding credentials to request");
            // Offered only to the request's own host and port, whatever the realm.
            URI uri = URI.create(url);
            client.getCredentialsProvider().setCredentials(new AuthScope(uri.getHost(), uri.getPort()), new UsernamePasswordCredentials(user, pass));
        }
    }

    /**
     * Flattens the object with jsonToListNameValue, starting from an empty level list, and sends
     * the pairs url-encoded in UTF-8. If flattening stops on an error, the entity still holds the
     * pairs added before it.
     */
    protected void handleDataPayload(HttpPost method, JSONObject data) {
        try {
            List<NameValuePair> values = new ArrayList<NameValuePair>();
            this.jsonToListNameValue(values, data, (List) new ArrayList<String>());
            method.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            Log.e(CLASSTAG, " " + CLASSTAG, e);
        }
    }

    /**
     * The string becomes the raw body; the Content-Type header is set separately by the
     * interceptor from handleHeaders.
     */
    protected void handleDataPayload(HttpPost method, String data) {
        try {
            method.setEntity(new StringEntity(data, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            Log.e(CLASSTAG, " " + CLASSTAG, e);
        }
    }

    /**
     * Same flattening and form encoding as the POST version, applied to a PUT.
     */
    protected void handleDataPayload(HttpPut method, JSONObject data) {
        try {
            List<NameValuePair> values = new ArrayList<NameValuePair>();
            this.jsonToListNameValue(values, data, (List) new ArrayList<String>());
            method.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            Log.e(CLASSTAG, " " + CLASSTAG, e);
        }
    }

    /**
     * Same raw UTF-8 body as the POST version, applied to a PUT.
     */
    protected void handleDataPayload(HttpPut method, String data) {
        try {
            method.setEntity(new StringEntity(data, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            Log.e(CLASSTAG, " " + CLASSTAG, e);
        }
    }

    /**
     * Adds one pair per map entry in the map's iteration order; a null or empty map leaves the
     * method with no entity. Form encoding turns {"a":"1 2"} into the body a=1+2.
     */
    protected void handleNameValuePairsPayload(HttpPost method, Map<String, String> params) {
        List<NameValuePair> nvps = null;

        if (params != null && params.size() > 0) {
            nvps = new ArrayList<NameValuePair>();
            for (String p : params.keySet()) {
                Log.d(CLASSTAG, " " + CLASSTAG + " adding param: " + p + " | " + params.get(p));
                nvps.add(new BasicNameValuePair(p, params.get(p)));
            }
        }

        if (nvps != null) {
            try {
                method.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
            } catch (UnsupportedEncodingException e) {
                Log.e(CLASSTAG, " " + CLASSTAG, e);
            }
        }
    }

    /**
     * Same form encoding as the POST version, applied to a PUT.
     */
    protected void handleNameValuePairsPayload(HttpPut method, Map<String, String> params) {
        List<NameValuePair> nvps = null;

        if (params != null && params.size() > 0) {
            nvps = new ArrayList<NameValuePair>();
            for (String p : params.keySet()) {
                Log.d(CLASSTAG, " " + CLASSTAG + " adding param: " + p + " | " + params.get(p));
                nvps.add(new BasicNameValuePair(p, params.get(p)));
            }
        }

        if (nvps != null) {
            try {
                method.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
            } catch (UnsupportedEncodingException e) {
                Log.e(CLASSTAG, " " + CLASSTAG, e);
            }
        }
    }

    /**
     * handleHeaders registers one of these for a request's headers, in place of the previous
     * request's.
     */
    protected class HeaderInterceptor implements HttpRequestInterceptor {

        /**
         * Holds the map built in handleHeaders, a new HashMap on each call, so later changes to
         * the caller's own header map don't reach it.
         */
        private Map<String, String> sendHeaders;

        public HeaderInterceptor(Map<String, String> sendHeaders) {
            this.sendHeaders = sendHeaders;
        }

        @Override
        public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {
            // Runs for every request the client executes while this interceptor is registered.
            for (String k : this.sendHeaders.keySet()) {
                // Removing first means a header of the same name already on the request is
                // replaced, not sent twice.
                if (request.containsHeader(k)) {
                    request.removeHeaders(k);
                }
                request.addHeader(k, this.sendHeaders.get(k));
            }
        }

    }

    /**
     * Copies the caller's headers, then for a POST puts Content-Type last, so it wins over a
     * "Content-Type" key in headers: with {"Content-Type":"x"} and MIME_FORM_ENCODED, the form
     * type is sent.
     */
    protected void handleHeaders(Map<String, String> headers, int requestType, String contentType) {
        Map<String, String> sendHeaders = new HashMap<String, String>();

        if (headers != null && headers.size() > 0) {
            sendHeaders.putAll(headers);
        }

        if (requestType == POST_TYPE) {
            sendHeaders.put(CONTENT_TYPE, contentType);
        }


        // Removing by class first keeps at most one HeaderInterceptor on the client. With no
        // headers, none is left in place.
        client.removeRequestInterceptorByClass(HeaderInterceptor.class);
        if (sendHeaders.size() > 0) {
            client.addRequestInterceptor(new HeaderInterceptor(sendHeaders));
        }

    }

    /**
     * Reads line by line and ends every line with "\n", including the last, so "a\r\nb" comes back
     * as "a\nb\n". Bytes are decoded with the default charset, and closing the reader also closes
     * inputStream.
     */
    protected static String inputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line + "\n");
        }
        br.close();
        return sb.toString();
    }

    /**
     * Returns null instead of throwing, so jsonToListNameValue can fall back to sending the value
     * as a plain field.
     */
    private static JSONObject parseObjectOrNull(String value) {
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * input is json object like:<br/>
     * {<br/>
     * "_id": { "X1": "X1val", "X2": "X2val"},<br/>
     * "Y": "Yval",<br/>
     * "Z":"Zval" <br/>
     * }<br/>
     * <p/>
     * output when added to Collection<NameValuePair>:<br/>
     * _id[X1]=X1val<br/>
     * _id[X2]=X2val<br/>
     * Y=Yval<br/>
     * Z=Zval<br/>
     *
     * @param values          - where the parameters should be put
     * @param params          - JSONObject with parameters
     * @param previousLevels  - keys of the enclosing objects
     */

    public void jsonToListNameValue(List<NameValuePair> values, JSONObject params, List previousLevels) {
        // Pairs are appended to values in the order params.keys() yields them; previousLevels is
        // used as a stack of enclosing keys.
        try {
            Iterator<String> paramsIt = params.keys();
            while (paramsIt.hasNext()) {
                String key = paramsIt.next();
                // getString gives the text form of any value, so {"n":1,"b":true} yields n=1 and
                // b=true.
                String value = params.getString(key);

                // A nested object comes back from getString as its JSON text and is parsed again
                // here. An array starts with "[", so it is sent as one field holding its JSON
                // text.
                // A string value that starts with "{" but is not valid JSON is sent as a plain
                // field.
                JSONObject subParams = value.startsWith("{") ? parseObjectOrNull(value) : null;
                if (subParams != null) {

                    // A null level list is allowed and is created on the first nested object met.
                    if (previousLevels == null) {
                        previousLevels = new ArrayList();
                    }
                    // The key is pushed before recursing and popped after, so the sibling keys
                    // that follow don't inherit the nested path.
                    previousLevels.add(key);
                    jsonToListNameValue(values, subParams, previousLevels);
                    previousLevels.remove(previousLevels.size() - 1);
                } else {
                    String resultingKey = "";
                    // With levels ["_id"] and key "X1", the result is "_id[X1]". With ["a","b"]
                    // and key "c", the result is "a[b][c]".
                    if (previousLevels != null && previousLevels.size() > 0) {
                        // The key is added only while the name is built and removed afterwards,
                        // leaving the level list as it was for the next key.
                        previousLevels.add(key);
                        for (int i = 0; i < previousLevels.size(); i++) {
                            if (i > 0) {
                                resultingKey += "[" + previousLevels.get(i) + "]";
                            } else {
                                resultingKey += previousLevels.get(i);
                            }
                        }

                        previousLevels.remove(previousLevels.size() - 1);
                    } else {
                        resultingKey += key;
                    }

                    values.add(new BasicNameValuePair(resultingKey, value));
                }
            }
        } catch (Throwable e) {
            Log.e(getClass().getSimpleName(), "jsonToListNameValue()", e);
        }
    }

}
