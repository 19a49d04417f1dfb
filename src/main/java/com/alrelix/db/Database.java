/*
 * Wraps one SQLite file that is seeded from a bundled raw resource and holds cached coupons. The
 * constructor only records settings. Most methods call open, which copies the seed file into place
 * if it is absent and opens it, then run their query and call close, so each call is its own
 * session. queryAll and queryData leave the handle open for the cursor they return. The db field
 * is replaced on each open and set to null on close.
 */
package com.alrelix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.alrelix.model.TempCoupon;
import com.alrelix.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Database {

	// 数据库文件相关
	private SQLiteDatabase db;
	private Context context;
	/**
	 * Fallback directory used when external storage is not mounted.
	 */
	private final String rootDirectory = "/data/data/com.alrelix/databases/";
	private final String DATABASE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/"
			+ DBConfig.DATABASEName;
	private final String DATABASE_FILENAME ; 

	int databaseRawResource = 0;
	/**
	 * Checked once when the object is built, so a later mount or unmount does not change which
	 * location is used.
	 */
	boolean sdCardExist = Environment.getExternalStorageState().equals(
			android.os.Environment.MEDIA_MOUNTED);

	public Database(Context context) {
		this.context = context;
		
		// db file
		databaseRawResource = DBConfig.DATABASERAWRESOURCE;
		DATABASE_FILENAME = DBConfig.DATABASEFILENAME;
		
		
	}

	public void open() {
		// 打开数据库
		openDatabase();
	}

	/**
	 * 打开数据库
	 */
	private void openDatabase() {
		try {
			
			File dir;
			String databaseFilename;
			if (sdCardExist) {
				databaseFilename = DATABASE_PATH + "/" + DATABASE_FILENAME;
				dir = new File(DATABASE_PATH);
			} else {
				databaseFilename = rootDirectory + "/" + DATABASE_FILENAME;
				dir = new File(rootDirectory);
			}
			
			// 创建数据库目录（如果目录不存在）
			if (!dir.exists()) {
				// mkdir creates only the last path level, so its parent must already exist.
				dir.mkdir(); // 创建目录
			}

			// 判断databaseFilename文件是否存在，如果不存在则创建databaseFilename文件--将数据库文件加载到DATABASE_PATH目录中
			if (!(new File(databaseFilename).exists())) {
				// 获得封装juhui_db文件的InputStream对象
				InputStream is = context.getResources().openRawResource(databaseRawResource);
				// The seed is copied only when no file exists, so an existing database and its
				// cached rows are never overwritten; the loop stops when read returns -1 at end of
				// stream.
				FileOutputStream fos = new FileOutputStream(databaseFilename);
				byte[] buffer = new byte[8192];
				int count = 0;
				// 开始复制juhui_db文件
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			}
			// 打开数据库
			db = SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
		} catch (Exception e) {
			// Failures are only logged; db keeps its previous value, which is null after a close.
			Log.e("Database", "can't open the database", e);
		}
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * 插入数据
	 * 
	 */
	public void insertData(HashMap<String, ContentValues> hm) {
		// 打开数据库
		open();
		// Each map entry is one row: the key names the table and the value holds the columns, so
		// one call inserts at most one row per table.
		Iterator<Map.Entry<String, ContentValues>> iter = hm.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, ContentValues> entry = iter.next();
			String table = entry.getKey();
			ContentValues val = entry.getValue();

			db.insert(table, null, val);
		}

		// 关闭数据库
		close();

	}

	/*
	 * 删除数据
	 */
	public void delete(int id, String table) {
		// 打开数据库
		open();
		
		// Rows are matched on the _id column, whatever the table.
		String[] whereValue = { Integer.toString(id) };
		String where = DBConfig.FIELD_ID + " = ?";
		// Run after the delete so the file shrinks at once; VACUUM takes no table name.
		String cleanString = "VACUUM";
		db.delete(table, where, whereValue);
	    db.execSQL(cleanString);
		close();
	}

	public Cursor queryAll(String table) {
		// 打开数据库
		open();

		Cursor cursor = null;
		try {
			// The database stays open so the cursor remains readable; the caller must close the
			// cursor and then call close. A SQLException is logged and null is returned.
			cursor = db.query(table, null, null, null, null, null, null);

		} catch (SQLException e) {
			Log.i("Exeception", e.toString());
		}
		return cursor;

	}

	public Cursor queryData(String table, String field, int field_id) {
		// 打开数据库
		open();

		Cursor cursor = null;
		String[] whereValue = { Integer.toString(field_id) };
		String where = field + " = ?";
		try {
			cursor = db.query(table, null, where, whereValue,
					null, null, null);
			// Works like queryAll but filters on field = field_id, with the id bound as text;
			// getCount here makes the query run before returning.
			Log.i("cursorcount", String.valueOf(cursor.getCount()));

		} catch (SQLException e) {
			Log.i("Exeception", e.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;

	}

	public boolean hasOne(String table, int id) {
		// 打开数据库
		
		open();
		boolean res = false;
		Cursor cursor = null;
		String[] whereValue = { String.valueOf(id) };
		
		String where = DBConfig.FIELD_ID + " = ?";	
		try {
			cursor = db.query(table, null, where, whereValue,
					null, null, null);
			// True when at least one row has this _id; several matching rows still give true.
			if(cursor.getCount() > 0){
				res = true;
			}
			else {
				res = false;
			}

		} catch (SQLException e) {
			Log.i("Exeception", e.toString());
		}
		// 关闭数据库
		close();
		cursor.close();
		return res;
	}
	
	public void updateImage(HashMap<String, ContentValues> hm) {

		open();
		Iterator<Map.Entry<String, ContentValues>> iter = hm.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, ContentValues> entry = iter.next();
			String table = entry.getKey();
			ContentValues val = entry.getValue();
			// Each value must carry _id, which selects the row, and the image bytes; only the
			// image column is written and any other values are ignored.
			String id = val.get(DBConfig.FIELD_ID).toString();
			byte[] imageArray = val.getAsByteArray(DBConfig.FIELD_IMAGE);
			String[] whereValue = { id };
			String where = DBConfig.FIELD_ID + "=?";
			ContentValues cv = new ContentValues();
			cv.put(DBConfig.FIELD_IMAGE, imageArray);
			db.update(table, cv, where, whereValue);
		}
			close();
		}
		
		
	
	public boolean haveCache(String shopid, int page, int pagesize) {
		boolean havecache;
		
		open();
		
		// page is zero-based: page 2 with pagesize 10 gives Offset 20, so rows 21 to 30 of the
		// shop's coupons are tested.
		String sql = "select * from " + DBConfig.FAVOURITE_COUPON_TABLE
					+ " where " + DBConfig.FIELD_SHOP_ID + "=?"
					+ " Limit " + String.valueOf(pagesize)
					+ " Offset " + String.valueOf(page*pagesize);
		
		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(shopid) });
		if (cur != null) {
			// True means the requested page holds at least one cached coupon.
			if(cur.getCount() > 0){
				havecache = true;
			}
			else {
				havecache = false;
			}
		} else {
			havecache = false;
		}
		
		//close cursor 
		cur.close();
		//close database
		close();
		Log.i("havecache", String.valueOf(havecache));
		//return
		return havecache;
	}
	
	public ArrayList<TempCoupon> queryCache(String shopid, int page, int pagesize) 
	{		
		//打开数据库
		open();
		
		Cursor cursor = null;	
		
		ArrayList<TempCoupon> couponList = new ArrayList<TempCoupon>();
		
		// The getString indices below follow this select order, so adding or moving a column means
		// updating them; index 3 reads the image name column into the coupon's pic.
		String sql = "select " + DBConfig.FIELD_ID + ", " + DBConfig.FIELD_TITLE_COUPON + ", " + DBConfig.FIELD_CONTENT_COUPON + ", "
					+ DBConfig.FIELD_IMAGE_NAME + ", " 
					+ DBConfig.FIELD_STARTTIME_COUPON + ", " + DBConfig.FIELD_ENDTIME_COUPON
					+ " from " + DBConfig.FAVOURITE_COUPON_TABLE
					+ " where " + DBConfig.FIELD_SHOP_ID + "=?"
					+ " Limit " + String.valueOf(pagesize)
					+ " Offset " + String.valueOf(page*pagesize);
		try 
		{	
			// Uses the same paging as haveCache; an empty page gives an empty list.
			cursor = db.rawQuery(sql, new String[] { String.valueOf(shopid) });
			
			//putting data to couponlist
			if (cursor.moveToFirst()) {
				do {
					/***** Get the cursor data and add row ******/
					String lb_id = cursor.getString(0);
					String lb_title = cursor.getString(1);
					String lb_content = cursor.getString(2);
					String lb_pic = cursor.getString(3);
					String lb_starttime = cursor.getString(4);
					String lb_endtime = cursor.getString(5);
					
					TempCoupon couponListItemInfo = new TempCoupon();
					
					couponListItemInfo.setID(lb_id);
					couponListItemInfo.setTitle(lb_title);
					couponListItemInfo.setContent(lb_content);
					couponListItemInfo.setPic(lb_pic);
					couponListItemInfo.setStarttime(lb_starttime);
					couponListItemInfo.setEndtime(lb_endtime);
					couponList.add(couponListItemInfo);
				}while(cursor.moveToNext());
			}				
		} 
		catch (SQLException e) 
		{
			
			Log.i("Exeception",e.toString());
		}
		
		//关闭数据库
		close();
		
		cursor.close();
		
		//return
		return couponList;
	}
	
	
	/**
	 * False when the image is present; true when it is not, or when no row has this id.
	 */
	public boolean isImageNull(String id) {
		open();
		boolean isimagenull = true;
		String sql = "select " + DBConfig.FIELD_IMAGE
				+ " from " + DBConfig.FAVOURITE_COUPON_TABLE
				+ " where " + DBConfig.FIELD_ID + "=?";
	
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(id) });
		
		// Only the first matching row is examined.
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			byte[] blob = cursor.getBlob(0);
			if(blob == null){
				isimagenull = true;
			} else{
				isimagenull = false;
			}
			
		} 
		// 关闭数据库
 
		close();
		cursor.close();
		return isimagenull;
	}

	
	public Bitmap getImage(String id) {
		//打开数据库
		open();
		
		Cursor cursor = null;	
		byte[] blob;
		// Stays null when no row matches; decodeByteArray also returns null for bytes it cannot
		// decode as an image.
		Bitmap bmpout = null;
		String sql = "select " + DBConfig.FIELD_IMAGE
				+ " from " + DBConfig.FAVOURITE_COUPON_TABLE
				+ " where " + DBConfig.FIELD_ID + "=?";
		try 
		{	
			cursor = db.rawQuery(sql, new String[] { String.valueOf(id) });
			
			// With several rows the last one wins; a null blob makes blob.length throw.
			if (cursor.moveToFirst()) {
				do {
					blob = cursor.getBlob(0);	
					bmpout = BitmapFactory.decodeByteArray(blob, 0, blob.length);
				}while(cursor.moveToNext());
			}				
		} 
		catch (SQLException e) 
		{
			
			Log.i("Exeception",e.toString());
		}
		
		//关闭数据库
		close();
		
		cursor.close();
		
		//return
		return bmpout;
	}
	
	public void collect(int id) {
		open();
		
		// Sets the flag to 1 for this id, which is written straight into the SQL; an unknown id
		// changes no row.
		String sql = " update " + DBConfig.FAVOURITE_COUPON_TABLE
				+ " set " + DBConfig.FIELD_ISCOLLECT + " =1"
				+ " where " + DBConfig.FIELD_ID + " = " + id;
		db.execSQL(sql);		
		//close db
		close();
	}

	public boolean isCollect(int id) {
		
		// 打开数据库
		open();
		
		int res = 0;
		
		String sql = "select " + DBConfig.FIELD_ISCOLLECT
				+ " from " + DBConfig.FAVOURITE_COUPON_TABLE
				+ " where " + DBConfig.FIELD_ID + " = " + id;
		
		Cursor cursor = db.rawQuery(sql, null);
		
		if (cursor.moveToFirst()) {
			do {
				   // With several rows the last value wins; no row leaves res at 0.
				   res = cursor.getInt(0);

			}while(cursor.moveToNext());
	 }

		boolean iscollect;
		// Any nonzero flag counts as collected, so an unknown id gives false.
		if(res == 0){
			iscollect = false;
		} else{
			iscollect = true;
		}
		//cursor
		cursor.close();

		// close database
		close();
				
		return iscollect;
	}
	
	public boolean deleteExpireData() {
		
		//打开数据库
		open();
		boolean ok = false;
		Cursor cursor = null;	

		
		// Reads every cached coupon, not just one shop's.
		String sql = "select " + DBConfig.FIELD_ID + ", " + DBConfig.FIELD_ENDTIME_COUPON
					+ " from " + DBConfig.FAVOURITE_COUPON_TABLE;
		try 
		{	
			cursor = db.rawQuery(sql, null);
			
			// delete every coupon whose end time has passed
			if (cursor.moveToFirst()) {
				do {
					String lb_id = cursor.getString(0);
					String lb_endtime = cursor.getString(1);
					Log.i("Util.dateCompare",String.valueOf(Util.dateCompare(lb_endtime)));
					// Rows are deleted while the cursor is still open, and only a negative result
					// from Util.dateCompare deletes one. The id is parsed as an int before
					// binding, so a non-numeric id throws NumberFormatException.
					if(Util.dateCompare(lb_endtime)<0){
						String[]whereValue = {Integer.toString(Integer.valueOf(lb_id))} ;
						String where =  DBConfig.FIELD_ID +" = ?";
						db.delete(DBConfig.FAVOURITE_COUPON_TABLE, where, whereValue);
					}	
					
				}while(cursor.moveToNext());
				// ok becomes true once the scan finishes, whether or not anything was deleted; a
				// SQLException from the query or a delete leaves it false.
				ok = true;
			}	
			else{
				ok = true;
			}
			
			String cleanString = "VACUUM";
			Log.i("clean","clean");
		    // VACUUM rebuilds the file so that space freed by the deletes is given back.
		    db.execSQL(cleanString);
		} 
		catch (SQLException e) 
		{
			
			Log.i("Exeception",e.toString());
		}
		
		cursor.close();
		//关闭数据库
		close();
		
		
		return ok;
		
	}

}
