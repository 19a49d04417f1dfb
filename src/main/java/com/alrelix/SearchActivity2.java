/*
 * Lets the user type a keyword and returns it to the calling screen as the "enter_text" extra with
 * result code SEARCHOK. A timer opens the soft keyboard a second after the screen is created.
 */
package com.alrelix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity2 extends Activity {

	private Button btn_Search;
	private EditText etKeyWord;

	/**
	 * SearchActivity's onActivityResult matches this value to start a keyword search.
	 */
	public static final int SEARCHOK = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_page);

		etKeyWord = (EditText) findViewById(R.id.keyword);

		// 定时一秒后弹出输入法
		Timer timer = new Timer();
		// The timer runs on a background thread after 1000 ms and then ends it. Looper.prepare()
		// is needed there because creating a Toast off a looper thread throws.
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();
				InputMethodManager imm = (InputMethodManager) etKeyWord
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				Looper.prepare();
				// toggleSoftInput shows the keyboard if hidden and hides it if shown, so it opens
				// it only while it is hidden.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				Toast.makeText(SearchActivity2.this, "show", Toast.LENGTH_SHORT)
						.show();
			}
		}, 1000);

		btn_Search = (Button) findViewById(R.id.btn_search);
		btn_Search.setOnClickListener(SearchListener);
	}

	private View.OnClickListener SearchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The text is returned unchecked, so an empty entry still leads the caller to run a
			// search.
			String enter_text = etKeyWord.getText().toString();

			Intent intent = new Intent();
			// The class set here is not started; setResult only carries the intent's extras back
			// to the caller.
			intent.setClass(SearchActivity2.this, ShopActivity.class);

			Bundle bundle = new Bundle();

			bundle.putString("enter_text", enter_text);
			intent.putExtras(bundle);
			setResult(SEARCHOK, intent);
			finish();

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishing without setResult returns RESULT_CANCELED and no data to the caller.
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
