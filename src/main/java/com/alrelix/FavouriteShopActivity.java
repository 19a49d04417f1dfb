/*
 * Lists every row of the favourite shop table and lets the user open or delete a shop. initDB
 * replaces the shared cursor and adapter on creation, on restart and after each confirmed delete.
 * A tap passes the row's id, name, address and phone to ShopActivity in an intent. A long press
 * asks before deleting by id. Back asks before finishing, and finishing ends the process.
 */
package com.alrelix;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.alrelix.db.DBConfig;
import com.alrelix.db.Database;
import com.alrelix.sharedpreferences.CurrentCity;
import com.mobclick.android.MobclickAgent;

public class FavouriteShopActivity extends ListActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {
	private ListAdapter listAdapter;
	/**
	 * Closed and replaced by every initDB call, together with the adapter built on it.
	 */
	private Cursor cursor;
	private ListView listView;
	
	private TextView tvcurrentCity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		init();

	}

	@Override
	protected void onRestart() {
		// Requeries before the activity is shown again, so shops saved or removed while it was
		// stopped appear.
		initDB();
		super.onRestart();
	}
	
	
	private void init() {
		setContentView(R.layout.tail_bar_favourite_shop);
		// listView is assigned before initDB because initDB sets the adapter on it.
		listView = getListView();
		listView.setDividerHeight(1);
		initDB();
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		tvcurrentCity = (TextView) findViewById(R.id.title_region_text);
		tvcurrentCity.setText(CurrentCity.CityName(this));
	}
	
	/**
	 * Replaces the cursor and adapter with all rows of the favourite shop table; the previous cursor
	 * is closed first. Errors are only printed, so the list keeps its previous adapter.
	 */
	public void initDB()
	{
		if (cursor != null) {
			cursor.close();
		}
		try {
			Database db = new Database(this);

			cursor = db.queryAll(DBConfig.FAVOURITE_SHOP_TABLE);


			String from[] = new String[] { DBConfig.FIELD_ID,
					DBConfig.FIELD_SHOP_NAME, DBConfig.FIELD_ADDRESS,
					DBConfig.FIELD_TEL };

			// With no view binder, SimpleCursorAdapter writes each mapped column into its TextView
			// as text, matched by position: id, shop name, address, tel.
			listAdapter = new SimpleCursorAdapter(this,
					R.layout.list_view_item3, cursor, from, new int[] {
							R.id.tv_id, R.id.tv_shopname, R.id.tv_address,
							R.id.tv_tel });

			listView.setAdapter(listAdapter);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ListView listView_shop = (ListView) parent;

		// The adapter's item is its cursor moved to the tapped row. Columns 0 to 3 are read by
		// position, so they depend on the column order of the full-table query.
		Cursor cursor = (Cursor) listView_shop.getItemAtPosition(position);
		String shopid = cursor.getString(0);
		String shopname = cursor.getString(1);
		String address = cursor.getString(2);
		String tel = cursor.getString(3);
		
		Intent intent = new Intent();
		intent.setClass(this, ShopActivity.class);
		Bundle bundle = new Bundle();
		// ShopActivity receives these under the keys shopid, shopname, address and phone; the tel
		// column travels under the key phone.
		bundle.putString("shopid", shopid);
		bundle.putString("shopname", shopname);
		bundle.putString("address", address);
		bundle.putString("phone", tel);
		intent.putExtras(bundle);
		startActivity(intent);
	}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean result = false;
			// Back is consumed and shows a quit prompt; only its confirm button finishes the
			// activity, and onDestroy then exits the process.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.prompt)
						.setMessage(R.string.quit_msg)
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										FavouriteShopActivity.this.finish();
									}
								}).show();

				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
			return result;
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Finishing this tab ends the whole process; a configuration change recreates it.
			if (isFinishing()) {
				System.exit(0);
			}
		}
		
		/**
		 * Runs the delete only on confirmation. The requery in finally runs whether the delete
		 * threw or not, and errors are only logged.
		 */
		private void deleteShop(final int id_shop) {
			new AlertDialog.Builder(this).setTitle(
					R.string.prompt).setMessage(R.string.tip_delete_shop).setCancelable(
					false).setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								Database db = new Database(FavouriteShopActivity.this);
								db.delete(id_shop, DBConfig.FAVOURITE_SHOP_TABLE);
							} catch (Exception e) {
								Log.d("FavouriteShopActivity", e.toString(), e);
							} finally {
								initDB();
							}
						}
					}).setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
		}
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			ListView listView_shop = (ListView) parent;
			// Column 0 holds the id handed to deleteShop.
			int id_shop = ((Cursor) listView_shop.getItemAtPosition(position))
					.getInt(0);
			deleteShop(id_shop);
			// Consuming the long press keeps onItemClick from also opening the shop.
			return true;
		}
		@Override
		public void onResume()
		{
			super.onResume();
			// Reports resume and pause to MobclickAgent as a matched pair.
			MobclickAgent.onResume(this);
		}
		
		@Override
		public void onPause()
		{
			super.onPause();
			MobclickAgent.onPause(this);
		}
}
