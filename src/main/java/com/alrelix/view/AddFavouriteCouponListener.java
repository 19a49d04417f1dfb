/*
 * Runs when the user confirms the prompt from CouponCollectClickListener. It parses the coupon id
 * and opens a Database, and a toast is shown if that id is already collected. Otherwise it builds
 * a Coupon from the held title and times and writes the PNG into the shared ViewUtil.os stream. It
 * then passes both to updateImage and collect, in that order.
 */
package com.alrelix.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.alrelix.R;
import com.alrelix.db.Database;
import com.alrelix.model.Coupon;
import com.alrelix.model.FavouriteCouponTable;
import com.alrelix.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Positive button of the coupon collect prompt: stores the displayed image on the coupon's cached
 * row and marks it collected, unless it is collected already.
 */
class AddFavouriteCouponListener implements DialogInterface.OnClickListener {

	private final String couponid;
	private final Activity activity;
	private final String title;
	private final String starttime;
	private final String endtime;
	
	final CouponCollectClickListener outer;

	AddFavouriteCouponListener(CouponCollectClickListener outer, String couponid, Activity activity, String title, String starttime, String endtime){
		this.outer = outer;
		this.couponid = couponid;
		this.activity = activity;
		this.title = title;
		this.starttime = starttime;
		this.endtime = endtime;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// A non-numeric couponid throws here, before the try, so the catch below does not handle
		// it.
		final int currentID = Integer.parseInt(couponid);

		Database db = null;
		try{
			db = new Database(activity);
			if(db.isCollect(currentID)){
				Toast.makeText(activity, R.string.tip_add_to_coupon2, Toast.LENGTH_LONG).show();
			}else{
				Coupon coupon = new Coupon();
				coupon.setID(couponid);
				coupon.setTitle(title);
				coupon.setStarttime(starttime);
				coupon.setEndtime(endtime);
				
				// ViewUtil.iv is the image view set by the most recent initCouponDialog call, so
				// this reads whichever coupon dialog was built last.
				Bitmap bitImage = Util.drawableToBitmap(ViewUtil.iv.getBackground());
				ViewUtil.os = new ByteArrayOutputStream(); 
				bitImage.compress(Bitmap.CompressFormat.PNG, 100, ViewUtil.os); 
				FavouriteCouponTable fc = new FavouriteCouponTable(coupon, ViewUtil.os);
				db.updateImage(fc.getCouponData());
				db.collect(currentID);
			}
		}catch (Exception e) {
			Log.d("ShopActivity", e.toString(), e);
		}finally {
    		// In the already-collected branch os is not reassigned, so this closes whatever stream
    		// an earlier save left there; closing a ByteArrayOutputStream has no effect on its
    		// data.
    		if (ViewUtil.os != null ) {
    			try {
    				ViewUtil.os.close();
    			} catch (IOException e) {
    				Log.d("HotCouponActivity", e.toString(), e);
    			}
    		}
    	}			
		
	}
}
