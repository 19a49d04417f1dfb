/*
 * Shows the splash layout and starts Sina Weibo authorization through UMSnsService.oauthSina.
 * Either callback, success or failure, shows the matching message and closes the screen, so the
 * screen stays open only until the outcome arrives.
 */
package com.alrelix.share;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.alrelix.R;
import com.umeng.api.exp.UMSNSException;
import com.umeng.api.sns.UMSnsService;

/**
 * Sina Weibo sign-in: shows the splash screen, signs in through the share SDK, tells the outcome
 * and closes.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		UMSnsService.oauthSina(this, new UMSnsService.OauthCallbackListener() {
			public void onOauthComplete(UMSnsService.SHARE_TO platform) {
				finishWith(R.string.umeng_share_snsservice_oauthSuccessed);
			}

			public void onOauthFailed(UMSNSException e, UMSnsService.SHARE_TO platform) {
				finishWith(R.string.umeng_share_snsservice_oauthFailed);
			}
		});
	}

	/**
	 * Both callbacks share this method: a short toast with the given string resource, then finish.
	 */
	private void finishWith(int message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		finish();
	}
}
