/*
 * Static HTTP helpers that return response bodies as byte arrays. get uses HttpURLConnection and
 * rethrows IOException after logging it; post, put and delete use the Apache DefaultHttpClient,
 * log failures and return null instead of throwing. post and put send values as a UTF-8 form body,
 * while delete appends them to the URL query string. loadImageFromUrl opens a stream and decodes
 * it into a Bitmap, returning null on failure or an empty URL. Each request method logs the URL in
 * its finally block, so it is logged whether the call succeeds or fails.
 */
package com.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class NetworkManager {
	/**
	 * Constant for Log Tag
	 */
	protected static final String logTag = NetworkManager.class.getSimpleName();

	/**
	 * GET Wrapper
	 * 
	 * @param url
	 * @throws IOException
	 */
	public static byte[] get(final String url) throws IOException {
		URL myUrl;
		HttpURLConnection uConn = null;

		try {
			myUrl = new URL(url);
			byte[] responseData;
			Log.i(logTag, "get() " + url);
			uConn = (HttpURLConnection) myUrl.openConnection();
			// Connection must open within 10 s and each read wait at most 15 s; a timeout surfaces
			// as an IOException to the caller.
			uConn.setConnectTimeout(10000);
			uConn.setReadTimeout(15000);
			uConn.setRequestProperty("User-Agent", "Android");
			uConn.setRequestMethod("GET");
			uConn.setUseCaches(true);
			uConn.connect();
			// The body stream is handed to UtilityManager.toBytes; a non-2xx status makes
			// getInputStream throw, so error bodies are not returned.
			responseData = UtilityManager.toBytes(uConn.getInputStream());
			return responseData;
		} catch (IOException e) {
			Log.e(logTag, ".get", e);
			// Logged and then rethrown, so callers must handle the failure themselves.
			throw e;
		} finally {
			Log.i(logTag + ".get", url);
			if (null != uConn) {
				// Disconnect runs in finally so the connection is released on success and failure
				// alike.
				uConn.disconnect();
			}
		}
	}

	/**
	 * POST Wrapper
	 * 
	 * @param url
	 * @param values
	 */
	public static byte[] post(String url, List<NameValuePair> values) {
		return post(url, values, false);
	}

	/**
	 * POST Wrapper
	 * 
	 * @param url
	 * @param values
	 * @param shortTimeout
	 */
	public static byte[] post(String url, List<NameValuePair> values,
			boolean shortTimeout) {
		byte[] returnMe = null;
		HttpEntity httpEntity;
		HttpClient httpClient = null;

		try {
			httpClient = new DefaultHttpClient();
			// With shortTimeout the client is replaced by one with a 10 s connect and 15 s socket
			// timeout; without it the default client has no timeouts set here.
			if (shortTimeout) {
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
				HttpConnectionParams.setSoTimeout(httpParams, 15000);
				httpClient = new DefaultHttpClient(httpParams);
			}
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Accept", "*/*");
			httpPost.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int httpStatusCode = httpResponse.getStatusLine().getStatusCode();
			// Any status outside 200 to 299, e.g. 404, throws here, is caught by the IOException
			// handler below and makes the method return null.
			if (httpStatusCode < 200 || httpStatusCode > 299) {
				throw new IOException("NetworkManager.post --- "
						+ "Error posting to URL: " + url + " due to "
						+ httpResponse.getStatusLine().getReasonPhrase());
			}
			httpEntity = httpResponse.getEntity();
			returnMe = UtilityManager.toBytes(httpEntity.getContent());
		} catch (UnsupportedEncodingException e) {
			Log.e(logTag, ".post", e);
		} catch (ClientProtocolException e) {
			Log.e(logTag, ".post", e);
		} catch (IOException e) {
			// All failures are logged only; the caller sees null rather than an exception.
			Log.e(logTag, ".post", e);
		} finally {
			Log.i(logTag + ".post", url);
			if (httpClient != null) {
				// Shutting down the connection manager releases the client's connections after
				// each call.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return returnMe;
	}

	public static byte[] put(String url, List<NameValuePair> values) {
		byte[] returnMe = null;
		HttpEntity httpEntity;
		HttpClient httpClient;

		try {
			// put always applies the 10 s connect and 15 s socket timeouts.
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 15000);
			httpClient = new DefaultHttpClient(httpParams);
			HttpPut httpPut = new HttpPut(url);
			httpPut.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));
			// No status check here, so the body of an error response is returned like a success.
			HttpResponse httpResponse = httpClient.execute(httpPut);
			httpEntity = httpResponse.getEntity();
			returnMe = UtilityManager.toBytes(httpEntity.getContent());
		} catch (UnsupportedEncodingException e) {
			Log.e(logTag, ".put", e);
		} catch (ClientProtocolException e) {
			Log.e(logTag, ".put", e);
		} catch (IOException e) {
			Log.e(logTag, ".put", e);
		} finally {
			Log.i(logTag + ".put", url);
		}
		return returnMe;
	}

	/**
	 * @param url
	 * @param values
	 */
	public static byte[] delete(String url, List<NameValuePair> values) {
		byte[] returnMe = null;
		HttpEntity httpEntity;
		HttpClient httpClient;

		try {
			httpClient = new DefaultHttpClient();
			HttpDelete httpDelete = new HttpDelete(url);

			// Values are encoded into the URL query string.
			if (values != null && values.size() > 0) {

				httpDelete.setURI(URI.create(url + (url.indexOf('?') < 0 ? "?" : "&")
						+ URLEncodedUtils.format(values, "UTF-8")));
			}

			HttpResponse httpResponse = httpClient.execute(httpDelete);
			httpEntity = httpResponse.getEntity();
			returnMe = UtilityManager.toBytes(httpEntity.getContent());
		} catch (ClientProtocolException e) {
			Log.e(logTag, ".delete", e);
		} catch (IOException e) {
			Log.e(logTag, ".delete", e);
		} finally {
			Log.i(logTag + ".delete", url);
		}
		return returnMe;
	}

	public static Bitmap loadImageFromUrl(String url) {
		Bitmap bm = null;

		try {
			// An empty URL returns null without opening a connection.
			if (!url.equals("")) {
				URL aURL = new URL(url);
				InputStream is = aURL.openStream();
				try {
					// decodeStream returns null when the data is not a decodable image, so callers
					// must check for null.
					bm = BitmapFactory.decodeStream(is);
				} finally {
					// Closing in finally releases the stream even when decoding throws.
					is.close();
				}
			}
		} catch (MalformedURLException e) {
			Log.e(logTag, ".loadImageFromUrl", e);
		} catch (IOException e) {
			Log.e(logTag, ".loadImageFromUrl", e);
		}

		return bm;
	}

}
