package com.alrelix.net;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alrelix.util.Util;

import java.io.IOException;

/**
 * Requests a path of the coupon server (Util.url + path) off the main thread and hands the reply,
 * or "error" when the request fails, to the callback on the main thread.
 */
public class HttpBase extends AsyncTask<String, Void, String> {

	private final HttpConnectionCallback callback;

	public HttpBase(Context context, HttpConnectionCallback callback) {
		this.callback = callback;
	}

	@Override
	protected String doInBackground(String... path) {
		try {
			return HttpConnectionUtil.connect(Util.url + path[0],
					HttpConnectionUtil.HttpMethod.GET);
		} catch (IOException e) {
			Log.d("HttpBase", e.toString(), e);
			// Callbacks compare with this literal to tell a failure from a reply.
			return "error";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the main thread, so callbacks may update views.
		callback.execute(result);
	}
}
