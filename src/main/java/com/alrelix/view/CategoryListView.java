/*
 * Lists every row of the sort table, showing its _id and content columns, and hands the tapped row
 * back to the calling screen. Picking a row puts its id and name into an intent, sets that as the
 * result and finishes. The return button and the back key finish without setting a result, so the
 * caller gets a cancelled result with no data.
 */
package com.alrelix.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.alrelix.R;
import com.alrelix.SearchActivity;
import com.alrelix.db.DBConfig;
import com.alrelix.db.Database;
import com.alrelix.sharedpreferences.CurrentCity;

public class CategoryListView extends Activity {
	
	public static final int REGIONOK = 1;
	public static final int NEARBYOK = 2;
	
	private Cursor sortCursor;
	private ListView listView;
	private SimpleCursorAdapter listAdapter;
	private TextView tvcurrentCity;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.category_list_view);
		initView();
	}

	// 初始化
	private void initView() {

		tvcurrentCity = (TextView) findViewById(R.id.title_region_text);
		tvcurrentCity.setText(CurrentCity.CityName(this));

		listView = (ListView) findViewById(R.id.categorylist);
		listView.setDividerHeight(1);

		ImageButton retBtn = (ImageButton) findViewById(R.id.return_btn);
		retBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// If opening, querying or binding throws, the error is only printed and the screen stays
		// open with whatever was bound so far, which can be an empty list.
		try {

			Database db = new Database(this);

			sortCursor = db.queryAll(DBConfig.SORT_TABLE);
			// The activity manages the cursor, deactivating it when the activity stops and
			// requerying it when the activity restarts.
			startManagingCursor(sortCursor);

			listAdapter = new SimpleCursorAdapter(this,
					R.layout.list_view_item1, sortCursor, new String[] { "_id",
							"content" }, new int[] { R.id.content_001,
							R.id.content_002 });

			listView.setAdapter(listAdapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					ListView listView = (ListView) parent;
					Cursor cursor = (Cursor) listView
							.getItemAtPosition(position);

					// Columns are looked up by name, so the table must expose _id and content;
					// SimpleCursorAdapter itself also needs the _id column.
					int sortId = cursor
							.getInt(cursor.getColumnIndex("_id"));
					
					String categoryName = cursor.getString(cursor
								.getColumnIndex("content"));

					Intent intent = new Intent(CategoryListView.this,
							SearchActivity.class);
					intent.putExtra("sortId", sortId);
					intent.putExtra("categoryName", categoryName);

					// The caller receives result code CATEGORY_REQUEST_CODE with the extras "sortId"
					// (int) and "categoryName" (string).
					setResult(SearchActivity.CATEGORY_REQUEST_CODE, intent);

					finish();

				}
			});

			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here: it finishes the activity and reports the key consumed. Other keys
		// get the default handling.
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
