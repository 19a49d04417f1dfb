/*
 * Confirm button of the prompt from CollectClickListener. It marks the coupon collected in the
 * Database, or shows a toast if it already is. Unlike AddFavouriteCouponListener it stores no
 * image, yet its finally block still closes the shared ViewUtil.os stream.
 */
package com.alrelix.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.alrelix.R;
import com.alrelix.db.Database;

import java.io.IOException;

class CollectConfirmListener implements DialogInterface.OnClickListener {

	final CollectClickListener outer;
	private final String couponid;
	private final Activity activity;
	
	CollectConfirmListener(CollectClickListener outer, String couponid, Activity activity){
		this.outer = outer;
		this.couponid = couponid;
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// Parsed outside the try, so a non-numeric id escapes this handler instead of being
		// logged.
		final int currentID = Integer.parseInt(couponid);

		Database db = null;	
		try{
			db = new Database(activity);
			if(db.isCollect(currentID)){
				Toast.makeText(activity, R.string.tip_add_to_coupon2, Toast.LENGTH_LONG).show();
			}else{
				db.collect(currentID);
			}

			// Placed inside the try, so it runs only when the lookups above complete without
			// throwing.
			db.close();
			
		}catch (Exception e) {
			Log.d("ShopActivity", e.toString(), e);
		}finally {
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
