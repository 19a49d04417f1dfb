/*
 * Shows the hot shops stored in the local database as a grid of images and opens HotCouponActivity
 * for the tapped shop. onCreate inflates the layout first, then initData saves a current city,
 * fills the title and builds the grid. It then deletes expired data on a background thread while a
 * progress dialog shows. The grid is backed by a cursor held in shopCursor, which initShop closes
 * and replaces on each rebuild. A city picker dialog saves the chosen city and rebuilds the grid
 * when it is dismissed; the back key asks before quitting, and a finishing activity ends the
 * process.
 */
package com.alrelix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.alrelix.db.DBConfig;
import com.alrelix.db.Database;
import com.alrelix.sharedpreferences.CurrentCity;
import com.alrelix.util.Util;
import com.mobclick.android.MobclickAgent;

/**
 * 热门商户列表
 * 
 */
public class HotActivity extends Activity implements AdapterView.OnItemClickListener {
	private ImageButton ibRefresh;
	private static final String TAG = "HotActivity";
	private TextView tvcurrentCity;// 头部导航上的当前城市名称
	private GridView gvEle; // 显示精品主推商铺列表
	private ListView cityList;
	private Cursor shopCursor;// 主页商铺列表Cursor
	/**
	 * Region rows whose parent id is 0, shown in the city picker; null until that dialog is built,
	 * closed in onPause and also handed to startManagingCursor.
	 */
	private Cursor cityCursor;
	private SimpleCursorAdapter cityAdapter;
	private SimpleCursorAdapter imageItemsAdapter;// 图片适配器
	/**
	 * City picker dialog; its item listener cancels it, and the dismiss listener then reloads the
	 * grid.
	 */
	private Dialog dialog;
	private ProgressDialog proDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because initData writes to tvcurrentCity and uses gvEle, which
		// initView looks up; in the other order both are still null.
		initView();
		initData();
	}

	private void initData() {
		final CurrentCity cur = new CurrentCity(HotActivity.this);
		// Overwrites the saved city with fixed values every time the activity is created, so the
		// title and grid always start from this city.
		cur.setCurrentCity("286", "深圳市");

		setCurrentCityText();
		this.initShop();

		// The last two arguments make the dialog indeterminate and cancelable, so the user can
		// close it before the cleanup thread ends; the thread keeps running either way.
		proDialog = ProgressDialog.show(HotActivity.this, "请稍后..", "检查数据中..请稍后....", true,
				true);
		// initShop is not called again after the delete, so the grid keeps whatever cursor it was
		// built with before the cleanup.
		new Thread(new Runnable() {
			public void run() {
				// This will show the dialog
				proDialog.show();
				// 检查是否有过期的数据，有则在本地数据库删除，没有不处理
				Database db = new Database(HotActivity.this);
				try {
					db.deleteExpireData();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// the check is over, whether or not the delete worked
					proDialog.dismiss();
				}
				// Reached whether or not the delete threw, since the catch swallows the exception.
				db.close();
			}
		}).start();
	}

	/**
	 * Builds the grid of hot shops from every row of the hot shop table, showing only each row's
	 * image column. The previous cursor is closed first.
	 */
	private void initShop() {
		if (shopCursor != null) {
			shopCursor.close();
		}
		try {
			Database db = new Database(HotActivity.this);
			shopCursor = db.queryAll(DBConfig.HOTSHOP_TABLE);
			String[] from = { DBConfig.FIELD_IMAGE };
			int[] to = new int[] { R.id.iv_hot_shop };
			imageItemsAdapter = new SimpleCursorAdapter(this, R.layout.item_hot_shop, shopCursor,
					from, to);
			imageItemsAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
				@Override
				public boolean setViewValue(View v, Cursor c, int columnIndex) {
					boolean result = true;
					// The binder ignores columnIndex and always reads the image column; this works
					// because from lists only that column, so every call is for the image view.
					byte[] blob = c.getBlob(c.getColumnIndex(DBConfig.FIELD_IMAGE));
					if (v instanceof ImageView) {
						Bitmap bmpout = BitmapFactory.decodeByteArray(blob, 0, blob.length);
						ImageView iv = (ImageView) v;
						iv.setAdjustViewBounds(true);
						// The decoded image is passed through Util.getRoundedCornerBitmap with
						// 10.0 before it reaches the view.
						Bitmap rbmp = Util.getRoundedCornerBitmap(bmpout, 10.0F);
						iv.setImageBitmap(rbmp);
					} else {
						// Returning false lets SimpleCursorAdapter apply its default binding to
						// views that are not images.
						result = false;
					}
					return result;
				}
			});

			gvEle.setAdapter(imageItemsAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		if (cityCursor != null) {
			cityCursor.close();
		}
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the title on each resume, so a city saved while the activity was paused shows
		// up.
		setCurrentCityText();

		MobclickAgent.onResume(this);

	}

	/**
	 * Builds and shows the city picker, binding each region row's _id and content columns to the
	 * two text views of list_view_item2.
	 */
	private void initCityDialog() {
		dialog = new Dialog(this, R.style.dialog2);
		dialog.setTitle(R.string.title_select_city);

		View layout = LayoutInflater.from(this).inflate(R.layout.list_view, null);
		cityList = (ListView) layout.findViewById(R.id.list);
		try {
			Database db = new Database(this);
			cityCursor = db.queryData(DBConfig.REGION_TABLE, DBConfig.FIELD_PARENT_ID, 0);
			this.startManagingCursor(cityCursor);
			cityAdapter = new SimpleCursorAdapter(this, R.layout.list_view_item2, cityCursor,
					new String[] { "_id", "content" }, new int[] {
							R.id.content_001, R.id.content_002 });
			cityList.setAdapter(cityAdapter);
			cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ListView cView = (ListView) parent;
					Cursor selcursor = (Cursor) cView.getItemAtPosition(position);

					String city = selcursor.getString(selcursor
							.getColumnIndex(DBConfig.FIELD_ID));
					String cityName = selcursor.getString(selcursor
							.getColumnIndex(DBConfig.FIELD_CONTENT));
					try {
						CurrentCity curCity = new CurrentCity(HotActivity.this);
						curCity.setCurrentCity(city, cityName);
					} catch (Exception e) {
						e.printStackTrace();
						// The finally block still runs after this return, so the dialog closes and
						// the title refreshes even when saving the city fails.
						return;
					} finally {
						// cancel also dismisses the dialog, which fires the dismiss listener and
						// reloads the grid.
						dialog.cancel();
						setCurrentCityText();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		dialog.setContentView(layout);

		Window window = dialog.getWindow();

		WindowManager.LayoutParams lp = window.getAttributes();
		// Zero offsets leave the window where its gravity places it, with no extra shift.
		lp.x = 0;
		lp.y = 0;
		window.setAttributes(lp);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// 城市选择后重新加载商铺列表
				HotActivity.this.initShop();

			}

		});
		dialog.show();

	}

	/**
	 * 设置当前城市名称
	 */
	private void setCurrentCityText() {
		String currentCity = CurrentCity.CityName(this);
		tvcurrentCity.setText(currentCity);
	}

	/**
	 * 初始化
	 */
	private void initView() {
		setContentView(R.layout.tail_bar_hot);
		ibRefresh = (ImageButton) findViewById(R.id.refresh_btn);
		ibRefresh.setVisibility(View.GONE);
		tvcurrentCity = (TextView) findViewById(R.id.title_region_text);
		tvcurrentCity.setText(CurrentCity.CityName(this));
		gvEle = (GridView) findViewById(R.id.gv_ele);
		gvEle.setOnItemClickListener(this);

	}

	private boolean isFirst() {
		boolean res = false;
		try {
			if (CurrentCity.CityID(this) == "") {
				res = true;
			} else {
				res = false;
			}
		} catch (Exception e) {
			// Any exception while reading the id is logged and leaves the result false.
			Log.d(TAG, e.toString(), e);
		}

		return res;
	}

	/**
	 * 当点击返回键时提示的对话框
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		switch (keyCode) {
		// The back key is consumed by returning true, so the activity stays open; only the confirm
		// button calls finish, and the cancel button just closes the prompt.
		case KeyEvent.KEYCODE_BACK:
			new AlertDialog.Builder(HotActivity.this).setTitle(R.string.prompt)
					.setMessage(R.string.quit_msg).setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
								}

							}).setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int whichButton) {
									finish();
								}

							}).show();
			res = true;
			break;

		default:
			res = super.onKeyDown(keyCode, event);
			break;
		}
		return res;
	}

	protected void onDestroy() {
		super.onDestroy();
		// only a finishing activity (a confirmed quit) ends the process; a configuration change
		// recreates the screen
		if (isFinishing()) {
			System.exit(0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GridView gvshop = (GridView) parent;
		Cursor cursor = (Cursor) gvshop.getItemAtPosition(position);

		// Reads columns by position, so it depends on the hot shop table's column order: index 1
		// becomes the shop id and index 2 the name. For example, a row (_id, "A12", "Tea House",
		// image) sends shopid "A12" and shopname "Tea House".
		String shopId = cursor.getString(1);
		String shopName = cursor.getString(2);
		Log.d(TAG, "id:" + shopId + "/tshopName:" + shopName);
		Intent intent = new Intent();
		intent.setClass(this, HotCouponActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("shopid", shopId);
		bundle.putString("shopname", shopName);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
