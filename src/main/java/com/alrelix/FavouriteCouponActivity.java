/*
 * Lists the rows of the favourite coupon table whose collect flag is 1, and lets the user view or
 * delete them. initDB owns the shared cursor and adapter. It rebuilds both on creation, on restart
 * and after each confirmed delete. A custom binder turns each row's image blob into either a
 * placeholder or a decoded bitmap. A tap opens a text detail dialog from ViewUtil when the stored
 * image is under two bytes, and otherwise a screen-height dialog with the row's picture. A long
 * press asks before deleting. Back asks before finishing, and finishing ends the process.
 */
package com.alrelix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.alrelix.db.DBConfig;
import com.alrelix.db.Database;
import com.alrelix.sharedpreferences.CurrentCity;
import com.alrelix.util.Util;
import com.alrelix.view.ViewUtil;
import com.mobclick.android.MobclickAgent;

public class FavouriteCouponActivity extends ListActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {
	private SimpleCursorAdapter listAdapter;
	/**
	 * Each initDB call closes this cursor before querying a new one, so the adapter built on it
	 * must be replaced in the same call.
	 */
	private Cursor cursor;
	private ListView listView;
	/**
	 * Holds the most recent image dialog; the return button dismisses whatever dialog this field
	 * holds at the moment of the click.
	 */
	private Dialog dialog = null;
	private ImageView iv = null;
	private Button btnCollect = null;
	private Button btnShare = null;
	private TextView tvcurrentCity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
	}

	@Override
	protected void onRestart() {

		// Requeries before the activity is shown again, so rows changed while it was stopped
		// appear.
		initDB();
		super.onRestart();
	}

	/**
	 * Re-runs the query for rows whose collect flag is 1 and replaces both the cursor and the
	 * adapter; the previous cursor is closed first. Any failure is only printed, which leaves the
	 * list with its previous adapter, or none at all on the first run.
	 */
	public void initDB() {

		if (cursor != null) {
			cursor.close();
		}
		try {
			Database db = new Database(this);

			cursor = db.queryData(DBConfig.FAVOURITE_COUPON_TABLE,
					DBConfig.FIELD_ISCOLLECT, 1);
			// Columns map by position onto the view ids below: id to tv_id_001, image to iv_img,
			// and title to tv_title_001.
			String from[] = new String[] { DBConfig.FIELD_ID,
					DBConfig.FIELD_IMAGE, DBConfig.FIELD_TITLE_COUPON };

			listAdapter = new SimpleCursorAdapter(this,
					R.layout.list_view_item_coupon, cursor, from, new int[] {
							R.id.tv_id_001, R.id.iv_img, R.id.tv_title_001 });
			// Returning true means the binder drew the view itself; returning false for the text
			// views lets SimpleCursorAdapter set their text as usual.
			listAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
				
				@Override
				public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
					boolean result = true;
					byte[] blob = cursor.getBlob(cursor.getColumnIndex(DBConfig.FIELD_IMAGE));
					if (view instanceof ImageView)
					{
						// When the string that Util.byteToString makes of the blob equals the
						// Util.IMAGENULL marker, the bundled placeholder is shown instead of
						// decoding.
						if(Util.byteToString(blob).equals(Util.IMAGENULL))
						{
							((ImageView)view).setImageResource(R.drawable.image_null);
						}
						else{
							// decodeByteArray returns null for bytes it cannot decode, which
							// leaves the image view empty.
							Bitmap bmpout = BitmapFactory.decodeByteArray(blob, 0,
									blob.length);
							ImageView iv = (ImageView) view;
							iv.setImageBitmap(bmpout);
						}
							
					}
					else
					{
						result = false;
					}
					return result;
				}
				
			});
			listView.setAdapter(listAdapter);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private void initView() {
		setContentView(R.layout.tail_bar_favourite_coupon);
		// listView must be assigned before initDB, which calls setAdapter on it; otherwise that
		// call throws inside initDB's catch and no adapter is set.
		listView = getListView();
		listView.setDividerHeight(1);
		registerForContextMenu(listView);
		initDB();
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		tvcurrentCity = (TextView) findViewById(R.id.title_region_text);
		tvcurrentCity.setText(CurrentCity.CityName(this));
	}

	/**
	 * Creates a fresh dialog on every call and stores it in the dialog field; the tapped row's
	 * image view supplies the picture, and loading_big is used when image is null.
	 */
	private void initCouponView(ImageView image, String title) {

		dialog = new Dialog(this, R.style.dialog);

		View view = LayoutInflater.from(this).inflate(R.layout.coupon_view,
				null);

		View showpro = view.findViewById(R.id.pro_002);
		// In the favourites view the progress indicator, collect button and share button are hidden
		// because the coupon is already collected.
		showpro.setVisibility(View.GONE);
		btnCollect = (Button) view.findViewById(R.id.collect_coupon_btn);
		btnCollect.setVisibility(View.GONE);
		btnShare = (Button) view.findViewById(R.id.share_coupon_btn);
		btnShare.setVisibility(View.GONE);
		TextView tvcurrentCity = (TextView) view.findViewById(R.id.title_region_text);
		tvcurrentCity.setText(CurrentCity.CityName(this));

		iv = (ImageView) view.findViewById(R.id.iv_coupon_001);

		if (image != null) {
			// Reuses the row's Drawable object as the background rather than decoding the blob
			// again.
			iv.setBackgroundDrawable(image.getDrawable());
		} else {
			iv.setBackgroundResource(R.drawable.loading_big);
		}
		ImageButton retBtn = (ImageButton) view.findViewById(R.id.return_btn);
		retBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);

		WindowManager windowManager = this.getWindowManager();

		Display display = windowManager.getDefaultDisplay();
		// The window gets the full screen height and a y offset of minus that height; for an
		// 800-pixel-high display, height is 800 and y is -800.
		int screenHeight = display.getHeight();

		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		lp.x = 0;
		lp.y = -screenHeight;
		lp.height = screenHeight;

		window.setAttributes(lp);

		// Both listeners only redraw the list rows; Dialog.cancel also dismisses, so a cancel
		// triggers both.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				listAdapter.notifyDataSetChanged();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				listAdapter.notifyDataSetChanged();

			}
		});
		dialog.show();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		ImageView image = (ImageView) view.findViewById(R.id.iv_img);
		ListView listView_coupon = (ListView) parent;

		// For a cursor adapter the item is the shared cursor moved to this row, so the values are
		// read right away, before anything else moves it.
		Cursor cursor = (Cursor) listView_coupon.getItemAtPosition(position);
		// Columns are read by position, so these indices depend on the column order of the
		// favourite coupon table.
		String title_coupon = cursor.getString(4);
		
		byte[] imagenull = cursor.getBlob(8);
		// An image blob shorter than two bytes, for example an empty or one-byte blob, goes to the
		// text detail dialog; two bytes or more opens the picture dialog. The column must hold a
		// non-NULL blob, because its length is read directly.
		if (imagenull.length<2)
		{
			String id_coupon = cursor.getString(0);
			String sid_coupon = cursor.getString(1);
			String sname_coupon = cursor.getString(2);
			String content_coupon = cursor.getString(5);
			String starttime_coupon = cursor.getString(6);
			String endtime_coupon = cursor.getString(7);
			ViewUtil.initCouponDetailDialog(this, sid_coupon, sname_coupon, id_coupon, title_coupon, content_coupon, starttime_coupon, endtime_coupon).show();
		}
		else
		{
			initCouponView(image,title_coupon);
		}
	}
	
	/**
	 * The delete runs only after the non-cancelable confirmation. The requery in finally runs
	 * whether the delete succeeded or threw, and a failure is only logged.
	 */
	private void deleteCoupon(final int id_coupon,final String table) {
		new AlertDialog.Builder(this).setTitle(
				R.string.prompt).setMessage(R.string.tip_delete_coupon).setCancelable(
				false).setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Database db = new Database(FavouriteCouponActivity.this);
							db.delete(id_coupon, table);
						} catch (Exception e) {
							Log.d("FavouriteCouponActivity", e.toString(), e);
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
		ListView listView_coupon = (ListView) parent;
		int id_coupon = ((Cursor) listView_coupon.getItemAtPosition(position))
				.getInt(0);
		deleteCoupon(id_coupon,DBConfig.FAVOURITE_COUPON_TABLE);
		// Returning true consumes the long press, so onItemClick does not also run for it.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed and replaced by a quit prompt. Its cancel button just closes the
		// prompt, while confirm finishes the activity, which onDestroy turns into a process exit.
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
									FavouriteCouponActivity.this.finish();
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
		// Finishing this tab ends the whole process, not just this activity; a configuration
		// change recreates it.
		if (isFinishing()) {
			System.exit(0);
		}
	}
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
