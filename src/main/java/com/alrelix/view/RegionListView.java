/*
 * Lets the user pick a region of the city given by the "cityid" extra, in two levels. The main
 * list shows regions whose parent id is that city. Tapping one stores its id in regionid and opens
 * a full-height dialog listing that region's child regions; choosing a child returns its id and
 * name with REGIONOK. The all-regions row returns the text of its two labels with REGIONOK, and
 * the nearby row returns NEARBYOK with no extras. The return button and the back key finish
 * without a result.
 */
package com.alrelix.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.alrelix.R;
import com.alrelix.SearchActivity;
import com.alrelix.db.DBConfig;
import com.alrelix.db.Database;
import com.alrelix.sharedpreferences.CurrentCity;

public class RegionListView extends Activity {

	/**
	 * Result codes set for the caller: REGIONOK carries c_region_id and c_region string extras,
	 * and NEARBYOK carries none.
	 */
	public static final int REGIONOK = 1;

	public static final int NEARBYOK = 2;

	private Cursor regionCursor;

	private Cursor childCursor;

	private ListView listView;

	private ListView childListView;

	/**
	 * Id of the tapped first-level region. RegionClickListener must set it before initChildView
	 * runs, because that query uses it as the parent id.
	 */
	private int regionid;

	private String childid;

	private String childcontent;

	private SimpleCursorAdapter childListAdapter;

	private SimpleCursorAdapter listAdapter;

	/**
	 * Child-region dialog. Each first-level tap replaces this reference with a new dialog, and the
	 * child list and the dialog's return button dismiss the current one.
	 */
	Dialog dialog = null;

	private LinearLayout allRegionLayout;

	private TextView allRegionid;

	private TextView allRegion;

	private LinearLayout nearByLayout;

	private TextView tvcurrentCity;

	private void setChildContent(String childcontent) {
		this.childcontent = childcontent;
	}

	private void setChildid(String childid) {
		this.childid = childid;
	}

	private int getRegionid() {
		return regionid;
	}

	private void setRegionid(int regionid) {
		this.regionid = regionid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_list_view);
		initView();
	}

	// 初始化
	private void initView() {

		tvcurrentCity = (TextView) findViewById(R.id.title_region_text);
		tvcurrentCity.setText(CurrentCity.CityName(this));

		allRegionid = (TextView) findViewById(R.id.content_005);
		allRegion = (TextView) findViewById(R.id.content_006);

		allRegionLayout = (LinearLayout) findViewById(R.id.layout_033);

		allRegionLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				// The all-regions choice sends back whatever the layout's two labels show, not a
				// database row.
				String allregionid = allRegionid.getText().toString();
				String allregion = allRegion.getText().toString();
				// 返回父类的查询界面
				Intent intent = new Intent();
				intent.setClass(RegionListView.this, SearchActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("c_region_id", allregionid);
				bundle.putString("c_region", allregion);

				intent.putExtras(bundle);

				setResult(REGIONOK, intent);

				finish();
			}

		});

		nearByLayout = (LinearLayout) findViewById(R.id.layout_034);

		nearByLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 返回父类的查询界面
				Intent intent = new Intent();
				intent.setClass(RegionListView.this, SearchActivity.class);

				setResult(NEARBYOK, intent);

				finish();

			}
		});

		listView = (ListView) findViewById(R.id.searchlist);
		listView.setDividerHeight(1);

		ImageButton retBtn = (ImageButton) findViewById(R.id.return_btn);
		retBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 获取城市id
		int cityid = getIntent().getExtras().getInt("cityid");

		// The caller must start this activity with an extras bundle, since the city id above is
		// read from it. A bundle without "cityid" yields 0 as the parent id to query.
		try {

			Database db = new Database(this);

			regionCursor = db.queryData(DBConfig.REGION_TABLE,
					DBConfig.FIELD_PARENT_ID, cityid);
			startManagingCursor(regionCursor);

			listAdapter = new SimpleCursorAdapter(this,
					R.layout.list_view_item1, regionCursor, new String[] { "_id",
							"content" }, new int[] { R.id.content_001,
							R.id.content_002 });

			// RegionClickListener is an instance field, so its initializer has already run at
			// construction, before onCreate reaches this point.
			listView.setAdapter(listAdapter);

			// 设置单击事件
			listView.setOnItemClickListener(RegionClickListener);

			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 第二级
	private void initChildView() {

		// Each call builds a new dialog from search_child_list_view, with its own title, return
		// button and list of regions whose parent id is regionid.
		dialog = new Dialog(this, R.style.dialog);

		LayoutInflater inflater = LayoutInflater.from(RegionListView.this);
		View view = inflater.inflate(R.layout.search_child_list_view, null);
		childListView = (ListView) view.findViewById(R.id.searchchildlist);
		childListView.setDividerHeight(1);

		tvcurrentCity = (TextView) view.findViewById(R.id.title_region_text);
		tvcurrentCity.setText(CurrentCity.CityName(this));

		ImageButton retBtn = (ImageButton) view.findViewById(R.id.return_btn);
		retBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		try {

			Database db = new Database(this);

			// This is the same query as the main list one level down: rows whose parent id is the
			// tapped region's id.
			childCursor = db.queryData(DBConfig.REGION_TABLE,
					DBConfig.FIELD_PARENT_ID, getRegionid());
			// Each opening adds one more managed cursor, tied to the activity rather than to the
			// dialog.
			startManagingCursor(childCursor);

			childListAdapter = new SimpleCursorAdapter(this,
					R.layout.list_view_item2, childCursor, new String[] { "_id",
							"content" }, new int[] { R.id.content_001,
							R.id.content_002 });

			childListView.setAdapter(childListAdapter);

			// 设置单击事件
			childListView.setOnItemClickListener(ChildClickListener);

			db.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		dialog.setContentView(view);

		WindowManager windowManager = this.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// The dialog window gets the display height in pixels and is offset upward by that same
		// amount, with x at 0. For example, an 800-pixel display gives height 800 and y -800.
		int height = display.getHeight();

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.x = 0;
		params.y = -height;
		params.height = height;
		dialogWindow.setAttributes(params);

		dialog.show();
	}

	// 监听
	private AdapterView.OnItemClickListener ChildClickListener = new AdapterView.OnItemClickListener() {
		// Returns the tapped child row's _id and content as strings under the same keys the
		// all-regions row uses, then closes both the dialog and the activity.
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			ListView listView = (ListView) parent;
			Cursor cursor = (Cursor) listView.getItemAtPosition(position);

			childid = cursor.getString(cursor.getColumnIndex("_id"));
			childcontent = cursor.getString(cursor.getColumnIndex("content"));
			setChildid(childid);
			setChildContent(childcontent);

			// 返回父类的查询界面
			Intent intent = new Intent();
			intent.setClass(RegionListView.this, SearchActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("c_region_id", childid);
			bundle.putString("c_region", childcontent);

			intent.putExtras(bundle);

			setResult(REGIONOK, intent);
			dialog.dismiss();
			dialog.cancel();

			finish();

		}
	};

	// 监听
	private AdapterView.OnItemClickListener RegionClickListener = new AdapterView.OnItemClickListener() {
		// Opens the second level for the tapped region rather than returning a result, so the
		// activity stays open until a child is picked.
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			ListView listView = (ListView) parent;
			Cursor cursor = (Cursor) listView.getItemAtPosition(position);

			regionid = cursor.getInt(cursor.getColumnIndex("_id"));
			setRegionid(regionid);
			initChildView();

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and is reported consumed, so no result is set; other keys get
		// the default handling.
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			finish();

			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
}
