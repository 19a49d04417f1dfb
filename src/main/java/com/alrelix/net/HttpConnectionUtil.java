package com.alrelix.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * HTTP requests to the coupon server.
 */
public class HttpConnectionUtil {

	public enum HttpMethod {
		GET, POST
	}

	/**
	 * Requests url on a worker thread and hands the reply to the callback on that thread; the
	 * callback gets null when the request fails.
	 */
	public void asyncConnect(final String url, final HttpMethod method,
			final HttpConnectionCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				String content = null;
				try {
					content = connect(url, method);
				} catch (IOException e) {
					Log.d("HttpConnectionUtil", e.toString(), e);
				}
				// Also called after a failure, with null.
				callback.execute(content);
			}
		}).start();
	}

	/**
	 * The reply to address as UTF-8 text. Characters a URL can't carry, such as a Chinese
	 * keyword, are sent percent-encoded; a reply other than 200 is an IOException.
	 */
	static String connect(String address, HttpMethod method) throws IOException {
		URL url = new URL(address);
		try {
			// The multi-argument URI constructor quotes illegal characters in path and query;
			// toASCIIString then percent-encodes non-ASCII ones as UTF-8, so 美食 goes out as
			// %E7%BE%8E%E9%A3%9F. A % already in the address is quoted again, and user info and
			// fragment are dropped.
			url = new URL(new URI(url.getProtocol(), null, url.getHost(), url.getPort(),
					url.getPath(), url.getQuery(), null).toASCIIString());
		} catch (URISyntaxException e) {
			// A malformed address fails like any other IOException.
			throw new IOException(e);
		}
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod(method.name());
		// Limits of 10 s each, so a stalled server can't hold the thread indefinitely.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + address);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			// Ends at -1, end of stream; with a non-empty buffer read doesn't return 0.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			in.close();
			// Decoded once at the end, so a multi-byte character split across two reads stays
			// whole.
			return out.toString("UTF-8");
		} finally {
			// Runs after a non-200 reply as well as after success.
			conn.disconnect();
		}
	}
}
