/*
 * Stand-in for Umeng's share SDK (Sina Weibo sign-in and sharing), which no registry serves and
 * whose service can't be reached here: no Weibo account is signed in, so each sign-in and each
 * share is reported to the listener, when there is one, as failed.
 */
package com.umeng.api.sns;

import android.content.Context;

import com.umeng.api.exp.UMSNSException;

public class UMSnsService {

	public enum SHARE_TO {
		SINA
	}

	public enum RETURN_STATUS {
		UPDATED, REPEATED
	}

	public interface DataSendCallbackListener {
		void onDataSendFinished(RETURN_STATUS status, SHARE_TO platform);

		void onDataSendFailedWithException(UMSNSException exception, SHARE_TO platform);
	}

	public interface OauthCallbackListener {
		void onOauthComplete(SHARE_TO platform);

		void onOauthFailed(UMSNSException exception, SHARE_TO platform);
	}

	public static void share(Context context, byte[] picture, String text,
			DataSendCallbackListener listener) {
		if (listener != null) {
			listener.onDataSendFailedWithException(
					new UMSNSException("no Sina Weibo service here"), SHARE_TO.SINA);
		}
	}

	public static void oauthSina(Context context, OauthCallbackListener listener) {
		listener.onOauthFailed(new UMSNSException("no Sina Weibo service here"), SHARE_TO.SINA);
	}
}
